/*
 * Stateless helpers: the preferences file name, random nonce generation, digit and letter filters
 * for phone numbers and names, picking a participant out of a JSON object, breaking seconds into
 * hours, minutes and seconds, and splitting a stored username.
 */
package com.oblanex.finitymeet.Utils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Utils {

    public static final String PREFS_FILE = "Prefs";

    private static final String ALLOWED = "0123456789" +
            "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Builds 32 characters, each drawn uniformly by SecureRandom from the 62 letters and digits in
     * ALLOWED.
     */
    public static String getNonce() {
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder(32);

        for(int i = 0; i < 32; i++) {
            char c = ALLOWED.charAt(random.nextInt(ALLOWED.length()));
            builder.append(c);
        }

        return builder.toString();
    }

    public static String getNumbersFromString(String string) {
        String phoneOnlyString = "";

        if(string.length() > 0 ) {
            // Drops every non-digit, so "(12) 34-56" becomes "123456"; an empty input returns an
            // empty string.
            phoneOnlyString = string.replaceAll("\\D", "");
        }

        return phoneOnlyString;
    }

    public static String cleanUsername(String username) {
        String usernameString = "";

        if(username.length() > 0 ) {
            // Keeps only ASCII letters and spaces, so "Ana-Lee 2" becomes "AnaLee ".
            usernameString = username.replaceAll("[^a-zA-Z ]", "");
        }

        return usernameString;
    }

    /**
     * Returns the json object stored under the last key of the given json object,
     * which is taken to be the participant object.
     */
    public static JSONObject getParticipant(JSONObject jsonObject) {
        JSONObject participant = null;
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            // Every key is visited and each value that is a JSON object overwrites participant, so
            // the result is the last such value in iteration order. Values that are not objects
            // are logged and skipped, and null input or no object values yield null.
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    participant = jsonObject.getJSONObject(key);
                } catch (JSONException e) {
                    Timber.e(e, "Unable to parse the json object while getting the participant");
                    Timber.e("Attempting to access key: %s", key);
                    Timber.e(jsonObject.toString());
                }
            }
        }
        return participant;
    }

    public static Map<String, String> convertSeconds(int timeSeconds) {
        Map<String, String> timeMap = new HashMap<>();
        if (timeSeconds > 0) {
            // For 3725 seconds: 3725 % 60 = 5 seconds, 3725 / 60 = 62 minutes, 62 / 60 = 1 hour
            // and 62 % 60 = 2 minutes. Values are not zero-padded, and zero or negative input
            // gives "0" for all three.
            int seconds = timeSeconds % 60;
            int minutes = timeSeconds / 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            timeMap.put("hours", String.valueOf(hours));
            timeMap.put("minutes", String.valueOf(minutes));
            timeMap.put("seconds", String.valueOf(seconds));
        } else {
            timeMap.put("hours", "0");
            timeMap.put("minutes", "0");
            timeMap.put("seconds", "0");
        }
        return timeMap;
    }

    /**
     * Splits the username into its first and last name parts at the first space.
     */
    public static String[] splitUsername(String username) {
        return username.split(" ", 2);
    }
}
