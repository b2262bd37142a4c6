package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's error: its message holds the HTTP code and the reply
 * body; the detail is the kind of error ("connectionError", "responseFromServerError").
 */
public class ANError extends Exception {
    private final String errorDetail;

    public ANError(int errorCode, String errorBody, String errorDetail) {
        super(errorDetail + " " + errorCode + ": " + errorBody);
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
