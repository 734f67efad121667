package com.weltaria.common.utils;

public class TypeUtil {

    /**
     * A number, or a string of one; anything else throws NumberFormatException.
     */
    public static int ObjectToInt(Object obj) {
        if (obj instanceof Number) {
            // Cuts off fractions: 3.9 gives 3.
            return ((Number) obj).intValue();
        }
        // Spaces around the number are allowed: " 12 " gives 12. null becomes "null" and throws.
        return Integer.parseInt(String.valueOf(obj).trim());
    }

    /**
     * A Boolean, or "true" in any case.
     */
    public static boolean ObjectToBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        // null and any other text give false.
        return "true".equalsIgnoreCase(String.valueOf(obj));
    }
}
