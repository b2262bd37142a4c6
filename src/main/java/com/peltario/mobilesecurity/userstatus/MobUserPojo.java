/*
 * Holds one user's account record as Gson maps it to and from JSON, with each field bound to a
 * fixed key by @SerializedName and reached through plain getters and setters. Every field is a
 * String, so dates, the OTP and the status hold the raw text received and are not parsed or
 * checked here.
 */
package com.peltario.mobilesecurity.userstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobUserPojo {

    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("MobileNo")
    @Expose
    private String mobileNo;
    @SerializedName("LicKey")
    @Expose
    private String licKey;
    @SerializedName("AppName")
    @Expose
    private String appName;
    @SerializedName("Os")
    @Expose
    private String os;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("Otp")
    @Expose
    private String otp;
    @SerializedName("CurrentStatus")
    @Expose
    private String currentStatus;
    @SerializedName("RegisteredDate")
    @Expose
    private String registeredDate;
    /**
     * The JSON key is lowercase "plan", unlike the capitalised keys of the other fields, and Gson
     * matches keys by exact case.
     */
    @SerializedName("plan")
    @Expose
    private String plan;
    @SerializedName("UserName")
    @Expose
    private String userName;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;

    /**
     * A key absent from the JSON leaves its field null, so callers of any getter must allow for
     * null.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getLicKey() {
        return licKey;
    }

    public void setLicKey(String licKey) {
        this.licKey = licKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getRegisteredDate() {
        return registeredDate;
    }

    public void setRegisteredDate(String registeredDate) {
        this.registeredDate = registeredDate;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
