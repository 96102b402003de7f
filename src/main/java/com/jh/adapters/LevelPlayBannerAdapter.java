/*
 * Adapts a LevelPlay banner view to the base banner adapter's request, show and cleanup lifecycle.
 * startRequestAd reads an app key and unit id from adPlatConfig.adIdVals and returns false until
 * LevelPlayManager reports the SDK as initialized. It then builds a banner view with an optional
 * floor, attaches a listener and starts the load. The load callback stores revenue in ecpm and
 * resolves a child placement and virtual ids through IrsReportManager. It reports success with a
 * price in bidding mode and without one in waterfall mode. startShowAd saves bidding prices,
 * registers an impression listener that reports price and purchase data once per show, and
 * attaches the view on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.impression.LevelPlayImpressionData;

import java.util.HashMap;

import bidding.BiddingPriceManager;
import app.logging.ConfigParser;
import config.AdEventListener;
import config.AdPlatConfig;
import config.PlatformIdInfo;
import listener.AdRequestParams;
import utils.IrsPurchaseReporter;
import utils.IrsReportManager;
import utils.LogUtil;

/**
 * IronSource levelPlay
 */
public class LevelPlayBannerAdapter extends BaseBannerAdapter {


    public static final int ADPLAT_C2S_ID = 235;
    public static final int ADPLAT_ID = 734;
    private PlatformIdInfo mVirIds = null;
    /**
     * Filled only by setBidPlatformId for a non-main network that has virtual ids, and cleared
     * when the winning network is a main platform; handed out as is by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    /**
     * Meta 价格低于底价时改用底价
     */
    private static final String META_NETWORK = "facebook";

    /**
     * Reset to empty on every request and set only when the Meta floor substitution happens, so
     * getAdNetworkName returns empty for any other load.
     */
    private String adNetWorkName = "";
    /**
     * Revenue from the last onAdLoaded, possibly raised to the floor by isErrorMetaPrice; reset to
     * 0 at each request start.
     */
    private double ecpm = 0;
    private LevelPlayBannerAdView levelPlayBanner;
    private String unitId;
    private String childPlacementId;

