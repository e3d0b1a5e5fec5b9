/*
 * Runs MainActivity and CloseActivity under Robolectric against a MeetingService started once for
 * the class on Strings.URL's port, so check-in and query are real HTTP round trips. Each test
 * begins with cleared preferences holding one user. A join is judged by the conference intent
 * MainActivity starts. A check-in is judged by a /query with the stored nonce, which the service
 * answers with 200 only for a recorded room and nonce.
 */
package com.oblanex.finitymeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblanex.finitymeet.Utils.PrefsManager;
import com.oblanex.finitymeet.Utils.Strings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Supplier;

import meetservice.MeetingService;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Join by room number and by link, the conference stand-in and the summary. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
    /**
     * Shared by every test, so recorded rooms persist between tests; each test uses its own room
     * number to stay independent.
     */
    private static MeetingService service;
    private PrefsManager manager;

    @BeforeClass
    public static void startService() throws Exception {
        service = new MeetingService(new URL(Strings.URL).getPort());
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void storeUser() {
        manager = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        // Clearing leaves only the user stored below, so nonce and last room start unset; the
        // wrong-length test expects an unset nonce to read as "".
        manager.getPrefs().edit().clear().commit();
        manager.setItem(Strings.username, "Ada King");
        manager.setItem(Strings.phone, "5551234567");
    }

    /** Idles the main looper until Volley's or a broadcast's answer gives a value, for at most 10 s. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Volley delivers answers through the main looper, which under Robolectric runs only when
        // idled, so each round idles before checking; 200 rounds of 50 ms sleep make up the limit.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        // Null on timeout; callers then fail on an assertion or a null dereference rather than
        // hang.
        return null;
    }

    /**
     * Posts raw JSON on the test thread and blocks for the status, bypassing Volley so the test
     * can set up or read the service directly.
     */
    static int post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Strings.URL + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    private Intent conferenceOpenedBy(Activity activity) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so a later call sees only screens
        // started after the conference.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(intent);
        assertEquals(JitsiMeetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ada King", intent.getBundleExtra("userInfo").getString("displayName"));
        // The stored phone number travels in the email field of the user info.
        assertEquals("5551234567", intent.getBundleExtra("userInfo").getString("email"));
        return intent;
    }

    private void assertCheckedIn(String room) throws Exception {
        assertEquals(room, manager.getItem(Strings.lastRoom));
        // A 200 here proves the service holds this room under the nonce the app stored, so the
        // app's check-in reached it.
        assertEquals(200, post(Strings.QUERY, new JSONObject().put("room", room).put("nonce", manager.getItem(Strings.nonce)).toString()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text containing the label, ignoring case; the last match is
        // clicked, and with no match get(-1) throws and fails the test.
        found.get(found.size() - 1).performClick();
    }

    @Test
    public void joinByRoomNumberChecksInAndOpensTheConference() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nine digits enables Join; the wrong-length test shows that five do not.
        ProfileTest.type(main, R.id.room_number_input, "123456789");
        assertTrue(main.joinButton.isEnabled());
        main.joinButton.performClick();

        assertEquals("123456789", conferenceOpenedBy(main).getStringExtra("room"));
        assertCheckedIn("123456789");
    }

    @Test
    public void joinByLinkChecksInToTheLinksRoom() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.example/987654321"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();

        assertEquals("987654321", conferenceOpenedBy(main).getStringExtra("room"));
        assertCheckedIn("987654321");
    }

    @Test
    public void leavingTheConferenceShowsTheSummary() throws Exception {
        // Bo Li checks in first under another nonce, so Ada's query lists Bo as the other
        // participant and the summary names him.
        post(Strings.CHECKIN, "{\"username\": \"Bo Li\", \"room\": \"555555555\", \"nonce\": \"other\", \"role\": \"guest\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileTest.type(main, R.id.room_number_input, "555555555");
        main.joinButton.performClick();
        JitsiMeetActivity conference = Robolectric.buildActivity(JitsiMeetActivity.class, conferenceOpenedBy(main)).setup().get();
        click(conference, "Leave");

        // The conference intent was already taken by conferenceOpenedBy, so the next started
        // activity must be the summary.
        Intent summary = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(CloseActivity.class.getName(), summary.getComponent().getClassName());
        CloseActivity close = Robolectric.buildActivity(CloseActivity.class, summary).setup().get();
        // Seconds stays empty until the query answer fills the page; the supplier gives "", which
        // is non-null, once it has text.
        assertNotNull(await(() -> text(close, R.id.seconds).isEmpty() ? null : ""));
        assertEquals("Meeting with Bo Li", text(close, R.id.meeting_with));

        click(close, "Close");
        assertTrue(close.isFinishing());
    }

    @Test
    public void wrongLengthRoomShowsTheErrorAndSendsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileTest.type(main, R.id.room_number_input, "12345");
        assertEquals(main.getString(R.string.room_error), main.roomNumberInput.getError().toString());
        assertFalse(main.joinButton.isEnabled());
        // Calling the handler even with the button disabled shows that for five digits no nonce is
        // stored and no screen starts.
        main.onButtonClick(main.joinButton);
        assertEquals("", manager.getItem(Strings.nonce));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refusedCheckinStillOpensTheConference() throws Exception {
        // A link with no room: the service answers 400.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.example/"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertNull(conferenceOpenedBy(main).getStringExtra("room"));
    }

    @Test
    public void failedQueryShowsZerosAndTitlesFollowTheCount() throws Exception {
        manager.setItem(Strings.lastRoom, "111111111");
        // This room and nonce were never checked in, so /query answers 404 and the page falls back
        // to zeros and an empty name.
        manager.setItem(Strings.nonce, "unknown");
        CloseActivity close = Robolectric.buildActivity(CloseActivity.class).setup().get();
        assertNotNull(await(() -> text(close, R.id.seconds).isEmpty() ? null : ""));
        assertEquals("Meeting with ", text(close, R.id.meeting_with));
        assertEquals("0 Hours 0 Minutes 0 Seconds", summary(close));

        // 3661 s is 1 h, 1 min and 1 s; a count of one makes each unit title singular.
        close.fillInPage(new JSONObject("{\"participants\": {}, \"duration\": 3661}"));
        assertEquals("1 Hour 1 Minute 1 Second", summary(close));
    }

    private static String summary(Activity close) {
        return text(close, R.id.hours) + " " + text(close, R.id.text_hours) + " " + text(close, R.id.minutes) + " "
                + text(close, R.id.text_minutes) + " " + text(close, R.id.seconds) + " " + text(close, R.id.text_seconds);
    }
}
