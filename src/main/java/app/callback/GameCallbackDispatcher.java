/*
 * Turns SDK events into tagged callbacks for a game layer. Most public event methods log the
 * event, copy their arguments into a HashMap under fixed string keys, and pass that map with a
 * numeric string tag to dispatchCallback. Product lists go to dispatchListCallback instead.
 * Delivery, payment handling, state and platform queries are left to subclasses. getInstance picks
 * the subclass once, from the app type UserApp reports, and keeps it in a lazily created shared
 * instance. The static appType that prefixes every log line is refreshed on each getInstance call,
 * so it reads "Undefined" until the first call.
 */
package app.callback;

import app.logging.SdkLogger;

import com.common.common.AppType;
import com.common.common.UserApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the transport behind dispatchCallback and dispatchListCallback; the event
 * methods here only shape and log the data before handing it to those two.
 */
public abstract class GameCallbackDispatcher {

    /**
     * Tag passed to SdkLogger for every message written through logMessage, whichever bridge
     * subclass is active.
     */
    private static String logTag = "COM-GameCallbackHelper";

    /**
     * Shared by all instances and read by logMessage at call time; it starts as "Undefined" and is
     * overwritten by each getInstance call, so it can change after the bridge itself has been
     * chosen.
     */
    private static String appType = "Undefined";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed bridge
     * to other threads; it stays null until the first getInstance call.
     */
    public static volatile GameCallbackDispatcher instance;


    /**
     * Returns the shared dispatcher, creating it on first use. The subclass is chosen only while
     * instance is null, so a later change in the reported app type updates the log prefix but not
     * the bridge already in use.
     */
    public static GameCallbackDispatcher getInstance() {
        // Runs on every call, before the null check, so appType is reassigned even when the
        // instance already exists.
        appType = UserApp.getAppType();
        // The unsynchronized first check keeps the common path free of locking; the second check
        // inside the lock stops two threads that both saw null from each creating a bridge.
        if (GameCallbackDispatcher.instance == null) {
            synchronized (GameCallbackDispatcher.class) {
                if (GameCallbackDispatcher.instance == null){
                    // The constant is the receiver of equals, so a null app type falls through to
                    // DefaultCallbackBridge instead of throwing.
                    if (AppType.C_GAME_APP.equals(appType)){
                        GameCallbackDispatcher.instance = new GameAppCallbackBridge();
                    }else {
                        GameCallbackDispatcher.instance = new DefaultCallbackBridge();
                    }
                }
            }
        }
        return GameCallbackDispatcher.instance;
    }


    /**
     * The int arguments are autoboxed, so the receiver of tag 39 finds Integer values under "type"
     * and "result".
     */
    public void onImagePickResult(int iType, int iResult) {
        logMessage("图片相册和拍照获取成功的回调(39), type:" + iType + "result:" + iResult);
        // Capacity 4 holds both entries without a resize: at HashMap's default load factor of 0.75
        // the threshold is 4 × 0.75 = 3.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", iType);
        params.put("result", iResult);
        dispatchCallback("39", params);
    }