    public LevelPlayBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdEventListener adEventListener, AdRequestParams adRequestParams) {
        super(viewGroup, context, adPlatConfig, adEventListener, adRequestParams);
    }

    /**
     * Meta 价格低于底价时把 ecpm 设为底价
     *
     * @return 是否替换了价格
     */
    private boolean isErrorMetaPrice(String adNetworkName) {
        // Example: a floor of 0.5 and revenue 0.3 from a network named "facebook" (any letter
        // case) sets ecpm to 0.5 and returns true; revenue 0.6, or any other network, leaves ecpm
        // unchanged and returns false.
        double bidOrWfFloorPrice = getBidOrWfFloorPrice();
        if (ecpm < bidOrWfFloorPrice && META_NETWORK.equalsIgnoreCase(adNetworkName)) {
            ecpm = bidOrWfFloorPrice;
            return true;
        }
        return false;
    }

    private void log(String msg) {
        String pre = "";
        if (isBidding()) {
            pre = adPlatConfig.platId + "------Levelplay C2S Banner ";
        } else {
            pre = adPlatConfig.platId + "------Levelplay  Banner ";
        }
        LogUtil.LogDByDebug(pre + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // adIdVals must hold at least "appKey,unitId"; extra fields are ignored, and String.split
        // drops trailing empty parts, so "key," yields one part and fails here.
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 2) {//appKey和unitid
            return false;
        }
        String appkey = split[0];//ironSource appKey
        unitId = split[1];
        log("appkey : " + appkey);
        log("unitId : " + unitId);
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }


        // When the SDK is not yet initialized, this attempt starts initialization and reports
        // failure; a later request can load once init has finished.
        if (!LevelPlayManager.getInstance().isIronsourceJhInit()) {
            LevelPlayManager.getInstance().initIronsourceJhSDK(ctx, appkey, null);
            return false;
        }

        // Clears the previous load's price and network so a stale value cannot leak into this
        // request's reports.
        ecpm = 0;
        adNetWorkName = "";
        double bidOrWfFloorPrice = getBidOrWfFloorPrice();

        LevelPlayBannerAdView.Config.Builder configBuilder = new LevelPlayBannerAdView.Config.Builder();
        configBuilder.setAdSize(LevelPlayAdSize.BANNER);
        if (bidOrWfFloorPrice > 0) {
            // The floor is multiplied by 1000 before it goes to the SDK, so 0.002 becomes 2.0; a
            // floor of zero or less sets no floor at all.
            configBuilder.setBidFloor(bidOrWfFloorPrice * 1000d);
        }
        LevelPlayBannerAdView.Config config = configBuilder.build();

        levelPlayBanner = new LevelPlayBannerAdView(ctx, unitId, config);

        levelPlayBanner.setBannerListener(new LevelPlayBannerAdViewListener() {
            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                log(" onAdLoaded ");
                if (levelPlayAdInfo == null) {
                    notifyRequestAdFail("");
                    return;
                }
                log("onAdLoaded adInfo: " + levelPlayAdInfo.toString());
                log("onBannerAdLoaded network " + levelPlayAdInfo.getAdNetwork() +
                        " adUnit " + levelPlayAdInfo.getAdFormat() +
                        " instanceName " + levelPlayAdInfo.getInstanceName() +
                        " instanceId " + levelPlayAdInfo.getInstanceId() +
                        " Revenue " + levelPlayAdInfo.getRevenue());

                // childPlacementId is kept for startShowAd, which saves and reports prices under
                // it.
                childPlacementId = IrsReportManager.getInstance().getIrsBiddingReportPid(levelPlayAdInfo.getAdNetwork(), levelPlayAdInfo.getInstanceId(), adzConfig, unitId, isBidding());
                mVirIds = IrsReportManager.getInstance().getIrsVirIdsByUnitid(childPlacementId, unitId);
                ecpm = levelPlayAdInfo.getRevenue();
                // In bidding mode success needs a positive revenue or a Meta floor substitution,
                // so zero revenue from another network fails. In waterfall mode every non-null
                // load succeeds without a price.
                if (isBidding()) {
                    setBidPlatformId(levelPlayAdInfo.getAdNetwork());
                    if (isErrorMetaPrice(levelPlayAdInfo.getAdNetwork())) {//Meta 价格低于底价 使用底价
                        log("isErrorMetaPrice ecpm " + ecpm);
                        // The fill report uses the raw SDK revenue, not the ecpm that was just
                        // raised to the floor.
                        reportFilledValueEvent(levelPlayAdInfo.getAdNetwork(), childPlacementId, levelPlayAdInfo.getRevenue());//填充率上报
                        adNetWorkName = levelPlayAdInfo.getAdNetwork();
                        notifyRequestAdSuccess(ecpm);
                        reportUnionBidRequestSuccess(ecpm);//联调竞价成功 对价上报
                    } else if (ecpm > 0) {
                        notifyRequestAdSuccess(ecpm);
                        reportUnionBidRequestSuccess(ecpm);//联调竞价成功 对价上报
                    } else {
                        notifyRequestAdFail("");
                    }
                } else {
                    setWFPlatformId(levelPlayAdInfo.getAdNetwork());
                    if (isErrorMetaPrice(levelPlayAdInfo.getAdNetwork())) {//Meta 价格低于底价 使用底价
                        log("isErrorMetaPrice ecpm " + ecpm);
                        reportFilledValueEvent(levelPlayAdInfo.getAdNetwork(), childPlacementId, levelPlayAdInfo.getRevenue());//填充率上报
                        adNetWorkName = levelPlayAdInfo.getAdNetwork();
                    }
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
                String msg = " onAdLoadFailed 请求失败 " + " msg:"
                        + levelPlayAdError.toString();
                log(msg);
                // In waterfall mode the request is reported on failure here; on success it is
                // reported by setWFPlatformId, and only for a main platform.
                if (!isBidding()) {
                    reportRequestAd();//联调请求 上报
                }
                notifyRequestAdFail(msg);
            }

            @Override
            public void onAdClicked(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                log(" onAdDisplayed ");
                notifyShowAd();
            }

            @Override
            public void onAdDisplayFailed(@NonNull LevelPlayAdInfo levelPlayAdInfo, @NonNull LevelPlayAdError levelPlayAdError) {
                log(" onAdDisplayFailed ");
                notifyShowAdError(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage());
            }

            @Override
            public void onAdLeftApplication(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdExpanded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdCollapsed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            }
        });


        // Request reports are issued before loadAd is called; in bidding mode both child and union
        // reports go out.
        if (isBidding()) {
            reportChildBidRequest();//用于子广告
            reportUnionBidRequest();//用于竞价联调
        } else {
            reportUnionRequest();
        }
        levelPlayBanner.loadAd();
        setRotaRequestTime();//轮询控制
        return true;
    }

    /**
     * For a main platform, data and bidding reporting are both enabled. Otherwise data reporting
     * is off, and bidding reporting follows mVirIds.bidding == 1. The extras then carry the
     * virtual ids plus this adapter's platId as the parent. Without virtual ids, bidding reporting
     * is disabled and the extras are not touched.
     */
    private void setBidPlatformId(String adNetworkName) {
        if (LevelPlayManager.getInstance().isLevelPlayMainPlatform(adNetworkName)) {
            canReportData = true;
            canReportBidding = true;
            extraReportParameter.clear();
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }

            canReportBidding = mVirIds.bidding == 1;
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 5);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * Waterfall counterpart: only a main platform enables data reporting and sends the request
     * report at load time.
     */
    private void setWFPlatformId(String adNetworkName) {
        if (LevelPlayManager.getInstance().isLevelPlayMainPlatform(adNetworkName)){
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }

    }

    /**
     * Reset by each startShowAd so the impression listener reports price and purchase only for the
     * first impression of that show.
     */
    private boolean isReportPrice = false;

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Stores the bid price and the losing price and platform under the child placement
        // resolved by the last successful load.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        isReportPrice = false;
        // The listener is registered against unitId in LevelPlayManager, so impressions for this
        // unit reach it.
        LevelPlayManager.getInstance().registerImpressionDataListener(unitId, new LevelPlayManager.ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(LevelPlayImpressionData levelPlayImpressionData) {
                if (isReportPrice) {
                    return;
                }
                isReportPrice = true;
                log("onImpressionSuccess "+levelPlayImpressionData.toString());
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, levelPlayImpressionData.getRevenue());
                String adNetworkName = levelPlayImpressionData.getAdNetwork();
                boolean isMainPlatform = LevelPlayManager.getInstance().isLevelPlayMainPlatform(adNetworkName);
                if (levelPlayImpressionData.getRevenue() > 0) {
                    // Revenue is scaled by one million before formatting, so 0.0025 becomes 2500
                    // before ConfigParser.formatDouble.
                    String price = ConfigParser.formatDouble(levelPlayImpressionData.getRevenue() * 1E06);
                    // A main platform reports through reportAdvPrice. Any other network reports
                    // through BiddingPriceManager under the child placement. The union price is
                    // reported in both cases.
                    if (isMainPlatform) {
                        reportAdvPrice(price, 1);
                    } else {
                        BiddingPriceManager.getInstance().reportPrice(childPlacementId, price, unitId);
                    }
                    reportUnionAdvPrice(price);
                }

                // Purchase data is reported even when revenue is zero or negative, which skips the
                // price reports above.
                IrsPurchaseReporter.PurchaseData purchaseData = new IrsPurchaseReporter.PurchaseData(levelPlayImpressionData.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, adNetworkName);
                purchaseData.setPrecisionTypeStr(levelPlayImpressionData.getPrecision());
                purchaseData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                purchaseData.setSecond_price_max(getMaxSecondPrice());
                purchaseData.setSecond_price_backup(getMaxSecondPriceBackUp());
                IrsPurchaseReporter.getInstance().reportIrsAppPurchase(purchaseData);
            }
        });
        showBannerView();
    }

    @Override
    public int getMediationType() {
        // Same constant as the isSubPlat value written in setBidPlatformId.
        return 5;
    }

    @Override
    public double getSDKPrice() {
        // Negative revenue is reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean canShowOrCacheLoad() {
        return false;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    private void showBannerView() {
        // ctx must be an Activity; the cast here and in startRequestAd throws otherwise.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                log(" showBannerView");
                if (levelPlayBanner != null) {
                    // A view already attached elsewhere must be detached first, because Android's
                    // ViewGroup.addView throws when the child still has a parent.
                    ViewGroup parent = (ViewGroup) levelPlayBanner.getParent();
                    if (parent != null) {
                        parent.removeView(levelPlayBanner);
                    }
                    addAdView(levelPlayBanner);
                }
            }
        });

    }

    /**
     * finish清除缓存
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // After this levelPlayBanner is null, so a later showBannerView adds nothing until a new
        // request creates a view.
        if (rootView != null && levelPlayBanner != null) {
            rootView.removeView(levelPlayBanner);
            levelPlayBanner.destroy();
            levelPlayBanner = null;
        }
    }
}
