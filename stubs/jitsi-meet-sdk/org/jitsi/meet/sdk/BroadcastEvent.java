// Stand-in for the video-meeting SDK's broadcast event (the SDK is not served): the event type of a local broadcast.
package org.jitsi.meet.sdk;

import android.content.Intent;

public class BroadcastEvent {
    private Type type;

    public BroadcastEvent(Intent intent) {
        for (Type t : Type.values()) {
            if (t.getAction().equals(intent.getAction())) {
                type = t;
            }
        }
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        CONFERENCE_JOINED, CONFERENCE_TERMINATED;

        public String getAction() {
            return "org.jitsi.meet." + name();
        }
    }
}
