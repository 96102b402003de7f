/*
 * Keeps the current game context and the last notable analytics event, and decides per-user
 * sampling for several event families. trackEvent is the entry point. It answers sampling directly
 * for UI/element and game_behavior events. For the other events it updates game, mode and level,
 * keeps persistent per-key start counters, and writes total_count into the caller's map. It also
 * captures the video name and difficulty, then optionally records the event as the last event.
 * Sampling compares a stored random user ratio with an online-config percentage. Only creation of
 * the instance is synchronized; the fields themselves are not.
 */
package app.analytics;

import codec.StringDecoder;

import app.config.UserAppHelper;
import app.logging.AdIdProvider;
import app.logging.ConfigParser;
import app.logging.SdkLogger;

import config.ConfigStore;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.common.OnlineConfigHelper;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class StatisticFilter {
    private String videoName;
    private String lastEvent;

    private static volatile StatisticFilter instance;

    private String mainGameName;
    private String gameName;
    private String modeName;
    /**
     * 0 means no level; it is reset to 0 whenever the game or the mode changes.
     */
    private int modeLevel;

    /**
     * 0 marks "not loaded yet"; getUserRatio replaces it with a stored non-zero value.
     */
    private int userRatio = 0;
    /**
     * Holds the same map object passed to trackEvent, so later changes the caller makes to that
     * map show up here.
     */
    private HashMap<String, Object> lastEventParams;
    /**
     * -1 means unknown, either because no start event was seen or because mode_difficulty could
     * not be parsed.
     */
    private int gameDifficulty = -1;

    /**
     * Stays null until a non-empty filter string has been parsed.
     */
    private List<String> filterList;
    /**
     * Raw text of the last filter applied, compared against the new config so an identical string
     * is not parsed again.
     */
    private String lastFilterRaw = "";

    //游戏事件
    private final List<String> gameEvents = Arrays.asList("gaming", "mode_gaming", "level_gaming", "app_run",
            "ui_open", "ui_close", "element_use", "game_background");
    //视频事件
    private final List<String> videoEvents = Arrays.asList("video_show", "video_click", "video_play",
            "video_success", "video_unable", "", "video_fail");

    //支付事件
    private final List<String> payEvents = Arrays.asList("pay_show", "pay_click", "pay_success",
            "pay_fail", "resume_request", "resume_success", "subscriptions_cancel", "subscriptions_over",
            "subscriptions_renew");

    //广告相关事件
    private final List<String> adEvents = Arrays.asList(StringDecoder.decode(new byte[]{}, new byte[]{}), "ads_revenue",
            StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}),
            "ad_success_duration", StringDecoder.decode(new byte[]{}, new byte[]{}),
            "inters_show_level", "inters_click_level", "video_click_level",
            "Insertads_all", "Insertads_select", "Insertads_show",
            "Insertads_nonet", "Insertads_nonet_permission", "stay_ad", "stay_ads_show",
            "stay_ads_click", "stay_ads_destory", "stay_receiver", "stay_service", "staty_activity"
            , "stay_permission");

    /**
     * Events in gameEvents, payEvents, adEvents or appEvents are never recorded as the last event;
     * videoEvents instead triggers capture of the video name.
     */
    private final List<String> appEvents = Arrays.asList(
            "app_open",
            "start_act",
            "game_act",
            "app_home",
            "app_run_level",
            "app_close",
            "app_foreground",
            "app_background",
            "start_act_exception",
            StringDecoder.decode(new byte[]{}, new byte[]{}),
            "app_permisssion_agree",
            "get_config",
            "ads_revenue",
            "ads_user_value"
    );

    /**
     * Loading here means filterList is ready before the first event is handled.
     */
    private StatisticFilter() {
        loadFilter();
    }


    /**
     * A missing or empty config string leaves the previous list in place. filterList and
     * lastFilterRaw change together, and only after a parse succeeds. Example: " a, b ,c" becomes
     * [a, b, c].
     */
    private void loadFilter() {
        String event_filter = ConfigStore.getString("last_event_filter");
        //新的过滤列表
        if (!TextUtils.isEmpty(event_filter)) {
            //相同的不重新下发
            if (event_filter.equals(lastFilterRaw)) {
                return;
            }
            try {
                String[] split = event_filter.split(",");
                List<String> list = new ArrayList<>(Arrays.asList(split));
                for (int i = 0; i < list.size(); i++) {
                    list.set(i, list.get(i).trim());
                }
                filterList = list;
                lastFilterRaw = event_filter;
                SdkLogger.logDebug("COM-StatisticFilter", "在线参数下发的last event过滤列表为 = " + filterList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the four start/continue events change the difficulty, and -1 is passed as the fallback
     * for a missing or unparsable value.
     */
    private void updateDifficulty(String event_name, HashMap<String, Object> map) {
        if ("start".equals(event_name) || "mode_start".equals(event_name) || "game_start".equals(event_name) || "game_continue".equals(event_name)) {
            gameDifficulty = ConfigParser.parseInt(map.get("mode_difficulty"), -1);
        }
    }


    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a half-built
     * instance.
     */
    public static StatisticFilter getInstance() {
        if (instance == null) {
            synchronized (StatisticFilter.class) {
                if (instance == null) {
                    instance = new StatisticFilter();
                }
            }
        }
        return instance;
    }

    /**
     * The filter is reloaded before the category check. app_home and app_run are themselves
     * excluded from caching, yet their arrival still refreshes the list.
     */
    private void cacheEvent(String event_name, HashMap<String, Object> map) {

        if ("app_home".equals(event_name) || "app_run".equals(event_name)) {
            loadFilter();
        }
        if (gameEvents.contains(event_name) || payEvents.contains(event_name)
                || adEvents.contains(event_name) || appEvents.contains(event_name)) {
            return;
        }
        if (filterList != null && filterList.contains(event_name)) {
            SdkLogger.logDebug("COM-StatisticFilter", "current event is filter by online filter, event = " + event_name);
            return;
        }
        // Both fields are assigned together, so getLastEvent and getLastEventParams always
        // describe the same event.
        lastEvent = event_name;
        lastEventParams = map;
    }

    private void log(String log) {
        SdkLogger.logDebug("COM-StatisticFilter", log);
    }

    private void recordVideo(String event_name, HashMap<String, Object> map) {
        if (videoEvents.contains(event_name)) {
            videoName = ConfigParser.parseString(map.get("video_name"));
        }
    }

    /**
     * Reads the stored count under tag GAME_PARAM, defaulting to 0, and persists it only when
     * incrementing. Example: the third "start" for game "puzzle" returns 3, and a later "gaming"
     * for "puzzle" also returns 3 without writing anything.
     */
    private int countGameParam(String key, boolean increment) {
        int count = SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", key, 0);
        if (increment) {
            count++;
            SharedPreferencesUtil.getInstance().setIntWithTag("GAME_PARAM", key, count);
        }
        log(key + " count:" + count);
        return count;
    }


    /**
     * An AdReportRatio of 0, or a missing one (fallback 0), disables reporting. Otherwise the user
     * reports when their ratio is at most the config value. Example: with a config of 30, a ratio
     * of 25 gives true and 31 gives false.
     */
    public boolean shouldReportAd() {
        int ratio = getUserRatio();
        int adReportRatio = ConfigParser.parseInt(OnlineConfigHelper.getOnlineConfigParams("AdReportRatio"), 0);
        log("AdReportRatio,mRatio:" + ratio + ",AdReportRatio:" + adReportRatio);
        if (adReportRatio == 0) {
            return false;
        }
        return ratio <= adReportRatio;
    }

    public HashMap<String, Object> getLastEventParams() {
        return lastEventParams;
    }

    /**
     * Same rule as shouldReportAd, keyed by UIAndElementRatio; a missing value falls back to 0 and
     * so returns false.
     */
    public boolean shouldReportUiAndElement() {
        int ratio = getUserRatio();
        int filterRatio = ConfigParser.parseInt(OnlineConfigHelper.getOnlineConfigParams("UIAndElementRatio"), 0);
        log("UIAndElementFilter,mRatio:" + ratio + ",UIAndElementRatio:" + filterRatio);
        if (filterRatio == 0) {
            return false;
        }
        return ratio <= filterRatio;
    }

    /**
     * Same rule keyed by GameBehaviorRatio, with the same fallback of 0 meaning off.
     */
    public boolean shouldReportGameBehavior() {
        int ratio = getUserRatio();
        int filterRatio = ConfigParser.parseInt(OnlineConfigHelper.getOnlineConfigParams("GameBehaviorRatio"), 0);
        log("GameBehaviorRatio,mRatio:" + ratio + ",GameBehaviorRatio:" + filterRatio);
        if (filterRatio == 0) {
            return false;
        }
        return ratio <= filterRatio;
    }

    public int getGameDifficulty() {
        return gameDifficulty;
    }

    /**
     * Reads MAIN_GAME_NAME from the application meta-data once, giving "" when the key is absent.
     * If the lookup throws, for example because metaData is null, the field stays null and the
     * next call tries again.
     */
    public String getMainGameName() {
        if (mainGameName == null) {
            try {
                ApplicationInfo appInfo = UserAppHelper.getApplication()
                        .getPackageManager()
                        .getApplicationInfo(UserAppHelper.getApplication().getPackageName(),
                                PackageManager.GET_META_DATA);
                mainGameName = appInfo.metaData.get("MAIN_GAME_NAME") == null ? "" : ConfigParser.parseString(appInfo.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mainGameName;
    }

    public String getModeName() {
        return modeName;
    }

    public int getModeLevel() {
        return modeLevel;
    }

    /**
     * Null or empty names become "undefine", so the map always carries game_name, mode_name and
     * mode_level.
     */
    public HashMap<String, Object> buildGameInfo() {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(gameName)) {
            params.put("game_name", gameName);
        } else {
            params.put("game_name", "undefine");
        }

        if (!TextUtils.isEmpty(modeName)) {
            params.put("mode_name", modeName);
        } else {
            params.put("mode_name", "undefine");
        }

        params.put("mode_level", modeLevel);
        return params;
    }

    /**
     * bugly 是否上报所有信息，在线比例默认 100
     */
    public boolean shouldLoadBuglyInfo() {
        // Unlike the other checks, the fallback here is 100, so without config a user passes
        // whenever their ratio is at most 100; only an explicit 0 turns it off.
        int ratio = getUserRatio();
        int buglyLoadAllInfoRatio = ConfigParser.parseInt(OnlineConfigHelper.getOnlineConfigParams("BuglyLoadAllInfoRatio"), 100);
        log("buglyLoadAllInfoFilter,mRatio:" + ratio + ",BuglyLoadAllInfoRatio:" + buglyLoadAllInfoRatio);
        if (buglyLoadAllInfoRatio == 0) {
            return false;
        }
        return ratio <= buglyLoadAllInfoRatio;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    /**
     * 0 marks "unassigned" both in memory and in SharedPreferences. On the first run a value is
     * drawn with AdIdProvider.randomInt(1, 100) and stored, so a user stays in the same sampling
     * bucket across launches.
     */
    public int getUserRatio() {
        //首次用户比例为0
        if (userRatio == 0) {
            userRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "app_user_ratio", 0);
            if (userRatio == 0) {
                userRatio = AdIdProvider.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "app_user_ratio", userRatio);
            }
        }
        return userRatio;

    }


    /**
     * event_name must be non-null, and map must be non-null for the game, mode, level and video
     * events. The method returns false only for sampled-out UI/element and game_behavior events;
     * every other event returns true.
     */
    public boolean trackEvent(String event_name, HashMap<String, Object> map, int... isLast) {
        if (event_name.equals("ui_open") || event_name.equals("ui_close") || event_name.equals("element_use")) {
            return shouldReportUiAndElement();
        }

        if ("game_behavior".equals(event_name)) {
            return shouldReportGameBehavior();
        }

        //记录下当前游戏名称
        if (event_name.equals("start") || event_name.equals("gaming")) {
            String mGameName = Objects.toString(map.get("game_name"), "");
            boolean isStart = event_name.equals("start");
            // The counter key is the game name alone; only "start" increments it.
            int count = countGameParam(mGameName, isStart);
            map.put("total_count", count);
            if (isStart) {
                // Switching to a different game clears mode and level. On the very first start
                // gameName is null, so nothing is cleared.
                if (gameName != null && !gameName.equals(mGameName)) {
                    //重新开始游戏,需要清楚modeName和level
                    modeName = "";
                    modeLevel = 0;
                }
                gameName = mGameName;
            }
        }

        //记录下当前游戏名称和游戏mode
        if (event_name.equals("mode_start") || event_name.equals("mode_gaming")) {
            String mGameName = Objects.toString(map.get("game_name"), "");
            String mModeName = Objects.toString(map.get("mode_name"), "");
            // With an empty game name the key stays "" and the mode is ignored. Example: game
            // "puzzle" and mode "easy" give the key "puzzle_easy".
            String key = "";
            if (!TextUtils.isEmpty(mGameName)) {
                key = mGameName + "_" + mModeName;
            }
            boolean isStart = event_name.equals("mode_start");
            int count = countGameParam(key, isStart);
            map.put("total_count", count);
            if (isStart) {
                // Changing mode resets the level, while the game name is overwritten regardless.
                if (modeName != null && !modeName.equals(mModeName)) {
                    modeLevel = 0;
                }
                gameName = mGameName;
                modeName = mModeName;
            }
        }

        //记录下当前游戏名称、游戏mode 和 level
        if (event_name.equals("game_start") || event_name.equals("level_gaming") || event_name.equals("game_continue")) {
            String mGameName = Objects.toString(map.get("game_name"), "");
            String mModeName = Objects.toString(map.get("mode_name"), "");
            int mModeLevel = ConfigParser.parseInt(map.get("mode_level"), 0);
            // Empty parts are skipped but the level is always appended. Example: "puzzle", "easy"
            // and level 5 give "puzzle_easy_5", and missing names give just "5".
            String key = "";
            if (!TextUtils.isEmpty(mGameName)) {
                key += mGameName + "_";
            }

            if (!TextUtils.isEmpty(mModeName)) {
                key += mModeName + "_";
            }
            key += mModeLevel;
            boolean isStart = event_name.equals("game_start");
            int count = countGameParam(key, isStart);
            map.put("total_count", count);

            // level_gaming only reads its counter; game_start and game_continue also replace the
            // whole game/mode/level context.
            if (isStart || event_name.equals("game_continue")) {
                gameName = mGameName;
                modeName = mModeName;
                modeLevel = mModeLevel;
            }
        }

        recordVideo(event_name, map);
        updateDifficulty(event_name, map);

        //扔到事件缓存里面去
        if (FlagChecker.hasFlag(1, isLast)) {
            cacheEvent(event_name, map);
        }

        return true;
    }

    public String getGameName() {
        return gameName;
    }

    public String getVideoName() {
        return videoName;
    }


}
