/*
 * Declares two no-argument lifecycle callbacks, onStart and onFinish, for implementers.
 */
package app.config;

public interface  AppEnvironment {

    void onStart();

    void onFinish();
}
