/*
 * Buffers events as JSON objects in memory and appends them to events.log in the app's private
 * files when flush is called, one JSON object per line. send and flush both lock the queue, so
 * they can run on different threads; events stay in memory until a flush.
 */
package app.logging;

import android.app.Application;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 事件队列：统计事件先入队，flush时写入应用自己的文件
 */
public class EventSender {
    public static final String EVENT_FILE = "events.log";
    private static final List<JSONObject> queue = new ArrayList<>();

    public static void send(String name, Map<String, Object> properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            event.put("time", System.currentTimeMillis());
            // Any exception while building the event drops only this event, after logging it.
            event.put("properties", new JSONObject(properties));
        } catch (Exception e) {
            SdkLogger.logError("COM-EventSender", "bad event " + name + ": " + e);
            return;
        }
        synchronized (queue) {
            queue.add(event);
        }
    }

    public static void flush(Application app) {
        if (app == null) {
            return;
        }
        List<JSONObject> events;
        synchronized (queue) {
            // The queue is copied and cleared under the lock, and the file is written outside it,
            // so send is not held up by file I/O.
            events = new ArrayList<>(queue);
            queue.clear();
        }
        StringBuilder lines = new StringBuilder();
        for (JSONObject event : events) {
            lines.append(event).append('\n');
        }
        try (FileOutputStream out = app.openFileOutput(EVENT_FILE, Application.MODE_APPEND)) {
            out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
            SdkLogger.logDebug("COM-EventSender", "flushed " + events.size() + " events");
        } catch (IOException e) {
            SdkLogger.logError("COM-EventSender", "flush failed: " + e);
            synchronized (queue) {
                // On a write failure the batch goes back to the front, ahead of events queued
                // meanwhile, so the next flush keeps the original order.
                queue.addAll(0, events);
            }
        }
    }
}
