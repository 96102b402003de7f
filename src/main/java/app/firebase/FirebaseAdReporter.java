/*
 * Reports one ad-revenue callback as a Firebase "ad_impression" event, packing revenue, platform,
 * placement, format and a readable precision label into a Bundle.
 */
package app.firebase;

import android.os.Bundle;

import com.common.route.ads.aro.AroProvider;

import app.analytics.AnalyticsLogger;

/**
 * the function is report the ad revenue to firebase
 */
public class FirebaseAdReporter implements AroProvider {

  @Override
  public void reportPurchaseToFirebase(float revenue, int adPlatform, String adFormat,
      String placementId, int precisionType) {
    Bundle params = new Bundle();
    // The float revenue is widened to double when stored as the value parameter.
    params.putDouble("value",
        revenue);
    // The platform code is sent as its decimal string, for example 3 becomes "3"; placementId is
    // sent under ad_source.
    params.putString("ad_platform",
        String.valueOf(adPlatform));
    params.putString("ad_source",
        placementId);
    params.putString("ad_format",
        adFormat);

    String precisionTypeStr;
    // Precision codes 0 to 3 map to fixed labels; any other code, such as 7, is sent as "Invalid"
    // rather than failing.
    switch (precisionType) {
      case 0:
        precisionTypeStr = "UNKNOWN";
        break;
      case 1:
        precisionTypeStr = "ESTIMATED";
        break;
      case 2:
        precisionTypeStr = "PUBLISHER_PROVIDED";
        break;
      case 3:
        precisionTypeStr = "PRECISE";
        break;
      default:
        precisionTypeStr = "Invalid";
        break;
    }
    params.putString("precisionType", precisionTypeStr);
    params.putString("currency", "");
    AnalyticsLogger.logEvent("ad_impression", params);
  }

}
