/*
 * Lists newcomer tasks with their progress and reward, and styles each row's action button by task
 * status. The button is registered as a child click view, so taps on it reach the owner's
 * child-click listener instead of being handled in this adapter.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.NewUserTaskBean;

/**
 * Description: 新人任务
 *
 */
public class TaskNewUserAdapter extends BaseQuickAdapter<NewUserTaskBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public TaskNewUserAdapter(Context context) {
        super(R.layout.item_task_new_user);
        this.context = context;
        addChildClickViewIds(new int[]{R.id.tv_item_task_user_receive});
    }

    @Override
    protected void convert(BaseViewHolder helper, NewUserTaskBean.ListBean item) {
        // Example: title "Chat", count 2 and num 5 give "Chat（2/5）". The reward line formats the
        // coin value into a string resource.
        helper.setText(R.id.tv_item_task_user_content, item.getTitle() + "（" + item.getCount() + "/" + item.getNum() + "）")
                .setText(R.id.tv_item_task_user_flower, context.getString(R.string.increased_currency, item.getCoin()));

        // Status 0 shows a "go" button, 1 a "receive" button and 2 a greyed "finished" one; only
        // these three values restyle the button.
        if (item.getStatus() == 0) {//未完成
            helper.getView(R.id.tv_item_task_user_receive).setBackgroundResource(R.drawable.all_rose_twelve_shape);
            ((TextView) helper.getView(R.id.tv_item_task_user_receive)).setTextColor(context.getResources().getColor(R.color.red_rose));
            ((TextView) helper.getView(R.id.tv_item_task_user_receive)).setText(context.getString(R.string.go));
        } else if (item.getStatus() == 1) {//可领取
            helper.getView(R.id.tv_item_task_user_receive).setBackgroundResource(R.drawable.btn_task_sign_in_shape);
            ((TextView) helper.getView(R.id.tv_item_task_user_receive)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) helper.getView(R.id.tv_item_task_user_receive)).setText(context.getString(R.string.receive));
        } else if (item.getStatus() == 2) {//已领取
            helper.getView(R.id.tv_item_task_user_receive).setBackgroundResource(R.drawable.all_dbdbdb_twelve_shape);
            ((TextView) helper.getView(R.id.tv_item_task_user_receive)).setTextColor(context.getResources().getColor(R.color.color_DBDBDB));
            ((TextView) helper.getView(R.id.tv_item_task_user_receive)).setText(context.getString(R.string.finished));
        }
    }
}
