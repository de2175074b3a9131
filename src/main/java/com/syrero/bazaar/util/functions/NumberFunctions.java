package com.syrero.bazaar.util.functions;

public class NumberFunctions {

    private static final int[] romanValues     = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] romanNumerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /**
     * defaultValue when the text is not a whole number.
     */
    public static int stringToInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * defaultValue when the text is not a number.
     */
    public static double stringToDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * 0 when the text is not a number.
     */
    public static double stringToDouble(String text) {
        return stringToDouble(text, 0);
    }

    /**
     * Two decimals with a '.' separator, e.g. 1234.5 gives "1234.50".
     */
    public static String doubleTo2DecimalPlaceString(double number) {
        return String.format(java.util.Locale.ROOT, "%.2f", number);
    }

    /**
     * E.g. 4 gives "IV"; 0 or less gives "".
     */
    public static String numberToRoman(int number) {
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < romanValues.length; i++) {
            while (number >= romanValues[i]) {
                roman.append(romanNumerals[i]);
                number -= romanValues[i];
            }
        }
        return roman.toString();
    }
}
