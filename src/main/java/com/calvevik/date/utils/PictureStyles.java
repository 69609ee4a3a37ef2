package com.calvevik.date.utils;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.calvevik.date.R;
import com.luck.picture.lib.style.a;

public class PictureStyles {
    /**
     * Each call returns a new instance, so a caller can change it without affecting others. Colors
     * from ContextCompat are resolved against mContext's resources, while the "#393a3e" values are
     * fixed and ignore theme and night mode.
     */
    public static a createPictureStyle(Context mContext) {
        a selectMainStyle = new a();
        boolean isNumComplete = false;//是否显示完成数字
        selectMainStyle.a = isNumComplete;
        selectMainStyle.b = false;
        boolean isChooseNormal = true;
        selectMainStyle.c = isChooseNormal;//是否将NumComplete文字可点击样式
        selectMainStyle.e = Color.parseColor("#393a3e");//状态栏背景色
        selectMainStyle.f = Color.parseColor("#393a3e");//标题栏背景色
        selectMainStyle.g = ContextCompat.getColor(mContext, R.color.black_pale);//导航条颜色
        selectMainStyle.F = R.drawable.picture_icon_wechat_up;
        selectMainStyle.G = R.drawable.picture_icon_wechat_down;
        selectMainStyle.S = R.drawable.picture_orange_oval;
        selectMainStyle.H = R.drawable.picture_icon_close;//标题栏关闭按钮图标
        selectMainStyle.h = ContextCompat.getColor(mContext, R.color.picture_color_white);//标题栏字体颜色
        selectMainStyle.j = ContextCompat.getColor(mContext, R.color.picture_color_53575e);//相册文件夹列表选中图标
        selectMainStyle.k = ContextCompat.getColor(mContext, R.color.picture_color_53575e);//相册文件夹列表字体颜色
        selectMainStyle.n = ContextCompat.getColor(mContext, R.color.picture_color_white);//我的相册字体颜色
         selectMainStyle.D = R.drawable.picture_send_button_default_bg;
         selectMainStyle.E = R.drawable.picture_send_button_bg;
        selectMainStyle.I = R.drawable.picture_wechat_num_selector;//图片数量圆点背景selector
        selectMainStyle.O = R.drawable.picture_album_bg;//相册列表勾选图片
        selectMainStyle.M = R.drawable.picture_wechat_select_cb;//图片列表选中样式
        selectMainStyle.N = R.drawable.picture_icon_back;//标题栏返回箭头
        selectMainStyle.o = ContextCompat.getColor(mContext, R.color.picture_color_grey);//预览界面底部背景色
        selectMainStyle.R_2 = R.drawable.picture_num_oval;//已选择样式
        selectMainStyle.w = ContextCompat.getColor(mContext, R.color.picture_color_white);//预览界面标题字体颜色
        selectMainStyle.s = ContextCompat.getColor(mContext, R.color.picture_color_9b);//图片列表字体颜色
        selectMainStyle.p = ContextCompat.getColor(mContext, R.color.picture_color_white);//预览界面底部 底部字体颜色
        selectMainStyle.q = ContextCompat.getColor(mContext, R.color.picture_color_53575e);//已完成字体颜色
        selectMainStyle.z = ContextCompat.getColor(mContext, R.color.picture_color_half_grey);//除去选择按钮的预览界面底部背景色
        selectMainStyle.T = R.drawable.picture_icon_delete;//预览界面删除按钮图标
        selectMainStyle.U = R.drawable.picture_original_wechat_checkbox;//原图图标
        selectMainStyle.B = ContextCompat.getColor(mContext, R.color.white);//原图字体颜色
        selectMainStyle.V = true;//图片左上角数字显示样式
        selectMainStyle.A = Color.parseColor("#393a3e");//图片退出按钮背景色
        return selectMainStyle;
    }
}
