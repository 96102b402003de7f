/*
 * Intercepts the app's ContentProvider list before installation and holds back providers whose
 * description mentions MobileAdsInitializeProvider, installing them later on demand. hookProviders
 * reads ActivityThread's bound application data and splits its provider list into two static
 * lists. It then writes back only the other providers and caches the installContentProviders
 * method. installYandexProvider depends on that cached method and thread object, so it must follow
 * a successful hookProviders call.
 */
package app.util;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * ContentProvider Hook工具类
 * 用于在app启动前hook目标ContentProvider的启动流程
 */
public class ProviderHook {

  /**
   * ActivityThread class
   */
  public static Class<?> activityThreadClass;

  /**
   * ActivityThread Object
   */
  public static Object activityThread;

  /**
   * yandex ContentProvider
   */
  public static List<ProviderInfo> yandexProviders = new ArrayList<>();

  public static List<ProviderInfo> pendingProviders = new ArrayList<>();

  /**
   * 其他ContentProvider
   */
  public static List<ProviderInfo> otherProviders = new ArrayList<>();

  /**
   * reflect installContentProviders
   */
  public static Method installProvidersMethod;

  /**
   * init status
   */
  public boolean initialized = false;

  /**
   * initialized is an instance field, so the once-only guard relies on all callers going through
   * getInstance.
   */
  private static volatile ProviderHook instance = null;

  /**
   * print log
   */
  private void log(String msg) {
    Log.d("ProviderHookUtils -- ",  msg);
  }

  /**
   * 获取单例实例
   */
  public static ProviderHook getInstance() {
    if (instance == null) {
      synchronized (ProviderHook.class) {
        if (instance == null) {
          instance = new ProviderHook();
        }
      }
    }
    return instance;
  }

  /**
   * 从待安装的provider列表中移除yandex provider，暂停其初始化
   */
  public void hookProviders() {
    // This returns before initialized is set, so a later call can still hook once AppUtils becomes
    // available.
    if(!com.common.common.utils.AppUtils.isAvailable()){
      return;
    }
    log("ProviderHookUtils: init");
    if (initialized) {
      return;
    }
    // The flag is set before the reflection work, so an attempt that throws is never retried.
    initialized = true;
    try {
      activityThreadClass = Class.forName("android.app.ActivityThread");
      Method m = activityThreadClass.getDeclaredMethod("currentActivityThread");
      m.setAccessible(true);
      activityThread = m.invoke(null);
      Field acBoundApplication = activityThreadClass.getDeclaredField("mBoundApplication");
      acBoundApplication.setAccessible(true);
      Object boundApplicationObj = acBoundApplication.get(activityThread);
      Class<?> appBindDataClass = boundApplicationObj.getClass();
      Field providersField = appBindDataClass.getDeclaredField("providers");
      providersField.setAccessible(true);
      List<ProviderInfo> providerList = (List<ProviderInfo>) providersField.get(boundApplicationObj);
      // With an empty list nothing is split and installProvidersMethod stays null.
      if (providerList.size() == 0) {
        return;
      }
      log("initProvider providers:" + providerList);
      for (ProviderInfo providerInfo : providerList) {
        String providerStr = providerInfo.toString();
        //pending yandex provider
        if (providerStr.contains("MobileAdsInitializeProvider")) {
          yandexProviders.add(providerInfo);
          log("find yandex provider");
        } else {
          otherProviders.add(providerInfo);
        }
      }
      log("set providers:" + otherProviders);
      // pending yandex init
      providersField.set(boundApplicationObj, otherProviders);
      installProvidersMethod = activityThreadClass.getDeclaredMethod("installContentProviders", Context.class, List.class);
      installProvidersMethod.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
      log(" Exception" + e.toString());
    }
  }

  /**
   * 安装之前暂停的yandex provider
   */
  public void installYandexProvider(Context context) throws Exception {
    log( " init Yandex Provider");
    // This throws NullPointerException if hookProviders never cached the method, and reflection
    // errors from the install reach the caller.
    installProvidersMethod.invoke(activityThread, context, yandexProviders);
  }

}
