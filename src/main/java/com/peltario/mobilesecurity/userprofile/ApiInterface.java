/*
 * Declares Retrofit endpoints for changing a user's email or mobile number and for verifying each
 * by OTP. Every call is a form-encoded POST whose response body is read as a String. The
 * verification endpoints work in pairs: a send call delivers an OTP for the licence serial, and
 * the matching verify call submits it.
 */
package com.peltario.mobilesecurity.userprofile;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface  {

    /**
     * The serial number goes out as SerialNo here but as txtLic or LicKey in the endpoints below,
     * so each endpoint's field names must be kept exactly as written.
     */
    @POST("UserInfoMobile/Update_Email.aspx?")
    @FormUrlEncoded
    Call<String> updateEmail(@Field("SerialNo") String SerialNo,
                           @Field("OldEmail") String OldEmail,
                           @Field("NewEmail") String NewEmail,
                             @Field("Otp") String Otp);

    @POST("UserInfoMobile/Update_Mob.aspx?")
    @FormUrlEncoded
    Call<String> updateMobileNo(@Field("SerialNo") String SerialNo,
                                @Field("OldMob") String OldMob,
                                @Field("NewMob") String NewMob,
                                @Field("Otp") String Otp);


    @POST("UserInfoMobile/SendSmsToMobileNoForVerify.aspx?")
    @FormUrlEncoded
    Call<String> sendOTPtoMobNoForVerify(@Field("txtLic") String SerialNo,
                                 @Field("txtMob") String MobileNo);

    @POST("UserInfoMobile/VerifyMobOtpForVerifyFeature.aspx?")
    @FormUrlEncoded
    Call<String> verifyMobileNo(@Field("txtLic") String SerialNo,
                                @Field("txtotpno") String OTP);


    @POST("UserInfoMobile/SendOTPtoEmailidForVerify.aspx?")
    @FormUrlEncoded
    Call<String> sendOTPtoEmailidForVerify(@Field("LicKey") String SerialNo,
                                         @Field("Email") String Email);

    /**
     * The form key txtOtpno differs in letter case from txtotpno in verifyMobileNo, and each is
     * sent exactly as written.
     */
    @POST("UserInfoMobile/VerifyOtpForVerifyFeature.aspx?")
    @FormUrlEncoded
    Call<String> verifyEmailId(@Field("LicKey") String SerialNo,
                                @Field("txtOtpno") String OTP);

}
