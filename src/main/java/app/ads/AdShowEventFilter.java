/*
 * Filters and renames ad analytics events through three static parameter caches shared by its two
 * entry points. consumeEvent drops some events and stores the parameters of two of them.
 * convertEvent later renames a matching legacy event to the video-play event and merges the stored
 * video parameters into it. On the video-success event it merges either the stored API or show
 * parameters into the outgoing map. When the SDK_PROJECT config flag is set, both entry points
 * leave events untouched.
 */
package app.ads;

import app.config.PayConstantReader;
import app.logging.EventSender;
import app.logging.SdkLogger;

import android.text.TextUtils;

import java.util.HashMap;

import codec.StringDecoder;

/**
 * 广告曝光事件过滤器
 * 负责处理广告曝光相关的事件过滤和转换逻辑
 */
public class AdShowEventFilter {

  private static String TAG = "AdShowEventFilter";
  // 事件名称定义
  private static String apiAdEvent = "api_ad";
  private static String videoPlayEvent = "video_play";
  private static String legacyEventName = StringDecoder.decode(new byte[]{},
      new byte[]{});
  private static String videoSuccessEvent = "video_success";
  private static String apiEventName = StringDecoder.decode(new byte[]{},
      new byte[]{});

  // 广告类型代码
  private static int eventTypeCode = 4;

  // 缓存事件参数
  private static HashMap<String, Object> pendingVideoParams = new HashMap<>();
  private static HashMap<String, Object> pendingShowParams = new HashMap<>();
  private static HashMap<String, Object> pendingApiParams = new HashMap<>();

  // 项目配置
  private static boolean isSdkProject = PayConstantReader.readConfigBoolean(
      "SDK_PROJECT", false);

  /**
   * 处理事件消费逻辑
   *
   * @param event  事件名称
   * @param params 事件参数
   * @return true-事件已被消费不再继续处理，false-继续处理事件
   */
  public static boolean consumeEvent(String event, HashMap<String, Object> params) {
    // The flag is read once when the class loads, so a later config change has no effect; in SDK
    // projects no event is consumed.
    if (isSdkProject) {
      SdkLogger.logDebug(TAG, "curr project is sdk ");
      return false;
    }
    // The api_ad event is dropped without caching anything.
    if (TextUtils.equals(apiAdEvent, event)) {
      return true;
    } else if (TextUtils.equals(apiEventName, event)) {
      // Each cache call replaces the previous contents rather than merging, so only the latest
      // event's parameters are kept.
      cacheApiParams(params);
      return true;
    } else if (TextUtils.equals(videoPlayEvent, event)) {
      cacheVideoParams(params);
      return true;
    }
    return false;
  }

  /**
   * 处理事件转换逻辑
   *
   * @param originalEvent 原始事件名称
   * @param params        事件参数
   * @return 处理后的事件名称
   */
  public static String convertEvent(String originalEvent, HashMap<String, Object> params) {
    if (isSdkProject) {
      SdkLogger.logDebug(TAG, "curr project is sdk ");
      return originalEvent;
    }

    // Only a legacy event whose ad-type value equals eventTypeCode (4) is renamed; any other
    // legacy event, or a null params map, falls through unchanged.
    if (TextUtils.equals(legacyEventName, originalEvent)) {
      if (params != null) {
        Integer adType = (Integer) params.get("");
        if (adType != null && adType == eventTypeCode) {
          if (params.containsKey("")) {
            params.remove("");
          }
          if (params.containsKey("")) {
            params.remove("");
          }
          // The show cache is filled after the two removals, then the pending video parameters
          // overwrite matching keys in params and are cleared so they are merged only once.
          cacheShowParams(params);
          params.putAll(pendingVideoParams);
          pendingVideoParams.clear();
          SdkLogger.logDebug(TAG, "convert event_id form " + originalEvent + "" + videoPlayEvent);
          return videoPlayEvent;
        }
      }
    } else if (TextUtils.equals(videoSuccessEvent, originalEvent)) {
      if (params != null) {
        if (pendingApiParams.containsKey("")) {
          pendingApiParams.remove("");
        }
        // If anything remains in the API cache after these removals, it is merged; otherwise the
        // show cache is merged. Example: an API cache of {mode_level, x} becomes {x}, so x is
        // merged. Whichever cache is merged is then cleared.
        pendingApiParams.remove("mode_level");
        if (pendingApiParams.isEmpty()) {
          params.putAll(pendingShowParams);
          pendingShowParams.clear();
        } else {
          params.putAll(pendingApiParams);
          pendingApiParams.clear();
        }
      }
      // Video parameters still pending here mean no type-4 legacy event was converted since the
      // last video_play, so a type-4 legacy event is sent directly.
      if (!pendingVideoParams.isEmpty()) {
        HashMap<String, Object> fallbackParams = new HashMap<>();
        fallbackParams.put("",
            eventTypeCode);
        EventSender.sendEvent(legacyEventName, fallbackParams, 1);
      }
    }
    return originalEvent;
  }

  /**
   * 缓存广告曝光参数
   */
  private static void cacheShowParams(HashMap<String, Object> params) {
    if (params != null) {
      pendingShowParams.clear();
      pendingShowParams.putAll(params);
    }
  }

  /**
   * 缓存API广告参数
   */
  private static void cacheApiParams(HashMap<String, Object> params) {
    if (params != null) {
      pendingApiParams.clear();
      pendingApiParams.putAll(params);
    }
  }

  /**
   * 缓存视频播放参数
   */
  private static void cacheVideoParams(HashMap<String, Object> params) {
    if (params != null) {
      pendingVideoParams.clear();
      pendingVideoParams.putAll(params);
    }
  }
}
