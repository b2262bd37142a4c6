/*
 * Retrofit interface: a GET of GetLatestVersion.aspx relative to BASE_URL, returning a list of
 * Pojo_Version.
 */
package com.peltario.mobilesecurity.activity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {

    String BASE_URL = "https://www.support-vendor.example/UserInfoMobile/api/";

    @GET("GetLatestVersion.aspx")
    Call<List<Pojo_Version>> listUsers();
}
