// Stand-in for the network library's singleton (the library and its servers are not available here):
// it keeps the encryption data and the request hook that the app hands it.
package com.android.volley;

public class VolleySingleton {
    static String[] encryptionData;
    static RequestIntercepter intercepter;

    public static void initEncryptionData(String appId, String key, String publicKey) {
        encryptionData = new String[]{appId, key, publicKey};
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }
}
