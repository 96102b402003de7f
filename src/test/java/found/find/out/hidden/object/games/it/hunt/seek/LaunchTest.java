/*
 * Robolectric tests of the launch path: the application class registering itself, the launcher
 * restoring app info and opening the game screen, and the init-failure path. FailProbe extends the
 * launcher to record that initFail ran. Log order read through ShadowLog shows that an
 * instrumentation hook logs before logging is reported enabled.
 */
package found.find.out.hidden.object.games.it.hunt.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.config.UserAppHelper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Marks that initFail was called, then keeps the launcher's own handling.
     */
    public static class FailProbe extends StartAct {
        boolean failed;

        @Override
        public void initFail() {
            failed = true;
            super.initFail();
        }
    }

    /**
     * Returns the index of the first log whose tag matches and whose message starts with start, or
     * -1; comparing two indexes shows their order.
     */
    private int indexOfLog(String tag, String start) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).tag.equals(tag) && logs.get(i).msg.startsWith(start)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void launcherOpensGameScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApp);
        assertEquals(app, UserAppHelper.getApplication());
        // The hook's log for the application's onCreate must come before the logger reports that
        // logging is enabled.
        int hook = indexOfLog("SafeDK", "appClassOnCreateBefore " + GameApp.class.getName());
        assertTrue(hook >= 0 && hook < indexOfLog("COM-SdkLogger", "log enabled"));

        // Clearing the flag first lets the next assertion show that the launcher itself restores
        // app info.
        UserAppHelper.getInstance().restored = false;
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // The launcher finishes itself and starts GameAct.
        assertTrue(start.isFinishing());
        assertTrue(UserAppHelper.getInstance().isRestored());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GameAct.class.getName(), next.getComponent().getClassName());

        GameAct game = Robolectric.buildActivity(GameAct.class, next).setup().get();
        // The first content child of the game screen must be shown with a plain color background.
        View surface = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(surface.isShown() && surface.getBackground() instanceof ColorDrawable);
        System.out.println("Application: " + app.getClass().getName()
                + "\nUserAppHelper.getApplication(): " + UserAppHelper.getApplication().getClass().getName()
                + "\nlauncher " + StartAct.class.getSimpleName() + " finished, opened " + game.getClass().getName()
                + "\nshowing: " + surface.getClass().getSimpleName() + " placeholder, colour #"
                + Integer.toHexString(((ColorDrawable) surface.getBackground()).getColor())
                + "\napp info restored: " + UserAppHelper.getInstance().isRestored()
                + ", user id: " + UserAppHelper.getUserId()
                + "\ncurrent activity: " + UserAppHelper.currentActivityName
                + ", foreground: " + UserAppHelper.getInstance().isInForeground());
    }

    @Test
    public void unfinishedStartupTaskTakesInitFailAndStillOpensGame() {
        Application app = RuntimeEnvironment.getApplication();
        // A registered per-launch task left incomplete sends the launcher into initFail, which
        // still finishes it and opens the game; finally completes the task so later tests start
        // clean.
        UserAppHelper.getInstance().registerStartupTask("launch_check", true);
        try {
            FailProbe start = Robolectric.buildActivity(FailProbe.class).setup().get();
            assertTrue(start.failed);
            assertTrue(start.isFinishing());
            assertEquals(GameAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            UserAppHelper.getInstance().completeStartupTask("launch_check", true);
        }
    }

    @Test
    public void initFailOnFinishingLauncherOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<StartAct> controller = Robolectric.buildActivity(StartAct.class).setup();
        // Clearing the start made during setup means the check sees only what initFail starts, and
        // on a launcher that is already finishing it starts nothing.
        shadowOf(app).clearNextStartedActivities();
        controller.get().initFail();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
