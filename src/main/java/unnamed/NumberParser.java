/*
 * Parses trimmed text to an int or float and returns the default for null, empty or unparsable
 * text, after printing the stack trace; for example, " 42 " gives 42, and "abc" gives the default.
 */
package unnamed;

public final class NumberParser {

    public static int parseInt(String text, int defaultValue){
        if(text != null && text.length() > 0){
            try {
                return Integer.parseInt(text.trim());
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static float parseFloat(String text, float defaultValue){
        if(text != null && text.length() > 0){
            try {
                return Float.parseFloat(text.trim());
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        return defaultValue;
    }
}
