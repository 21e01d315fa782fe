/*
 * Builds every endpoint by joining a base with a fixed path when the class loads; nothing is
 * computed per request.
 */
package com.cyrimex.trustmile.helpers;

/**
 * The server addresses. The base of the app's own server comes from the system property
 * trustmile.server.url and the base of the geocoding server from trustmile.geocode.url, so a run
 * can point the app at the server it needs.
 */
public class UrlHelper {

    /**
     * Read once, at class load, since the fields are static final, so setting the property later
     * has no effect; the second argument is used when the property is unset.
     */
    private static final String BASE = System.getProperty("trustmile.server.url", "http://127.0.0.1:8080/");
    private static final String GEOCODE_BASE = System.getProperty("trustmile.geocode.url", "https://maps.googleapis.com/");

    /**
     * Paths are joined without a leading slash, so a base given by property must end in "/": a
     * base "B/" makes this "B/consumer/signup".
     */
    public static final String sign_up = BASE + "consumer/signup";
    public static final String login = BASE + "consumer/login";
    /**
     * user_detail, user_detail_put, clicked_link and start_over hold the same string, so changing
     * one path does not change the others.
     */
    public static final String user_detail = BASE + "consumer/account";
    public static final String user_detail_put = BASE + "consumer/account";
    public static final String clicked_link = BASE + "consumer/account";
    public static final String start_over = BASE + "consumer/account";
    public static final String resend_email = BASE + "consumer/verification";
    public static final String forgot_password = BASE + "consumer/password/forgot";
    public static final String reset_password = BASE + "consumer/password/reset";
    public static final String get_delivery = BASE + "consumer/deliveries";
    public static final String add_delivery = BASE + "consumer/deliveries";
    public static final String delete_delivery = BASE + "consumer/deliveries";
    // The delivery id is appended to these two.
    public static final String get_delivery_tracking = BASE + "consumer/deliveries/tracking/";
    public static final String delivery_feedback = BASE + "consumer/deliveries/feedback/";
    public static final String feedback = BASE + "consumer/feedback";
    public static final String user_presence = BASE + "consumer/presence";
    public static final String privacy_policy = BASE + "legal/privacy";
    public static final String terms_of_service = BASE + "legal/terms";

    // The query is appended to this one.
    public static final String geocode = GEOCODE_BASE + "maps/api/geocode/json?";
}
