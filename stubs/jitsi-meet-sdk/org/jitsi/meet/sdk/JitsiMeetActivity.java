// Stand-in for the video-meeting SDK's conference screen (the SDK is not served; it talks to no
// meeting server): shows the room and the display name, broadcasts CONFERENCE_JOINED when it opens
// and CONFERENCE_TERMINATED when the user leaves it (Leave or Back).
package org.jitsi.meet.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class JitsiMeetActivity extends AppCompatActivity {

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, JitsiMeetActivity.class);
        intent.putExtra("room", options.room);
        if (options.userInfo != null) {
            intent.putExtra("userInfo", options.userInfo.bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle userInfo = getIntent().getBundleExtra("userInfo");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView room = new TextView(this);
        room.setText("Room " + getIntent().getStringExtra("room"));
        TextView name = new TextView(this);
        name.setText(userInfo == null ? "" : userInfo.getString("displayName", ""));
        Button leave = new Button(this);
        leave.setText("Leave");
        leave.setOnClickListener(v -> finish());
        layout.addView(room);
        layout.addView(name);
        layout.addView(leave);
        setContentView(layout);
        broadcast(BroadcastEvent.Type.CONFERENCE_JOINED);
    }

    @Override
    public void finish() {
        broadcast(BroadcastEvent.Type.CONFERENCE_TERMINATED);
        super.finish();
    }

    private void broadcast(BroadcastEvent.Type type) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(type.getAction()));
    }
}
