/*
 * Screen for searching either users by nickname or short videos by title: the query goes to one
 * search endpoint, and the results fill one of two lists. searchType decides which request
 * search() sends and which list and empty message the response fills. The type label's popup
 * switches searchType. Nickname hits appear in a single-column list, and title hits appear in a
 * two-column grid. Tapping a result whose room is non-zero asks LiveEnterRepository to enter that
 * live room; otherwise the person's detail screen opens. A plain tap on a title card instead hands
 * all title results to ShortVideoCache and opens the video player at that index.
 */
package com.calvevik.date.main.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.VideoNameSearchBean;
import com.calvevik.date.main.bean.VideoTitleSearchBean;
import com.calvevik.date.main.home.adapter.VideoNameSearchAdapter;
import com.calvevik.date.main.home.adapter.VideoTitleSearchAdapter;
import com.calvevik.date.main.home.shortvideo.PersonalShortVideoActivity;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.popup.VideoSearchPopup;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the back, clear and search buttons through onClick. The type label and the list items
 * use their own listeners set in initListener and initData.
 */
public class VideoSearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView typeView;
    private EditText contentEdit;
    private ImageView clearButton;
    private RecyclerView nameRecycler;

    private RecyclerView titleRecycler;
    private LinearLayout noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataDesc;

    private VideoNameSearchAdapter nameAdapter;
    private VideoTitleSearchAdapter titleAdapter;
    /**
     * Read once in initData and sent with every search request. enterLiveRoom reads the stored
     * token again instead of using this field.
     */
    private String accessToken;
    private LinearLayout titleLayout;
    private TextView searchButton;

    /**
     * 1 searches nicknames and 2 searches video titles. The value is sent as the text of the
     * search parameter, and search() sends nothing for any other value. It starts in nickname
     * mode.
     */
    private int searchType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setTitleBar(this, titleLayout);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    protected void initView() {
        this.titleLayout = findViewById(R.id.ll_video_search_title);
        this.backButton = findViewById(R.id.iv_video_search_back);
        this.typeView = findViewById(R.id.tv_video_search_type);
        this.contentEdit = findViewById(R.id.et_video_search_content);
        this.clearButton = findViewById(R.id.iv_video_search_content_clear);
        this.searchButton = findViewById(R.id.tv_video_search_search);

        this.nameRecycler = findViewById(R.id.rv_video_search_name);
        this.titleRecycler = findViewById(R.id.rv_video_search_title);

        this.noDataLayout = findViewById(R.id.ll_common_no_data);
        this.noDataIcon = findViewById(R.id.iv_common_no_data_icon);
        this.noDataDesc = findViewById(R.id.tv_common_no_data_desc);
    }

    /**
     * Sets the empty-state icon, focuses the input and wires both adapters. The name list is
     * linear, while the title list uses the two-column grid built here.
     */
    @Override
    protected void initData() {
        noDataIcon.setImageResource(R.drawable.empty_video_search_name);
        accessToken = PreferenceStore.getString("access_token");
        contentEdit.requestFocus();
        GridLayoutManager tGridLayoutManager = new GridLayoutManager(this, 2);
        nameRecycler.setLayoutManager(new LinearLayoutManager(this));
        nameAdapter = new VideoNameSearchAdapter(this);
        nameRecycler.setAdapter(nameAdapter);
        nameAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A non-zero room id sends the tap to the live room with type 1; a zero room opens
                // the profile.
                VideoNameSearchBean.ListBeanX tData = (VideoNameSearchBean.ListBeanX) adapter.getItem(position);
                if (tData.getRoom() != 0) {
                    enterLiveRoom(tData, null, 1, position);
                } else {
                    // Only the profile path is guarded against fast repeat taps.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    UserDetailActivity.start(VideoSearchActivity.this, tData.getId());
                }
            }
        });
        titleRecycler.setLayoutManager(tGridLayoutManager);
        titleAdapter = new VideoTitleSearchAdapter(this);
        titleRecycler.setAdapter(titleAdapter);
        // A tap on the whole card plays the videos, while a tap on a child view inside the card
        // goes to the live room or the author's profile.
        titleAdapter.setOnItemClickListener((adapter, view, position) -> openShortVideoList(adapter, view, position));
        titleAdapter.setOnItemChildClickListener((adapter, view, position) -> onTitleItemClick(adapter, view, position));
    }

    /**
     * Copies the current title results into a new list before storing them in ShortVideoCache, so
     * the cache holds its own list object rather than the adapter's. position is the index of the
     * tapped card in that list, and PersonalShortVideoActivity opens at that index.
     */
    private void openShortVideoList(BaseQuickAdapter adapter, View view, int position) {
        List<ShortVideoInfo> tList = titleAdapter.getData();
        List<ShortVideoInfo> dataList = new ArrayList<>(tList.size());
        dataList.addAll(tList);
        ShortVideoCache.getInstance().setVideoList(dataList);
        PersonalShortVideoActivity.startWithPosition(this, null, position, 1);
    }

    /**
     * Makes the same live-or-profile choice as the nickname list, but uses type 2 and takes the
     * author id from getFrom().
     */
    private void onTitleItemClick(BaseQuickAdapter adapter, View view, int position) {
        ShortVideoInfo data = (ShortVideoInfo) adapter.getItem(position);
        if (data.getRoom() != 0) {
            enterLiveRoom(null, data, 2, position);
        } else {
            if (AppUtils.isFastDoubleClick()) {
                return;
            }
            UserDetailActivity.start(this, data.getFrom().getUser_id());
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);//有内容时就显示
                    // The toast fires only when the length is exactly 20. It appears as typing
                    // reaches that length, not on every later change.
                    if (s.length() == 20) {
                        ToastUtils.showToast(getResources().getString(R.string.video_search_length));
                    }
                } else {
                    clearButton.setVisibility(View.GONE);//无内容时就不显示
                }
            }
        });
        typeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                VideoSearchPopup tVideoSearchPopup = new VideoSearchPopup(VideoSearchActivity.this);
                tVideoSearchPopup.showAtAnchor(findViewById(R.id.ll_video_search_title));
                tVideoSearchPopup.setListener(new VideoSearchPopup.VideoSearchListener() {
                    @Override
                    public void onNameClick() {
                        typeView.setText(getString(R.string.nickname));
                        contentEdit.setHint(getResources().getString(R.string.video_name_search_hint));
                        searchType = 1;
                    }

                    @Override
                    public void onTitleClick() {
                        typeView.setText(getString(R.string.video_title_search));
                        contentEdit.setHint(getResources().getString(R.string.video_title_search_hint));
                        searchType = 2;
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_search_back:
                finish();
                break;
            // Setting empty text triggers afterTextChanged, which hides the clear button again.
            case R.id.iv_video_search_content_clear:
                contentEdit.setText("");
                break;
            case R.id.tv_video_search_search:
                String searchStr = contentEdit.getText().toString().trim();
                // An empty or whitespace-only query is not sent. The click is tracked before
                // returning, because the early return skips the tracking call below.
                if (TextUtils.isEmpty(searchStr)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    search();
                }
                break;
        }
        // Reached by every path except the empty-search return, which tracks on its own, so each
        // click is tracked once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Both modes call the same endpoint with the access token, the mode number and the trimmed
     * input; only the response type and the list being filled differ. Each outcome shows one list
     * or the empty view and hides the rest, so at most one of them is visible.
     */
    private void search() {
        if (searchType == 1) {
            HttpClient.get(ApiUrls.baseUrl + ApiUrls.videoSearchPath)
                    .param("access_token", accessToken)
                    .param("search", searchType + "")
                    .param("value", contentEdit.getText().toString().trim())
                    .execute(new ResponseCallback<VideoNameSearchBean>(dialogProvider, true, false) {
                        @Override
                        public void onSuccess(VideoNameSearchBean result) {
                            handleNameResult(result);
                        }

                        @Override
                        public void onError(ApiException e) {
                            super.onError(e);
                        }

                        public void handleNameResult(VideoNameSearchBean result) {
                            // A non-empty result shows the name list scrolled to its top and
                            // clears ShortVideoCache.
                            if (result.getList().size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                                titleRecycler.setVisibility(View.GONE);

                                nameRecycler.setVisibility(View.VISIBLE);
                                nameAdapter.setList(result.getList());
                                nameRecycler.scrollToPosition(0);
                                ShortVideoCache.getInstance().clear();
                            } else {
                                // An empty result shows the no-data view with the
                                // nickname-specific message and hides both lists.
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataDesc.setText(getResources().getString(R.string.video_search_name_empty));
                                nameRecycler.setVisibility(View.GONE);
                                titleRecycler.setVisibility(View.GONE);
                            }
                        }
                    });
        } else if (searchType == 2) {
            HttpClient.get(ApiUrls.baseUrl + ApiUrls.videoSearchPath)
                    .param("access_token", accessToken)
                    .param("search", searchType + "")
                    .param("value", contentEdit.getText().toString().trim())
                    .execute(new ResponseCallback<VideoTitleSearchBean>(dialogProvider, true, false) {
                        @Override
                        public void onSuccess(VideoTitleSearchBean result) {
                            handleTitleResult(result);
                        }

                        @Override
                        public void onError(ApiException e) {
                            super.onError(e);
                        }

                        public void handleTitleResult(VideoTitleSearchBean result) {
                            if (result.getList().size() > 0) {
                                // Clears the grid first, then loads the new results and scrolls to
                                // the top. Unlike the nickname branch, this leaves ShortVideoCache
                                // as it is.
                                titleAdapter.setList((List<ShortVideoInfo>) null);
                                noDataLayout.setVisibility(View.GONE);
                                nameRecycler.setVisibility(View.GONE);
                                titleRecycler.setVisibility(View.VISIBLE);
                                titleAdapter.setList(result.getList());
                                titleRecycler.scrollToPosition(0);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataDesc.setText(getResources().getString(R.string.video_search_title_empty));
                                titleRecycler.setVisibility(View.GONE);
                                nameRecycler.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Enters the room of nameBean when type is 1, or the room of titleBean otherwise, so only the
     * bean for the given type has to be non-null. The observer is tied to this activity's
     * lifecycle. position is the tapped row, used to refresh that row if the room is gone.
     */
    private void enterLiveRoom(VideoNameSearchBean.ListBeanX nameBean, ShortVideoInfo titleBean, int type, int position) {
        showLoading(false);
        String token = PreferenceStore.getString("access_token");
        LiveEnterRepository.getInstance().enterLive(token, type == 1 ? (nameBean.getRoom() + "") : (titleBean.getRoom() + "")).observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
            @Override
            public void onChanged(CommRespData<IsEnterLiveBean> commRespData) {
                handleEnterResult(commRespData);
            }

            public void handleEnterResult(CommRespData<IsEnterLiveBean> result) {
                hideLoading();
                // On success the live room opens with the room type taken from the response.
                if (result.success) {
                    ActivityNavigator.startLiveRoom(VideoSearchActivity.this, result, result.mData.getInfo().getType(), false, 0, false);
                } else {
                    if (result.errorCode == 601000) {//房间不存在
                        // Setting room to 0 and rewriting the row makes the next tap on this item
                        // open the profile instead of trying the room again.
                        if (type == 1) {
                            nameBean.setRoom(0L);
                            nameAdapter.setData(position, nameBean);
                        } else {
                            titleBean.setRoom(0L);
                            titleAdapter.setData(position, titleBean);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any video list stored by this screen so it does not outlive the search.
        ShortVideoCache.getInstance().clear();
    }
}
