/*
 * Runs the home screen, where a meeting is joined by typing a nine-character room number or by
 * opening a VIEW link whose last path segment is the room. Either way the room is saved as the
 * last room, and sendCheckinRequest makes a fresh nonce and stores it. It then posts a guest
 * check-in and launches the Jitsi meeting whether or not the check-in succeeds. The stored room
 * and nonce are what CloseActivity later reads back. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, opens CloseActivity when the conference ends.
 */
package com.oblanex.finitymeet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.oblanex.finitymeet.Utils.ApiRequest;
import com.oblanex.finitymeet.Utils.PrefsManager;
import com.oblanex.finitymeet.Utils.Strings;
import com.oblanex.finitymeet.Utils.Utils;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.net.MalformedURLException;
import java.net.URL;

import org.jitsi.meet.sdk.BroadcastEvent;
import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {

    public ExtendedFloatingActionButton fab;

    public Button joinButton;

    public TextInputEditText roomNumberInput;

    private String roomNumber;
    private PrefsManager manager;
    public static String TAG = "MAINACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        manager = PrefsManager.getInstance(getApplicationContext());
        roomNumberInput = findViewById(R.id.room_number_input);
        joinButton = findViewById(R.id.join_meeting_button);
        // Join stays disabled until the watcher below first sees exactly nine characters.
        joinButton.setEnabled(false);
        fab = findViewById(R.id.settings_fab);
        fab.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));

        roomNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the raw character count is checked here; onButtonClick checks the digits
                // again before use.
                if (s.length() != 9) {
                    roomNumberInput.setError(getString(R.string.room_error));
                } else {
                    roomNumberInput.setError(null);
                    joinButton.setEnabled(true);
                }
            }
        });

        URL serverURL;
        try {
            serverURL = new URL("https://meet.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }

        JitsiMeetConferenceOptions defaultOptions
                = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverURL)
                .setWelcomePageEnabled(false)
                .build();
        // These defaults apply to every later conference launch, so the welcome page stays off
        // even for options built elsewhere.
        JitsiMeet.setDefaultConferenceOptions(defaultOptions);

        // The receiver is registered before any meeting can start from the intent below, so the
        // end of that meeting is caught.
        registerForBroadcastMessages();

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // For a link ending in "/123456789" the room is "123456789"; the nine-character rule from
        // the input field is not applied here.
        if (data != null && Intent.ACTION_VIEW.equals(action)) {
            String username = manager.getItem(Strings.username);
            String phone = manager.getItem(Strings.phone);
            String room = data.getLastPathSegment();
            manager.setItem(Strings.lastRoom, room);
            sendCheckinRequest(username, room, phone);
        } else {
            Timber.d("Either the action wasn't view, or the data was null");
            Timber.d("The action was: %s", action);
            Timber.d("And the data was %s", data);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void joinMeeting(String username, String phone, String room) {

        Bundle userInfo = new Bundle();
        userInfo.putString("displayName", username);
        // phone must be non-null because length() is called; an empty phone leaves the email field
        // unset.
        if (phone.length() > 0) {
            userInfo.putString("email", phone);
        }

        URL serverUrl;
        try {
            serverUrl = new URL("https://meet.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Snackbar.make(findViewById(R.id.main_layout),
                    "Unable to reach the server. Please try again later.", Snackbar.LENGTH_LONG).show();
            throw new RuntimeException("Invalid server URL!");
        }

        // Build options object for joining the conference.
        JitsiMeetUserInfo info = new JitsiMeetUserInfo(userInfo);
        JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverUrl)
                .setRoom(room)
                .setUserInfo(info)
                .setWelcomePageEnabled(false)
                .build();
        // Launch the meeting activity with the given options.
        JitsiMeetActivity.launch(this, options);
    }

    public void onButtonClick(View v) {
        Editable enteredNumbers = roomNumberInput.getText();
        if (enteredNumbers == null || enteredNumbers.length() != 9) {
            roomNumberInput.setError(getString(R.string.room_error));
            return;
        }
        String cleanedInput = Utils.getNumbersFromString(enteredNumbers.toString());
        if (cleanedInput.length() == 9) {
            String username = manager.getItem(Strings.username);
            String phone = manager.getItem(Strings.phone);
            // The last room is stored before the request, so CloseActivity can query it after the
            // meeting.
            manager.setItem(Strings.lastRoom, cleanedInput);
            sendCheckinRequest(username, cleanedInput, phone);
        } else {
            roomNumberInput.setError(getString(R.string.room_error));
        }
    }

    public void sendCheckinRequest(String username, String room, String phone) {
        JSONObject checkinData = new JSONObject();
        // A new nonce is made and stored on each check-in, replacing the one from any earlier
        // meeting.
        String nonce = Utils.getNonce();
        manager.setItem(Strings.nonce, nonce);

        try {
            checkinData.put("username", username);
            checkinData.put("room", room);
            if (phone.length() > 0) {
                checkinData.put("phone", phone);
            }
            checkinData.put("nonce", nonce);
            checkinData.put("role", "guest");
        } catch (JSONException e) {
            Snackbar.make(findViewById(R.id.main_layout),
                    "Unable to create a connection. Please try again later.", Snackbar.LENGTH_LONG).show();
            return;
        }

        ApiRequest request = new ApiRequest(Strings.URL + Strings.CHECKIN, checkinData, this);
        // The listener is set through the public field rather than a setter; it must be in place
        // before sendRequest.
        request.listener = new ApiRequest.onResponse() {
            @Override
            public void response(JSONObject response) {
                // The meeting launches before the body is parsed, so a false or unreadable
                // response only changes what is logged.
                joinMeeting(username, phone, room);
                boolean success = false;
                try {
                    success = response.getBoolean("success");
                    // success is read before message, so a body like {"success":true} with no
                    // "message" keeps success true; only the missing message is logged as an
                    // error.
                    response.getString("message");
                } catch (Exception e) {
                    Timber.tag(TAG).e(e, "unable to parse response");
                }

                /*
                It's possible that the parsing didn't fail but we also got back a false value
                 */
                if (success) {
                    Timber.tag(TAG).d("Success was good, calling joinMeeting");
                } else {
                    Timber.tag(TAG).e("Success was false from the server");
                    Timber.tag(TAG).e("%s", response.toString());
                }
            }

            @Override
            public void error(VolleyError error) {
                // The meeting is joined even when the check-in fails.
                joinMeeting(username, phone, room);
            }
        };
        request.sendRequest();
    }


    /*
    Everything below this point is used for the handling of broadcast messages from the meeting
    and the reaction to those messages.
     */

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(intent);
        }
    };

    public void registerForBroadcastMessages() {
        IntentFilter intentFilter = new IntentFilter();

        // Only the joined and terminated events are added to the filter, so no other meeting
        // events reach the receiver.
        for (BroadcastEvent.Type type : BroadcastEvent.Type.values()) {
            if (type == BroadcastEvent.Type.CONFERENCE_JOINED || type == BroadcastEvent.Type.CONFERENCE_TERMINATED) {
                intentFilter.addAction(type.getAction());
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void onBroadcastReceived(Intent intent) {
        if (intent != null) {
            BroadcastEvent event = new BroadcastEvent(intent);

            switch (event.getType()) {
                // Joining needs no reaction; the case only keeps it out of the default branch.
                case CONFERENCE_JOINED:
                    break;

                case CONFERENCE_TERMINATED:
                    // Each terminated event starts a new CloseActivity on top of this screen.
                    startActivity(new Intent(this, CloseActivity.class));
                    break;

                default:
            }
        }
    }
}
