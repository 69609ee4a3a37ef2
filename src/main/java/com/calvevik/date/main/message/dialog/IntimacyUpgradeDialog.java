/*
 * Shows a level-up notice built from an IntimacyUpgradeBean passed through the arguments: the new
 * level with the other user's nickname, the unlocked privilege and, when a next level exists, the
 * gap to it. handleArguments restores the bean, and initView must run after it because it reads
 * every text from the bean.
 */
package com.calvevik.date.main.message.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.message.bean.IntimacyUpgradeBean;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * Description: 亲密等级升级弹窗
 */
public class IntimacyUpgradeDialog extends BaseDialogFragment {

    /**
     * The bean is stored as a Serializable under the key "data", which handleArguments reads back.
     */
    public static IntimacyUpgradeDialog newInstance(IntimacyUpgradeBean data) {
        IntimacyUpgradeDialog fragment = new IntimacyUpgradeDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    private IntimacyUpgradeBean bean;

    @Override
    protected void handleArguments(Bundle savedArguments) {
        super.handleArguments(savedArguments);
        bean = (IntimacyUpgradeBean) savedArguments.getSerializable("data");
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_intimacy_upgrade_layout;
    }

    @Override
    protected void initView(View view) {
        TextView contentText = findView(view, R.id.upgrade_content_tv);
        TextView nextLevelTips = findView(view, R.id.to_next_level_tv);
        TextView privilegeTips = findView(view, R.id.upgrade_privilege_tv);
        // The confirm button only closes the dialog.
        findView(view, R.id.upgrade_confirm_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        privilegeTips.setText(bean.unlockPrivilege);
        String upgradeText = bean.toNickname;
        String levelName = bean.currLevel;
        // The level name is wrapped in 【】 and coloured by finding that bracketed text in the
        // formatted message.
        String value = "【" + levelName + "】";
        String wholeContent = getString(R.string.intimacy_upgrade_tips, upgradeText, value);
        SpannableString content = new SpannableString(wholeContent);
        int start = wholeContent.indexOf(value);
        int end = start + value.length();
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_FFB04B));
        content.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(content);

        String nextLevelVal = bean.toNextLevelVal;
        String nextLevel = bean.nextLevel;
        // With no next level the line is made INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        if (TextUtils.isEmpty(nextLevel)) {
            nextLevelTips.setVisibility(View.INVISIBLE);
        } else {
            String nextLevelContent = getString(R.string.intimacy_next_level_tips, nextLevelVal, nextLevel);
            SpannableString nextText = new SpannableString(nextLevelContent);
            nextLevelTips.setText(nextText);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.85f, 0);
    }
}
