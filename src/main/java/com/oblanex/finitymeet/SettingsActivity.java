/*
 * Lets the user edit the stored username and phone number. onCreate reads the username from
 * PrefsManager, splits it at its first space into first and last name, and fills the three inputs.
 * It then attaches a watcher to each input; the watchers set the shared changesMade flag and
 * relabel the floating button to save. Tapping the button runs saveItems, which writes the name
 * and phone back to preferences. The screen closes only when nothing changed or every field passed
 * its check.
 */
package com.oblanex.finitymeet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AppCompatActivity;

import com.oblanex.finitymeet.Utils.PrefsManager;
import com.oblanex.finitymeet.Utils.Strings;
import com.oblanex.finitymeet.Utils.Utils;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set by the watchers and read by saveItems; while it is false, a tap on the button closes the
     * screen without writing anything.
     */
    public boolean changesMade = false;
    /**
     * firstName and lastName hold the name as loaded in onCreate and are the baseline that the
     * watchers and fieldsChanged compare against; saving does not update them.
     */
    public String firstName;
    public String lastName;
    public ExtendedFloatingActionButton fab;
    public TextInputEditText phoneInput;
    public TextInputEditText firstNameInput;
    public TextInputEditText lastNameInput;
    private PrefsManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        firstNameInput = findViewById(R.id.settings_first_name_input);
        lastNameInput = findViewById(R.id.settings_last_name_input);
        phoneInput = findViewById(R.id.settings_phone_input);
        fab = findViewById(R.id.settings_fab);
        manager = PrefsManager.getInstance(this.getApplicationContext());
        // The username is split at its first space only, so "Ana Maria Lee" gives first name "Ana"
        // and last name "Maria Lee", and an empty stored username gives a single empty part.
        String[] name = Utils.splitUsername(manager.getItem(Strings.username));
        firstName = name[0];
        // a username without a space has no last name part
        lastName = name.length > 1 ? name[1] : "";
        firstNameInput.setText(firstName);
        lastNameInput.setText(lastName);
        String phone = manager.getItem(Strings.phone);
        // getItem returns an empty string when no phone is stored, so in that case the field keeps
        // its empty default.
        if (phone.length() > 0) {
            phoneInput.setText(phone);
        }
        // The watchers are attached after the initial setText calls, so filling the fields from
        // preferences does not mark anything as changed.
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String newFirstName = s.toString();
                    // The comparison is against the value loaded in onCreate, not the previous
                    // keystroke. Typing back the original text clears changesMade unless another
                    // field still differs from its loaded value.
                    if (!firstName.equals(newFirstName)) {
                        changesMade = true;
                        fab.setText(getString(R.string.fab_save));
                    } else {
                        changesMade = fieldsChanged();
                    }
                } else {
                    // An emptied field counts as a change so that the next tap goes through
                    // saveItems, which shows the error again instead of closing the screen.
                    firstNameInput.setError(getString(R.string.first_name_error));
                    changesMade = true;
                }
            }
        });
        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String newLastName = s.toString();
                    if (!lastName.equals(newLastName)) {
                        changesMade = true;
                        fab.setText(getString(R.string.fab_save));
                    } else {
                        changesMade = fieldsChanged();
                    }
                } else {
                    lastNameInput.setError(getString(R.string.last_name_error));
                    changesMade = true;
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied phone field is ignored here and leaves changesMade as it was;
                // saveItems still rejects it if changes were already made.
                if (s.length() > 0) {
                    String newPhone = s.toString();
                    // Only exactly 10 characters counts as valid; any other length, for example 9
                    // digits, shows the error and forces the save path.
                    if (newPhone.length() == 10) {
                        // phone is the local read in onCreate and captured by this watcher, so the
                        // baseline stays fixed while the screen is open.
                        if (phone.equals(newPhone)) {
                            changesMade = fieldsChanged();
                        } else {
                            changesMade = true;
                            fab.setText(getString(R.string.fab_save));
                        }
                    } else {
                        phoneInput.setError(getString(R.string.phone_error));
                        changesMade = true;
                    }
                }
            }
        });

        fab.setOnClickListener(v -> {
            saveItems();
        });
    }

    // Whether any field differs from the value loaded in onCreate.
    private boolean fieldsChanged() {
        // Unlike the phone watcher, this compares the phone with the value currently in
        // preferences rather than the one captured in onCreate.
        return !firstName.equals(String.valueOf(firstNameInput.getText()))
                || !lastName.equals(String.valueOf(lastNameInput.getText()))
                || !manager.getItem(Strings.phone).equals(String.valueOf(phoneInput.getText()));
    }

    /**
     * Called to save the items into persistent storage.
     * If the user hasn't changed anything then just close the screen.
     * If the first name and last name fields are both filled in then save the name into persistence.
     * If the user has entered in a valid phone number then input that into persistence.
     */
    public void saveItems() {
        boolean finishActivity = false;
        if (changesMade) {
            // save items into persistent storage
            Editable firstNameEditable = firstNameInput.getText();
            Editable lastNameEditable = lastNameInput.getText();
            // The name is written only when both parts are non-empty, joined by one space, so
            // splitUsername can split it back on the next visit.
            if (firstNameEditable != null && firstNameEditable.length() > 0 && lastNameEditable != null && lastNameEditable.length() > 0) {
                String name = firstNameEditable.toString() + " " + lastNameEditable.toString();
                manager.setItem(Strings.username, name);
                finishActivity = true;
            } else {
                // A filled first name means the last name is the empty one; otherwise the first
                // name gets the error, even if the last name is also empty.
                if (firstNameEditable != null && firstNameEditable.length() > 0) {
                    // set error on last name
                    lastNameInput.setError(getString(R.string.last_name_error));
                } else {
                    firstNameInput.setError(getString(R.string.first_name_error));
                }
            }
            Editable editable = phoneInput.getText();
            // The phone is checked and saved separately from the name. With first name "Ana", an
            // empty last name and a 10-digit phone, the phone is written, the last name shows an
            // error and the screen stays open.
            if (editable != null && editable.length() == 10) {
                manager.setItem(Strings.phone, editable.toString());
            } else {
                phoneInput.setError(getString(R.string.phone_error));
                // An invalid phone keeps the screen open even if the name was just saved.
                finishActivity = false;
            }
        } else {
            finishActivity = true;
        }
        if (finishActivity) {
            finish();
        }
    }
}
