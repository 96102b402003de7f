/*
 * Robolectric tests of GdprHelper's consent flow: finding the region from network country, SIM
 * country and locale, the consent dialog in the launcher and in the app, and what reaches the
 * per-call delegate and the listener set with setUmpListener. Each callback is added to heard as
 * text, so assertions check both content and order. Buttons are clicked through ShadowAlertDialog,
 * and the main looper is idled so that posted results arrive before the checks.
 */
package app.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GdprHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    /**
     * Every test gets a fresh resumed activity and a listener that writes into heard.
     */
    @Before
    public void startScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GdprHelper.setUmpListener(state -> heard.add("listener " + state));
    }

    /**
     * Sets both telephony country sources that region detection reads.
     */
    private void setNetworkCountry(String network, String sim) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(network);
        shadowOf(tm).setSimCountryIso(sim);
    }

    private void showInLauncher() {
        GdprHelper.showGdprInLauncher(activity, (state, personalAds, msg) ->
                heard.add("delegate " + state + "," + personalAds + "," + msg));
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void helperReachesDefaultProvider() {
        GdprHelper.initGdpr(activity);
        // In the default environment with no stored choice, the state is -1, consent is not
        // satisfied, and data collection and personal ads are allowed.
        assertEquals(-1, GdprHelper.getGdprState(activity));
        assertFalse(GdprHelper.isGdprSatisfied());
        assertTrue(GdprHelper.canCollectDataInEea(activity));
        assertFalse(GdprHelper.isUmpEnabled());
        assertFalse(GdprHelper.isInEeaOrUnknown());
        assertTrue(GdprHelper.isPersonalAdsAllowed(activity));
    }

    @Test
    public void agreeingInTheEeaStoresConsentAndAllowsPersonalAds() {
        // An EEA network country alone is enough; personal ads stay off until consent is given.
        setNetworkCountry("de", "");
        assertTrue(GdprHelper.isInEeaOrUnknown());
        assertFalse(GdprHelper.isPersonalAdsAllowed(activity));
        showInLauncher();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Agree", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Refuse", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Agree sends state 1 and personal ads 1 to the delegate first and to the listener after
        // it.
        assertEquals(List.of("delegate 1,1,", "listener 1"), heard);
        assertTrue(GdprHelper.isPersonalAdsAllowed(activity));

        heard.clear();
        // Once consent is stored, the launcher shows no dialog and answers the delegate at once
        // with the stored state.
        ShadowAlertDialog.reset();
        showInLauncher();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("delegate 1,1,"), heard);

        // showGdprInApp shows the dialog even though consent is stored; refusing stores state 0
        // and reports it to the in-app delegate and the listener.
        GdprHelper.showGdprInApp(activity, 0, "", (state, personalAds, msg) -> heard.add("in app " + state + "," + personalAds));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("delegate 1,1,", "in app 0,0", "listener 0"), heard);
        assertFalse(GdprHelper.isPersonalAdsAllowed(activity));
    }

    @Test
    public void refusingInTheEeaKeepsPersonalAdsOff() {
        // An EEA SIM country counts when the network country is empty.
        setNetworkCountry("", "fr");
        showInLauncher();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("delegate 0,0,", "listener 0"), heard);
        assertFalse(GdprHelper.isPersonalAdsAllowed(activity));
    }

    @Test
    public void outsideTheEeaDelegateHearsAtOnce() {
        // The network country takes precedence over the SIM: a non-EEA network with an EEA SIM
        // counts as outside, so the delegate hears -1 with personal ads at once and no dialog is
        // shown.
        setNetworkCountry("us", "de");
        showInLauncher();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("delegate -1,1,"), heard);
    }

    /**
     * With no telephony country the locale decides; a known non-EEA network country then overrides
     * it.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void localeDecidesWhenNoCountryIsKnown() {
        assertTrue(GdprHelper.isInEeaOrUnknown());
        setNetworkCountry("jp", "");
        assertFalse(GdprHelper.isInEeaOrUnknown());
    }

    /**
     * A locale with no region counts as EEA.
     */
    @Test
    @Config(qualifiers = "en")
    public void unknownRegionCountsAsEea() {
        assertTrue(GdprHelper.isInEeaOrUnknown());
    }

    @Test
    public void nullContextReachesDelegateWithProviderError() {
        // A null context reaches the delegate as state 0 with no personal ads and the provider's
        // error message, and the listener hears nothing.
        GdprHelper.showGdprInLauncher(null, (state, personalAds, msg) -> heard.add(state + "," + personalAds + "," + msg));
        assertEquals(List.of("0,0,Context \u4e3a\u7a7a"), heard);
    }
}
