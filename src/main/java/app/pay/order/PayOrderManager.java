/*
 * Builds the request maps for a payment server's order API and sends them: creating orders,
 * verifying purchases, reporting ship and resend results, and querying pending orders and order
 * status. Most request methods start from the app key chosen by app type, add device, user,
 * channel and game fields, and post to a versioned endpoint through PayHttpClient,
 * PayRequestSender or PayOrderRequest. The static flag removeNewOrderEnabled picks between two
 * flows: order numbers made locally and checked through purchaseOrder, or orders made by the
 * server and checked through verifyOrder. Each chosen flow is recorded with
 * SessionInfo.setOrderMode (1 for the server flow, 2 for the local one).
 */
package app.pay.order;

import app.logging.AidResolver;
import app.logging.AdIdProvider;
import app.logging.AdvertisingIdProvider;
import app.logging.ChannelInfo;
import logging.ConfigParser;

import app.config.PayConstantReader;
import app.config.UserAppHelper;

import app.analytics.StatisticFilter;

import store.ConfigStore;

import codec.StringDecoder;

import net.Logger2;
import net.PayHttpClient;
import net.PayRequestSender;
import net.ResultCallback;
import net.SessionInfo;
import net.VerifyCallback;

import payflow.PayExperience;

import billing.GoogleAccountHolder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.android.volley.toolbox.Volley;
import com.common.common.AppConfigHelper;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.pay.ErrorCode;
import com.common.pay.NetResultBean;
import com.common.pay.PayManagerCom;
import com.common.pay.PayNewOrderOut;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.bean.PayNewOrderOutV3;
import com.common.pay.bean.PayOrderInfoListOutV3;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Holds no instance state; every request is built fresh from static helpers and singletons, so one
 * instance can serve any number of calls.
 */
public class PayOrderManager implements PayExperience {

    /**
     * Decides the order flow for both newOrder and verifyOrder; it is set once when the class
     * loads and is public and non-final.
     */
    public static boolean removeNewOrderEnabled;
    /**
     * Local config key read through PayConstantReader, with 0 passed when it is absent.
     */
    private static String removeNewOrderKey = "enableRemoveNewOrder";

    static {
        // Parses the online parameter with ConfigParser.toInt, passing the local config value as
        // the second argument; only a result of exactly 1 turns the flag on, so 0, 2 or -1 all
        // leave it off.
        removeNewOrderEnabled = ConfigParser.toInt(AppConfigHelper.getOnlineConfigParams("enable_remove_new_order"), PayConstantReader.readConfigInt(removeNewOrderKey, 0)) == 1;
    }

    /**
     * Collects game id, package channel, install version, channel id, country, code and type, the
     * afid and adid, and the channel name into one map and returns it as a JSON string; callers
     * place that string inside their request map as a single value.
     */
    private static String buildCommonParamsJson() {
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("gameId", SessionInfo.getGameId());
        commonParams.put("", UserAppHelper.getPackageChannel(UserAppHelper.getApplication()));
        commonParams.put("", AppConfigHelper.getInstallVersion(UserAppHelper.getApplication()));
        commonParams.put("", ChannelInfo.getInstance().getChannelId());
        commonParams.put("chnlCountry", ChannelInfo.getInstance().getChannelCountry());
        commonParams.put("", ChannelInfo.getInstance().getChannelCode());
        commonParams.put("", ChannelInfo.getInstance().getChannelType());
        commonParams.put("afid", AidResolver.getAfid(UserAppHelper.getApplication()));
        commonParams.put("adid", AdIdProvider.getAdid());
        commonParams.put("", UserAppHelper.getChannelName());
        return new Gson().toJson(commonParams);
    }

