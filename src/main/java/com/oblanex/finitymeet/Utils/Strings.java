package com.oblanex.finitymeet.Utils;

public class Strings {
    public static String phone = "phone";
    public static String username = "username";
    public static String nonce = "nonce";
    public static String room = "room";
    public static String lastRoom = "last_room";
    public static final String firstLaunch = "first_launch";
    /**
     * Endpoint paths are appended to this base, e.g. URL + CHECKIN. The system property
     * finitymeet.url overrides it.
     */
    public static final String URL = System.getProperty("finitymeet.url", "https://meet-service.example");
    public static final String CHECKIN = "/checkin";
    public static final String QUERY = "/query";
}
