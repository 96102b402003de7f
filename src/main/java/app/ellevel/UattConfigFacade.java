/*
 * Static entry points that pass each call straight to the UattConfigAgent singleton, so callers
 * never hold the instance; behaviour is exactly that of the agent.
 */
package app.ellevel;

/**
 * ATT 配置 SDK Facade — 统一管理 ATT 配置的初始化与状态
 */
public class UattConfigFacade {

    public static void setSupportUatt(boolean supportUatt) {
        UattConfigAgent.getInstance().setSupportUatt(supportUatt);
    }

    public static String getCachedConfig() {
        return UattConfigAgent.getInstance().getCachedConfig();
    }

    public static void registerCallback(UattResultCallback callback) {
        UattConfigAgent.getInstance().registerCallback(callback);
    }

    public static void init() {
        UattConfigAgent.getInstance().init();
    }
}