    /**
     * Returns extra order data saved for one order number, or a fallback map that holds only the
     * shared strong-network business info under "businessInfo".
     */
    private Map<String, String> loadExtInfo(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Saved entries are grouped under the "pay_module_ext_info" tag and keyed by the order
            // number, so each order has its own record.
            String stringWithTag = SharedPreferencesUtil.getInstance().getStringWithTag("pay_module_ext_info", str, "");
            if (!TextUtils.isEmpty(stringWithTag)) {
                try {
                    // Gson parses into a plain Map, so the values are whatever JSON types were
                    // stored; a parse error is printed and the method falls through to the
                    // fallback instead of throwing.
                    return (Map) new Gson().fromJson(stringWithTag, Map.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The fallback is used for an empty order number, a missing record and an unparseable
        // record alike; if nothing is stored the value is an empty string.
        String string = SharedPreferencesUtil.getInstance().getString("pay_module_strong_net_biz_info", "");
        HashMap hashMap = new HashMap();
        hashMap.put("businessInfo", string);
        return hashMap;
    }

    /**
     * Builds the business JSON for the server-side order flow from the two strings passed in,
     * while buildBusinessInfoJson builds the same shape from stored ext info for verification.
     */
    private static String buildStrongNetParamsJson(String str, String str2) {
        Map<String, Object> map = new HashMap<>();
        map.put("", PayManagerCom.getPlatKeyStatic());
        map.put("", str);
        Map<String, Object> map2 = new HashMap<>();
        // Null or empty game names are replaced by empty strings so the statistics object always
        // has all four keys.
        map2.put("mainGameName", TextUtils.isEmpty(StatisticFilter.getInstance().getMainGameName()) ? "" : StatisticFilter.getInstance().getMainGameName());
        map2.put("gameName", TextUtils.isEmpty(StatisticFilter.getInstance().getGameName()) ? "" : StatisticFilter.getInstance().getGameName());
        map2.put("modelName", TextUtils.isEmpty(StatisticFilter.getInstance().getModeName()) ? "" : StatisticFilter.getInstance().getModeName());
        map2.put("modelLevel", StatisticFilter.getInstance().getModeLevel());
        // The statistics map is serialized first and then stored as a string, so it appears in the
        // outer JSON as an escaped string and not as a nested object.
        map.put("", new Gson().toJson(map2));
        try {
            map.put("", str2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Gson().toJson(map);
    }

    /**
     * Signs a locally built order number by passing its bytes, in the platform default charset, to
     * HexDigest.hash.
     */
    public static String encodeOrderSign(String str) {
        return HexDigest.hash(str.getBytes());
    }

    /**
     * Makes a local order number from the current date and time plus two random numbers, with the
     * calendar moved to the server time when ConfigStore reports a non-zero value.
     */
    public static String buildOrderNo() {
        Calendar instance = Calendar.getInstance();
        // Prefer the server time when it is known
        long r = ConfigStore.getServerTime();
        // A server time of 0 means none is known, and the device clock stays in use.
        if (r != 0) {
            instance.setTimeInMillis(r);
        }
        // Calendar fields 1, 2, 5, 11, 12, 13 and 14 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE, SECOND and MILLISECOND; MONTH counts from zero, so March gives 2 and is stored
        // as 3.
        int i = instance.get(1);
        int i2 = instance.get(2) + 1;
        int i3 = instance.get(5);
        int i4 = instance.get(11);
        int i5 = instance.get(12);
        int i6 = instance.get(13);
        int i7 = instance.get(14);
        // Each nextInt(10000) gives a value from 0 to 9999, adding randomness to orders made in
        // the same millisecond.
        Random random = new SecureRandom();
        Random random2 = new SecureRandom();
        int nextInt = random.nextInt(10000);
        int nextInt2 = random2.nextInt(10000);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ENGLISH, "", new Object[]{Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4), Integer.valueOf(i5), Integer.valueOf(i6), Integer.valueOf(i7), Integer.valueOf(nextInt), Integer.valueOf(nextInt2)});
    }

    /**
     * Maps a client pay result to the server's status code: "0" gives 0, "1" gives 20, "2" gives
     * 10, and any other value, null included, gives 0.
     */
    private static int toPayStatus(String str) {
        if (TextUtils.equals("0", str)) {
            return 0;
        }
        if (TextUtils.equals("1", str)) {
            return 20;
        }
        return TextUtils.equals("2", str) ? 10 : 0;
    }

    /**
     * Maps a product type to the server's code: 1 gives 20, 2 gives 10, 3 gives 30, and any other
     * value gives the same 20 as type 1.
     */
    private static int toProductType(int i) {
        if (i == 1) {
            return 20;
        }
        if (i == 2) {
            return 10;
        }
        return i == 3 ? 30 : 20;
    }

    /**
     * Builds the business JSON sent with purchase verification, using the ext info saved for this
     * order number or the shared fallback from loadExtInfo.
     */
    private String buildBusinessInfoJson(String str) {
        Map<String, String> loadExtInfo = loadExtInfo(str);
        String str2 = (String) loadExtInfo.get("");
        String str3 = (String) loadExtInfo.get("businessInfo");
        // Missing values become empty strings, so the serialized map always carries both entries.
        if (TextUtils.isEmpty(str2)) {
            str2 = "";
        }
        if (TextUtils.isEmpty(str3)) {
            str3 = "";
        }
        HashMap hashMap = new HashMap();
        hashMap.put("", PayManagerCom.getPlatKeyStatic());
        hashMap.put("", str2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put("mainGameName", TextUtils.isEmpty(StatisticFilter.getInstance().getMainGameName()) ? "" : StatisticFilter.getInstance().getMainGameName());
        hashMap2.put("gameName", TextUtils.isEmpty(StatisticFilter.getInstance().getGameName()) ? "" : StatisticFilter.getInstance().getGameName());
        hashMap2.put("modelName", TextUtils.isEmpty(StatisticFilter.getInstance().getModeName()) ? "" : StatisticFilter.getInstance().getModeName());
        hashMap2.put("modelLevel", StatisticFilter.getInstance().getModeLevel());
        hashMap.put("", new Gson().toJson(hashMap2));
        hashMap.put("", str3);
        return new Gson().toJson(hashMap);
    }

    /**
     * Builds the store-specific proof of purchase, choosing fields by the pay channel configured
     * for the product id: Google sends credentials and the account group, Amazon sends userId and
     * receiptId, Huawei sends credentials and an appId from config, and Xiaomi sends only uid. Any
     * other channel yields "{}".
     */
    private static String buildThirdInfoJson(String str, String str2, String str3) {
        HashMap hashMap = new HashMap();
        String payChannel = PayManagerCom.getInstance().getPayChannel(str);
        if (TextUtils.equals(Channel.GOOGLE.getChannel(), payChannel)) {
            hashMap.put("credentials", str2);
            hashMap.put("group", GoogleAccountHolder.getInstance().getGroup());
        } else if (TextUtils.equals(Channel.AMAZON.getChannel(), payChannel)) {
            hashMap.put("userId", str3);
            hashMap.put("receiptId", str2);
        } else if (TextUtils.equals(Channel.HUAWEI.getChannel(), payChannel)) {
            hashMap.put("credentials", str2);
            hashMap.put("appId", PayConstantReader.readPayString("", "", ""));
        } else if (TextUtils.equals(Channel.XIAOMI.getChannel(), payChannel)) {
            hashMap.put("uid", str3);
        }
        return new Gson().toJson(hashMap);
    }

    /**
     * Reports a ship status for one order to updateShipStatus; upSendStatus and upShipStatus pass
     * 10, while upRefundProductResult passes 12.
     */
    private void updateShipStatus(String str, int i, ResultCallback<NetResultBean> resultCallback) {
        Logger2.log("PayModule-PayManagerCom", "COMPayUtil---updateShipStatus");
        HashMap hashMap = new HashMap();
        // The app key's field name comes from StringDecoder; SDK-type apps send the SDK app key
        // and all other app types send the app's own key. The same choice is repeated in every
        // request below.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AidResolver.getSdkAppKey(UserAppHelper.getApplication()));
        } else {
            hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppKey());
        }
        hashMap.put("deviceId", DevicesUtils.getDeviceId(false));
        hashMap.put("orderNo", str);
        hashMap.put("shipStatus", Integer.valueOf(i));
        Logger2.log("PayModule-PayManagerCom", "updateShipStatus params = " + hashMap);
        // The anonymous TypeToken subclass keeps the generic type at runtime so the response can
        // be parsed into NetResultBean.
        PayHttpClient.postV3(hashMap, SessionInfo.getPayServerUrl(), "/PayServer/api/v3/order/updateShipStatus", new TypeToken<NetResultBean>() {
        }.getType(), "3.0", "", resultCallback);
    }

    /**
     * Collects device model, Android id, OS SDK level, language, GAID and OAID into a JSON string
     * that is sent as the userInfo field.
     */
    private static String buildUserInfoJson() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("model", UserAppHelper.getDeviceName());
        hashMap.put("", "1");
        hashMap.put("androidId", AidResolver.getAndroidId(UserAppHelper.getApplication()));
        hashMap.put("idfa", "");
        // The SDK level is sent as a string, for example "33", and not as a number.
        hashMap.put("", String.valueOf(Build.VERSION.SDK_INT));
        hashMap.put("lang", LocaleUtils.getInstance().getLanguage(UserAppHelper.getApplication()));
        hashMap.put("gaid", AdvertisingIdProvider.getInstance().getGaid());
        hashMap.put("oaid", DevicesUtils.getOaid());
        return new Gson().toJson(hashMap);
    }

    /**
     * Marks a refunded product's order by sending ship status 12.
     */
    @Override
    public void upRefundProductResult(String str, ResultCallback<NetResultBean> resultCallback) {
        Logger2.log("PayModule-PayManagerCom", "COMPayUtil---upyRefundProductResult");
        updateShipStatus(str, 12, resultCallback);
    }

    /**
     * Only the order number is used; the four other strings do not reach the request.
     */
    @Override
    public void upSendStatus(String str, String str2, String str3, String str4, String str5, ResultCallback<NetResultBean> resultCallback) {
        Logger2.log("PayModule-PayManagerCom", "COMPayUtil---upSendStatus");
        updateShipStatus(str, 10, resultCallback);
    }

    @Override
    public void qryRefundProduct(Context context, ResultCallback<PayQryRefundProductOut> resultCallback) {
    }

    /**
     * Asks the server for this device's and user's pending orders; the context is used only to
     * look up the user id.
     */
    @Override
    public void queryPendingOrder(Context context, ResultCallback<PayQryPendingOrderOutV3> resultCallback) {
        Logger2.log("PayModule-PayManagerCom", "COMPayUtil---queryPendingOrder");
        HashMap hashMap = new HashMap();
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AidResolver.getSdkAppKey(UserAppHelper.getApplication()));
        } else {
            hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppKey());
        }
        hashMap.put("deviceId", DevicesUtils.getDeviceId(false));
        hashMap.put("userId", SessionInfo.getUserId(context));
        Logger2.log("PayModule-PayManagerCom", "queryPendingOrder params = " + hashMap);
        PayHttpClient.postV3(hashMap, SessionInfo.getPayServerUrl(), "/PayServer/api/v3/order/list/pending", new TypeToken<PayQryPendingOrderOutV3>() {
        }.getType(), "3.0", "", resultCallback);
    }

    /**
     * Sends the same ship status 10 as upSendStatus; only the order number is used.
     */
    @Override
    public void upShipStatus(String str, String str2, String str3, ResultCallback<NetResultBean> resultCallback) {
        updateShipStatus(str, 10, resultCallback);
    }

    /**
     * Gets an order number either from the server's preOrder endpoint or locally, without any
     * request. The local path is taken only when the last Volley request is known, succeeded and
     * removeNewOrderEnabled is on. For example, with a successful last request and the flag off,
     * the server path still runs.
     */
    @Override
    public void newOrder(Context context, String str, String str2, String str3, float f, String str4, String str5, String str6, ResultCallback resultCallback) {
        RequestStatusRecord.RecentStatus recentRequestInfo = Volley.getRecentRequestInfo();
        if (recentRequestInfo == null || !recentRequestInfo.getRequestSuccess() || !removeNewOrderEnabled) {
            Logger2.log("PayModule-IPayExperience", "最近一次请求的网络质量状态不佳_在线参数配置:" + removeNewOrderEnabled + "");
            // Order mode 1 records that this order comes from the server.
            SessionInfo.setOrderMode(1);
            HashMap hashMap = new HashMap();
            hashMap.put("amount", Float.valueOf(f));
            hashMap.put("", "3.0");
            // Common and strong-network data are nested as JSON strings built by the helpers
            // above.
            hashMap.put("", buildCommonParamsJson());
            hashMap.put("currency", "");
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AidResolver.getSdkAppKey(UserAppHelper.getApplication()));
            } else {
                hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppKey());
            }
            hashMap.put("deviceId", UserAppHelper.getDeviceFlag(false));
            hashMap.put("", buildStrongNetParamsJson(str5, str6));
            hashMap.put("", str4);
            hashMap.put("pkg", UserAppHelper.getApplication().getPackageName());
            hashMap.put("prodId", str);
            hashMap.put("prodName", str2);
            // A pre-order always asks for one unit.
            hashMap.put("prodNum", "1");
            hashMap.put("regionCode", DevicesUtils.getRegionCode(UserAppHelper.getApplication()));
            hashMap.put("userId", SessionInfo.getUserId(context));
            hashMap.put("userInfo", buildUserInfoJson());
            Logger2.log("PayModule-PayManagerCom", "newOrder params : " + hashMap);
            // The response is parsed as PayNewOrderOutV3 and handed to the caller's callback as it
            // is.
            PayHttpClient.postV3(hashMap, SessionInfo.getPayServerUrl(), "/PayServer/api/v3/order/preOrder", new TypeToken<PayNewOrderOutV3>() {
            }.getType(), "3.0", "", resultCallback);
            return;
        }
        // Network is healthy and the lightweight flow is enabled: create the order locally
        Logger2.log("PayModule-IPayExperience", "最近一次请求的网络质量状态良好_在线参数配置:" + removeNewOrderEnabled + "命中验单轻量化");
        // Order mode 2 records that the order number was made on the device.
        SessionInfo.setOrderMode(2);
        PayNewOrderOut payNewOrderOut = new PayNewOrderOut();
        String buildOrderNo = buildOrderNo();
        // The sign is computed from the order number just built, so both go back to the caller as
        // a pair.
        String encodeOrderSign = encodeOrderSign(buildOrderNo);
        payNewOrderOut.setOrderNo(buildOrderNo);
        payNewOrderOut.setOrderSign(encodeOrderSign);
        // The local path calls back at once on the calling thread, and a null callback just gets
        // no result.
        if (resultCallback != null) {
            resultCallback.onSuccess(payNewOrderOut);
        }
    }

    /**
     * Sends a finished store purchase to the server. The endpoint depends only on
     * removeNewOrderEnabled and not on the network check in newOrder, so with the flag on an order
     * made by the server pre-order is still sent to purchaseOrder.
     */
    @Override
    public void verifyOrder(String str, String str2, String str3, String str4, int i, String str5, int i2, String str6, VerifyCallback<PayVerifyOrderNoResponse> verifyCallback) {
        if (removeNewOrderEnabled) {
            SessionInfo.setOrderMode(2);
            Map<String, Object> map = new HashMap<>();
            map.put("", "3.0");
            map.put("prodId", str4);
            map.put("currency", "");
            // The quantity comes from the i2 argument, while newOrder always asks for one unit.
            map.put("prodNum", Integer.valueOf(i2));
            map.put("prodType", Integer.valueOf(toProductType(i)));
            // The status is fixed at 20, the value toPayStatus gives for "1".
            map.put("payStatus", 20);
            map.put("orderNo", str2);
            // The same order number is sent as both orderNo and linkedOrderNo.
            map.put("linkedOrderNo", str2);
            map.put("thirdOrderNo", str3);
            map.put("pkg", UserAppHelper.getApplication().getPackageName());
            map.put("deviceId", UserAppHelper.getDeviceFlag(false));
            map.put("userId", SessionInfo.getUserId(UserAppHelper.getApplication()));
            // Price, channel and product name are looked up by product id in PayManagerCom and not
            // taken from the purchase.
            map.put("amount", PayManagerCom.getInstance().getProductPrice(str4));
            map.put("", PayManagerCom.getInstance().getPayChannel(str4));
            map.put("prodName", PayManagerCom.getInstance().getProductName(str4));
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                map.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AidResolver.getSdkAppKey(UserAppHelper.getApplication()));
            } else {
                map.put(StringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppKey());
            }
            map.put("", buildCommonParamsJson());
            map.put("userInfo", buildUserInfoJson());
            // Picks up ext info saved under this order number; if none is stored, the shared
            // business info from loadExtInfo is used.
            map.put("", buildBusinessInfoJson(str2));
            map.put("thirdInfo", buildThirdInfoJson(str4, str5, str6));
            Logger2.log("PayModule-IPayExperience", "verifyOrder params = " + map);
            // The wrapper callback logs each result and then forwards it unchanged, skipping the
            // forward when the caller gave no callback.
            new com.common.pay.PayOrderRequest().postOrder(SessionInfo.getPayServerUrl(), "/PayServer/api/v3/order/purchaseOrder", map, new VerifyCallback<PayVerifyOrderNoResponse>() {
                @Override
                public void onOrderFailed(String str, String str2) {
                    Logger2.log("PayModule-IPayExperience", "verifyOrder onOrderFailed--- code = " + str + ", errorMsg = " + str2);
                    VerifyCallback callback = verifyCallback;
                    if (callback != null) {
                        callback.onOrderFailed(str, str2);
                    }
                }

                @Override
                public void onOrderSuccess(PayVerifyOrderNoResponse payVerifyOrderNoResponse) {
                    Logger2.log("PayModule-IPayExperience", "verifyOrder onOrderSuccess--- code = " + payVerifyOrderNoResponse.getCode() + ", msg = " + payVerifyOrderNoResponse.getMsg());
                    VerifyCallback callback = verifyCallback;
                    if (callback != null) {
                        callback.onOrderSuccess(payVerifyOrderNoResponse);
                    }
                }
            });
            return;
        }
        // In the server-order flow verifyOrder sends a smaller body, with no user, common or
        // business info.
        SessionInfo.setOrderMode(1);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("amount", PayManagerCom.getInstance().getProductPrice(str4));
        map2.put("", "3.0");
        map2.put("currency", "");
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            map2.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AidResolver.getSdkAppKey(UserAppHelper.getApplication()));
        } else {
            map2.put(StringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppKey());
        }
        map2.put("linkedOrderNo", str2);
        map2.put("orderNo", str2);
        map2.put("", PayManagerCom.getInstance().getPayChannel(str4));
        map2.put("pkg", UserAppHelper.getApplication().getPackageName());
        map2.put("prodNum", Integer.valueOf(i2));
        map2.put("prodType", Integer.valueOf(toProductType(i)));
        // This endpoint takes the product id as productId, while purchaseOrder takes it as prodId.
        map2.put("productId", str4);
        map2.put("thirdInfo", buildThirdInfoJson(str4, str5, str6));
        map2.put("thirdOrderNo", str3);
        Logger2.log("PayModule-PayManagerCom", "verifyOrder params = " + map2);
        // Results are logged and forwarded in the same way as in the purchaseOrder branch above.
        new com.common.pay.PayOrderRequest().postOrder(SessionInfo.getPayServerUrl(), "/PayServer/api/v3/order/verifyOrder", map2, new VerifyCallback<PayVerifyOrderNoResponse>() {
            @Override
            public void onOrderFailed(String str, String str2) {
                Logger2.log("PayModule-PayManagerCom", "verifyOrder onOrderFailed--- code = " + str + ", errorMsg = " + str2);
                VerifyCallback callback = verifyCallback;
                if (callback != null) {
                    callback.onOrderFailed(str, str2);
                }
            }

            @Override
            public void onOrderSuccess(PayVerifyOrderNoResponse payVerifyOrderNoResponse) {
                Logger2.log("PayModule-PayManagerCom", "verifyOrder onOrderSuccess--- code = " + payVerifyOrderNoResponse.getCode() + ", msg = " + payVerifyOrderNoResponse.getMsg());
                VerifyCallback callback = verifyCallback;
                if (callback != null) {
                    callback.onOrderSuccess(payVerifyOrderNoResponse);
                }
            }
        });
    }

    @Override
    public void qryFixOrder(Context context, ResultCallback<PayQryFixOrderOut> resultCallback) {
    }

    /**
     * Queries the status of one or more orders given as a comma-separated list. The callback is
     * called directly when the list is empty, so it must be non-null in that case.
     */
    @Override
    public void qryPayStatus(String str, int i, ResultCallback resultCallback) {
        Logger2.log("PayModule-PayManagerCom", "COMPayUtil---qryPayStatus");
        // An empty or null list fails at once with PARAM_ERR and sends no request.
        if (TextUtils.isEmpty(str)) {
            ErrorCode errorCode = ErrorCode.PARAM_ERR;
            resultCallback.onFailed(errorCode.code, errorCode.msg);
            return;
        }
        HashMap hashMap = new HashMap();
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AidResolver.getSdkAppKey(UserAppHelper.getApplication()));
        } else {
            hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppKey());
        }
        hashMap.put("", PayManagerCom.getInstance().getPayChannel(""));
        hashMap.put("pkg", UserAppHelper.getApplication().getPackageName());
        String[] strArr = new String[0];
        if (!TextUtils.isEmpty(str)) {
            // "A1,B2" becomes the array ["A1","B2"], which Gson later sends as a JSON array.
            strArr = str.split(",");
        }
        hashMap.put("orderNos", strArr);
        Logger2.log("PayModule-PayManagerCom", "qryPayStatus params = " + hashMap + ",retryCount " + i);
        // A positive count sends through queryWithRetry with that count; zero or a negative count
        // sends one plain post without the version arguments.
        if (i > 0) {
            PayRequestSender.getInstance().queryWithRetry(hashMap, SessionInfo.getPayServerUrl(), "/PayServer/api/v3/order/list/queryOrderInfoListByOrderNos", new TypeToken<PayOrderInfoListOutV3>() {
            }.getType(), "3.0", "apiver", i, resultCallback);
        } else {
            PayHttpClient.post(hashMap, SessionInfo.getPayServerUrl(), "/PayServer/api/v3/order/list/queryOrderInfoListByOrderNos", new TypeToken<PayOrderInfoListOutV3>() {
            }.getType(), resultCallback);
        }
    }

    /**
     * Reports the client's final pay result for an order to payResult with up to 10 retries. Of
     * the many arguments, only the order number, product id, pay status, fail code, fail message,
     * amount and currency reach the request.
     */
    @Override
    public void upResendResult(String str, final String str2, String str3, String str4, int i, String str5, String str6, float f, String str7, String str8, int i2, ResultCallback<NetResultBean> resultCallback) {
        Logger2.log("PayModule-PayManagerCom", "COMPayUtil---upResendResult");
        final Map<String, Object> map = new HashMap<>();
        map.put("amount", Float.valueOf(f));
        map.put("", "3.0");
        map.put("currency", str7);
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            map.put(StringDecoder.decode(new byte[]{}, new byte[]{}), AidResolver.getSdkAppKey(UserAppHelper.getApplication()));
        } else {
            map.put(StringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppKey());
        }
        map.put("orderNo", str);
        // The pay status string is mapped by toPayStatus; for example, "2" is sent as 10.
        map.put("payStatus", Integer.valueOf(toPayStatus(str3)));
        map.put("prodNum", Integer.valueOf(1));
        // The product type comes from PayManagerCom for the product id str2 and is mapped through
        // toProductType.
        map.put("prodType", Integer.valueOf(toProductType(PayManagerCom.getInstance().getProductType(str2))));
        map.put("", buildCommonParamsJson());
        map.put("userInfo", buildUserInfoJson());
        // A fail code of -1 means there is none, and the field is left out; failResult is always
        // sent.
        if (i != -1) {
            map.put("failCode", Integer.valueOf(i));
        }
        map.put("failResult", str5);
        Logger2.log("PayModule-PayManagerCom", "upSendStatus params = " + map);
        // Final copies let the Runnable below capture the map and callback.
        final ResultCallback<NetResultBean> resultCallback2 = resultCallback;
        ((Activity) UserAppHelper.getInstance().getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request is started from the UI thread of the current context, so that
                // context must be an Activity, or the cast above throws ClassCastException.
                PayRequestSender.getInstance().postWithRetry(map, SessionInfo.getPayServerUrl(), "/PayServer/api/v3/order/payResult", new TypeToken<NetResultBean>() {
                }.getType(), "3.0", "", 10, resultCallback2);
            }
        });
    }
}
