/*
 * Reads public static fields by name through reflection, either from a configurable config class
 * or from a fixed pay-constant class. When the lookup fails, it returns the caller's default. Each
 * class is loaded once on first use and then cached in a static field. The pay-string reader also
 * shows a toast when a field is missing.
 */
package app.config;

import app.logging.ToastHelper;

import java.util.Locale;

public class PayConstantReader {
    /**
     * While this is empty, Class.forName fails and all three readConfig methods return their
     * defaults. Changing it after a successful load has no effect, because configClass stays
     * cached.
     */
    public static String configClassName = "";
    public static String defaultClassName = "com.pay.PayConstant";
    public static Class<?> configClass;
    public static Class<?> payClass;

    public static int readConfigInt(String str, int i) {
        try {

            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            // getField finds a public static field, so the object passed to get is ignored. A
            // missing field, a non-Integer value or a null being unboxed each throws, and the
            // catch turns that into the default.
            return (Integer) configClass.getField(str).get(configClass);
        } catch (Exception e) {
            UserAppHelper.logDebug(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", str));
            return i;
        }
    }

    public static String readConfigString(String str, String str2) {
        try {
            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            return (String) configClass.getField(str).get(configClass);
        } catch (Exception e) {
            UserAppHelper.logDebug(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", str));
            return str2;
        }
    }

    public static boolean readConfigBoolean(String str, boolean z) {
        try {
            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            return (Boolean) configClass.getField(str).get(configClass);
        } catch (Exception e) {
            UserAppHelper.logDebug(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", str));
            return z;
        }
    }



    /**
     * Reads from defaultClassName, not configClassName, and caches that class separately in
     * payClass.
     */
    public static String readPayString(String str, String str2, String str3) {
        try {
            if (payClass == null) {
                payClass = Class.forName(defaultClassName);
            }
            return (String) payClass.getField(str).get(payClass);
        } catch (Exception e) {
            // The toast warns that PayConstant has no variable with this name and that the build
            // must not be released; the fallback is still returned.
            ToastHelper.getInstance().showDefaultToast(String.format(Locale.ENGLISH, "警告，PayConstant不存在%s变量，此包不能发布！！！", str));
            UserAppHelper.logDebug(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", str));
            return str2;
        }
    }

}
