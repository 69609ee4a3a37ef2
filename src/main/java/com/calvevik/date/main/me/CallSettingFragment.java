/*
 * Shows the user's greeting templates as a paged list from the server and lets them preview a
 * template's image, play its audio clip, rename it, mark it as the default, or check several and
 * delete them. Every list request goes through loadTemplates, which reads pageInfo. A first page
 * replaces the rows in templates, and later pages are appended through the adapter. The editing
 * flag, the per-row check and editor flags, and checkedCount work together as the delete mode.
 * Audio goes through one lazily built AudioPlayer whose state is held in playing, playStarted,
 * playingUrl and playingBean. An EventBus subscription made in onCreate and removed in onDestroy
 * can force a reload from the first page.
 */
package com.calvevik.date.main.me;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.adapter.NewTemplateAdatper;
import com.calvevik.date.main.me.bean.NewTemplateBean;
import com.calvevik.date.main.me.dialog.TemplateDeleteDialog;
import com.calvevik.date.main.me.dialog.TemplateNoteDialog;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.ActionCallback;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.calvevik.common.log.Logger;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CallSettingFragment extends BaseDataFragment {
    private TextView newTemplateText;
    private RecyclerView templateList;
    private CustomSmartRefreshLayout refreshLayout;
    private NewTemplateAdatper templateAdapter;
    /**
     * True between the first tap on the top-bar manage text and a successful delete, and while
     * true every row has its editor flag set.
     */
    private boolean editing;
    /**
     * Rows handed to the adapter in initData; a first-page response and the default-template
     * update change this list and then notify the adapter.
     */
    private List<NewTemplateBean.ListBean> templates;
    private ConstraintLayout homeBg;
    /**
     * Page cursor sent as page and limit; reset before first-page loads and advanced before
     * load-more.
     */
    private PageInfo pageInfo;
    private AudioPlayer audioPlayer;
    /**
     * Intended play state of the loaded clip, flipped by playVoice and cleared when playback ends.
     */
    private boolean playing = false;
    /**
     * Set only by the player's onPlaying callback and cleared before each play or pause request,
     * so progress from a stale clip is ignored until playback actually starts.
     */
    private boolean playStarted = false;
    /**
     * Audio URL last loaded into the player; togglePlay compares against it to choose between
     * resuming, pausing and loading a new clip.
     */
    private String playingUrl;
    /**
     * Row whose clip was loaded last; progress and end callbacks update the seconds shown for this
     * row.
     */
    private NewTemplateBean.ListBean playingBean;
    private int checkedCount = 0;

    /**
     * Reused single-element list for the image preview; it is created as an ArrayList in initData,
     * which the cast at launch relies on.
     */
    private List<String> previewUrls;

    public static CallSettingFragment newInstance() {
        return new CallSettingFragment();
    }


    @Override
    protected View createContentView(ViewGroup parentView) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_call_setting, parentView, false);
    }

    @Override
    protected View createLoadingView(ViewGroup parentView) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parentView, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.call_setting));
        setTopBarLeftIconResource(R.drawable.back_black);
        this.setTopBarRightText(getString(R.string.new_template_manage));
        this.setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_1e));
        newTemplateText = (TextView) findView(R.id.tv_new_template);
        templateList = (RecyclerView) findView(R.id.rv_new_template_list);
        homeBg = (ConstraintLayout) findView(R.id.cl_call_setting_home_bg);
        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.swipe_refresh_layout);
    }

    /**
     * The first tap enters delete mode: it relabels the button, hides the new-template entry,
     * flags every row as editable and recolours the text. A tap while already editing opens the
     * delete confirmation instead.
     */
    @Override
    protected void onTopBarRightTextClick() {
        if (editing) {
            showDeleteDialog();
        } else {
            editing = true;
            this.setTopBarRightText(getString(R.string.new_template_del));
            newTemplateText.setVisibility(View.GONE);
            for (int i = 0; i < templates.size(); i++) {
                templates.get(i).setEditor(true);
            }
            this.setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_FF008A));
            templateAdapter.notifyDataSetChanged();
        }
    }


    /**
     * templates and pageInfo must exist before loadTemplates runs, and the response callback uses
     * templateAdapter, so the adapter has to be set up by the time the first response arrives.
     */
    @Override
    protected void initData() {
        refreshLayout.setCustomEnableLoadMoreWhenContentNotFull(false);
        templates = new ArrayList<>();
        previewUrls = new ArrayList<>();
        pageInfo = new PageInfo();
        loadTemplates();
        templateAdapter = new NewTemplateAdatper(templates);
        templateList.setLayoutManager(new LinearLayoutManager(requireContext()));
        templateList.setAdapter(templateAdapter);
    }

    /**
     * Wires every user interaction: the new-template entry, the per-row child views,
     * pull-to-refresh (back to page one) and load-more (next page).
     */
    @Override
    protected void onDataLoaded() {
        newTemplateText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                CommActivity.startNewTemplate(requireContext());
            }
        });
        templateAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // listBean comes from the adapter's own data at the tapped position, so after
                // load-more appends it still matches the row that was tapped.
                NewTemplateBean.ListBean listBean = (NewTemplateBean.ListBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_template_editor:
                        showEditDialog(String.valueOf(templates.get(position).getId()));
                        break;
                    case R.id.ll_play_voice:
                        // The row is redrawn before playback is toggled so its play control
                        // reflects the tap.
                        adapter.notifyItemChanged(position);
                        playVoice(listBean);
                        break;
                    case R.id.iv_template:
                        // Only the tapped template's image is previewed, opened at index 0 of a
                        // one-item list.
                        previewUrls.clear();
                        previewUrls.add(listBean.getData().getImg().getContent());
                        PicPreviewActivity.launchPreview(requireActivity(), (ArrayList<String>) previewUrls, 0);
                        break;
                    // checkedCount must equal the number of checked items, because the delete
                    // dialog refuses to delete while it is 0. It is reset after a successful
                    // delete and whenever the first page replaces the rows.
                    case R.id.checkbox_template:
                        if (listBean.isCheck()) {
                            listBean.setCheck(false);
                            checkedCount--;
                        } else {
                            checkedCount++;
                            listBean.setCheck(true);
                        }
                        break;
                    case R.id.tv_template_using:
                        // Tapping the use button on the template that is already the default sends
                        // no request.
                        if (listBean.getIs_default() != 1) {
                            setDefaultTemplate(listBean.getId());
                        }
                        break;
                }
            }
        });
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always restarts at the first page, so onTemplatesLoaded takes
                // the replace branch.
                pageInfo.reset();
                loadTemplates();
            }
        });

        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is advanced before the request, so the response is appended
                // after the existing rows.
                pageInfo.nextPage();
                loadTemplates();
            }
        });
    }

    /**
     * Loads the current page of templates.
     */
    private void loadTemplates() {
        // Sends the stored access token with the current page and page size; success goes to
        // onTemplatesLoaded and failure stops both the refresh and the load-more indicators,
        // whichever one started it.
        String accessToken = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.greetListPath)
                .addParam("access_token", accessToken)
                .addParam("page", String.valueOf(pageInfo.page))
                .addParam("limit", String.valueOf(pageInfo.pageSize)))
                .requestResult(new ResponseCallback<NewTemplateBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(NewTemplateBean templateBean) {
                        onTemplatesLoaded(templateBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        refreshLayout.endRefresh(false);
                        refreshLayout.endLoadMore(false);
                    }

                    private void onTemplatesLoaded(NewTemplateBean newTemplateBean) {
                        if (pageInfo.isFirstPage()) {
                            refreshLayout.endRefresh();
                            // Replacing the rows drops any checked state, so the checked counter
                            // is cleared in step to keep the delete dialog's check accurate.
                            templates.clear();
                            checkedCount = 0;
                            templates.addAll(newTemplateBean.getList());
                            templateAdapter.notifyDataSetChanged();
                            // An empty first page shows homeBg and hides the manage text. A
                            // non-empty page does the reverse of both.
                            if (templates.size() == 0) {
                                setTopBarRightTextVisible(false);
                                homeBg.setVisibility(View.VISIBLE);
                            } else {
                                setTopBarRightTextVisible(true);
                                homeBg.setVisibility(View.GONE);
                            }
                        } else {
                            templateAdapter.addData((Collection<? extends NewTemplateBean.ListBean>) newTemplateBean.getList());
                            // A page shorter than pageSize is treated as the last one. With
                            // pageSize 10, a page of 7 stops load-more, while a full page of 10
                            // keeps paging.
                            if (newTemplateBean.getList().size() < pageInfo.pageSize) {
                                refreshLayout.endLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.endLoadMore();
                            }
                        }
                    }
                });
    }


    /**
     * Marks the given template as the default one.
     */
    private void setDefaultTemplate(int templateId) {
        // Sends the template id with is_default set to 1, and on success updates the local rows
        // rather than reloading the list.
        String accessToken = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.greetDefaultPath)
                .addParam("access_token", accessToken)
                .addParam("id", String.valueOf(templateId))
                .addParam("is_default", String.valueOf(1)))
                .requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        onDefaultSet(commonBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    private void onDefaultSet(CommonBean commonBean) {
                        // Exactly the matching id ends up as default and every other row is
                        // cleared; with rows 3, 5 and 8 and a tap on 5, the flags become 0, 1, 0.
                        for (int i = 0; i < templates.size(); i++) {
                            if (templates.get(i).getId() == templateId) {
                                templates.get(i).setIs_default(1);
                            } else {
                                templates.get(i).setIs_default(0);
                            }
                        }

                        templateAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Asks for confirmation before deleting the checked templates.
     */
    private void showDeleteDialog() {
        // The delete runs in the dialog's onStop callback; onStart does nothing.
        TemplateDeleteDialog dialog = new TemplateDeleteDialog(requireActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                // With nothing checked the dialog only shows a toast, and edit mode stays on.
                if (checkedCount == 0) {
                    ToastUtils.show(R.string.pick_at_least_one);
                    return;
                }
                // The whole list is passed; deleteTemplates itself picks the rows whose check flag
                // is set.
                deleteTemplates(templates);
                templateAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    private void showEditDialog(String id) {
        TemplateNoteDialog dialog = new TemplateNoteDialog(requireActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new ActionCallback() {
            @Override
            public void onAction() {
            }

            @Override
            public void onActionWithValue(String values) {
                // The entered text is sent as the new name for this id, and a successful rename
                // reloads the list from the first page.
                renameTemplate(id, values);
            }
        });
        dialog.show();
    }

    private void renameTemplate(String id, String name) {
        String accessToken = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.greetNamePath)
                .addParam("access_token", accessToken)
                .addParam("id", id)
                .addParam("name", name))
                .requestResult(new ResponseCallback<String>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(String s) {
                        onRenamed(s);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    private void onRenamed(String s) {
                        ToastUtils.show((Object) getText(R.string.new_template_change_success));
                        pageInfo.reset();
                        loadTemplates();
                    }
                });
    }

    private void deleteTemplates(List<NewTemplateBean.ListBean> templates) {
        // Comma-separated ids of the checked templates
        String ids = "";
        // Builds the id list from checked rows only; rows checked 4 and 9 give "4,9," before
        // trimming.
        for (NewTemplateBean.ListBean listBean : templates) {
            if (listBean.isCheck()) {
                ids += listBean.getId() + ",";
            }
        }
        // Drops the trailing comma, so "4,9," becomes "4,9". An empty string stays empty rather
        // than being cut.
        ids = TextUtils.isEmpty(ids) ? "" : ids.substring(0, ids.length() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        String accessToken = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.greetDelPath)
                .addParam("access_token", accessToken)
                .addParams(params))
                .requestResult(new ResponseCallback<String>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(String s) {
                        onDeleted(s);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    private void onDeleted(String s) {
                        ToastUtils.show((Object) getText(R.string.new_template_del_success));
                        // A successful delete leaves edit mode fully: the flag, the button text
                        // and colour, the new-template entry, each row's editor and check flags,
                        // and the counter are all reset before the list is refreshed from the
                        // server.
                        editing = false;
                        setTopBarRightText(getString(R.string.new_template_manage));
                        newTemplateText.setVisibility(View.VISIBLE);
                        setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_1e));
                        for (NewTemplateBean.ListBean listBean : templates) {
                            listBean.setEditor(false);
                            listBean.setCheck(false);
                        }
                        checkedCount = 0;
                        templateAdapter.setList(templates);
                        templateAdapter.notifyDataSetChanged();
                        // The deleted rows still sit in the local list at this point; the delayed
                        // auto-refresh of the refresh layout reloads the data from the server.
                        refreshLayout.autoRefreshDelayed();
                        templateList.scrollToPosition(0);
                    }
                });
    }

    private void playVoice(NewTemplateBean.ListBean listBean) {
        // Rows without an audio URL are ignored, which keeps the equals call below from running on
        // null.
        if (listBean.getData().getAudio().getContent() == null) return;
        // playing is a single flag shared by all rows. A tap on the clip already loaded flips it,
        // and a tap on another clip always starts that clip.
        playing = !playing || !listBean.getData().getAudio().getContent().equals(playingUrl);
        // Trace: the first tap on clip A sets playing to true and loads A. A second tap on A sets
        // it to false and pauses. A tap on clip B while A plays gives true because the URLs
        // differ, so B is loaded.
        togglePlay(playing, listBean);
    }

    private void seekAudio(long second) {
        templateAdapter.updateVoiceSecond(playingBean, second);
    }

    private void togglePlay(boolean checked, NewTemplateBean.ListBean listBean) {
        // The player and its callback are built only once. onEnded reads the duration of the
        // item whose clip was loaded last.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(requireContext().getApplicationContext());
            audioPlayer.setCallback(new PlayerCallback() {
                @Override
                public void onReady() {
                }

                @Override
                public void onPlaying() {
                    Logger.debug("onPlayStart===>");
                    playStarted = true;
                }

                @Override
                public void onProgress(long duration, String durationText, long position, String positionText) {
                    Logger.debug("onPlayPositionChange===> duration=" + duration + "; =" + durationText + ": position="
                            + position + "; " + positionText);
                    // Progress callbacks from before onPlaying, including those after a pause or a
                    // new load, are dropped.
                    if (!playStarted) {
                        return;
                    }
                    // A report of zero duration and zero position carries no length yet, so the
                    // label is left alone.
                    if (duration == 0 && position == 0) {
                        return;
                    }
                    // The row shows the remaining whole seconds; duration 15000 and position 4000
                    // show 11.
                    seekAudio((duration - position) / 1000);
                }

                @Override
                public void onEnded() {
                    Logger.debug("onPlayComplete===>");
                    // At the end the row's label goes back to the clip's full length, its dur
                    // value divided by 1000, and playing is cleared so the next tap on the same
                    // clip starts it again.
                    seekAudio(Long.parseLong(playingBean.getData().getAudio().getExt().getDur()) / 1000);
                    playing = false;
                }
            });
        }
        if (checked) {
            // Reset before each play or pause request so that only a new onPlaying re-enables
            // progress updates.
            playStarted = false;
            // Same clip: toggle pause/resume; otherwise load the new one
            if (!TextUtils.isEmpty(playingUrl) && playingUrl.equals(listBean.getData().getAudio().getContent())) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
            } else {
                playingUrl = listBean.getData().getAudio().getContent();
                playingBean = listBean;
                // A different clip replaces the player's source, and playingUrl and playingBean
                // are updated first so that the callbacks refer to the new row.
                audioPlayer.load(Uri.parse(playingUrl), true);
            }
        } else {
            // A false request only pauses, leaving the clip loaded so a later tap on the same row
            // resumes it.
            audioPlayer.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dynamicEvent(PostState state) {
        Logger.debug("dynamicEvent ===>");
        // Only events with accessLevel 14 reload; the list returns to the first page and scrolls
        // to the top.
        if (state.accessLevel == 14) {
            pageInfo.reset();
            templateList.scrollToPosition(0);
            loadTemplates();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        // The player is released and cleared, so any later togglePlay would build a new one.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }
}
