/*
 * Adapts a Mintegral interstitial video handler to the base interstitial adapter. startRequestAd
 * takes the unit id from the third comma field of adIdVals and initializes the SDK through
 * MintegralSdkManager. A successful init loads on the UI thread, reusing the handler while the
 * unit id is unchanged. A load succeeds at once if the handler is already ready, or otherwise when
 * onVideoLoadSuccess confirms readiness. canReportVideoComplete is cleared at show start, set by
 * onAdShow and cleared by onShowFail, so completion and reward are reported on close only after an
 * actual display.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import config.AdEventListener;
import config.InterstitialConfig;
import listener.InterstitialParams;
import utils.LogUtil;

/**
 * Mintegral 插入视频广告
 */
public class MintegralInterstitialVideoAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_ID = 241;
    private static String TAG = "------Mintegral Inters To Video ";
    /**
     * 插屏视频广告处理器
     */
    private MBInterstitialVideoHandler videoHandler = null;
    private String mPid;
    /**
     * 广告是否曝光
     */
    private volatile boolean canReportVideoComplete = false;

    /**
     * 插入视频广告 广告 listener
     */
    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            log("onLoadSuccess:" + ids.getUnitId());
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // The SDK callback is double-checked against isReady; a handler that is not ready
            // turns the reported success into a request failure.
            if (videoHandler != null && videoHandler.isReady()) {
                String creativeId = videoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String msg) {
            log("onVideoLoadFail:" + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("onAdShow");

            /**
             * 展示后关闭时上报完成和奖励
             */
            canReportVideoComplete = true;
            notifyVideoStarted();

        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdClose:" + rewardInfo.isCompleteView());
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete: " + ids.getUnitId());
        }

        @Override
        public void onShowFail(MBridgeIds ids, String msg) {
            log("onShowFail:" + msg);
            // Cleared so a close that follows a failed show reports neither completion nor reward.
            canReportVideoComplete = false;
            notifyShowAdError(0, msg);
            notifyCloseVideoAd();
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log("onEndcardShow:" + ids.getUnitId());
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdCloseWithIVReward  b :" + rewardInfo.isCompleteView() + " i : " + ids.getUnitId());
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked: " + ids.getUnitId());
            notifyClickAd();

        }
    };

    public MintegralInterstitialVideoAdapter(Context context, InterstitialConfig dEntity, AdEventListener adapterListener, InterstitialParams params) {
        super(context, dEntity, adapterListener, params);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] split = adPlatConfig.adIdVals.split(",");
        // Needs at least three comma-separated fields; only the third is read here, while the
        // whole string goes to initSDK.
        if (split.length < 3) {
            return false;
        }
        String unitid = split[2];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(unitid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The request counts as started once initSDK is called; its result reaches the base
        // adapter only through the notify calls in these callbacks and in the listener.
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new InitCallback.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                load(unitid);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail("init fail");
            }
        });

        return true;
    }

    private void load(String unitid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is built when none exists or the unit id differs from the one last
                // loaded; mPid is then updated to match.
                if (videoHandler == null || !unitid.equals(mPid)) {//单位ID变化时重新创建videoHandler
                    videoHandler = new MBInterstitialVideoHandler(ctx, "", unitid);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }

                mPid = unitid;
                // A handler that is still ready from an earlier load reports success without
                // loading again.
                if (videoHandler.isReady()) {
                    log("load isReady ");
                    String creativeId = videoHandler.getRequestId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("load noReady");
                    videoHandler.load();
                }
            }
        });

    }

    @Override
    public boolean isLoaded() {
        return videoHandler != null && videoHandler.isReady();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canReportVideoComplete = false;
                // If the handler is missing or not ready, nothing is shown and no error is
                // notified.
                if (videoHandler != null && videoHandler.isReady()) {
                    videoHandler.show();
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
        // Detaching the listener stops SDK callbacks from reaching this adapter, and the null
        // handler forces the next load to build a new one.
        if (interstitialVideoListener != null) {
            interstitialVideoListener = null;
        }
        if (videoHandler != null) {
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // On timeout the adapter is finished through the base class's finish().
        finish();
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
