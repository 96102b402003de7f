package app.ellevel;

/**
 * ATT 配置结果回调
 */
public interface UattResultCallback {
    /**
     * 配置获取成功后的结果回调
     *
     * @param result 配置内容
     */
    void result(String result);
}
