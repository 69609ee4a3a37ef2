package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.model.DialogStyleData;

/**
 * Shows a VIP welfare notice through the shared custom-dialog base, with the coin amount filled
 * into the text and the amount itself coloured red. The coin and the style data come from the
 * arguments built in newInstance. handleArguments reads the coin before initView formats the text.
 */
public class VipReceiverWelfareDialog extends AppCustomDialogFragment {
    private int coin;

    public static VipReceiverWelfareDialog newInstance(int coin, DialogStyleData dialogStyleData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("style_data", dialogStyleData);
        bundle.putInt("coin", coin);
        VipReceiverWelfareDialog fragment = new VipReceiverWelfareDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        coin = args.getInt("coin");
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        ImageView imageView = findView(view, R.id.dialog_vip_welfare_iv);
        TextView contentTv = findView(view, R.id.dialog_vip_welfare_content_tv);
        // The amount is formatted into the string, and the same digits are then searched for in
        // the result. The span therefore depends on the formatted text containing
        // String.valueOf(coin).
        String text = getString(R.string.vip_free_receiver_welfare_content, coin);
        String welfare = String.valueOf(coin);
        // indexOf returns the first occurrence. With coin 20 and the first "20" at index 5, the
        // span covers characters 5 to 7, with the end excluded.
        int startWelfareIndex = text.indexOf(welfare);
        int endWelfareIndex = startWelfareIndex + welfare.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF1733)),
                startWelfareIndex, endWelfareIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spannableString);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dialog_vip_receiver_welfare_layout;
    }
}
