/*
 * Turns a loosely typed value into an int: a Number is narrowed with intValue, any other non-null
 * value is trimmed and parsed as decimal text, and null or unparsable input gives the default.
 */
package support;

/**
 * 参数解析
 */
public class ConfigParser {
    public static int parseInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }
}
