/*
 * Manages GDPR consent: decides whether the device is in the EEA, shows an Agree/Refuse dialog and
 * stores the answer in SharedPreferences under gdpr_consent_state. The stored value is 1 for
 * agreed, 0 for refused and -1 when never answered, and inside the EEA it gates personalised ads.
 * Each answer goes to the per-call delegate and to any listener set through setUmpResultListener.
 */
package privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * GDPR同意管理：欧洲经济区判断、同意弹窗与保存的回答
 */
public class PrivacyManager {
    private static final String CONSENT_KEY = "gdpr_consent_state";
    private static final int AGREED = 1;
    private static final int REFUSED = 0;
    private static final int UNANSWERED = -1;
    /**
     * EU members plus Iceland, Liechtenstein and Norway as upper-case ISO country codes; the
     * detected region is upper-cased before lookup.
     */
    private static final Set<String> EEA = new HashSet<>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO"));
    private static final PrivacyManager instance = new PrivacyManager();
    private UmpResultListener umpResultListener;

    public static PrivacyManager getInstance() {
        return instance;
    }

    /**
     * 欧洲经济区外允许个性化广告；区内需用户已同意
     */
    public boolean isAllowShowPersonalAds(Context ctx) {
        // Example: outside the EEA this is true whatever is stored; inside, only a stored 1 allows
        // personalised ads, and the default -1 denies them.
        return !locationInEeaOrUnknown(ctx) || getConsentState(ctx) == AGREED;
    }

    /**
     * 由网络或SIM卡国家判断，其次为系统语言的地区；无法判断时视为在欧洲经济区
     */
    @SuppressWarnings("deprecation")
    public boolean locationInEeaOrUnknown(Context ctx) {
        if (ctx == null) {
            return true;
        }
        String region = "";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Network country comes first, then SIM country; both are lower-case codes such as
            // "de", hence the upper-casing below.
            region = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(region)) {
                region = tm.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(region)) {
            // Falls back to the locale, so a device without telephony set to de_DE counts as in
            // the EEA.
            region = ctx.getResources().getConfiguration().locale.getCountry();
        }
        // An empty region, such as a locale without a country, is treated as in the EEA.
        return TextUtils.isEmpty(region) || EEA.contains(region.toUpperCase(Locale.ROOT));
    }

    public void showGDPRInApp(Context ctx, NewGDPRDelegate delegate) {
        showDialog(ctx, delegate);
    }

    /**
     * 启动时：欧洲经济区内且未回答过才弹窗，否则直接回调
     */
    public void showGDPRInLauncher(Context ctx, NewGDPRDelegate delegate) {
        if (!locationInEeaOrUnknown(ctx)) {
            if (delegate != null) {
                // Outside the EEA the delegate gets -1 (no need to ask) with personalised ads
                // allowed, and no dialog appears.
                delegate.onComplete(UNANSWERED, 1, "");
            }
            return;
        }
        int state = getConsentState(ctx);
        if (state == UNANSWERED) {
            showDialog(ctx, delegate);
        } else if (delegate != null) {
            // An earlier answer is replayed: a stored 1 reports consent 1 and ads 1, and a stored
            // 0 reports 0 for both.
            delegate.onComplete(state, state, "");
        }
    }

    public void setUmpResultListener(UmpResultListener listener) {
        this.umpResultListener = listener;
    }

    private int getConsentState(Context ctx) {
        // A null context falls back to -1 in SharedPreferencesUtil, so it reads as unanswered.
        return SharedPreferencesUtil.getInstance().getInt(ctx, CONSENT_KEY, UNANSWERED);
    }

    private void showDialog(final Context ctx, final NewGDPRDelegate delegate) {
        // Not cancelable, so back presses and outside taps cannot close the dialog without an
        // answer.
        new AlertDialog.Builder(ctx)
                .setTitle("Your privacy")
                .setMessage("May we and our partners use your data to show you personalised ads?")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> answer(ctx, AGREED, delegate))
                .setNegativeButton("Refuse", (dialog, which) -> answer(ctx, REFUSED, delegate))
                .show();
    }

    private void answer(Context ctx, int state, NewGDPRDelegate delegate) {
        // The answer is saved before the callbacks run, so a delegate that checks consent already
        // sees it.
        SharedPreferencesUtil.getInstance().setInt(ctx, CONSENT_KEY, state);
        if (delegate != null) {
            delegate.onComplete(state, state, "");
        }
        if (umpResultListener != null) {
            umpResultListener.onResult(state);
        }
    }
}
