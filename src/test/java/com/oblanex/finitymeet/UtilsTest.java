/*
 * Plain JUnit checks, with no Android runtime, of the static helpers in Utils: input cleaning,
 * name splitting, seconds-to-time conversion and reading a participant from a query answer.
 */
package com.oblanex.finitymeet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oblanex.finitymeet.Utils.Utils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void cleaningKeepsDigitsOrLettersAndSpacesAndTakesEmptyInput() {
        assertEquals("5551234567", Utils.getNumbersFromString("(555) 123-4567"));
        assertEquals("", Utils.getNumbersFromString(""));
        // The name cleaner drops the hyphen and the digit but keeps the space, so "Ann-Marie 2"
        // leaves a trailing space.
        assertEquals("AnnMarie ", Utils.cleanUsername("Ann-Marie 2"));
        assertEquals("", Utils.cleanUsername(""));
    }

    @Test
    public void splitUsernameSplitsAtTheFirstSpaceOnly() {
        assertArrayEquals(new String[]{"Ada", "Mae King"}, Utils.splitUsername("Ada Mae King"));
        assertArrayEquals(new String[]{"Cher"}, Utils.splitUsername("Cher"));
    }

    @Test
    public void convertSecondsGivesZerosForNoTimeAndUncappedHours() {
        // Negative time gives zeros; 90061 s is 25 h (90000 s) plus 61 s, so hours are not wrapped
        // at 24.
        Map<String, String> none = Utils.convertSeconds(-5);
        assertEquals("0", none.get("hours"));
        assertEquals("0", none.get("minutes"));
        assertEquals("0", none.get("seconds"));
        Map<String, String> overADay = Utils.convertSeconds(90061);
        assertEquals("25", overADay.get("hours"));
        assertEquals("1", overADay.get("minutes"));
        assertEquals("1", overADay.get("seconds"));
    }

    @Test
    public void getParticipantTakesTheObjectUnderTheKeyAndSkipsOthers() throws Exception {
        // null, an empty object and a key holding a string rather than an object all give null.
        assertNull(Utils.getParticipant(null));
        assertNull(Utils.getParticipant(new JSONObject()));
        assertNull(Utils.getParticipant(new JSONObject("{\"n1\": \"Bo\"}")));
        assertEquals("Bo", Utils.getParticipant(new JSONObject("{\"n1\": {\"username\": \"Bo\"}}")).getString("username"));
    }
}
