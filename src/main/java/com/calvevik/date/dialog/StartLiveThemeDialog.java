/*
 * Lets the host pick at most one theme from a four-column grid. The selection is held in the
 * select flags of the list passed in, which the adapter shares and which is changed in place.
 * initData clears every flag and marks entries whose id equals the previous choice. Item taps
 * toggle a single selection. Confirm reports the selected entry's id and name, or -1 and "" when
 * none is selected. With an empty list, confirm only closes.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GetRoomSettingBean;
import com.calvevik.date.main.live.adapter.StartLiveChooseThemeAdapter;

import java.util.List;

/**
 * @desp 选择主题dialog
 */
public class StartLiveThemeDialog extends Dialog {
    ThemeSelectListener listener;
    private Context context;
    private RecyclerView themeList;
    private Button confirmButton;
    private List<GetRoomSettingBean.TopicConfigBean> themeConfigs;
    private StartLiveChooseThemeAdapter themeAdapter;
    private int selectedThemeId;

    public StartLiveThemeDialog(@NonNull Context context, List<GetRoomSettingBean.TopicConfigBean> topicConfig,int topicId) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_start_live_theme);
        this.context = context;
        themeConfigs = topicConfig;
        selectedThemeId = topicId;
        initView();

        initData();

        clickEvent();
    }

    private void initView() {
        themeList = findViewById(R.id.rv_start_live_theme);
        confirmButton = findViewById(R.id.btn_commit);
    }

    private void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        themeList.setLayoutManager(layoutManager);
        themeAdapter = new StartLiveChooseThemeAdapter(context);
        // With an empty list no adapter is attached to the grid, but themeAdapter still exists for
        // clickEvent to register on.
        if (themeConfigs.size() > 0) {
            //默认都是不选中的
            for (int i = 0; i < themeConfigs.size(); i++) {
                themeConfigs.get(i).setSelect(false);
            }
            //判断上次选中的主题
            if (selectedThemeId > 0){
                for (int i = 0; i<themeConfigs.size();i++){
                    if (selectedThemeId == themeConfigs.get(i).getId()){
                        themeConfigs.get(i).setSelect(true);
                    }
                }
            }
            themeAdapter.setNewInstance(themeConfigs);
            themeList.setAdapter(themeAdapter);
        }
    }

    private void clickEvent() {
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (themeConfigs.size() > 0 && themeConfigs != null) {
                    //选中的那个下标
                    int index = -1;
                    // Keeps the last selected index. Taps allow only one selection, but initData
                    // can mark more than one if ids repeat.
                    for (int i = 0; i < themeConfigs.size(); i++) {
                        if (themeConfigs.get(i).getSelect()) {
                            index = i;
                        }
                    }
                    if (index >= 0) {//返回主题的id与主题名字
                        listener.onThemeSelected(themeConfigs.get(index).getId(),themeConfigs.get(index).getName());
                    }else {
                        // Tells the listener that nothing is selected by passing -1 and an empty
                        // name.
                        listener.onThemeSelected(-1,"");
                    }
                }
                // Closes even when the list is empty and no callback was made.
                dismiss();
            }
        });

        themeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores a tap that AppUtils reports as a fast double click.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                if (themeConfigs.size() > 0 && themeConfigs != null) {
                    // Tapping the selected theme clears every flag, so a tap can deselect. Tapping
                    // another theme clears every flag and marks only that one. For example, with B
                    // selected, tapping B leaves none selected and tapping C leaves only C.
                    if (themeConfigs.get(position).getSelect()) {
                        for (int i = 0; i < themeConfigs.size(); i++) {
                            themeConfigs.get(i).setSelect(false);
                        }
                    } else {
                        for (int i = 0; i < themeConfigs.size(); i++) {
                            themeConfigs.get(i).setSelect(false);
                        }
                        themeConfigs.get(position).setSelect(true);
                    }
                    // Sets the same list again and forces a full redraw, so every cell shows its
                    // current flag.
                    themeAdapter.setNewInstance(themeConfigs);
                    themeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    public interface ThemeSelectListener {
        void onThemeSelected(int id, String name);
    }
}
