/*
 * Declares the form-encoded POST that returns a token. The leading slash makes the path resolve
 * from the host root, dropping any path in the base URL.
 */
package com.vellarex.live.agora.proxy.api;

import com.vellarex.live.agora.proxy.struts.response.AgoraTokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenApi {
    @FormUrlEncoded
    @POST("/room/roomV1/refreshSwToken")
    Call<AgoraTokenResponse> refreshToken(@Field("access_token") String userToken, @Field("type") String type, @Field("rid") String roomId);
}
