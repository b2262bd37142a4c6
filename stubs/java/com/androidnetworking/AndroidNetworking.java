/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: GET and
 * form POST requests whose JSON replies reach a listener on the main thread, with the members this app
 * calls.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
