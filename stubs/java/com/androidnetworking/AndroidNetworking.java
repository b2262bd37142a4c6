package com.androidnetworking;

/**
 * Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking, not served):
 * the GET and form POST requests the app makes.
 */
public class AndroidNetworking {

    public static ANRequest get(String url) {
        return new ANRequest("GET", url);
    }

    public static ANRequest post(String url) {
        return new ANRequest("POST", url);
    }
}
