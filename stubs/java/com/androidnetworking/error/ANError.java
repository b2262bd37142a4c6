/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: the
 * error handed to a listener when a request fails.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }

    /** What went wrong, in the library's words. */
    public String getErrorDetail() {
        return getCause() instanceof java.io.IOException ? "connectionError"
                : getCause() instanceof org.json.JSONException ? "parseError" : "responseFromServerError";
    }
}
