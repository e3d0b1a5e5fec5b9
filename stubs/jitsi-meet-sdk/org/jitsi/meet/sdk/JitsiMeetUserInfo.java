// Stand-in for the video-meeting SDK's user info (the SDK is not served): the display name and e-mail of a Bundle.
package org.jitsi.meet.sdk;

import android.os.Bundle;

public class JitsiMeetUserInfo {
    final Bundle bundle;

    public JitsiMeetUserInfo(Bundle bundle) {
        this.bundle = bundle;
    }
}
