/*
 * Shows the outcome of a cover review in a dialog. The constructor stores the result code and then
 * picks a passed or failed image and hint text from it. Tapping the confirm text closes the
 * dialog.
 */
package com.calvevik.date.main.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class CoverReviewResultDialog extends Dialog {
    private Context context;
    private int reviewResult;//1：通过，2：不通过
    private ImageView coverImage;
    private TextView confirmText;
    private TextView hintText;

    public CoverReviewResultDialog(Context context, int reviewResult) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_cover_review_result);
        this.context = context;
        this.reviewResult=reviewResult;

        // bindData writes into the views that findViews fetched, and it reads reviewResult, which
        // is set just above, so this order is required.
        findViews();
        bindData();
        setListeners();
    }

    private void findViews() {
        coverImage = findViewById(R.id.iv_cover_review_result_pic);
        confirmText = findViewById(R.id.tv_cover_review_result_i_know);
        hintText=findViewById(R.id.tv_cover_review_result_hint);
    }

    private void bindData() {
        // Only codes 1 and 2 change the views. Any other value, for example 0, leaves the image
        // and hint as the layout defines them.
        if(reviewResult==1){
            coverImage.setImageResource(R.drawable.cover_review_passed_pic);
            hintText.setText(context.getString(R.string.congratulations_you_cover_review_passed_flag));
        }else if(reviewResult==2){
            coverImage.setImageResource(R.drawable.cover_review_failure_pic);
            hintText.setText(context.getString(R.string.new_cover_review_failure_switch_original_cover));
        }
    }

    private void setListeners() {
        confirmText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

}
