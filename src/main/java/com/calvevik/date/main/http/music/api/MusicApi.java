package com.calvevik.date.main.http.music.api;

import com.calvevik.date.main.http.music.model.CategoryItem;
import com.calvevik.date.main.http.music.model.MusicData;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * <pre>
 *     desc   : API
 * </pre>
 */
public interface MusicApi {

    /** 获取最热音乐 */
    @FormUrlEncoded
    @POST("/video/bgm/hots")
    Observable<HttpResp<ResultList<MusicData>>> fetchHots(@Field("access_token") String token,
                                                          @Field("page") String page,
                                                          @Field("limit") String limit);
    /**
     * 获取音乐列表
     * @param token token
     * @param cateId 分类id
     * @param page 页码
     * @param limit 每页获取数量
     */
    @FormUrlEncoded
    @POST("/video/bgm/list")
    Observable<HttpResp<ResultList<MusicData>>> fetchMusicList(@Field("access_token") String token,
                                                               @Field("cate_id") String cateId,
                                                               @Field("page") String page,
                                                               @Field("limit") String limit);

    /** 获取收藏音乐 */
    @FormUrlEncoded
    @POST("/video/bgm/favors")
    Observable<HttpResp<ResultList<MusicData>>> fetchFavors(@Field("access_token") String token,
                                                            @Field("page") String page,
                                                            @Field("limit") String limit);

    /** 搜索音乐 */
    @FormUrlEncoded
    @POST("/video/bgm/search")
    Observable<HttpResp<ResultList<MusicData>>> searchMusic(@Field("access_token") String token,
                                                         @Field("keys") String keys,
                                                         @Field("page") String page,
                                                         @Field("limit") String limit);
    /** 音乐收藏/取消 */
    @FormUrlEncoded
    @POST("/video/bgm/setFavor")
    Observable<HttpResp> setFavor(@Field("access_token") String token,
                         @Field("bgm_id") String bgmId,
                         @Field("status") String status);

    /**
     * 获取分类列表
     * @param token token
     * @param page 页码
     * @param limit 每页获取数量
     */
    @FormUrlEncoded
    @POST("/video/bgm/categories")
    Observable<HttpResp<ResultList<CategoryItem>>> fetchCategories(@Field("access_token") String token,
                                                                   @Field("page") String page,
                                                                   @Field("limit") String limit);



}
