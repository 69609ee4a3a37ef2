/*
 * Lists forbidden-date options for a live room, lets at most one be selected, and on confirm sends
 * the selected item's id to the room ban endpoint. Results are reported through
 * LiveRoomBanListener. The arguments supply the first list, count and room id. initData shows
 * these and then reloads the count and list from the forbidden-date endpoint. The adapter's click
 * handler keeps each item's selected flag and writes selectedId, which shouldInterceptConfirm
 * reads. Both network calls go into one CompositeDisposable that is disposed in onDestroy.
 */
package com.calvevik.date.view.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.ForbiddenDate;
import com.calvevik.date.tools.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveRoomBanDialogFragment extends CommDialogFragment {

    /**
     * Items from the arguments; may be null, which the adapter counts as zero rows.
     */
    private List<ForbiddenDate.ForbiddenDateItem> dataList;
    /**
     * Count shown in the title; replaced by out_count once the server load succeeds.
     */
    private int count;
    private String roomId;

    private RecyclerView list;
    private TextView titleText;

    private ForbiddenDateAdapter adapter;
    /**
     * Id of the selected item, or "-1" when none is selected; the adapter writes it and confirm
     * reads it.
     */
    private String selectedId = "-1";
    private LiveRoomBanListener listener;
    private CompositeDisposable disposables;

    private LoadingDialogFragment loadingDialog;

    public LiveRoomBanDialogFragment() {
        // Created in the constructor, so it exists before any request is made. One instance serves
        // the fragment's whole life, and anything added after it is disposed in onDestroy is
        // disposed at once.
        this.disposables = new CompositeDisposable();
    }

    @Override
    protected void handleArguments(Bundle args) {
        this.dataList = args.getParcelableArrayList("data_list");
        this.count = args.getInt("num", 0);
        this.roomId = args.getString("room_id", "0");
    }

    @Override
    protected void addContentView(ViewGroup container) {
        View view = LayoutInflater
                .from(requireContext())
                .inflate(R.layout.dialog_live_room_ban_layout, container, false);
        this.list = findView(view, R.id.dialog_live_room_ban_rv);
        this.titleText = findView(view, R.id.dialog_live_room_ban_title_tv);

        container.addView(view);
    }

    /**
     * Always returns true; calling the listener's onCancel is the only action taken here.
     */
    @Override
    protected boolean shouldInterceptCancel() {
        if (listener != null) {
            listener.onCancel();
        }
        return true;
    }

    @Override
    protected boolean shouldInterceptConfirm() {
        // With a selection, the listener hears onBanned only after the request succeeds. Without
        // one, onConfirm is called at once. With no listener set, nothing happens even if an item
        // is selected.
        if (listener != null && !selectedId.equals("-1")) {
            requestBan(this.selectedId);
        } else {
            if (listener != null) {
                listener.onConfirm();
            }
        }
        return true;
    }

    @Override
    public void initData() {
        super.initData();

        // Back presses and outside taps no longer cancel the dialog.
        setCancelable(false);

        // Shows the count from the arguments first; handleForbiddenDates overwrites it when the
        // load returns.
        updateTitle();

        this.list.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter keeps the argument list itself, and clicks change the selected flags on
        // those item objects directly.
        this.adapter = new ForbiddenDateAdapter(dataList);
        this.list.setAdapter(this.adapter);


        // load forbidden date
        loadForbiddenDates();
    }

    private void showLoading() {
        // Created lazily and dropped in hideLoading, so each showLoading after a hide builds a
        // fresh instance.
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialogFragment.newInstance();
        }
        // Shown through the child fragment manager, which ties it to this dialog's lifecycle.
        this.loadingDialog.show(this.getChildFragmentManager(), "LoadingDialogFragment");
    }

    private void hideLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * type carries the selected item's id. Both outcomes hide the loading dialog first. On error
     * the server message is toasted and this dialog is not dismissed, so confirm can be pressed
     * again.
     */
    private void requestBan(String type) {
        showLoading();


        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomDowncastPath)
                .params("rid", this.roomId)
                .params("type", type)
                .params("access_token", UserSession.getInstance().getAccessToken());

        Disposable disposable = request.requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                handleBanSuccess((CommonBean) data);
            }

            @Override
            public void onError(ApiException t) {
                hideLoading();
                ToastUtils.show(t.getMessage());
            }

            public void handleBanSuccess(CommonBean bean) {
                hideLoading();
                if (listener != null) {
                    // The response bean is not read; onBanned always receives an empty string.
                    listener.onBanned("");
                }
            }
        });

        this.disposables.add(disposable);
    }

    private void loadForbiddenDates() {
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.forbiddenDatePath)
                .params("rid", this.roomId)
                .params("access_token", UserSession.getInstance().getAccessToken());

        // Wraps the request's observable as a Single so one result or one error reaches the
        // subscriber. A failed load is dropped, and the title and list keep the values from the
        // arguments.
        Disposable disposable = Single
                .fromObservable(request.requestClass(ForbiddenDate.class))
                .compose(new ResponseTransformer<ForbiddenDate>())
                .subscribe((Consumer<ForbiddenDate>) date -> {
                    this.handleForbiddenDates(date);
                }, e -> {
                    ignoreError(e);
                });
        this.disposables.add(disposable);
    }

    private static void ignoreError(Throwable e) throws Exception {
    }

    /**
     * A null or empty list from the server keeps the current items, but the count and title are
     * still refreshed.
     */
    private void handleForbiddenDates(ForbiddenDate date) throws Exception {
        this.count = date.out_count;
        this.updateTitle();
        List<ForbiddenDate.ForbiddenDateItem> newItems = date.list;
        if (newItems != null && newItems.size() > 0) {
            this.adapter.updateItems(newItems);
        }
    }

    private void updateTitle() {
        // Only the first run of digits is colored. Example: in text "ab 12 cd 3" the span covers
        // indexes 3 to 5, which is "12". Text with no digits is set without any span.
        String text = getString(R.string.live_room_ban_num, this.count);
        // highlight the first number in the title
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            SpannableString spannable = new SpannableString(text);
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#FB446F"));
            spannable.setSpan(color, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.titleText.setText(spannable);
        } else {
            this.titleText.setText(text);
        }
    }

    private static final class ForbiddenDateViewHolder extends RecyclerView.ViewHolder {

        TextView itemText;

        ForbiddenDateViewHolder(View view) {
            super(view);
            this.itemText = view.findViewById(R.id.item_live_room_ban_tv);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the pending load and ban requests along with the fragment; the listener is
        // cleared as well.
        this.disposables.dispose();
        this.listener = null;
    }

    public void setListener(LiveRoomBanListener listener) {
        this.listener = listener;
    }

    public interface LiveRoomBanListener extends CommDialogListener {
        void onBanned(String time);
    }

    /**
     * Single-choice list: selectedPosition remembers the last clicked row, and each item's
     * selected flag drives its text view's selected state in onBindViewHolder. It is an inner
     * class because selectItem writes the fragment's selectedId.
     */
    private final class ForbiddenDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ForbiddenDate.ForbiddenDateItem> items;
        /**
         * -1 is the value of RecyclerView.NO_POSITION, the value the click handler compares it
         * against.
         */
        private int selectedPosition = -1;

        ForbiddenDateAdapter(List<ForbiddenDate.ForbiddenDateItem> items) {
            this.items = items;
        }

        /**
         * Null or empty replacements are ignored; otherwise the list is swapped and every row is
         * rebound.
         */
        public void updateItems(List<ForbiddenDate.ForbiddenDateItem> newItems) {
            if (newItems == null || newItems.size() <= 0) {
                return;
            }
            this.items = newItems;

            this.notifyDataSetChanged();
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ForbiddenDateViewHolder viewHolder = new ForbiddenDateViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_live_room_ban_layout, parent, false));

            viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {

                    // The position is looked up at click time because holders are reused across
                    // positions. NO_POSITION means the view is not currently bound to an adapter
                    // position, so the click is dropped.
                    int currentPosition = list.getChildAdapterPosition(v);
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // 选中不同item
                    if (selectedPosition != currentPosition) {
                        // 恢复原选中item
                        if (selectedPosition != RecyclerView.NO_POSITION) {
                            // The old row is cleared only if its flag is still set, since a second
                            // click on it may already have cleared it.
                            ForbiddenDate.ForbiddenDateItem selectedItem = items.get(selectedPosition);
                            if (selectedItem.selected) {
                                selectedItem.selected = false;
                                notifyItemChanged(selectedPosition);
                            }
                        }

                        // 选中当前点击item
                        ForbiddenDate.ForbiddenDateItem currentItem = items.get(currentPosition);
                        // Toggles rather than sets, and selectItem copies the result into
                        // selectedId.
                        currentItem.selected = !currentItem.selected;
                        notifyItemChanged(currentPosition);
                        selectItem(currentItem);
                    } else {
                        // 选中同一item
                        ForbiddenDate.ForbiddenDateItem item = items.get(selectedPosition);
                        // Example: clicking row 2 selects it and sets selectedId; clicking row 2
                        // again clears it and resets selectedId to "-1". A later click on row 0
                        // then leaves row 2 untouched and selects row 0.
                        item.selected = !item.selected;
                        notifyItemChanged(selectedPosition);

                        selectItem(item);
                    }

                    // Recorded even when the click cleared the selection, so a repeat click on the
                    // same row goes through the same-item branch.
                    selectedPosition = currentPosition;
                }
            });

            return viewHolder;
        }

        private void selectItem(ForbiddenDate.ForbiddenDateItem item) {
            if (item.selected) {
                selectedId = item.id;
            } else {
                selectedId = "-1";
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ForbiddenDate.ForbiddenDateItem item = items.get(position);
            ForbiddenDateViewHolder viewHolder = (ForbiddenDateViewHolder) holder;
            viewHolder.itemText.setText(item.text);
            viewHolder.itemText.setSelected(item.selected);
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of an exception.
            return this.items == null ? 0 : this.items.size();
        }
    }
}
