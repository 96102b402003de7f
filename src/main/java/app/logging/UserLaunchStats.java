/*
 * Keeps persistent launch statistics: launches per package channel, launches per launch day,
 * first-play time, play count, last launch time, and counts of distinct days and versions seen.
 * Values are stored through UserAppHelper prefs, PreferenceStore and SharedPreferencesUtil, and
 * the singleton caches some of them in nullable Integer fields loaded on first use. Call order
 * matters: updateDayCount measures from launchTimeMillis, which only getLaunchDays sets. Both
 * updateDayCount and updateVersionCount must first pass checkVersionGate, which can disable them
 * for the rest of the process. Apps that are not C_GAME_APP and ship an "oldVersion.txt" asset
 * copy first-play time and play count over from PreferenceStore.
 */
package app.logging;

import android.content.Context;
import android.content.res.AssetManager;

import app.config.UserAppHelper;
import com.common.common.AppType;
import com.common.common.CommonUtil;
import com.common.common.utils.SharedPreferencesUtil;
import codec.StringDecoder;

import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class UserLaunchStats {

    private static volatile UserLaunchStats instance;

    /**
     * Launches for the current package channel, loaded in the constructor and refreshed from
     * storage by recordLaunch.
     */
    private int launchCount;
    /**
     * Launch count stored under the current launch-day number from CommonUtil.getLauncherDays, set
     * by recordLauncherDay.
     */
    private int dailyLaunchCount;
    /**
     * Set true when recordLauncherDay finds no stored count for today. Nothing here resets it
     * within the process.
     */
    private boolean isFirstLaunchToday;
    private long lastLaunchTime;
    /**
     * First-play time in milliseconds, written only by getLaunchDays. While it is 0,
     * updateDayCount treats the current day as day 1.
     */
    private long launchTimeMillis;
    /**
     * These Integer fields use null to mean not yet loaded from storage. Each is loaded once and
     * then kept in memory.
     */
    private Integer version;
    private Integer maxDayIndex;
    private Integer dayCount;
    private Integer versionCount;
    /**
     * Cleared by checkVersionGate and never persisted, so once false, both gated counters return 0
     * until the process restarts.
     */
    private boolean enabled;

    /**
     * Runs on the first getInstance call and uses the application context's channel.
     * loadLastLaunchTime here records this start as the new last launch time.
     */
    private UserLaunchStats() {
        this.launchCount = 0;
        this.dailyLaunchCount = 0;
        this.isFirstLaunchToday = false;
        this.lastLaunchTime = 0L;
        this.enabled = true;

        String key = "UpdateUserLauncherCount_"
                + UserAppHelper.getPackageChannel(UserAppHelper.getApplication());
        this.launchCount = UserAppHelper.getPrefInt(key, 0);
        loadLastLaunchTime();
    }

    public static UserLaunchStats getInstance() {
        if (instance == null) {
            synchronized (UserLaunchStats.class) {
                if (instance == null) {
                    instance = new UserLaunchStats();
                }
            }
        }
        return instance;
    }

    /**
     * Returns first-play time in epoch seconds. For C_GAME_APP, a missing value gives the current
     * time without storing it, so repeated calls keep returning a fresh time. Otherwise a missing
     * value is first copied from PreferenceStore when the oldVersion.txt asset exists, and if
     * still 0 the current time is stored. That stored value is returned from then on.
     */
    public static int getFirstPlayTime(Context context) {
        if (context == null) return 0;

        int firstPlayTime;
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
            firstPlayTime = PreferenceStore.getInstance(context).getInt("user_firstPlayTime", 0);
            if (firstPlayTime == 0) {
                firstPlayTime = (int) (System.currentTimeMillis() / 1000L);
            }
        } else {
            firstPlayTime = UserAppHelper.getPrefInt("user_firstPlayTime", 0);
            if (firstPlayTime == 0) {
                if (hasAssetFile("oldVersion.txt")) {
                    firstPlayTime = PreferenceStore.getInstance(context).getInt("user_firstPlayTime", 0);
                    UserAppHelper.setPrefInt("user_firstPlayTime", firstPlayTime);
                }
            }
            if (firstPlayTime == 0) {
                firstPlayTime = (int) (System.currentTimeMillis() / 1000L);
                UserAppHelper.setPrefInt("user_firstPlayTime", firstPlayTime);
            }
        }
        return firstPlayTime;
    }

    /**
     * The key is the shared prefix plus the launch-day number. For example, the first launch on
     * day 3 reads 0, marks isFirstLaunchToday and stores 1; a second launch that day stores 2.
     */
    private void recordLauncherDay(Context context) {
        String key = "UpdateUserLauncherCount_" + CommonUtil.getLauncherDays(context);
        dailyLaunchCount = UserAppHelper.getPrefInt(key, 0);

        if (dailyLaunchCount == 0) {
            isFirstLaunchToday = true;
        }

        dailyLaunchCount++;
        UserAppHelper.setPrefInt(key, dailyLaunchCount);
    }

    /**
     * Tests for the asset by opening and closing it. Any exception, usually a missing file, is
     * logged and returns false.
     */
    private static boolean hasAssetFile(String path) {
        AssetManager assetManager = UserAppHelper.getApplication().getAssets();
        try {
            InputStream inputStream = assetManager.open(path);
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logDebug("COM-AppLuncherDay", path + "");
            return false;
        }
    }

    /**
     * Same lookup and migration as getFirstPlayTime, with 1 as the minimum result. Nothing in this
     * method increments the stored count.
     */
    public static int getPlayTimes(Context context) {
        if (context == null) return 0;

        int playTimes;
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
            playTimes = PreferenceStore.getInstance(context).getInt("user_playTimes", 0);
            if (playTimes == 0) {
                playTimes = 1;
            }
        } else {
            playTimes = UserAppHelper.getPrefInt("user_playTimes", 0);
            if (playTimes == 0) {
                if (hasAssetFile("oldVersion.txt")) {
                    playTimes = PreferenceStore.getInstance(context).getInt("user_playTimes", 0);
                    UserAppHelper.setPrefInt("user_playTimes", playTimes);
                }
            }
            if (playTimes == 0) {
                playTimes = 1;
                UserAppHelper.setPrefInt("user_playTimes", playTimes);
            }
        }
        return playTimes;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public boolean isFirstLaunchToday() {
        return isFirstLaunchToday;
    }

    /**
     * Re-reads the stored count before incrementing, so the total follows storage. A stored 4
     * becomes 5 in both storage and launchCount, then the per-day count is updated.
     */
    public void recordLaunch(Context context) {
        String channel = UserAppHelper.getPackageChannel(context);
        String key = "UpdateUserLauncherCount_" + channel;
        launchCount = UserAppHelper.getPrefInt(key, 0);
        launchCount++;
        UserAppHelper.setPrefInt(key, launchCount);
        recordLauncherDay(context);
        UserAppHelper.logDebug("COM-AppLuncherDay", channel + "" + launchCount + "" + dailyLaunchCount + "");
    }

    /**
     * Counts distinct day indexes seen, where the index is whole 24-hour spans since first play
     * plus one. For example, 50 hours after first play gives 50 / 24 = 2, so day 3. The count
     * rises by one each time a higher index appears, however many days were skipped. Returns 0
     * when checkVersionGate fails.
     */
    public int updateDayCount(int index) {
        if (!checkVersionGate(index)) return 0;

        int currentDay;
        long now = System.currentTimeMillis();
        if (launchTimeMillis == 0L) {
            currentDay = 1;
        } else {
            currentDay = (int) ((now - launchTimeMillis) / 60 / 60 / 24 / 1000) + 1;
        }
        // Guards against a clock earlier than first play. -5 hours truncates to 0 and gives day 1,
        // but -30 hours gives 0, which is raised to 1.
        if (currentDay <= 0) {
            currentDay = 1;
        }

        // With nothing stored, the current day is saved as the maximum, so the first call never
        // counts as a new day.
        if (maxDayIndex == null) {
            maxDayIndex = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (maxDayIndex == -1) {
                maxDayIndex = currentDay;
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), maxDayIndex);
            }
        }
        // A missing stored count starts at 1, counting the day of the first call.
        if (dayCount == null) {
            dayCount = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (dayCount == -1) {
                dayCount = 1;
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), dayCount);
            }
        }

        // Example: a stored maximum of 2 and a current day of 5 store 5 as the new maximum and add
        // one to dayCount.
        if (currentDay > maxDayIndex) {
            maxDayIndex = currentDay;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), currentDay);
            dayCount++;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), dayCount);
        }
        return dayCount;
    }

    /**
     * The first call in a process with nothing stored accepts only index 1, and stores it as the
     * version. Any other index clears enabled for this process, and the next process checks again.
     * Once a version is stored, every index passes, and version is always non-null after a true
     * result.
     */
    public boolean checkVersionGate(int index) {
        if (!enabled) return false;

        if (version == null) {
            int storedVersion = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (storedVersion == -1) {
                if (index == 1) {
                    version = index;
                    SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), index);
                } else {
                    enabled = false;
                    return false;
                }
            } else {
                version = storedVersion;
            }
        }
        return true;
    }

    /**
     * True only when AppStateChecker reports the application both in the foreground and active.
     */
    public boolean checkAppState() {
        boolean isForeground = AppStateChecker.getInstance().isForeground(UserAppHelper.getApplication());
        boolean isActive = AppStateChecker.getInstance().isActive(UserAppHelper.getApplication());
        return isForeground && isActive;
    }

    /**
     * Returns the day number since first play as AdIdProvider.daysBetween plus one, with a null
     * context replaced by the application. As a side effect it sets launchTimeMillis, which
     * updateDayCount needs. Apps that are not C_GAME_APP store a first-play time here exactly as
     * getFirstPlayTime does.
     */
    public int getLaunchDays(Context context) {
        if (context == null) {
            context = UserAppHelper.getApplication();
        }
        if (context == null) return 0;

        long firstPlayTimeMillis;
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
            // The int seconds are multiplied by 1000L so the product is a long. Values near 1.7
            // billion seconds would overflow an int in milliseconds.
            firstPlayTimeMillis = PreferenceStore.getInstance(context).getInt("user_firstPlayTime", 0) * 1000L;
        } else {
            int firstPlayTime = UserAppHelper.getPrefInt("user_firstPlayTime", 0);
            if (firstPlayTime == 0) {
                if (hasAssetFile("oldVersion.txt")) {
                    firstPlayTime = PreferenceStore.getInstance(context).getInt("user_firstPlayTime", 0);
                    UserAppHelper.setPrefInt("user_firstPlayTime", firstPlayTime);
                }
            }
            if (firstPlayTime == 0) {
                firstPlayTime = (int) (System.currentTimeMillis() / 1000L);
                UserAppHelper.setPrefInt("user_firstPlayTime", firstPlayTime);
            }
            firstPlayTimeMillis = firstPlayTime * 1000L;
        }

        launchTimeMillis = firstPlayTimeMillis;
        long nowMillis = System.currentTimeMillis();
        // The time zone is used only to format the two debug log strings, not to count days.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        if (firstPlayTimeMillis != 0L) {
            // A negative stored time returns 0. A zero time, possible only for C_GAME_APP with
            // nothing stored, falls through and returns 1.
            if (firstPlayTimeMillis > 0L) {
                int days = AdIdProvider.daysBetween(firstPlayTimeMillis, nowMillis) + 1;
                String startStr = AdIdProvider.formatTime(firstPlayTimeMillis, "yyyy-MM-dd HH:mm:ss", timeZone);
                String nowStr = AdIdProvider.formatTime(nowMillis, "yyyy-MM-dd HH:mm:ss", timeZone);
                UserAppHelper.logDebug("COM-AppLuncherDay", String.format(Locale.ENGLISH, "\u83b7\u53d6\u542f\u52a8\u65e5\u671f\uff0c\u9996\u6b21\u8fd0\u884c\u65f6\u95f4:%s, \u5f53\u524d\u65f6\u95f4:%s", startStr, nowStr));
                return days;
            }
            return 0;
        }
        String nowStr = AdIdProvider.formatTime(nowMillis, "yyyy-MM-dd HH:mm:ss", timeZone);
        UserAppHelper.logDebug("COM-AppLuncherDay", String.format(Locale.ENGLISH, "\u9996\u6b21\u8fd0\u884c\uff0c\u8bb0\u5f55\u65f6\u95f4:%s", nowStr));
        return 1;
    }

    /**
     * lastLaunchTime keeps the previous stored value, which is 0 on first run. The current time is
     * written only when it is later, so a clock set back never lowers the stored value.
     */
    public void loadLastLaunchTime() {
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong("AppLastLaunchTime", 0L);
        long now = System.currentTimeMillis();
        if (now > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong("AppLastLaunchTime", now);
        }
        SdkLogger.logDebug("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + now);
    }

    /**
     * Returns the cached channel launch count only when CommonUtil.isInstallVersion is false, and
     * 0 otherwise.
     */
    public int getNonInstallLaunchCount() {
        if (!CommonUtil.isInstallVersion(UserAppHelper.getApplication())) {
            return launchCount;
        }
        return 0;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * Counts increasing version indexes. With nothing stored, the count starts at 1. Example:
     * stored version 1 and index 3 store version 3 and a count of 2; a later index 2 changes
     * nothing. Returns 0 when checkVersionGate fails.
     */
    public int updateVersionCount(int index) {
        if (!checkVersionGate(index)) return 0;

        if (versionCount == null) {
            versionCount = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (versionCount == -1) {
                versionCount = 1;
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), versionCount);
            }
        }
        // Safe to unbox, because a passed checkVersionGate always leaves version set.
        if (index > version) {
            version = index;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), index);
            versionCount++;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), versionCount);
        }
        return versionCount;
    }

}
