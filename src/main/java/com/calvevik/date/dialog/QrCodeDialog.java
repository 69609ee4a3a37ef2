/*
 * Shows a user's card. The name and id text are always set, the avatar loads only for a non-empty
 * url, and a QR code of the user id is drawn only for a non-empty id.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.king.zxing.util.CodeUtils;

/**
 * Card with a user's avatar, name, id and a QR code that encodes the id.
 */
public class QrCodeDialog extends Dialog {

    public QrCodeDialog(Context context, String avatar, String name, String userId) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_qr_code);
        setCanceledOnTouchOutside(true);

        ImageView avatarView = findViewById(R.id.iv_qr_code_avatar);
        TextView nameText = findViewById(R.id.tv_qr_code_name);
        TextView idText = findViewById(R.id.tv_qr_code_id);
        ImageView codeView = findViewById(R.id.iv_qr_code_image);

        nameText.setText(name);
        // A null id still fills the formatted string, with an empty value in place of the id.
        idText.setText(context.getString(R.string.qr_code_user_id, userId == null ? "" : userId));
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.load(context, avatar, avatarView);
        }
        if (!TextUtils.isEmpty(userId)) {
            // The code's side is half the screen width, for example 540 px on a screen 1080 px
            // wide; a null bitmap leaves the image view unchanged.
            int size = context.getResources().getDisplayMetrics().widthPixels / 2;
            Bitmap code = CodeUtils.createQRCode(userId, size);
            if (code != null) {
                codeView.setImageBitmap(code);
            }
        }
        findViewById(R.id.ibtn_qr_code_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
