/*
 * Static helpers shared by the online-config code: files in the app's private files directory, AES
 * encryption tied to the app key, and debug logging under two tags. encryptWithPrefix puts the app
 * key before the ciphertext, and decryptWithPrefix strips that same prefix before decrypting, so
 * the two must be used as a pair. decrypt handles ciphertext that has no prefix.
 */
package app.onlineconfig;

import app.config.UserAppHelper;
import app.logging.AesUtil;
import app.logging.SdkLogger;
import codec.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigUtils {
    // 加解密key
    private static final String cryptKey = StringDecoder.decode(new byte[]{},
            new byte[]{});
    
    /**
     * Checks only the directory from getFilesDir, the same place that openFileInput and deleteFile
     * use.
     */
    public static boolean fileExists(Context context, String name) {
    	File file = new File(context.getFilesDir(), name);
    	return file.exists();
    }
    
    /**
     * 加密，并且加上appKey前缀头
     * @param decrypted 未加密字符串
     * @return 加密串
     */
	public static String encryptWithPrefix(String decrypted) {
		// The prefix stays plain text, so a reader can tell prefixed strings from other strings
		// before decrypting.
		return (UserAppHelper.getAppKey() + AesUtil.encrypt(decrypted, cryptKey));
	}

	/**
	 * 对encryptWithPrefix()加密的信息解密，并且去掉appKey前缀头
	 * @param encrypted 已加密字符串
	 * @return 解密串。若为空或不带前缀，则原样返回。
	 */
	public static String decryptWithPrefix(String encrypted) {
		String prefix = UserAppHelper.getAppKey();
		// Input that is empty or lacks the current app key prefix is returned untouched, so
		// unencrypted values pass through as they are.
		if (!TextUtils.isEmpty(encrypted) && encrypted.startsWith(prefix)) {
			// Only the part after the prefix is decrypted; with app key K, the string K followed
			// by ciphertext C decrypts C.
			return AesUtil.decrypt(encrypted.substring(prefix.length()), cryptKey, "0000000000000000");
		}
		return encrypted;
	}
    
    /**
     * 解密
     * @return 解密串
     */
	public static String decrypt(String encrypted) {
		return AesUtil.decrypt(encrypted, cryptKey, "0000000000000000");
	}
    
    public static void logGameCallback(String s) {
        SdkLogger.logDebug("COM-NewOnlineParams_gameCallback", s);
    }
    
    public static void logInfo(String s) {
        SdkLogger.logDebug("COM-NewOnlineParams", s);
    }
    
    public static boolean deleteConfigFile(Context context, String name) {
        // Returns false when the file did not exist or could not be removed.
        return context.deleteFile(name);
    }

    public static String readFile(Context context, String name) {
        FileInputStream in = null;
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            in = context.openFileInput(name);
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a two-line file comes back as one string
                // with no separator between the lines.
                content.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable file yields whatever was read so far, which is an empty
            // string if nothing was read.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    public static void writeFile(Context context, String name, String content) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            // getBytes uses the default charset, and readFile decodes with InputStreamReader's
            // default, so both sides use the same encoding.
            out.write(content.getBytes());
        } catch (Exception e) {
            // A failed write deletes the partial file, so readFile later finds nothing rather than
            // truncated content.
            ConfigUtils.deleteConfigFile(context, name);
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
