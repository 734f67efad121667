package com.weltaria.common.utils;

import java.util.Random;

public class CommonUtil {
    private static final Random random = new Random();

    /**
     * A random number from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        // Needs min <= max, because nextInt throws on a bound of 0 or less. getRandom(1, 6) gives
        // 1 to 6.
        return min + random.nextInt(max - min + 1);
    }

    public static String getReverseString(String str) {
        // A null str throws NullPointerException.
        return new StringBuilder(str).reverse().toString();
    }

    /**
     * True only for 15 digits whose last is the Luhn check digit of the others, and not all one
     * digit (emulators give 000000000000000).
     */
    public static boolean checkIMEI(String imei) {
        if (imei == null || !imei.matches("\\d{15}") || imei.matches("(\\d)\\1{14}")) {
            return false;
        }
        int sum = 0;
        // Doubles the digits at odd indexes (1, 3 ... 13). For 490154203237518 the 14 digits sum
        // to 52, so the check digit is (10 - 2) % 10 = 8.
        for (int i = 0; i < 14; i++) {
            int digit = imei.charAt(i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return (10 - sum % 10) % 10 == imei.charAt(14) - '0';
    }
}
