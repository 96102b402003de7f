package app.announcement;

public interface ResultCallback<T> {
    /**
     * 失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onFailed(String code, String msg);

    /**
     * 成功
     *
     * @param msg 返回数据
     */
    void onSuccess(T msg);
}
