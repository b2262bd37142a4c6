/*
 * Gson maps JSON fields to these private fields by name. userName and otp are what the request
 * carries; status, statusCode, message and res are filled from the reply. Fields that are null are
 * left out of the request by Gson's default.
 */
package com.peltario.mobilesecurity.myaccount;

/**
 * Body sent to and read back from the account portal (APIInterface).
 */
public class User {

    private String userName;
    private String otp;
    private String status;
    private String statusCode;
    private String message;
    private String res;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getRes() {
        return res;
    }
}
