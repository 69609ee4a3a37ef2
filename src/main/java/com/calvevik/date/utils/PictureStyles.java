/*
 * Builds a dark picker style for the PictureSelector library, with fixed hex colors, color and
 * drawable resources, and a few flags for how the selection count and the done button are shown.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.calvevik.date.R;
import com.luck.picture.lib.style.PictureParameterStyle;

public class PictureStyles {
    public static PictureParameterStyle createPictureStyle(Context mContext) {
        PictureParameterStyle selectMainStyle = new PictureParameterStyle();
        // The two local booleans only feed the fields below: the completed-number style is off and
        // the check-number style is on.
        boolean isNumComplete = false;//是否显示完成数字
        selectMainStyle.isOpenCompletedNumStyle = isNumComplete;
        selectMainStyle.isChangeStatusBarFontColor = false;
        boolean isChooseNormal = true;
        selectMainStyle.isOpenCheckNumStyle = isChooseNormal;//是否将NumComplete文字可点击样式
        // The same dark grey hex color is used for the status bar, the title bar and the title
        // background on the last line.
        selectMainStyle.pictureStatusBarColor = Color.parseColor("#393a3e");//状态栏背景色
        selectMainStyle.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e");//标题栏背景色
        // Resource colors are resolved through the passed Context with ContextCompat, so a valid
        // context is required.
        selectMainStyle.pictureNavBarColor = ContextCompat.getColor(mContext, R.color.black_pale);//导航条颜色
        selectMainStyle.pictureTitleUpResId = R.drawable.picture_icon_wechat_up;
        selectMainStyle.pictureTitleDownResId = R.drawable.picture_icon_wechat_down;
        selectMainStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        selectMainStyle.pictureWeChatLeftBackStyle = R.drawable.picture_icon_close;//标题栏关闭按钮图标
        selectMainStyle.pictureTitleTextColor = ContextCompat.getColor(mContext, R.color.picture_color_white);//标题栏字体颜色
        selectMainStyle.pictureCancelTextColor = ContextCompat.getColor(mContext, R.color.picture_color_53575e);//相册文件夹列表选中图标
        selectMainStyle.pictureRightDefaultTextColor = ContextCompat.getColor(mContext, R.color.picture_color_53575e);//相册文件夹列表字体颜色
        selectMainStyle.pictureRightSelectedTextColor = ContextCompat.getColor(mContext, R.color.picture_color_white);//我的相册字体颜色
         // The done button uses one drawable before any picture is selected and another once at
         // least one is selected.
         selectMainStyle.pictureUnCompleteBackgroundStyle = R.drawable.picture_send_button_default_bg;
         selectMainStyle.pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg;
        selectMainStyle.pictureCheckNumBgStyle = R.drawable.picture_wechat_num_selector;//图片数量圆点背景selector
        selectMainStyle.pictureAlbumStyle = R.drawable.picture_album_bg;//相册列表勾选图片
        selectMainStyle.pictureCheckedStyle = R.drawable.picture_wechat_select_cb;//图片列表选中样式
        selectMainStyle.pictureLeftBackIcon = R.drawable.picture_icon_back;//标题栏返回箭头
        selectMainStyle.pictureBottomBgColor = ContextCompat.getColor(mContext, R.color.picture_color_grey);//预览界面底部背景色
        selectMainStyle.pictureWeChatChooseStyle = R.drawable.picture_num_oval;//已选择样式
        selectMainStyle.picturePreviewTextColor = ContextCompat.getColor(mContext, R.color.picture_color_white);//预览界面标题字体颜色
        selectMainStyle.pictureUnPreviewTextColor = ContextCompat.getColor(mContext, R.color.picture_color_9b);//图片列表字体颜色
        selectMainStyle.pictureCompleteTextColor = ContextCompat.getColor(mContext, R.color.picture_color_white);//预览界面底部 底部字体颜色
        selectMainStyle.pictureUnCompleteTextColor = ContextCompat.getColor(mContext, R.color.picture_color_53575e);//已完成字体颜色
        selectMainStyle.picturePreviewBottomBgColor = ContextCompat.getColor(mContext, R.color.picture_color_half_grey);//除去选择按钮的预览界面底部背景色
        selectMainStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;//预览界面删除按钮图标
        selectMainStyle.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox;//原图图标
        selectMainStyle.pictureOriginalFontColor = ContextCompat.getColor(mContext, R.color.white);//原图字体颜色
        // isCompleteReplaceNum is set without regard to the isNumComplete flag above.
        selectMainStyle.isCompleteReplaceNum = true;//图片左上角数字显示样式
        selectMainStyle.pictureWeChatTitleBackgroundStyle = Color.parseColor("#393a3e");//图片退出按钮背景色
        return selectMainStyle;
    }
}
