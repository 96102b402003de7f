/*
 * Turns the JSON body of an online-config response into a ParseResult and pushes its contents into
 * ConfigCacheManager. parseResponse records the server timestamp and zone time first, then acts
 * only when the code field is the string 0000. If paramValueMap reports resultCache as same, the
 * cached config is applied again with the abValueMap data. Otherwise OssConfigHandler must succeed
 * before the result hash is saved and the new parameter map is applied. Any exception during
 * parsing or lookup is logged and gives a failed result.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 解析下发的结果
 */
public class ConfigResponseParser {
    private final ConfigCacheManager cacheHandler;
    /**
     * Built here rather than passed in, so it works with the same requester and manager given to
     * the constructor.
     */
    private final OssConfigHandler abHandler;

    public ConfigResponseParser(ConfigRequester ensureRequest, ConfigCacheManager cacheHandler, OnlineConfigManager manager) {
        this.cacheHandler = cacheHandler;
        this.abHandler = new OssConfigHandler(ensureRequest, manager);
    }

    /**
     * 存储下发参数配置的hashCode
     */
    private void saveResultHash(JsonObject result) {
        if (result.has("resultHashCode")) {
            String resultHashCode = result.get("resultHashCode").getAsString();
            // An empty hash is not stored, but the log line still runs with whatever value
            // arrived.
            if (!TextUtils.isEmpty(resultHashCode)) cacheHandler.saveResultHashCode(resultHashCode);
            ConfigUtils.logInfo("保存下发的参数配置，hash = " + resultHashCode);
        }
    }
    
    /**
     * 是否返回的和缓存相同参数配置
     */
    private boolean isCacheSame(JsonObject paramConfig) {
        if (paramConfig.has("resultCache")) {
            // Only the exact string same counts; a missing key or any other value means the config
            // changed.
            return "same".equals(paramConfig.get("resultCache").getAsString());
        }
        return false;
    }

    /**
     * 解析响应结果
     */
    public ParseResult parseResponse(Context context, String result) {
        boolean success = false;
        boolean cacheSame = false;
        try {
            JsonParser jsonParser = new JsonParser();
            // The whole body must be a JSON object; a malformed or non-object body throws, is
            // caught below, and gives (false, false).
            JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();

            //时间戳和时区时间
            cacheHandler.setUnixTimeStamp(jsonObject.get("unixTimeStamp"));
            cacheHandler.setZoneTime(jsonObject.get("zoneTime"));

            JsonElement jsonElement = jsonObject.get("code"); //请求结果码
            // A non-primitive code skips all work and returns failure with cacheSame still false.
            if (jsonElement.isJsonPrimitive()) {
                String code = jsonElement.getAsJsonPrimitive().getAsString();
                ConfigUtils.logInfo( code + "");
                if ("0000".equals(code)) {
                    //code为0000,说明拉取成功
                    JsonElement abJsonObject = jsonObject.get("abValueMap"); //原始ab测试数据
                    JsonObject oldAbJsonObject = null;
                    // abValueMap is optional; when it is absent, null is handed on to the cache
                    // manager.
                    if(abJsonObject != null){
                        oldAbJsonObject = abJsonObject.getAsJsonObject();
                    }
                    JsonObject paramConfig = (JsonObject) jsonObject.get("paramValueMap");
                    cacheSame = isCacheSame(paramConfig);

                    // 如果配置文件没有改变
                    if (cacheSame) {
                        cacheHandler.applyCachedConfig(context, oldAbJsonObject);
                    } else{
                        // A failed OSS step returns early with both flags false, so neither the
                        // hash nor the new map is stored even though the payload changed.
                        if (!abHandler.handleOssConfig(context, jsonObject)) {
                            ConfigUtils.logInfo("请求OSS过程出现异常，本次请求不生效。");
                            return new ParseResult(false, false);
                        } else {
                            // The hash is saved only on this path; the same-cache path keeps
                            // whatever hash is already stored.
                            saveResultHash(jsonObject);
                            // 如果下发参数配置
                            cacheHandler.applyNewConfig(context, paramConfig, oldAbJsonObject);
                        }
                    }

                    // Reached on both the cached and the new-config paths, so success with
                    // fromCache true means the server confirmed the cache.
                    success = true;
                }
            }
        } catch (Exception e) {
            ConfigUtils.logInfo(e + "");
        }

        // If an exception fires after isCacheSame returned true, cacheSame can be true while
        // success is false.
        return new ParseResult(success, cacheSame);
    }
}
