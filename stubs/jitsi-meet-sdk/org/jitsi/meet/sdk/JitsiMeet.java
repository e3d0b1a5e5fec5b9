// Stand-in for the video-meeting SDK's entry point (the SDK is not served): keeps the default options.
package org.jitsi.meet.sdk;

public class JitsiMeet {
    static JitsiMeetConferenceOptions defaultOptions;

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        defaultOptions = options;
    }
}
