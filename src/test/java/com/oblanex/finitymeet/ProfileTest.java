/*
 * Exercises onboarding, the launch that skips it, and the Settings screen under Robolectric,
 * reading results from stored preferences and from the intents each activity starts. Preferences
 * are cleared before every test, so firstLaunch reads as its default true and launch() shows
 * onboarding unless a test sets the flag. Settings is reached as a user would, through
 * MainActivity's settings button, and the started intent is handed to Robolectric to build
 * SettingsActivity. Fields are filled with setText, so errors and button states follow each change
 * as they would while typing, and the tests read them without clicking.
 */
package com.oblanex.finitymeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.oblanex.finitymeet.Utils.PrefsManager;
import com.oblanex.finitymeet.Utils.Strings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Onboarding, later launch and Settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private PrefsManager manager;

    @Before
    public void clearPrefs() {
        manager = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.getPrefs().edit().clear().commit();
    }

    private OnboardingActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The package's launch intent, as the system would use it, though the activity is built
        // explicitly as OnboardingActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
    }

    /**
     * Fills a valid first and last name but no phone, so each error case differs from this base
     * only in the field it changes.
     */
    private OnboardingActivity launchNamedAnnKing() {
        OnboardingActivity activity = launch();
        type(activity, R.id.first_name_input, "Ann");
        type(activity, R.id.last_name_input, "King");
        return activity;
    }

    private SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings_fab).performClick();
        // The intent the button started is taken and reused, so SettingsActivity gets whatever
        // extras MainActivity put in it.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private void assertOpensMain(Activity activity) {
        // Main must be started and the current screen finished, so Back does not return to
        // onboarding.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchStoresCleanedNameAndPhoneDigitsAndOpensMain() {
        OnboardingActivity activity = launch();
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
        // Input is cleaned before saving: "Ann-Marie" becomes "AnnMarie", "King2" becomes "King",
        // and "(555) 123-4567" keeps only its digits, "5551234567".
        type(activity, R.id.first_name_input, "Ann-Marie");
        type(activity, R.id.last_name_input, "King2");
        type(activity, R.id.phone_number_input, "(555) 123-4567");
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());
        activity.findViewById(R.id.save_button).performClick();

        assertEquals("AnnMarie King", manager.getItem(Strings.username));
        assertEquals("5551234567", manager.getItem(Strings.phone));
        // getBoolean defaults to true, so reading false proves the flag was written.
        assertFalse(manager.getPrefs().getBoolean(Strings.firstLaunch, true));
        assertOpensMain(activity);
    }

    @Test
    public void laterLaunchOpensMainAtOnce() {
        manager.setBoolean(Strings.firstLaunch, false);
        assertOpensMain(launch());
    }

    @Test
    public void onboardingErrorsKeepSaveFromFinishing() {
        OnboardingActivity emptied = launchNamedAnnKing();
        type(emptied, R.id.first_name_input, "");
        assertEquals("First name must be filled in", error(emptied, R.id.first_name_input).toString());
        // Each case clicks Save anyway; the loop below checks that none finished or started Main.
        emptied.findViewById(R.id.save_button).performClick();

        OnboardingActivity shortPhone = launchNamedAnnKing();
        type(shortPhone, R.id.phone_number_input, "12345");
        assertEquals("Input 10 digit phone number", error(shortPhone, R.id.phone_number_input).toString());
        shortPhone.findViewById(R.id.save_button).performClick();

        OnboardingActivity phoneFixedLast = launchNamedAnnKing();
        type(phoneFixedLast, R.id.first_name_input, "");
        type(phoneFixedLast, R.id.phone_number_input, "12345");
        // The phone becomes valid last while the first name is still empty, so Save must still
        // refuse: a valid later field must not clear the earlier error.
        type(phoneFixedLast, R.id.phone_number_input, "5551234567");
        phoneFixedLast.findViewById(R.id.save_button).performClick();

        for (Activity activity : new Activity[]{emptied, shortPhone, phoneFixedLast}) {
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // None of the three saved anything: username still reads as cleared and firstLaunch still
        // defaults to true.
        assertEquals("", manager.getItem(Strings.username));
        assertTrue(manager.getPrefs().getBoolean(Strings.firstLaunch, true));
    }

    @Test
    public void settingsShowsStoredValuesAndSavesAChange() {
        manager.setItem(Strings.username, "Ada Mae King");
        manager.setItem(Strings.phone, "5551234567");
        SettingsActivity activity = openSettings();
        // Stored "Ada Mae King" splits at the first space only, so the last-name field gets "Mae
        // King".
        assertEquals("Ada", activity.firstNameInput.getText().toString());
        assertEquals("Mae King", activity.lastNameInput.getText().toString());
        assertEquals("5551234567", activity.phoneInput.getText().toString());

        type(activity, R.id.settings_last_name_input, "Lovelace");
        // After a change the button's label turns from close to save, and clicking it stores the
        // joined name and finishes.
        assertEquals(activity.getString(R.string.fab_save), activity.fab.getText().toString());
        activity.fab.performClick();
        assertEquals("Ada Lovelace", manager.getItem(Strings.username));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsKeepsAChangeWhenAnotherFieldIsTypedBack() {
        manager.setItem(Strings.username, "Ada King");
        manager.setItem(Strings.phone, "5551234567");
        SettingsActivity nameTypedBack = openSettings();
        type(nameTypedBack, R.id.settings_last_name_input, "Lovelace");
        // Typing the first name away and back to its stored value must not drop the earlier
        // last-name change.
        type(nameTypedBack, R.id.settings_first_name_input, "Ad");
        type(nameTypedBack, R.id.settings_first_name_input, "Ada");
        nameTypedBack.fab.performClick();
        assertEquals("Ada Lovelace", manager.getItem(Strings.username));

        SettingsActivity phoneTypedBack = openSettings();
        // Here the phone returns to its stored value while the first name stays changed; the
        // stored last name is Lovelace, saved by the first half.
        type(phoneTypedBack, R.id.settings_first_name_input, "Grace");
        type(phoneTypedBack, R.id.settings_phone_input, "5559990000");
        type(phoneTypedBack, R.id.settings_phone_input, "5551234567");
        phoneTypedBack.fab.performClick();
        assertEquals("Grace Lovelace", manager.getItem(Strings.username));
    }

    @Test
    public void settingsErrorsKeepTheScreenOpenAndNoChangeJustCloses() {
        manager.setItem(Strings.username, "Ada King");
        manager.setItem(Strings.phone, "5551234567");

        SettingsActivity emptied = openSettings();
        type(emptied, R.id.settings_first_name_input, "");
        emptied.fab.performClick();
        assertEquals(emptied.getString(R.string.first_name_error), error(emptied, R.id.settings_first_name_input).toString());
        assertFalse(emptied.isFinishing());
        assertEquals("Ada King", manager.getItem(Strings.username));

        SettingsActivity shortPhone = openSettings();
        type(shortPhone, R.id.settings_phone_input, "12345");
        shortPhone.fab.performClick();
        assertEquals(shortPhone.getString(R.string.phone_error), error(shortPhone, R.id.settings_phone_input).toString());
        assertFalse(shortPhone.isFinishing());
        assertEquals("5551234567", manager.getItem(Strings.phone));

        SettingsActivity unchanged = openSettings();
        // With no change the button reads close and only finishes; nothing is saved.
        assertEquals(unchanged.getString(R.string.fab_close), unchanged.fab.getText().toString());
        unchanged.fab.performClick();
        assertTrue(unchanged.isFinishing());
    }
}
