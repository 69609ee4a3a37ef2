// Stand-in for PictureSelector v2 PictureParameterStyle: colours and drawables of the picker screens.
package com.luck.picture.lib.style;

public class PictureParameterStyle {
    public boolean isChangeStatusBarFontColor;
    public boolean isOpenCompletedNumStyle;
    public boolean isOpenCheckNumStyle;
    public boolean isCompleteReplaceNum;
    public int pictureStatusBarColor;
    public int pictureTitleBarBackgroundColor;
    public int pictureNavBarColor;
    public int pictureTitleTextColor;
    public int pictureCancelTextColor;
    public int pictureRightDefaultTextColor;
    public int pictureRightSelectedTextColor;
    public int pictureBottomBgColor;
    public int picturePreviewTextColor;
    public int pictureUnPreviewTextColor;
    public int pictureCompleteTextColor;
    public int pictureUnCompleteTextColor;
    public int picturePreviewBottomBgColor;
    public int pictureOriginalFontColor;
    public int pictureTitleUpResId;
    public int pictureTitleDownResId;
    public int pictureFolderCheckedDotStyle;
    public int pictureWeChatLeftBackStyle;
    public int pictureUnCompleteBackgroundStyle;
    public int pictureCompleteBackgroundStyle;
    public int pictureCheckNumBgStyle;
    public int pictureAlbumStyle;
    public int pictureCheckedStyle;
    public int pictureLeftBackIcon;
    public int pictureWeChatChooseStyle;
    public int pictureExternalPreviewDeleteStyle;
    public int pictureOriginalControlStyle;
    public int pictureWeChatTitleBackgroundStyle;
}
