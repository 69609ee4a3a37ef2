/*
 * Carries the video and image strings of a post and prints both in toString for debugging.
 */
package com.calvevik.date.main.me.bean;

/**
 * 用户详情 动态
 *
 */
public class UserDetailPostData {
	/**
	 * 视频地址 视频封面
	 */
	public String video;

	/**
	 * 有图地址
	 */
	public String image;

	@Override
	public String toString() {
		return "UserDetailPostData{" +
				"video='" + video + '\'' +
				", image='" + image + '\'' +
				'}';
	}
}
