/*
 * Carries whether a response parsed successfully and whether it confirmed the cached config.
 */
package app.onlineconfig;

/**
 * 响应结果是否成功和缓存
 */
public class ParseResult {
    public boolean success;
    public boolean fromCache;

    public ParseResult(boolean success, boolean fromCache) {
        this.success = success;
        this.fromCache = fromCache;
    }
}
