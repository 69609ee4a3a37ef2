package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.login.bean.LoginBean;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.message.bean.GroupDetailBean;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络个人资料相关的api
 */

public interface ProfileApi {

    /**
     * 上传贴纸
     * @param url   路径
     */
    @FormUrlEncoded
    @POST("/chat/sticker/upload")
    Observable<HttpResp> uploadSticker(@Field("access_token") String token,
                                               @Field("url") String url);

    /**
     * 上传用户头像
     */
    @FormUrlEncoded
    @POST("/room/roomV1/upUserHead")
    Observable<HttpResp> uploadPortrait(@Field("access_token") String token,
                                                @Field("portrait") String portrait);

    /**
     * 修改编辑个人信息
     * @param name 	名称
     * @param avatar 	头像
     * @param birthYear 	出生年
     * @param height 	 身高
     * @param salaryId 	 工资ID
     * @param jobId 	 职业ID
     * @param education 	 文化ID
     * @param marriage 	 婚姻
     * @param placeCityCode 	 现居CitycCode
     * @param hometownCityCode	 家乡CitycCode
     * @param slogan	标语
     */
    @FormUrlEncoded
    @POST("/user/user/edit")
    Observable<HttpResp> editProfile(@Field("access_token") String token,
                                             @Field("name") String name,
                                             @Field("avatar") String avatar,
                                             @Field("birth_year") String birthYear,
                                             @Field("height") String height,
                                             @Field("salary_id") String salaryId,
                                             @Field("job_id") String jobId,
                                             @Field("education") String education,
                                             @Field("marriage") String marriage,
                                             @Field("place_city_code") String placeCityCode,
                                             @Field("hometown_city_code") String hometownCityCode,
                                             @Field("slogan") String slogan);

    /**
     * 完成用户的基本资料
     * @param name  	名字
     * @param birthYear     出生年份
     * @param sex      性别
     * @param avatar    头像路径
     * @param city      城市
     * @param cityCode  城市编码
     * @param province  省
     * @param shareCode 邀请码
     * @param tempId    临时用户ID
     */
    @FormUrlEncoded
    @POST("/user/register/completeProfile")
    Observable<HttpResp<LoginBean>> completeProfile(@Field("access_token") String token,
                                                       @Field("name") String name,
                                                       @Field("birth_year") String birthYear,
                                                       @Field("sex") String sex,
                                                       @Field("avatar") String avatar,
                                                       @Field("city") String city,
                                                       @Field("city_code") String cityCode,
                                                       @Field("province") String province,
                                                       @Field("share_code") String shareCode,
                                                       @Field("temp_id") String tempId);
    /**
     * 通过网络修改交友条件
     * @param heightMin 	 身高最小值
     * @param heightMax 	 身高最大值
     * @param education 	 学历
     * @param ageMin 	 年龄最小值
     * @param ageMax 	 年龄最大值
     * @param placeCity 	 地方城市
     * @param salaryMin 	 最小工资 */
    @FormUrlEncoded
    @POST("/user/user/editNeed")
    Observable<HttpResp> editMakingFriendsCondition(@Field("access_token") String token,
                                                            @Field("height_min") String heightMin,
                                                            @Field("height_max") String heightMax,
                                                            @Field("education") String education,
                                                            @Field("age_min") String ageMin,
                                                            @Field("age_max") String ageMax,
                                                            @Field("place_city_code") String placeCity,
                                                            @Field("salary_min") String salaryMin);


    /**
     * 创建场景
     * @param name 	场景名称
     * @param icon 	场景头像
     * @param intro 	场景描述
     * @param isLive 	场景类型
     */
    @FormUrlEncoded
    @POST("/chat/team/create")
    Observable<HttpResp<GroupDetailBean>> createTeam(@Field("access_token") String token,
                                                    @Field("name") String name,
                                                    @Field("intro") String intro,
                                                    @Field("icon") String icon,
                                                    @Field("is_live") String isLive);

    /**
     * 修改场景的头像
     * @param teamId 	场景ID
     * @param icon 	路径
     */
    @FormUrlEncoded
    @POST("/chat/team/edit")
    Observable<HttpResp> editTeamIcon(@Field("access_token") String token,
                                              @Field("team_id") String teamId,
                                              @Field("icon") String icon);

    /**
     * 上传照片
     * @param file  照片路径
     */
    @FormUrlEncoded
    @POST("/user/album/upload")
    Observable<HttpResp<Photo>> uploadPhoto(@Field("access_token") String token,
                                                    @Field("pics") String file);
}
