/*
 * Robolectric tests that run UserAppHelper against the simulated application: initialization,
 * activity tracking, startup tasks, debug levels and preferences, device and channel identity,
 * stored app info, event queueing, toasts and app exit. Many checks read back the file that
 * EventSender writes on flush, so the static helpers setOnlineParam and flushedEvents are also
 * used by other test classes. UserAppHelper and its collaborators keep static state, so
 * resetSharedState runs after every test.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.common.route.privacy.GDPRProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import analytics.FlagChecker;
import executor.TaskExecutor;
import app.logging.EventSender;
import app.logging.SdkLogger;
import gdpr.GdprProviderImpl;
import v2.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class UserAppHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSharedState() {
        // SdkLogger.initLogEnabled is run only after debugMode is cleared, so the logging flag
        // follows the reset value.
        UserAppHelper.setChannelCode("");
        UserAppHelper.getInstance().clearExitFlag();
        AppConfig.debugMode = false;
        SdkLogger.initLogEnabled(app);
        TaskExecutor.startMonitor(false, "", null); // stops a sampler that a test started
    }

    /**
     * commit writes synchronously, so the parameter is already on disk when the code under test
     * next reads online_config.
     */
    public static void setOnlineParam(Application app, String key, String value) {
        app.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Flushes the event queue and returns everything written to the event file so far. */
    public static String flushedEvents(Application app) throws Exception {
        EventSender.flush(app);
        File file = new File(app.getFilesDir(), EventSender.EVENT_FILE);
        // If the file is missing, nothing has been flushed yet, and an empty string is returned.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void initializeWiresStoreLoggingSamplingChannelAndServices() throws Exception {
        // A sampling rate of 100 turns on the thread sampler, which later writes a
        // cmwm_thread_info event.
        setOnlineParam(app, "cmwm_samplingrate", "100");
        AppConfig.debugMode = true;
        // Setting the installer to the store package makes initialize derive the channel code and
        // channel id checked below.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        UserAppHelper.getInstance().initialize(app);

        assertTrue(UserAppHelper.isLogEnabled());
        assertTrue(ShadowLog.getLogsForTag("COM-CMStore").get(0).msg.contains("debug = true"));
        assertEquals("google", UserAppHelper.getChannelCode());
        assertEquals("7", UserAppHelper.getChannelId());
        assertEquals(app.getPackageName(), UserAppHelper.getAppKey());
        assertTrue(ServiceLocator.getInstance().getService(GDPRProvider.class) instanceof GdprProviderImpl);
        // The sampler writes from another thread, so the file is flushed and polled every 50 ms
        // for up to 5 seconds before the assertion.
        long deadline = System.currentTimeMillis() + 5000;
        String events = flushedEvents(app);
        while (!events.contains("cmwm_thread_info") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            events = flushedEvents(app);
        }
        assertTrue(events.contains("\"thread_count\""));

        // setup drives the activity through create, start and resume; the lifecycle tracking set
        // up by initialize then reports it as current, stacked and in the foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        assertSame(activity, UserAppHelper.getCurrentActivity());
        assertTrue(UserAppHelper.getActivityStack().contains(activity));
        assertEquals(Activity.class.getName(), UserAppHelper.currentActivityName);
        assertSame(activity, UserAppHelper.getInstance().getContext());
        assertTrue(UserAppHelper.getInstance().isInForeground());
        assertFalse(UserAppHelper.isActivityFinishing());
        // Pausing and stopping take the app out of the foreground while the activity still exists.
        controller.pause().stop();
        assertFalse(UserAppHelper.getInstance().isInForeground());
        // Only destroy removes the activity from the stack; getContext then falls back to the
        // application, and isActivityFinishing turns true.
        controller.destroy();
        assertFalse(UserAppHelper.getActivityStack().contains(activity));
        assertSame(app, UserAppHelper.getInstance().getContext());
        assertTrue(UserAppHelper.isActivityFinishing());
    }

    @Test
    public void samplingStaysOffWithoutRate() throws Exception {
        flushedEvents(app);
        // A rate of 0 must keep sampling off; the 300 ms wait gives a sampler that started anyway
        // time to write an event.
        setOnlineParam(app, "cmwm_samplingrate", "0");
        UserAppHelper.getInstance().initialize(app);
        TimeUnit.MILLISECONDS.sleep(300);
        assertFalse(flushedEvents(app).contains("cmwm_thread_info"));
    }

    @Test
    public void oneTimeStartupTaskStaysDoneAcrossLaunches() {
        // Tasks registered with false are one-time: once completed they stay done for a new
        // helper, which counts them done as soon as they are registered, while a task registered
        // with true must be completed again on every launch.
        UserAppHelper firstLaunch = new UserAppHelper();
        firstLaunch.registerStartupTask("agree_terms", false);
        firstLaunch.registerStartupTask("load_level", true);
        assertFalse(firstLaunch.isAllTasksDone());
        firstLaunch.completeStartupTask("agree_terms", false);
        firstLaunch.completeStartupTask("load_level", true);
        assertTrue(firstLaunch.isAllTasksDone());

        UserAppHelper nextLaunch = new UserAppHelper();
        nextLaunch.registerStartupTask("agree_terms", false);
        assertTrue(nextLaunch.isAllTasksDone());
        nextLaunch.registerStartupTask("load_level", true);
        assertFalse(nextLaunch.isAllTasksDone());
    }

    @Test
    public void debugLevelRules() {
        // With nothing saved the level is -2; saveInt stores the level that is then returned.
        assertEquals(-2, UserAppHelper.getDebugLevel());
        UserAppHelper.saveInt(5);
        assertEquals(5, UserAppHelper.getDebugLevel());

        // As traced here: before setDebugLevel(1), resolveDebugLevel(1) gives 0 and afterwards 1,
        // while 3 stays 0 until debug mode and logging are on; then 3 gives 1 and 2 still gives 0.
        assertEquals(0, UserAppHelper.resolveDebugLevel(1));
        UserAppHelper.setDebugLevel(1);
        assertEquals(1, UserAppHelper.resolveDebugLevel(1));
        assertEquals(0, UserAppHelper.resolveDebugLevel(3));
        AppConfig.debugMode = true;
        // Logging is re-evaluated from the new debugMode before the next check.
        SdkLogger.initLogEnabled(app);
        assertEquals(1, UserAppHelper.resolveDebugLevel(3));
        assertEquals(0, UserAppHelper.resolveDebugLevel(2));

        UserAppHelper.setPrefString("name", "seek");
        UserAppHelper.setPrefBoolean("sound", true);
        assertEquals("seek", UserAppHelper.getPrefString("name", ""));
        assertTrue(UserAppHelper.getPrefBoolean("sound", false));
    }

    @Test
    public void deviceChannelAndAppIdentity() {
        // getDeviceId and getDeviceFlag(false) return the seeded secure id exactly as stored.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", UserAppHelper.getDeviceId(app));
        assertEquals("9774d56d682e549c", UserAppHelper.getDeviceFlag(false));
        // getDeviceFlag(true) returns a different 32-hex-character form, compared here as a fixed
        // string.
        assertEquals("cf95dc53f383f9a836fd749f3ef439cd", UserAppHelper.getDeviceFlag(true));
        assertTrue(UserAppHelper.isDeviceCheckPassed());
        assertEquals(Build.MODEL, UserAppHelper.getDeviceModel());
        assertEquals(Build.BRAND, UserAppHelper.getDeviceBrand());
        assertEquals(Build.DEVICE, UserAppHelper.getDeviceName());
        assertEquals("MOBILE", UserAppHelper.getNetworkType(app));
        assertEquals("2.6101", UserAppHelper.getPackageChannel(app));
        assertEquals("c_game_app", UserAppHelper.getAppTypeName());

        // The advertising id stays the same across calls; secure mode blanks it until it is
        // switched off again.
        String adId = UserAppHelper.getAdId(app);
        assertEquals(adId, UserAppHelper.getAdId(app));
        UserAppHelper.setSecureMode(true);
        assertEquals("", UserAppHelper.getAdId(app));
        UserAppHelper.setSecureMode(false);

        // Channel name and key follow the channel code, except that the store channel code gets an
        // empty key.
        UserAppHelper.setChannelCode("oppo");
        assertEquals("oppo", UserAppHelper.getChannelName());
        assertEquals("oppo", UserAppHelper.getChannelKey());
        UserAppHelper.setChannelCode("google");
        assertEquals("", UserAppHelper.getChannelKey());
    }

    @Test
    public void appStateFromPackageAndFiles() throws Exception {
        // Before any exit the app counts as active.
        assertFalse(UserAppHelper.isAppInactive());
        // getStorageSize is expected to equal the package's first install time.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime,
                UserAppHelper.getStorageSize());
        File file = new File(app.getFilesDir(), "level.dat");
        Files.write(file.toPath(), "level-1".getBytes(StandardCharsets.UTF_8));
        CRC32 crc = new CRC32();
        crc.update("level-1".getBytes(StandardCharsets.UTF_8));
        // The checksum equals a CRC32 over the same bytes; a file that does not exist gives -1.
        assertEquals((int) crc.getValue(), UserAppHelper.getFileChecksum(app, file));
        assertEquals(-1, UserAppHelper.getFileChecksum(app, new File(app.getFilesDir(), "missing")));
        // The shared URI's authority is the package name plus .fileprovider.
        assertEquals(app.getPackageName() + ".fileprovider", UserAppHelper.getFileUri(app, file).getAuthority());
    }

    @Test
    public void appInfoAndSession() throws Exception {
        UserAppHelper helper = new UserAppHelper();
        // After restoreAppInfo the user id is not empty.
        helper.restoreAppInfo();
        String userId = UserAppHelper.getUserId();
        assertFalse(userId.isEmpty());
        UserAppHelper.setChannelCode("vivo");
        // saveAppInfo stores the user id and the channel code, so a new helper's restoreAppInfo
        // brings back both even after the channel has been cleared.
        helper.saveAppInfo();
        UserAppHelper.setChannelCode("");
        new UserAppHelper().restoreAppInfo();
        assertEquals(userId, UserAppHelper.getUserId());
        assertEquals("vivo", UserAppHelper.getChannelCode());

        Bundle push = new Bundle();
        push.putString("level", "12");
        // Only Bundle extras become maps through getExtraMap; a plain string extra gives null.
        UserAppHelper.handleIntent(new Intent().putExtra("push", push).putExtra("plain", "x"));
        assertEquals("12", UserAppHelper.getExtraMap("push").get("level"));
        assertNull(UserAppHelper.getExtraMap("plain"));

        // clearUserSession blanks the user id and drops the stored intent extras.
        helper.clearUserSession();
        assertEquals("", UserAppHelper.getUserId());
        assertNull(UserAppHelper.getExtraMap("push"));

        // The 5-second bound stops a stalled executor from hanging the test.
        assertEquals("done", UserAppHelper.getExecutor().submit(() -> "done").get(5, TimeUnit.SECONDS));
    }

    @Test
    public void eventsQueueUntilFlushWritesThemOnce() throws Exception {
        flushedEvents(app);
        // Deleting the file after a flush lets the existence check below show that recording alone
        // writes nothing.
        new File(app.getFilesDir(), EventSender.EVENT_FILE).delete();
        HashMap<String, Object> props = new HashMap<>();
        props.put("level", 3);
        FlagChecker.trackEvent("level_done", props);
        UserAppHelper.recordEvent(app, "hint_used", "lamp");
        UserAppHelper.reportErrorMessage("texture missing");
        assertFalse(new File(app.getFilesDir(), EventSender.EVENT_FILE).exists());

        String written = flushedEvents(app);
        // Each event is one line, in recording order, carrying its tracked properties, its label
        // or its error text.
        String[] lines = written.trim().split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].contains("\"level_done\"") && lines[0].contains("\"level\":3"));
        assertTrue(lines[1].contains("\"hint_used\"") && lines[1].contains("\"label\":\"lamp\""));
        assertTrue(lines[2].contains("\"app_error\"") && lines[2].contains("texture missing"));
        // A second flush adds nothing, so each queued event is written exactly once.
        assertEquals(written, flushedEvents(app));
    }

    @Test
    public void toastsShowTheGivenText() {
        UserAppHelper.setUserProperty(app, "saved");
        // Each toast is posted to the main looper, so the looper is idled before the latest toast
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        UserAppHelper.sendTrackingEvent(app, "long one");
        ShadowLooper.idleMainLooper();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        UserAppHelper.setTrackingId("from app");
        ShadowLooper.idleMainLooper();
        assertEquals("from app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitAppClearsSessionFlushesCloseEventsAndEnds() throws Exception {
        new UserAppHelper().restoreAppInfo();
        flushedEvents(app);
        // Registers a running process with pid 4242 under this package, so exitApp has a process
        // to kill.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 4242, null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        SecurityManager previous = System.getSecurityManager();
        // The security manager turns System.exit into a SecurityException that carries the status,
        // so the test goes on after exitApp and restores the previous manager in finally;
        // checkPermission is left empty so other checks pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            UserAppHelper.getInstance().exitApp();
            fail("exitApp returned");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Exit clears the session, marks the app inactive and kills the listed process.
        assertEquals("", UserAppHelper.getUserId());
        assertTrue(UserAppHelper.isAppInactive());
        // The file is read without another flush, so the close event must already have been
        // written by exitApp itself.
        String events = new String(Files.readAllBytes(new File(app.getFilesDir(), EventSender.EVENT_FILE).toPath()));
        assertTrue(events.contains("\"event\":\"app\"") && events.contains("app_close"));
        assertTrue(ShadowProcess.wasKilled(4242));
    }
}
