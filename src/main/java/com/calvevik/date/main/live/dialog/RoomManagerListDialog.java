/*
 * Fetches the room's managers from the server and lists them in a RecyclerView, with a count out
 * of 6 in the title. Tapping an item child asks the server to change that user's status. The
 * constructor runs findViews, initViews and setListeners in that order, and initViews starts the
 * first load. Both requests read the access token from PreferenceStore and show a LoadingDialog
 * through a DialogProvider. After a successful removal, the list and title are updated locally
 * rather than reloaded.
 */
package com.calvevik.date.main.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.live.adapter.RoomManagerListAdapter;
import com.calvevik.date.main.live.bean.LiveRoomManagerBean;
import com.calvevik.date.storage.PreferenceStore;

public class RoomManagerListDialog extends Dialog {
    private Context context;
    private int roomId;
    private TextView titleText;
    private RecyclerView managerList;
    private LinearLayout emptyView;
    private TextView emptyDesc;
    private RoomManagerListAdapter managerAdapter;
    /**
     * Supplies the page and limit parameters for the list request. Only its initial values are
     * used here.
     */
    private PageInfo pageInfo;

    public RoomManagerListDialog(Context context, int roomId) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_room_manager_list);
        this.context = context;
        this.roomId = roomId;

        findViews();
        initViews();
        setListeners();
    }

    private void findViews() {
        titleText = findViewById(R.id.tv_room_manager_list_title);
        managerList = findViewById(R.id.rv_room_manager_list);
        emptyView = findViewById(R.id.ll_common_no_data);
        emptyDesc = findViewById(R.id.tv_common_no_data_desc);
        // Gives the empty view a minimum height taken from the sw_dp_182 dimension.
        emptyView.setMinimumHeight(context.getResources().getDimensionPixelOffset(R.dimen.sw_dp_182));
    }


    private void initViews() {
        pageInfo = new PageInfo();
        emptyDesc.setText(context.getText(R.string.now_no_manager).toString());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        managerList.setLayoutManager(layoutManager);

        managerAdapter = new RoomManagerListAdapter(context);
        managerList.setAdapter(managerAdapter);

        // The request starts inside the constructor, after the adapter is attached, so
        // showManagers has an adapter to fill.
        loadManagers();
    }

    private void setListeners() {
        // Any child click on a row targets that row's user. The position captured here is reused
        // once the server confirms.
        managerAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            LiveRoomManagerBean.ListBean listBean = (LiveRoomManagerBean.ListBean)
                    adapter.getData().get(position);
            removeManager(listBean.getUser().getUser_id(), position);
        });
    }

    //load manager lists
    private void loadManagers() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");
        // Sends the token, page and limit. The response is parsed as LiveRoomManagerBean and
        // passed to showManagers.
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomManagerListPath)
                .param("access_token", accessToken)
                .param("page", "" + pageInfo.page)
                .param("limit", "" + pageInfo.pageSize)
                .execute(new ResponseCallback<LiveRoomManagerBean>(dialogProvider, true, true) {
                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(LiveRoomManagerBean liveRoomManagerBean) {
                        showManagers(liveRoomManagerBean);
                    }
                });
    }

    /**
     * Example: with 4 managers, the adapter gets the list and the title reads the manager_list
     * text followed by （4/6）. With 0 managers, the empty view appears with （0/6）.
     */
    private void showManagers(LiveRoomManagerBean liveRoomManagerBean) {
        if (liveRoomManagerBean.getList().size() > 0) {
            managerAdapter.setNewInstance(liveRoomManagerBean.getList());
            titleText.setText(context.getText(R.string.manager_list).toString() +
                    "（" + liveRoomManagerBean.getList().size() + "/6）");
        } else {//show empty view
            emptyView.setVisibility(View.VISIBLE);
            titleText.setText(context.getText(R.string.manager_list).toString() + "（0/6）");
        }
    }

    //remove manager
    private void removeManager(String userId, int position) {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");
        // Calls the manager-set endpoint with status 0 for the clicked user in this room, sent as
        // rid.
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomManagerSetPath)
                .param("access_token", accessToken)
                .param("user_id", userId)
                .param("status", "0")
                .param("rid", "" + roomId)
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, true) {
                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        onRemoved(commonBean, position);
                    }
                });
    }

    /**
     * Runs after a successful removal. It drops the row at the clicked position, then rebuilds the
     * title from the adapter's remaining size. Example: removing one of 3 rows gives （2/6）, and
     * removing the last row shows the empty view with （0/6）.
     */
    public void onRemoved(CommonBean commonBean, int position) {
        managerAdapter.removeAt(position);

        if (managerAdapter.getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            titleText.setText(context.getText(R.string.manager_list).toString() + "（0/6）");
        } else {
            titleText.setText(context.getText(R.string.manager_list).toString() +
                    "（" + managerAdapter.getData().size() + "/6）");
        }
    }
}
