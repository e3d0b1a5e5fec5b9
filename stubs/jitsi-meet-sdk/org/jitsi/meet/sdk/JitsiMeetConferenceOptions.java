// Stand-in for the video-meeting SDK's conference options (the SDK is not served): holds what MainActivity sets.
package org.jitsi.meet.sdk;

import java.net.URL;

public class JitsiMeetConferenceOptions {
    URL serverURL;
    String room;
    JitsiMeetUserInfo userInfo;
    boolean welcomePageEnabled;

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setServerURL(URL serverURL) {
            options.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            options.userInfo = userInfo;
            return this;
        }

        public Builder setWelcomePageEnabled(boolean enabled) {
            options.welcomePageEnabled = enabled;
            return this;
        }

        /**
         * Returns the builder's own instance, so later setters still change it, unlike the SDK,
         * which copies.
         */
        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }
}
