/*
 * Passes an event id and its label to CommonApi.onEvent, reached through one eagerly created
 * shared instance.
 */
package support;

import android.content.Context;

import com.common.common.CommonApi;

/**
 * 事件记录，进入统一事件队列
 */
public class EventRecorder {
    private static final EventRecorder instance = new EventRecorder();

    public static EventRecorder getInstance() {
        return instance;
    }

    public void record(Context context, String eventId, String label) {
        CommonApi.onEvent(eventId, label);
    }
}
