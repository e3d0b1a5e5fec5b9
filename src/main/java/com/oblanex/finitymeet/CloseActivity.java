/*
 * Shows a summary after a meeting ends: the name of the other participant and how long the meeting
 * lasted, split into hours, minutes and seconds. onCreate reads the user name, last room and nonce
 * that MainActivity stored in PrefsManager, and posts them to the query endpoint. Success, error
 * and a null body all end in fillInPage, so the page is always filled in. When no usable data
 * arrives, it shows an empty name and zero time.
 */
package com.oblanex.finitymeet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.oblanex.finitymeet.Utils.ApiRequest;
import com.oblanex.finitymeet.Utils.PrefsManager;
import com.oblanex.finitymeet.Utils.Strings;
import com.oblanex.finitymeet.Utils.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseActivity extends AppCompatActivity {

    /**
     * Stays 0 unless the server response holds a readable "duration", so a failed request shows
     * zero time.
     */
    private int meetingTime = 0;
    private String lastMeetingWith = "";
    private String username, lastRoom, nonce;
    private static final String TAG = "CloseActivity";

    TextView hoursTitle, minutesTitle, secondsTitle, meetingWith, hours, minutes, seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close);

        hours = findViewById(R.id.hours);
        minutes = findViewById(R.id.minutes);
        seconds = findViewById(R.id.seconds);
        meetingWith = findViewById(R.id.meeting_with);

        hoursTitle = findViewById(R.id.text_hours);
        minutesTitle = findViewById(R.id.text_minutes);
        secondsTitle = findViewById(R.id.text_seconds);

        // These three values must match what MainActivity stored under the same keys before the
        // meeting, or the server is asked about a different check-in.
        PrefsManager manager = PrefsManager.getInstance(getApplicationContext());
        username = manager.getItem(Strings.username);
        lastRoom = manager.getItem(Strings.lastRoom);
        nonce = manager.getItem(Strings.nonce);

        JSONObject postData = createPostData();

        // The request is sent only when the body was built; otherwise the page is filled with
        // defaults.
        if (postData != null) {
            final ApiRequest request = new ApiRequest(Strings.URL + Strings.QUERY, postData, this);
            request.setResponseListener(new ApiRequest.onResponse() {
                @Override
                public void response(JSONObject response) {
                    fillInPage(response);
                }

                @Override
                public void error(VolleyError error) {
                    fillInPage(null);
                }
            });
            request.sendRequest();
        } else {
            fillInPage(null);
        }
    }

    public void fillInPage(JSONObject response) {
        if (response != null) {
            try {
                // If "participants" is missing or unreadable, the exception skips the duration
                // too, so both keep their defaults.
                JSONObject participant = Utils.getParticipant(response.getJSONObject("participants"));
                if (participant != null) {
                    lastMeetingWith = participant.getString("username");
                }
                meetingTime = response.getInt("duration");
            } catch (JSONException e) {
                Snackbar.make(findViewById(android.R.id.content), "Unable to parse the resoponse from the server",
                        Snackbar.LENGTH_SHORT).show();
            }
        }

        String meetingWithText = getString(R.string.close_meeting_with, lastMeetingWith);
        meetingWith.setText(meetingWithText);

        // The map values are numeric strings, since each is both shown as text and parsed as an
        // int for the labels.
        Map<String, String> time = Utils.convertSeconds(meetingTime);
        int hoursInt = Integer.parseInt(time.get("hours"));
        int minutesInt = Integer.parseInt(time.get("minutes"));
        int secondsInt = Integer.parseInt(time.get("seconds"));

        // A value of exactly 1 gets the singular label, so 0 and 2 both show "Hours".
        hoursTitle.setText(hoursInt == 1 ? "Hour" : "Hours");
        minutesTitle.setText(minutesInt == 1 ? "Minute" : "Minutes");
        secondsTitle.setText(secondsInt == 1 ? "Second" : "Seconds");

        hours.setText(time.get("hours"));
        minutes.setText(time.get("minutes"));
        seconds.setText(time.get("seconds"));
    }

    public void closeClicked(View view) {
        finish();
    }

    private JSONObject createPostData() {
        // postData is assigned before any put, so if a put throws, the partly filled object is
        // still returned, not null.
        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put(Strings.username, username);
            postData.put(Strings.nonce, nonce);
            postData.put(Strings.room, lastRoom);
        } catch (JSONException e) {
            e.printStackTrace();
            Snackbar.make(findViewById(android.R.id.content), "Unable to create json to send to server",
                    Snackbar.LENGTH_SHORT).show();
        }
        return postData;
    }
}
