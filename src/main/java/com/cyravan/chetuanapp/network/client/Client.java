/*
 * Retrofit endpoints that return the raw response body as a String. Each takes the request address
 * through @Url. The POST sends a single form field named "param".
 */
package com.cyravan.chetuanapp.network.client;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface Client {
    @GET
    Call<String> get(@Url String url,@QueryMap Map<String,Object> map);
    @GET
    Call<String> get(@Url String url);
    @POST
    @FormUrlEncoded
    Call<String> call(@Url String url, @Field("param") String json);
}
