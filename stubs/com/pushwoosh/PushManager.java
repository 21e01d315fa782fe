// Stand-in for Pushwoosh's PushManager. Pushwoosh's push server cannot be reached here: sendTags
// keeps the device's tags as text, as the server would, and reports success with them.
package com.pushwoosh;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PushManager {

    private static final Map<String, String> tags = new HashMap<>();

    public static void sendTags(Context context, Map<String, Object> newTags, SendPushTagsCallBack callback) {
        // This runs synchronously and never reports an error, unlike Pushwoosh's asynchronous
        // network send.
        callback.taskStarted();
        Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, Object> tag : newTags.entrySet()) {
            sent.put(tag.getKey(), String.valueOf(tag.getValue()));
        }
        tags.putAll(sent);
        callback.onSentTagsSuccess(sent);
    }

    public static Map<String, String> getTags() {
        return tags;
    }
}
