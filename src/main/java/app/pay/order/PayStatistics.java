/*
 * Times the stages of a payment flow and sends each duration through
 * PayStatisticUtil.payPerformanceEvent. A start method stores the current time under its event
 * name in a shared static map. The matching report method builds result properties and calls
 * reportDuration, which subtracts the stored time, removes it and sends the event. Several stages
 * also remember an id and report only when the same id comes back, then clear it. The all-scene
 * report instead matches the id saved by a successful create-order report.
 */
package app.pay.order;

import util.ConfigParser;

import codec.StringDecoder;

import android.text.TextUtils;

import com.common.common.ConfigHelper;
import com.common.pay.PayStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayStatistics {
    private static String performanceFlagKey = "enable_pay_performance";
    /**
     * Holds one start time per event name, so a second markStart for the same event before its
     * report overwrites the first, and overlapping runs of one stage share a slot.
     */
    private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    /**
     * Read once when the class loads, so a change to the online flag has no effect until the
     * process restarts; only a parsed value of 1 turns timing on, and 1 is also the fallback
     * argument.
     */
    private static boolean needReport = ConfigParser.parseInt(
            ConfigHelper.getOnlineConfigParams(performanceFlagKey)
            , 1) == 1;

    /**
     * Holds the order id of the last successful create-order report; reportAllScene reports only
     * for this id and then resets it.
     */
    private static String createOrderId = "";
    /**
     * Like orderVerifyId, propertyId and afterPayId, holds the id given to the stage's start
     * method until a matching report clears it.
     */
    private static String payResultId = "";
    private static String orderVerifyId = "";

    public static String allSceneEvent = "all_scene";
    public static String beforePayEvent = "before_pay";
    public static String createOrderEvent = "create_order";
    public static String payResultEvent = "pay_result";
    public static String sendPropertyEvent = "send_property";
    public static String orderVerifyEvent = "order_verify";
    public static String afterPayEvent = "after_pay";
    public static String callPaySdkEvent = "call_pay_sdk_api";
    private static String propertyId = "";
    private static String afterPayId = "";
    public static String createOrderPreEvent = "create_order_pre";

    // Records the start time of an event when performance reporting is enabled.
    private static void markStart(String eventName) {
        if (needReport) {
            startTimes.put(eventName, System.currentTimeMillis());
        }
    }

    // Reports the time elapsed since markStart for the event, then forgets the start time.
    private static void reportDuration(String eventName, Map<String, Object> properties) {
        if (!needReport) {
            return;
        }
        // A missing entry reads as 0, so reporting an event that was never started, or was already
        // reported, sends nothing.
        long startTime = startTimes.containsKey(eventName) ? startTimes.get(eventName) : 0;
        if(startTime != 0){
            // Removed before the duration check, so even a zero-length run is consumed and a
            // repeated report for it sends nothing.
            startTimes.remove(eventName);
            long duration = System.currentTimeMillis() - startTime;
            // Example: a start at 1000 ms and a report at 1250 ms give _duration_ms 250; a start
            // and report in the same millisecond give 0 and are dropped.
            if (duration > 0) {
                HashMap<String, Object> newProperties = new HashMap<>();
                newProperties.put("action", eventName);
                newProperties.put("_duration_ms", duration);
                // Added last, so a caller property named action or _duration_ms replaces the
                // computed value; properties must not be null.
                newProperties.putAll(properties);

                PayStatisticUtil.payPerformanceEvent(newProperties);
            }
        }
    }

    public static void startAllScene() {
        // Starts three clocks at once; reportBeforePay and reportCreateOrderPre later stop two of
        // them without any id check.
        markStart(allSceneEvent);
        markStart(beforePayEvent);
        markStart(createOrderPreEvent);
    }

    public static void reportAllScene(boolean result, String orderId, String message) {
        // Reports only for the order that reportCreateOrder last recorded as successful; any other
        // id leaves both the clock and createOrderId untouched.
        if(TextUtils.equals(orderId, createOrderId)){
            Map<String, Object> properties = new HashMap<>();
            if (result) {
                properties.put("result", "success");
            } else {
                properties.put("result", "failed");
                properties.put("fail_scene", message);
            }
            if (!TextUtils.isEmpty(orderId)) {
                // The id goes under the key returned by StringDecoder.decode, as in the other
                // report methods.
                properties.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
            }
            reportDuration(allSceneEvent, properties);
            createOrderId = "";
        }
    }

    public static void startOrderVerify(String id) {
        orderVerifyId = id;
        markStart(orderVerifyEvent);
    }

    public static void reportOrderVerify(boolean result, String id) {
        if(id == null)return;
        // Shadows the static needReport flag; this local only says whether the id matches, and
        // reportDuration still checks the flag.
        boolean needReport = TextUtils.equals(id, orderVerifyId);

        if (needReport) {
            Map<String, Object> properties = new HashMap<>();
            if (result) {
                properties.put("result", "success");
            } else {
                properties.put("result", "failed");
            }
            properties.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
            reportDuration(orderVerifyEvent, properties);
            // Cleared after reporting, so a second report for the same id is ignored until
            // startOrderVerify runs again.
            orderVerifyId = "";
        }
    }

    public static void startCreateOrder() {
        markStart(createOrderEvent);
    }

    public static void reportCreateOrder(boolean result, String id) {
        Map<String, Object> properties = new HashMap<>();
        if (result) {
            properties.put("result", "success");
            properties.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
            // Links the all-scene report to this order; a failed creation leaves the previous
            // createOrderId in place.
            createOrderId = id;
        } else {
            properties.put("result", "failed");
        }
        reportDuration(createOrderEvent, properties);
    }


    public static void reportCreateOrderPre() {
        Map<String, Object> properties = new HashMap<>();
        // Sends only action and _duration_ms; the clock is started by startAllScene.
        reportDuration(createOrderPreEvent, properties);
    }

    public static void reportBeforePay(boolean result, String id, String message) {
        Map<String, Object> properties = new HashMap<>();
        if (result) {
            properties.put("result", "success");
        } else {
            properties.put("result", "failed");
            properties.put("fail_scene", message);
        }

        // Unlike the id-matched stages, no stored id is compared here, and the id key is added
        // only for a non-empty id.
        if (!TextUtils.isEmpty(id)) {
            properties.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
        }
        reportDuration(beforePayEvent, properties);

    }

    public static void startCallPaySdk() {
        markStart(callPaySdkEvent);
    }

    public static void reportCallPaySdk(boolean result, String payOrderId) {
        Map<String, Object> properties = new HashMap<>();

        if (result) {
            properties.put("result", "success");
        } else {
            properties.put("result", "failed");
        }

        // Put even when payOrderId is null or empty, since HashMap accepts a null value.
        properties.put(StringDecoder.decode(new byte[]{}, new byte[]{}), payOrderId);
        reportDuration(callPaySdkEvent, properties);

    }

    public static void startPayResult(String id) {
        payResultId = id;
        markStart(payResultEvent);
    }

    public static void reportPayResult(boolean result, String id) {
        if (id == null) return;
        boolean needReport = TextUtils.equals(id, payResultId);
        if (needReport) {
            Map<String, Object> properties = new HashMap<>();
            if (result) {
                properties.put("result", "success");
            } else {
                properties.put("result", "failed");
            }
            properties.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
            reportDuration(payResultEvent, properties);
            payResultId = "";
        }
    }

    public static void startSendProperty(String id) {
        propertyId = id;
        markStart(sendPropertyEvent);
    }

    public static void reportSendProperty(boolean result, String id) {
        if (id == null) return;
        boolean needReport = TextUtils.equals(id, propertyId);
        if (needReport) {
            Map<String, Object> properties = new HashMap<>();
            if (result) {
                properties.put("result", "success");
            } else {
                properties.put("result", "failed");
            }
            properties.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
            reportDuration(sendPropertyEvent, properties);
            propertyId = "";
        }
    }

    public static void startAfterPay(String id) {
        afterPayId = id;
        markStart(afterPayEvent);
    }

    public static void reportAfterPay(boolean result, String id) {
        if (id == null) return;
        boolean needReport = TextUtils.equals(id, afterPayId);

        if (needReport) {
            Map<String, Object> properties = new HashMap<>();
            if (result) {
                properties.put("result", "success");
            } else {
                properties.put("result", "failed");
            }
            properties.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
            reportDuration(afterPayEvent, properties);
            // Cleared only when the id matched, so a report with another id leaves the after-pay
            // clock running.
            afterPayId = "";
        }
    }


}
