/*
 * Robolectric tests for smaller helpers: prefix encryption and config file storage in ConfigUtils,
 * key lookup in SqliteStore, gesture exclusion, the GL ES version string and reading pay constants
 * with a fallback.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.config.PayConstantReader;
import app.config.UserAppHelper;
import app.logging.GlVersionUtil;
import app.onlineconfig.ConfigUtils;

@RunWith(RobolectricTestRunner.class)
public class GivenUtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configFilesAndPrefixEncryptionRoundTrip() {
        String config = "{\"level_count\":40}";
        // The encrypted text starts with the app key and hides the plaintext; decryptWithPrefix
        // returns text that lacks the prefix unchanged.
        String encrypted = ConfigUtils.encryptWithPrefix(config);
        assertTrue(encrypted.startsWith(UserAppHelper.getAppKey()));
        assertFalse(encrypted.contains("level_count"));

        ConfigUtils.writeFile(app, "params.cfg", encrypted);
        assertTrue(ConfigUtils.fileExists(app, "params.cfg"));
        assertEquals(config, ConfigUtils.decryptWithPrefix(ConfigUtils.readFile(app, "params.cfg")));
        assertEquals("no prefix", ConfigUtils.decryptWithPrefix("no prefix"));
        assertTrue(ConfigUtils.deleteConfigFile(app, "params.cfg"));
        assertFalse(ConfigUtils.fileExists(app, "params.cfg"));
    }

    @Test
    public void sqliteStoreReadsTheGamesKeyValueTable() {
        // Builds the database file and the data table with text key and value that SqliteStore
        // reads from.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("jsb.sqlite"), null);
        db.execSQL("CREATE TABLE data(key TEXT PRIMARY KEY,value TEXT)");
        db.execSQL("INSERT INTO data(key, value) VALUES (?, ?)", new Object[]{"best_score", "1200"});
        db.close();
        assertEquals("1200", SqliteStore.getItemValue(app, "best_score"));
        // A missing key and an empty key both give null.
        assertNull(SqliteStore.getItemValue(app, "missing"));
        assertNull(SqliteStore.getItemValue(app, ""));
    }

    @Test
    public void gestureExclusionCoversScreenOrNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // With true, the exclusion rectangle spans the display width; with false, an empty
        // rectangle is left.
        GestureExclusion.setGestureExclusion(activity, decor, true);
        List<Rect> rects = decor.getSystemGestureExclusionRects();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, rects.get(0).width());
        GestureExclusion.setGestureExclusion(activity, decor, false);
        assertTrue(decor.getSystemGestureExclusionRects().get(0).isEmpty());
        // The result is compared with the text null, not with a null reference.
        assertNotEquals("null", GlVersionUtil.getGlEsVersion(activity));
    }

    @Test
    public void missingPayConstantsFallBackAndWarn() {
        // Absent constants return the given default; readPayString also posts a toast that names
        // the missing key, which is shown once the main looper is idled.
        assertEquals(7, PayConstantReader.readConfigInt("LEVELS", 7));
        assertEquals("fallback", PayConstantReader.readPayString("PAY_ID", "fallback", ""));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("PAY_ID"));
    }
}
