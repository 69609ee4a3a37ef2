package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络相册相关的api
 */

public interface AlbumApi {
    /**
     * 删除网络相册中某张照片
     * @param id    相册ID
     */
    @FormUrlEncoded
    @POST("/user/album/delete")
    Observable<HttpResp> deletePhoto(@Field("access_token") String token,
                                             @Field("id") String id);

    /**
     * 在网络相册中上传照片
     */
    @FormUrlEncoded
    @POST("/user/album/upload")
    Observable<HttpResp> uploadPhotos(@Field("access_token") String token,
                                              @Field("pics") String image);
}
