/*
 * Declares the Retrofit endpoints used by the account screens. Paths resolve against the base URL
 * of the Retrofit instance that builds this interface. The login-related calls send and receive a
 * User as the JSON body.
 */
package com.peltario.mobilesecurity.myaccount;

import com.peltario.mobilesecurity.userstatus.MobUserPojo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface APIInterface {

    /**
     * Three base URLs are exposed as constants; which one a call uses depends on the Retrofit
     * builder that creates the interface.
     */
    String BASE_URL = "https://myaccount.vendor.example/api/v2/mobile/";
    String BASE_URL_AA = "http://mobileinfo.vendor.example/";
    String BASE_URL_FP = "https://www.vendor.example/";

    /**
     * Sends the key as the form field txtlicense and reads the whole reply as a plain String.
     */
    @FormUrlEncoded
    @POST("UserInfoMobile/ReferAndEarn/GetReferCode.aspx")
    Call<String> getRerenceCode(@Field("txtlicense") String mobKey);

    @POST("MobData/UserDataInsert")
    Call<String> mobuserDetail(@Body MobUserPojo mobUserPojo);

    /**
     * Has no path, so the caller passes the full URL, which replaces the base URL for this
     * request.
     */
    @POST
    Call<String> forgotPass(@Url String getForgotPassID);

    /**
     * User is both the request body and the parsed reply, which carries status, statusCode,
     * message and res.
     */
    @POST("checklogin")
    Call<User> login(@Body User user);

    @POST("checkOtp")
    Call<User> checkOtp(@Body User user);

    @POST("addmobilekeytoportal")
    Call<User> mobilestorage(@Body User user);

    @POST("Mobilestorage")
    Call<User> mobileSpaceStorage(@Body User user);

    @PUT("updateRam")
    Call<User> sendRamSize(@Body User user);
}
