/*
 * Sends announcement API calls through the shared Volley queue as POST form requests.
 * executeRequest serialises the request object to JSON with Gson, wraps it in an ENCODE_DATA form
 * field, and queues an EncryptedStringRequest. The request's listeners decrypt the reply with
 * AesUtil, parse it into the caller's type and map the result onto ResultCallback. Server codes
 * "200", "0" and "0000" count as success and any other code as failure. Unparsable or empty
 * replies become SERVER_ERR, and network failures become NET_ERR.
 */
package app.announcement;

import codec.StringDecoder;

import app.config.UserAppHelper;

import app.logging.AesUtil;
import app.logging.ParamEncoder;
import app.logging.SdkLogger;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.announcement.net.ErrorCode;
import com.common.common.announcement.net.NetResultBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NetRequestUtil {
    private static final String encryptionKey =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    private static String tag = "NetUtil";

    public static <T extends NetResultBean> void executeRequest(Object obj, String baseUrl, String path,
                                                                Type type, String value, String key,
                                                                ResultCallback<T> callback) {
        // Every call goes out as POST, with parameters built in JSON form rather than as a query
        // string.
        addToQueue(buildRequest(obj, baseUrl, path, Request.Method.POST, type, value, key, callback));
    }

    private static <T extends NetResultBean> EncryptedStringRequest buildRequest(Object obj,
                                                                                 String baseUrl,
                                                                                 String path,
                                                                                 int method,
                                                                                 Type type,
                                                                                 String value,
                                                                                 String key,
                                                                                 ResultCallback<T> callback) {
        // The same joined URL is used as the request target and in both listeners' logs.
        return new EncryptedStringRequest(method, concat(baseUrl, path),
                buildParams(false, obj, value, key),
                createSuccessListener(type, callback, concat(baseUrl, path)),
                createErrorListener(callback, concat(baseUrl, path)));
    }

    /**
     * With asQueryString set, the JSON object is flattened into key=value pairs, so
     * {"a":"1","b":"2"} becomes "a=1&b=2" once the trailing & is trimmed; this needs a flat object
     * of string values. An & anywhere in the JSON is rejected because it would split a value into
     * a false pair. Either form is then passed on to be encoded.
     */
    private static HashMap<String, String> buildParams(boolean asQueryString, Object info, String fieldValue, String ext) {
        String str = new Gson().toJson(info);

        log("getParams" + "---" + "str:" + str);

        if (asQueryString) {
            if (str.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer sb = new StringBuffer();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> m = new Gson().fromJson(str, type);
            for (Object s : m.keySet()) {
                sb.append(s)
                        .append("=")
                        .append(m.get(s))
                        .append("&");
            }
            str = sb.toString();
            if (!str.isEmpty() && str.endsWith("&")) {
                str = str.substring(0, str.length() - 1);
            }
        }

        log("" + str);

        return buildEncodedParams(str, fieldValue, ext);
    }

    private static HashMap<String, String> buildEncodedParams(String str, String fieldValue, String ext) {
        HashMap<String, String> m = new HashMap<>();
        // The extra field is added only when both its name and its value are non-empty.
        // ENCODE_DATA is put afterwards, so an extra key with that name would be overwritten.
        if (!TextUtils.isEmpty(fieldValue) && !TextUtils.isEmpty(ext)) {
            m.put(ext, fieldValue);
        }

        m.put("ENCODE_DATA", ParamEncoder.encode(str));

        logMessage("" + m.toString());

        return m;
    }

    private static <T extends NetResultBean> Response.Listener<String> createSuccessListener(Type type, ResultCallback<T> callback, String url) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(" 出参response:" + response);
                /**
                 * 解密
                 */
                response = AesUtil.decrypt(response, StringDecoder.decode(new byte[]{}, new byte[]{}),
                        "0000000000000000");

                log("" + url);
                log("" + response);

                if (callback != null) {
                    if (!TextUtils.isEmpty(response)) {
                        T value = null;
                        try {
                            // A JSON syntax error leaves value null, which is reported as
                            // SERVER_ERR rather than thrown.
                            value = new Gson().fromJson(response, type);
                        } catch (JsonSyntaxException e) {
                            log("" + e);
                        }
                        // Three codes count as success. A parsed reply with any other code passes
                        // the server's own code and message to onFailed.
                        if (value != null && ("200".equals(value.getCode())
                                || "0".equals(value.getCode())
                                || "0000".equals(value.getCode()))) {
                            callback.onSuccess(value);
                        } else if (value != null) {
                            callback.onFailed(value.getCode(), value.getMsg());
                        } else {
                            callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                        }
                    } else {
                        callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    private static String concat(String baseUrl, String path) {
        return baseUrl + path;
    }

    private static void logMessage(String msg) {
        SdkLogger.logDebug("COM-AnnouncementProvider", tag + "-" + msg);
    }

    public static void log(String msg) {
        logMessage(msg);
    }

    private static RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
    }

    private static <T extends NetResultBean> Response.ErrorListener createErrorListener(ResultCallback<T> callback, String url) {
        // Volley calls this for transport failures and error statuses. The callback, if set, gets
        // NET_ERR, and the URL and error are logged only when an error object is present.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /**
                 * 比如：服务器异常，服务宕机，HTTP404错误等
                 */
                if (callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (error != null) {
                    log("" + url);
                    log("" + error.toString());
                }
            }
        };
    }

    private static void addToQueue(EncryptedStringRequest request) {
        getRequestQueue().add(request);
    }

    /**
     * StringRequest that posts a prepared form-field map. Its overrides tag it with the
     * announcement business name and return true from useFrameworkEncryption for the Volley layer.
     */
    public static class EncryptedStringRequest extends StringRequest {

        private HashMap<String, String> params;

        public EncryptedStringRequest(int method, String url, HashMap<String, String> params,
                                      Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // Ten-second timeout with zero retries, so a POST that times out is not sent a second
            // time.
            setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0F));
        }

        @Override
        public String getBizName() {
            return HostConstants.ANNOUNCEMENT.getBizName();
        }

        @Override
        public boolean useFrameworkEncryption() {
            return true;
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            // Returns the map built by buildParams; only a null map falls back to StringRequest's
            // own parameters.
            if (params != null) {
                return params;
            }
            return super.getParams();
        }
    }
}
