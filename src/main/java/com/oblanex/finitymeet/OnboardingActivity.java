/*
 * Collects the user's first name, last name and an optional phone number on first launch, then
 * stores them and moves on to MainActivity. If the first-launch flag is already false, the form is
 * skipped. The three text watchers share one error slot, isError and errorType, which holds one
 * field at a time. Save is enabled only while both names are non-empty and the phone is either
 * empty or ten characters long; clearError rechecks all fields when the field holding the slot
 * becomes valid. On save, the names are cleaned and joined with a space, and only digits of the
 * phone are kept.
 */
package com.oblanex.finitymeet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.oblanex.finitymeet.Utils.PrefsManager;
import com.oblanex.finitymeet.Utils.Strings;
import com.oblanex.finitymeet.Utils.Utils;
import com.google.android.material.textfield.TextInputEditText;

public class OnboardingActivity extends AppCompatActivity {

    TextInputEditText firstName;

    TextInputEditText lastName;

    TextInputEditText phoneNumber;

    Button saveButton;

    PrefsManager manager;

    /**
     * These mirror the field text and are updated only by the watchers, so the Save checks read
     * these rather than the views.
     */
    public String userFirstName = "", userLastName = "", userPhone = "";
    private boolean isError = false;
    private String errorType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        firstName = findViewById(R.id.first_name_input);
        lastName = findViewById(R.id.last_name_input);
        phoneNumber = findViewById(R.id.phone_number_input);
        saveButton = findViewById(R.id.save_button);

        // Save starts disabled and is turned on only by a watcher or by clearError.
        saveButton.setEnabled(false);

        manager = PrefsManager.getInstance(getApplicationContext());

        // The flag defaults to true, so a fresh install shows the form; after saveClicked stores
        // false, later launches go straight on.
        if (!manager.getPrefs().getBoolean(Strings.firstLaunch, true)) {
            // launchMainApp finishes this activity, but onCreate still runs to the end and
            // attaches the watchers below.
            launchMainApp();
        }

        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    firstName.setError("First name must be filled in");
                    isError = true;
                    errorType = "firstName";
                } else {
                    firstName.setError(null);
                    userFirstName = s.toString();
                    // When another field holds the error slot, Save is left as it is until that
                    // field clears.
                    if (isError) {
                        if (errorType.equals("firstName")) {
                            clearError();
                        }
                    } else if (userFirstName.length() > 0 && userLastName.length() > 0 &&
                            (userPhone.length() == 0 || userPhone.length() == 10)) {
                        saveButton.setEnabled(true);
                    }
                }
            }
        });

        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    lastName.setError("Last name must be filled in");
                    isError = true;
                    errorType = "lastName";
                } else {
                    lastName.setError(null);
                    userLastName = s.toString();
                    if (isError) {
                        if (errorType.equals("lastName")) {
                            clearError();
                        }
                    } else if (userFirstName.length() > 0 && userLastName.length() > 0 &&
                            (userPhone.length() == 0 || userPhone.length() == 10)) {
                        saveButton.setEnabled(true);
                    }
                }
            }
        });


        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the phone is valid, since the number is optional.
                if (s.length() <= 0) {
                    phoneNumber.setError(null);
                    userPhone = s.toString();

                    if (!isError) {
                        if (userFirstName.length() > 0 && userLastName.length() > 0 &&
                                (userPhone.length() == 0 || userPhone.length() == 10)) {
                            saveButton.setEnabled(true);
                        }
                    } else {
                        if (errorType.equals("phone")) {
                            clearError();
                        }
                    }

                } else if (s.length() < 10) {
                    phoneNumber.setError("Input 10 digit phone number");
                    isError = true;
                    errorType = "phone";
                } else {
                    phoneNumber.setError(null);
                    if (isError) {
                        if (errorType.equals("phone")) {
                            clearError();
                        }
                    }
                }
            }
        });
    }

    // There is one error slot, so when one field's error clears another field may still be in
    // error: the slot takes the first such field, and Save is enabled only when none is left.
    private void clearError() {
        if (firstName.length() == 0) {
            errorType = "firstName";
        } else if (lastName.length() == 0) {
            errorType = "lastName";
        } else {
            // For example, if both names are filled and the phone has 5 characters, the slot
            // becomes "phone" and Save stays disabled.
            errorType = phoneNumber.length() > 0 && phoneNumber.length() < 10 ? "phone" : "";
        }
        isError = errorType.length() > 0;
        saveButton.setEnabled(!isError);
    }

    public void saveClicked(View view) {

        // Save does nothing while any field holds the error slot.
        if (!isError) {
            String finishedUserFirstName = Utils.cleanUsername(firstName.getText().toString());
            String finishedUserLastName = Utils.cleanUsername(lastName.getText().toString());
            String finishedUserPhone = Utils.getNumbersFromString(phoneNumber.getText().toString());

            // The name is stored only when both parts are non-empty after cleaning, so input that
            // cleans to nothing leaves any earlier stored name in place.
            if (finishedUserFirstName.length() > 0 && finishedUserLastName.length() > 0) {
                String finishedUserName = finishedUserFirstName + " " + finishedUserLastName;
                manager.setItem(Strings.username, finishedUserName);
            }

            // An empty phone stores nothing, so MainActivity reads whatever was stored before, if
            // anything.
            if (finishedUserPhone.length() > 0) {
                manager.setItem(Strings.phone, finishedUserPhone);
            }

            // The flag is cleared even if nothing was stored above, so the form is not shown
            // again.
            manager.setBoolean(Strings.firstLaunch, false);

            launchMainApp();
        }
    }

    private void launchMainApp() {
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return to the form.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