    public void onLoginUserInfo(String userInfo) {
        logMessage("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        // Capacity 2 gives a threshold of 1 (2 × 0.75, truncated), which a single entry does not
        // exceed.
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("userInfo", userInfo);
        dispatchCallback("17", params);
    }

    public void onGameLogUploaded() {
        logMessage("gameLogUploadSusCallback(93)");
        // Sends null rather than a map, so dispatchCallback must accept a null body; tags 102, 87
        // and 88 do the same.
        dispatchCallback("93", null);
    }

    public void onRankListQueried(int code, String result) {
        logMessage("ranklistQueryRankListCallback(37), code:" + code + ",result:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("result", result);
        dispatchCallback("37", params);
    }

    public void onServerNoUiLogin(String state, String serverCode) {
        logMessage("serverNoUiLoginCallBack(2) -- state:" + state + " serverCode:" + serverCode);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("state", state);
        params.put("serverCode", serverCode);
        // Tag "2" here and tag "1" in onServerLoginResult are separate events, though both carry
        // serverCode under the same key.
        dispatchCallback("2", params);
    }

    public void onQrCodeResult(String imgPath) {
        logMessage("获取二维码的回调(42), path:" + imgPath);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("path", imgPath);
        dispatchCallback("42", params);
    }

    public void onOnlineParamLoadState(int state) {
        logMessage("onlineParamLoadStateCallBack(83)，code：" + state);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("code", state);
        dispatchCallback("83", params);
    }

    public void onFileReceivedFromWatch(String filePath) {
        logMessage("receiveFileFromWatchCallBack(109)");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("filePath", filePath);
        dispatchCallback("109", params);
    }

    public void onServerLoginResult(int iType, String serverCode) {
        logMessage("serverLoginResultCallBack(1)---type:" + iType + " serverCode:" + serverCode);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", iType);
        params.put("serverCode", serverCode);
        dispatchCallback("1", params);
    }

    public void onLoginUserData(int code, String userData, String thirdAccount) {
        logMessage("loginGetUserDataCallback(14), code:" + code + ",key:" + userData + ",info:" + thirdAccount);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        // userData travels under "key" and thirdAccount under "info", so receivers read them by
        // those names, not by the parameter names; three entries fit capacity 4 exactly at its
        // threshold of 3.
        params.put("key", userData);
        params.put("info", thirdAccount);
        dispatchCallback("14", params);
    }

    public void onInterstitialClosed() {
        logMessage("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        // Unlike the null bodies of tags 93, 102, 87 and 88, this sends an empty map, so a
        // receiver of tag 65 sees a body with no entries.
        dispatchCallback("65", new HashMap<>(2));
    }

    public void setGameAdsConfig(HashMap<String, Object> config) {
        logMessage(" setGameAdsConfig(72) gameAdsConfig " + config);
        // Hands over the caller's map object itself rather than a new one, so a null config
        // reaches dispatchCallback as null, and later changes the caller makes to that map are
        // visible through it.
        dispatchCallback("72", config);
    }

    public void onInterstitialResult(int result) {
        logMessage("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("result", result);
        // Stamps the dispatch moment here, as epoch milliseconds boxed to Long, instead of taking
        // a time from the caller the way onVideoPlayResultWithTime does.
        params.put("actionTime", System.currentTimeMillis());
        dispatchCallback("64", params);
    }

    public void onWallpaperSetResult(boolean result) {
        logMessage("setWallpaperForResult(95)---result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        // The boolean is boxed to Boolean under "result".
        params.put("result", result);
        dispatchCallback("95", params);
    }

    public void onRankDataAdded(int code, String result) {
        logMessage("ranklistAddRankDataCallback(35), code:" + code + ",result:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("result", result);
        dispatchCallback("35", params);
    }

    public void onAfterShareApp(int channel) {
        logMessage("afterShareApp(84)，platType：" + channel);
        HashMap<String, Object> params = new HashMap<>(2);
        // The channel argument is sent under the key "platType".
        params.put("platType", channel);
        dispatchCallback("84", params);
    }

    public void onGdprInAppResult(int requestType, int iResult, String szMsg) {
        logMessage("showGDPRInAppCallback(96)---requestType:" + requestType + ",code:" + iResult + ",msg:" + szMsg);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("requestType", requestType);
        params.put("code", iResult);
        params.put("msg", szMsg);
        dispatchCallback("96", params);
    }

    public void onServerFileSelected(String uri) {
        logMessage("serverFileSelectorCallBack(81)");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("path", uri);
        dispatchCallback("81", params);
    }

    public void onUserRankListQueried(int code, String result) {
        logMessage("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("result", result);
        dispatchCallback("36", params);
    }

    public void onRefundProducts(List<Map<String, String>> products) {
        logMessage("getRefundProductCallback(30)");
        // Lists are not wrapped in a map; dispatchListCallback receives the caller's list as
        // passed, under tag 30. Tags 31, 28, 26 and 27 take the same path.
        dispatchListCallback("30", products);
    }

    public void onWatchConnectState(int state) {
        logMessage("receiveMessageConnectStateCallBack(110)");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("state", state);
        dispatchCallback("110", params);
    }

    public void onGameServiceUserInfo(int code, String result) {
        logMessage("gameServiceGetUserInfoCallback(38)---code:" + code + ",userInfo:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("userInfo", result);
        dispatchCallback("38", params);
    }

    public void onOfferWallClosed(String adsCode) {
        logMessage("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("adsCode", adsCode);
        dispatchCallback("97", params);
    }

    public void onIsoCountryCode(String resultJson) {
        logMessage("OnlineIsoCountryCodeCallback(61)---result:" + resultJson);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", resultJson);
        dispatchCallback("61", params);
    }

    public void onPermissionResult(boolean isOk) {
        logMessage("图片相册和拍照获取成功的回调(44), permission:" + isOk);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("permission", isOk);
        dispatchCallback("44", params);
    }

    public void onSubscriptionResult(String productId, int state, String endTime) {
        logMessage("getSubscriptionResultCallBack(29), pProductID:" + productId + ",iStatue:" + state + ",expiresDate:" + endTime);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("pProductID", productId);
        // state is sent as "iStatue" and endTime as "expiresDate", so receivers must use those key
        // names rather than the parameter names.
        params.put("iStatue", state);
        params.put("expiresDate", endTime);
        dispatchCallback("29", params);
    }

    public void onLoginResult(int code, String userInfo) {
        logMessage("loginCallback(11) 游戏登入回调, code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("userInfo", userInfo);
        dispatchCallback("11", params);
    }

    public void setRewardVideoButtonStatus(int iStatus) {
        logMessage("设置激励视频按钮状态(66), status:" + iStatus);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("status", iStatus);
        dispatchCallback("66", params);
    }

    public void onAdEcpm(int adzType, double ecpm) {
        logMessage("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + ecpm);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("adzType", adzType);
        // ecpm is boxed to Double, while adzType stays an Integer.
        params.put("ecpm", ecpm);
        dispatchCallback("69", params);
    }

    public void onVideoPlayResult(int type, int result) {
        logMessage("视频播放回调(67), videoFlag:" + type + ",result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        // type goes out as "videoFlag". Tag 67 is shared with onVideoPlayResultWithTime, which
        // adds actionTime, so a receiver of tag 67 may get bodies with or without that key.
        params.put("videoFlag", type);
        params.put("result", result);
        dispatchCallback("67", params);
    }

    public void onCancelFileToWatchResult(int status) {
        logMessage("cancelFileToWatchCancelResultCallBack(114)");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("code", status);
        dispatchCallback("114", params);
    }

    public void onGoogleAssetDownloadFailed(String strModuleName, int nErrorCode) {
        logMessage("downloadGoogleAssetFailCallBack(78)");
        // No capacity is given here, so the map starts at HashMap's default of 16.
        HashMap<String, Object> params = new HashMap<>();
        params.put("moduleName", strModuleName);
        params.put("errorCode", nErrorCode);
        dispatchCallback("78", params);
    }

    public void onGivenGiftsQueried(List<Map<String, String>> products) {
        logMessage("getQryGivenGiftCallback(31)");
        dispatchListCallback("31", products);
    }

    public void onCancelAccountResult(int code, int status, String msg) {
        logMessage("cancelAccountCallback(16)---code:" + code + ",status:" + status + ",result:" + msg);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("status", status);
        params.put("result", msg);
        dispatchCallback("16", params);
    }

    public void onRankQueried(int code, String result) {
        logMessage("ranklistQueryRankCallback(34), code:" + code + ",result:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("result", result);
        dispatchCallback("34", params);
    }

    public void onGameOverBigAdsResult(int result) {
        logMessage("requestGameOverBigAdsCallback(70),result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("70", params);
    }


    /**
     * Payment results get no map built here; each bridge decides how to deliver them.
     */
    public abstract void onPayResult(String goodId, int code, String msg);


    public abstract void onStateChanged(int state);


    public void logMessage(String msg) {
        // appType is read at call time, so messages logged before the first getInstance call carry
        // the "Undefined" prefix.
        SdkLogger.logDebug(logTag, appType + " " + msg);
    }

    /**
     * The mapping is defined per bridge; no method in this class calls it.
     */
    public abstract int convertCode(int code);


    public void onOfferWallReward(String adsCode, int rewardResult) {
        logMessage("offerWallAdsRewardCallback(98)---adsCode:" + adsCode + ",reward:" + rewardResult);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("adsCode", adsCode);
        params.put("reward", rewardResult);
        dispatchCallback("98", params);
    }

    public void onVideoPlayWithTime(int type, long actionTime) {
        // Delegates with result fixed at 0. For example, type 2 and actionTime 1000 produce a tag
        // 67 body of videoFlag 2, result 0, actionTime 1000.
        onVideoPlayResultWithTime(type, 0, actionTime);
    }

    public void onExchangeCodeVerified(String goodId, String result) {
        logMessage("exchangeCodeVerifyCallback(53)---code:" + goodId + ",msg:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        // goodId is sent under "code" and result under "msg"; the redeem and exchange callbacks
        // for tags 53 to 58 all use this code/msg pairing.
        params.put("code", goodId);
        params.put("msg", result);
        dispatchCallback("53", params);
    }

    public void onCloudArchiveDeleted(int code, String key, String value) {
        logMessage("deleteCloudArchiveCallback(51)");
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        // key travels under "msg" and value under "keys". The plural differs from the "key" entry
        // that tags 49 and 50 use.
        params.put("msg", key);
        params.put("keys", value);
        dispatchCallback("51", params);
    }

    public void onFixOrdersQueried(List<Map<String, String>> products) {
        logMessage("getFixOrdersByPlatCallback(28)");
        dispatchListCallback("28", products);
    }

    public void onCertificationResult(int result) {
        logMessage("certificationCallback(21)---result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("21", params);
    }

    public void onBackKeyPressed() {
        logMessage("backKeyBoard(102)");
        // Null body, as with tags 93, 87 and 88.
        dispatchCallback("102", null);
    }


    /**
     * Abstract with no caller in this class, so when and whether it runs is up to code outside it.
     */
    public abstract void prepareBridge();

    public abstract void onMessage(String msg);

    public abstract void notifyResult(String name, String result);

    public void onUnzipFinished(int code, String msg, String filePath) {
        logMessage("unZipPathToPathCallback(90), mark: " + filePath);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        // msg is sent as "info" and filePath as "mark"; the log line shows only the mark.
        params.put("info", msg);
        params.put("mark", filePath);
        dispatchCallback("90", params);
    }

    public void onAdValue(String adzCode, double revenue, HashMap<String, Object> gameParamsMap) {
        logMessage("adValueCallBack(68), adzCode:" + adzCode + " revenue:" + revenue + " gameParam:" + gameParamsMap);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("adzCode", adzCode);
        params.put("revenue", revenue);
        // The caller's map is nested as a single value, not merged in, so the receiver of tag 68
        // gets a map inside a map; revenue is boxed to Double.
        params.put("gameParam", gameParamsMap);
        dispatchCallback("68", params);
    }

    public void onEeaLocationResult(boolean isSpecialLocation) {
        logMessage("isRequestLocationInEeaOrUnknownCallback(91)，result：" + isSpecialLocation);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", isSpecialLocation);
        dispatchCallback("91", params);
    }

    public void onExternalPurchaseSuccess(String orderID, String trackingID) {
        logMessage("onExternalPurchaseSuccessCallBack(118)");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("orderID", orderID);
        params.put("errorMsg", trackingID);
        dispatchCallback("117", params);
    }

    public void onLocationByIpResult(String code, String msg) {
        // code is a String here, unlike the Integer codes most other callbacks send, so receivers
        // of tag 62 get a String under "code".
        logMessage("locationByIpCallback(62)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("msg", msg);
        dispatchCallback("62", params);
    }

    public void onLoginUploadUserDataResult(int code, String userData) {
        logMessage("loginUploadUserDataCallback(13), code:" + code + ",key:" + userData);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("key", userData);
        dispatchCallback("13", params);
    }

    public void onRedeemCodeResult(String goodId, String result) {
        logMessage("redeemGetCodeCallback(56)---code:" + goodId + ",msg:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", goodId);
        params.put("msg", result);
        dispatchCallback("56", params);
    }

    public void onWatchConnectInit(int status) {
        logMessage("initWatchConnect(107)");
        HashMap<String, Object> params = new HashMap<>(2);
        // status is sent under "state", the same key that tag 110 uses for its connection state.
        params.put("state", status);
        dispatchCallback("107", params);
    }

    public void onFeedbackOver(String tag) {
        logMessage("feedbackOverCallback(92) tag:" + tag);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("tag", tag);
        dispatchCallback("92", params);
    }

    public void onCancelAccountStatusResult(int code, int status, String msg) {
        logMessage("getCancelAccountStatusCallback(15)---code:" + code + ",status:" + status + ",result:" + msg);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("status", status);
        params.put("result", msg);
        dispatchCallback("15", params);
    }

    public void onRedeemOffCodeResult(String goodId, String msg) {
        logMessage("redeemOffCodeCallback(58)---code:" + goodId + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", goodId);
        params.put("msg", msg);
        dispatchCallback("58", params);
    }

    public void onGoogleAssetDownloadProgress(String strModuleName, long nTotalSize, long nDownloadSize) {
        logMessage("downloadGoogleAssetScheduleCallBack(76)");
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("moduleName", strModuleName);
        // Both sizes are boxed to Long, so receivers must not expect Integer even for small
        // downloads.
        params.put("totalSize", nTotalSize);
        params.put("downloadSize", nDownloadSize);
        dispatchCallback("76", params);
    }

    public void onVideoPlayResultWithTime(int type, int result, long actionTime) {
        logMessage("视频播放回调(67), videoFlag:" + type + ",result:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("videoFlag", type);
        params.put("result", result);
        // actionTime comes from the caller, so for tag 67 this timestamp reflects the caller's
        // clock choice, not the moment of dispatch.
        params.put("actionTime", actionTime);
        dispatchCallback("67", params);
    }

    public void onRedeemAllInfoResult(String goodId, String msg) {
        logMessage("redeemGetAllInfoCallback(55)---code:" + goodId + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", goodId);
        params.put("msg", msg);
        dispatchCallback("55", params);
    }

    public void onSendFileToWatchResult(int status) {
        logMessage("sendFileToWatchSendResultCallBack(112)");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("code", status);
        dispatchCallback("112", params);
    }

    public void onSendFileToWatchProgress(long progress) {
        logMessage("querySendFileToWatchProgress(113)");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("progress", progress);
        dispatchCallback("113", params);
    }

    public void onCertificationChecked(int result) {
        logMessage("checkCertificationedCallback(22)---result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("22", params);
    }

    public void trackPlatPayResult(String orderID, String payResult, String payInfo, String platformOrderID, long payTime, String payToken) {
        logMessage("trackPlatPayResultToServer(33)---ordrID:" + orderID + ",orderStatus:" + payResult + ",resMsg:" + payInfo + ",platOrderID:" + platformOrderID + ",finishDate:" + payTime + ",receipt:" + payToken);
        // Six entries fit capacity 8 within its threshold of 6 (8 × 0.75).
        HashMap<String, Object> params = new HashMap<>(8);
        // The keys are spelled "ordrID" and "ordrStatus" as written; payTime is boxed to Long
        // under "finishDate" and payToken is sent as "receipt".
        params.put("ordrID", orderID);
        params.put("ordrStatus", payResult);
        params.put("resMsg", payInfo);
        params.put("platOrderID", platformOrderID);
        params.put("finishDate", payTime);
        params.put("receipt", payToken);
        dispatchCallback("33", params);
    }

    public void onSendMessageToWatchResult(int status) {
        logMessage("sendMessageToWatchSendResultCallBack(111)");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("code", status);
        dispatchCallback("111", params);
    }

    public void onCloudArchiveUploaded(int code, String key, String value) {
        logMessage("uploadCloudArchiveCallback(49)");
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        // key is sent under "msg" and value under "key", the same shift that tag 50 uses.
        params.put("msg", key);
        params.put("key", value);
        dispatchCallback("49", params);
    }

    public void onLoginAppServerResult(int code, String msg) {
        logMessage("loginAppServerCallback(12), code:" + code + ",userInfo:" + msg);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("userInfo", msg);
        dispatchCallback("12", params);
    }

    public void onCopyToSystemDcimResult(int status) {
        logMessage("copy2SystemDCIMCallback(40)---status:" + status);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("status", status);
        dispatchCallback("40", params);
    }

    public void onImagePickPath(String imgPath) {
        logMessage("图片相册和拍照获取成功的回调(43), path:" + imgPath);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("path", imgPath);
        dispatchCallback("43", params);
    }

    public void onGoogleAssetDownloadSucceeded(String strModuleName, String strPath) {
        logMessage("downloadGoogleAssetSuccessCallBack(77)");
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("moduleName", strModuleName);
        params.put("assetPath", strPath);
        dispatchCallback("77", params);
    }

    public void onAppEnterForeground() {
        logMessage("onAppEnterForeground(87)");
        dispatchCallback("87", null);
    }

    public void onScreenSizeChanged(int width, int height) {
        logMessage("notifyScreenSizeChanged(86)");
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("width", width);
        params.put("height", height);
        // width and height are sent as separate Integer entries.
        dispatchCallback("86", params);
    }

    public void onExchangeCodeConfirmed(String goodId, String msg) {
        logMessage("exchangeCodeConfirmCallback(54)---code:" + goodId + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", goodId);
        params.put("msg", msg);
        dispatchCallback("54", params);
    }

    public void onRestoreStaticStarted(List<Map<String, String>> products) {
        logMessage("startRestoreStaticCallback(26)");
        dispatchListCallback("26", products);
    }

    public void onThirdSensitiveInfoChecked(String status) {
        logMessage("checkThirdSensitiveInfoCallback(60)---result:" + status);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", status);
        dispatchCallback("60", params);
    }

    public void onUattResult(String logs) {
        logMessage("uattCallBack(106)");
        HashMap<String, Object> params = new HashMap<>(4);
        // code is always 1 here, whatever logs contains; only value varies.
        params.put("code", 1);
        params.put("value", logs);
        dispatchCallback("106", params);
    }

    public void onLocationResult(int code, String country, String state, String city, String locality, double latitude, double longitude) {
        logMessage("locationCallback(63), code:" + code + ",country:" + country + ",state:" + state + ",city:" + city + ",subLocality:" + locality + ",lat:" + latitude + ",lng:" + longitude);
        // Seven entries stay below capacity 16's threshold of 12; latitude and longitude are boxed
        // to Double under "lat" and "lng".
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("code", code);
        params.put("country", country);
        params.put("state", state);
        params.put("city", city);
        params.put("subLocality", locality);
        params.put("lat", latitude);
        params.put("lng", longitude);
        dispatchCallback("63", params);
    }

    public void onLoginUserDataWithId(int code, String pUserId, String key, String value) {
        logMessage("loginGetUserDataCallback(52), code:" + code + ",userId:" + pUserId + ",key:" + key + ",info:" + value);
        HashMap<String, Object> params = new HashMap<>(8);
        // Keeps the code/key/info layout of tag 14 and adds userId, so a receiver of tag 52 can
        // tell which user the data belongs to.
        params.put("code", code);
        params.put("userId", pUserId);
        params.put("key", key);
        params.put("info", value);
        dispatchCallback("52", params);
    }

    public void onAdsClicked(int adType) {
        logMessage("onAdsClick(71)---adzType: " + adType);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("adzType", adType);
        dispatchCallback("71", params);
    }

    public void onRedeemVerifyResult(String goodId, String result) {
        logMessage("redeemVerifyCodeCallback(57)---code:" + goodId + ",msg:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", goodId);
        params.put("msg", result);
        dispatchCallback("57", params);
    }

    /**
     * Deprecation only warns callers at compile time; the method still dispatches tag 20 like the
     * others.
     */
    @Deprecated
    public void onCertificationNeeded(int result) {
        logMessage("needCertificationCallback(20)---result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("20", params);
    }

    public void onFailedOrdersQueried(List<Map<String, String>> products) {
        logMessage("getFailedOrdersByPlatCallback(27)");
        dispatchListCallback("27", products);
    }

    public void onCloudArchivePulled(int code, String key, String value, String extInfo) {
        logMessage("pullCloudArchiveCallback(50)");
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        // The arguments shift by one key: key goes to "msg", value to "key", and extInfo to
        // "value".
        params.put("msg", key);
        params.put("key", value);
        params.put("value", extInfo);
        dispatchCallback("50", params);
    }

    public void onWatchMessageReceived(String messages) {
        logMessage("receiveMessageFromWatchCallBack(108)");
        HashMap<String, Object> params = new HashMap<>(2);
        // The messages string is sent as one "msg" entry, not split.
        params.put("msg", messages);
        dispatchCallback("108", params);
    }

    public void onAppEnterBackground() {
        logMessage("onAppEnterBackground(88)");
        // Null body, as with tags 93, 102 and 87.
        dispatchCallback("88", null);
    }

    public abstract boolean isReady();

    public abstract int getConnectState();

    public abstract int getAppStatus(int i, String orderId);

    /**
     * Receives the caller's list unchanged for tags 26 to 31, including a null list if one is
     * passed in.
     */
    public abstract void dispatchListCallback(String tag, List<Map<String, String>> list);

    /**
     * The body is null for tags 93, 102, 87 and 88, empty for tag 65, and the caller's own map for
     * tag 72; every other body is a new HashMap built by the calling method.
     */
    public abstract void dispatchCallback(String tag, HashMap<String, Object> bodies);

    public abstract int getPlatformType();
}
