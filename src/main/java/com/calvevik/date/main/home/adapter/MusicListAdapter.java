/*
 * Drives a RecyclerView that mixes three kinds of rows from one list of MusicItem: music tracks, a
 * clear-history row and search-key rows. getContentViewType picks the kind from each item's type,
 * and createItemViewHolder builds the matching holder. Callers supply rows with setMusicList or
 * setMusicListWithKeyword and add more with appendMusicList. Taps reach OnItemActionListener or
 * OnSearchKeyListener. Each track's status field decides which play widgets its row shows; full
 * binds derive that status from playingMusicId. notifyPlayStateChanged and notifyFavorChanged send
 * payloads that repaint only the play or favourite widgets. appendMusicList, removeOrRefreshItem
 * and clearMusicList edit the list the caller passed in, not a copy.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.model.MusicItem;
import com.calvevik.date.utils.ScreenUtils;
import com.calvevik.date.view.MusicPlayView;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicListAdapter extends BaseLoadAdapter {

    /**
     * Held by reference and null until a non-empty list is accepted; getContentItemCount treats
     * null as zero rows.
     */
    private List<MusicItem> musicItems;
    private OnItemActionListener itemActionListener;
    private OnSearchKeyListener searchKeyListener;
    /**
     * Id of the track shown as in use; full binds compare it with each track's id.
     */
    private String playingMusicId;
    /**
     * Row last reported through updatePlayingPosition, or -1 when none; it is the row demoted when
     * another row starts.
     */
    private int playingPosition = -1;
    /**
     * Row whose track last matched playingMusicId during a full bind, kept so setPlayingMusicId
     * can repaint it when the id is cleared; -1 when none.
     */
    private int matchedPosition = -1;
    /**
     * Pattern.quote-wrapped search term used for highlighting, or the empty or null value exactly
     * as given, which turns highlighting off.
     */
    private String filterKeyword;

    /**
     * Used only to turn a clicked item view back into its current adapter position.
     */
    private RecyclerView recyclerView;

    public MusicListAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setOnItemActionListener(OnItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }


    /**
     * Only an empty id triggers a repaint. The matched row gets a full rebind, and because its id
     * no longer equals playingMusicId its status drops from 4 back to 1. A new non-empty id takes
     * effect only as rows next bind.
     */
    public void setPlayingMusicId(String playingMusicId) {
        this.playingMusicId = playingMusicId;
        if (TextUtils.isEmpty(playingMusicId) && matchedPosition != -1) {
            int po = matchedPosition;
            matchedPosition = -1;
            notifyItemChanged(po);
        }
    }

    public void setMusicList(List<MusicItem> musicItems) {
        // Null or empty lists are ignored, so the previous rows stay on screen; clearMusicList is
        // the way to empty the view.
        if (musicItems != null && musicItems.size() > 0) {
            this.musicItems = musicItems;
            notifyDataSetChanged();
        }
    }

    public void setMusicListWithKeyword(List<MusicItem> musicItems, String keyword) {
        if (musicItems != null && musicItems.size() > 0) {
            // The keyword is stored only when the list is accepted; an empty list leaves both the
            // old keyword and the old rows in place.
            setFilterKeyword(keyword);
            this.musicItems = musicItems;
            notifyDataSetChanged();
        }
    }


    /**
     * Colours every case-insensitive match of keyword in content with its own span. keyword is
     * used as a regex, so the caller passes the quoted form from setFilterKeyword. For example,
     * content "Blue Moon" with quoted keyword "moo" colours characters 5 to 8, "Moo".
     */
    private SpannableString highlightKeyword(int color, String content, String keyword) {
        SpannableString spannableString = new SpannableString(content);
        // (?i) makes the keyword match ignore case; (?-i) only switches that off again at the end
        // of the pattern.
        Pattern keywordPattern = Pattern.compile("(?i)" + keyword + "(?-i)");
        Matcher matcher = keywordPattern.matcher(spannableString);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Exclusive-exclusive spans do not grow to cover text inserted at either edge.
            spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    private void setFilterKeyword(String keyword) {
        // Null or empty is stored unquoted so the isEmpty check in bindItemViewHolder still reads
        // it as no keyword; Pattern.quote("") would give the non-empty \Q\E.
        if (TextUtils.isEmpty(keyword)) {
            this.filterKeyword = keyword;
            return;
        }
        // quote the keyword so it is matched literally when highlighting
        filterKeyword = Pattern.quote(keyword);
    }

    /**
     * Needs a list set earlier. New items go onto the end of that same list and only the inserted
     * range is announced; for example, 20 existing items plus 10 new ones notify positions 20 to
     * 29.
     */
    public void appendMusicList(List<MusicItem> musicItems) {
        if (musicItems != null && musicItems.size() > 0) {
            int startIndex = this.musicItems.size();
            this.musicItems.addAll(musicItems);
            notifyItemRangeInserted(startIndex, musicItems.size());
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types 1, 2 and 3 come from getContentViewType; any other type leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            MusicViewHolder musicViewHolder = new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_list_layout, parent, false));
            // Listeners are attached once per holder and look up the position at click time, so
            // they stay correct after rows are inserted, removed or recycled. NO_POSITION means
            // the view is no longer tied to an adapter row.
            musicViewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    int pos = recyclerView.getChildAdapterPosition(musicViewHolder.itemView);
                    if (pos != RecyclerView.NO_POSITION && itemActionListener != null) {
                        itemActionListener.onItemClick(pos);
                    }
                }
            });
            musicViewHolder.userStateText.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    int pos = recyclerView.getChildAdapterPosition(musicViewHolder.itemView);
                    if (pos != RecyclerView.NO_POSITION && itemActionListener != null) {
                        itemActionListener.onUserStateClick(pos);
                    }
                }
            });
            musicViewHolder.favorIcon.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    int pos = recyclerView.getChildAdapterPosition(musicViewHolder.itemView);
                    if (pos != RecyclerView.NO_POSITION && itemActionListener != null) {
                        itemActionListener.onItemFavorClick(pos);
                    }
                }
            });
            viewHolder = musicViewHolder;
        } else if (viewType == 2) {
            // The clear-history row carries no item data, so its click needs no position.
            ClearHistoryViewHolder searchKeyViewHolder = new ClearHistoryViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_search_music_history_key_del, parent, false));
            searchKeyViewHolder.clearButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    if (searchKeyListener != null) {
                        searchKeyListener.onClearHistoryClick();
                    }
                }
            });
            viewHolder = searchKeyViewHolder;
        } else if (viewType == 3) {
            SearchKeyViewHolder searchKeyViewHolder = new SearchKeyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_search_key_layout, parent, false));
            searchKeyViewHolder.keyText.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    int pos = recyclerView.getChildAdapterPosition(searchKeyViewHolder.itemView);
                    if (pos != RecyclerView.NO_POSITION && searchKeyListener != null) {
                        // Passes the clicked item's searchKeys, the same text bindItemViewHolder
                        // put into keyText.
                        searchKeyListener.onSearchKeyClick(musicItems.get(pos).searchKeys);
                    }
                }
            });
            viewHolder = searchKeyViewHolder;
        }
        return viewHolder;
    }

    public List<MusicItem> getMusicItems() {
        return musicItems;
    }

    /**
     * Payload binds from notifyPlayStateChanged and removeOrRefreshItem repaint only the play or
     * favourite widgets and leave the name, info and cover untouched. Without payloads, or for
     * other holders, the base adapter's full bind runs. Each payload is cast to String, matching
     * the tags this class sends.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // notify payload update ...
        if (payloads.size() > 0 && holder instanceof MusicViewHolder) {
            final MusicViewHolder itemViewHolder = (MusicViewHolder) holder;
            MusicItem musicItem = musicItems.get(position);
            int length = payloads.size();
            for (int i = 0; i < length; i++) {
                String tag = (String) payloads.get(i);
                if ("updatePlayState".equals(tag)) {
                    // This path does not apply the in-use state. Statuses other than 5 and 2 get a
                    // plain play button, and the user-state label shows only when the track is
                    // playingMusicId.
                    if (musicItem.status == 5) {
                        showPlayingState(itemViewHolder);
                    } else if (musicItem.status == 2) {
                        showLoadingState(itemViewHolder);
                    } else {
                        setPlayButtonState(itemViewHolder, musicItem.mMusicData.id.equals(playingMusicId));
                    }
                } else if ("updateFavorState".equals(tag)) {
                    updateFavorState(itemViewHolder, musicItem);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    protected void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position indexes musicItems directly, so rows and list entries stay one-to-one.
        MusicItem musicItem = musicItems.get(position);
        if (holder instanceof MusicViewHolder) {
            MusicViewHolder itemViewHolder = (MusicViewHolder) holder;
            // Holders are recycled, and showInUseState disables this label and changes its text,
            // so both are reset before a state is chosen.
            itemViewHolder.userStateText.setEnabled(true);
            itemViewHolder.userStateText.setText(context.getString(R.string.bgm_user));
            // The track matching playingMusicId is forced to status 4 whatever it held, and a
            // track left at 4 by an earlier match falls back to 1. For example, a matching row at
            // status 5 binds as in use, and after the id changes it binds at status 1.
            if (musicItem.mMusicData.id.equals(playingMusicId)) {
                matchedPosition = position;
                musicItem.status = 4;
            } else if (musicItem.status == 4) {
                musicItem.status = 1;
            }

            // Status 2 shows the loading bar, 5 the playing views, 3 the paused views and 4 the
            // in-use label; any other status gives a plain play button with the label hidden.
            if (musicItem.status == 2) {
                showLoadingState(itemViewHolder);
            } else if (musicItem.status == 5) {
                showPlayingState(itemViewHolder);
            } else if (musicItem.status == 3) {
                showPausedState(itemViewHolder);
            } else if (musicItem.status == 4) {
                // show in use state
                showInUseState(itemViewHolder);
            } else {
                setPlayButtonState(itemViewHolder, false);
            }

            // update favor state
            updateFavorState(itemViewHolder, musicItem);
            // The name and the author-plus-duration line are coloured only when a keyword is set;
            // both branches build the same info string with two spaces between its parts.
            if (TextUtils.isEmpty(filterKeyword)) {
                itemViewHolder.nameText.setText(musicItem.mMusicData.name);
                String info = musicItem.mMusicData.author + "  " + musicItem.mMusicData.duration;
                itemViewHolder.infoText.setText(info);
            } else {
                itemViewHolder.nameText.setText(highlightKeyword(ContextCompat.getColor(context, R.color.color_fb),
                        musicItem.mMusicData.name, filterKeyword));
                String info = musicItem.mMusicData.author + "  " + musicItem.mMusicData.duration;
                itemViewHolder.infoText.setText(highlightKeyword(ContextCompat.getColor(context, R.color.color_fb), info, filterKeyword));
            }

            // dontAnimate stops Glide from running a transition each time the cover is set into a
            // rebinding row.
            Glide.with(context)
                    .load(musicItem.mMusicData.icon)
                    .centerCrop()
                    .dontAnimate()
                    .apply(new RequestOptions().transform(new RoundedCornersTransform(context, 3)))
                    .into(itemViewHolder.coverImage);
        } else if (holder instanceof SearchKeyViewHolder) {
            SearchKeyViewHolder viewHolder = (SearchKeyViewHolder) holder;
            // For search-key rows the whole row is the text view, filled with the item's
            // searchKeys.
            viewHolder.keyText.setText(musicItem.searchKeys);
        }
    }

    /**
     * The favourite icon's selected state simply mirrors isFavor.
     */
    private void updateFavorState(MusicViewHolder itemViewHolder, MusicItem musicItem) {
        if (musicItem.mMusicData.isFavor()) {
            itemViewHolder.favorIcon.setSelected(true);
        } else {
            itemViewHolder.favorIcon.setSelected(false);
        }
    }

    /**
     * Maps item type 1 to the clear-history row (2), type 2 to a search-key row (3), and every
     * other type to a music row (1).
     */
    @Override
    protected int getContentViewType(int position) {
        MusicItem musicItem = musicItems.get(position);
        if (musicItem.type == 1) {
            return 2;
        } else if (musicItem.type == 2) {
            return 3;
        }
        return 1;
    }

    /**
     * Each show method sets the same group of views (play icon, label, progress view, loading
     * bar), so a recycled holder keeps nothing from its last state. Only showPlayingState selects
     * the play icon and passes 2 to setPlaying.
     */
    private void showInUseState(MusicViewHolder itemViewHolder) {
        itemViewHolder.playIcon.setSelected(false);
        itemViewHolder.userStateText.setText(context.getString(R.string.bgm_in_user));
        itemViewHolder.userStateText.setEnabled(false);
        itemViewHolder.userStateText.setVisibility(View.VISIBLE);
        itemViewHolder.playProgressView.setVisibility(View.GONE);
        itemViewHolder.playProgressView.setPlaying(1);
        itemViewHolder.loadingBar.setVisibility(View.GONE);
        itemViewHolder.playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * inUseState only decides whether the user-state label is visible; the label's text and
     * enabled flag stay as they were.
     */
    private void setPlayButtonState(MusicViewHolder itemViewHolder, boolean inUseState) {
        itemViewHolder.playIcon.setSelected(false);
        if (inUseState) {
            itemViewHolder.userStateText.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.userStateText.setVisibility(View.GONE);
        }

        itemViewHolder.playProgressView.setVisibility(View.GONE);
        itemViewHolder.playProgressView.setPlaying(1);
        itemViewHolder.loadingBar.setVisibility(View.GONE);
        itemViewHolder.playIcon.setVisibility(View.VISIBLE);
    }

    private void showPausedState(MusicViewHolder itemViewHolder) {
        itemViewHolder.playIcon.setSelected(false);
        itemViewHolder.loadingBar.setVisibility(View.GONE);
        itemViewHolder.playIcon.setVisibility(View.VISIBLE);
        itemViewHolder.userStateText.setVisibility(View.GONE);
        itemViewHolder.playProgressView.setVisibility(View.GONE);
        itemViewHolder.playProgressView.setPlaying(1);
    }

    private void showPlayingState(MusicViewHolder itemViewHolder) {
        itemViewHolder.loadingBar.setVisibility(View.GONE);
        itemViewHolder.playIcon.setVisibility(View.VISIBLE);
        itemViewHolder.userStateText.setVisibility(View.VISIBLE);
        itemViewHolder.playProgressView.setVisibility(View.VISIBLE);
        itemViewHolder.playIcon.setSelected(true);
        itemViewHolder.playProgressView.setPlaying(2);
    }

    /**
     * Swaps the play icon for the loading bar and hides the label.
     */
    private void showLoadingState(MusicViewHolder itemViewHolder) {
        itemViewHolder.playIcon.setSelected(false);
        itemViewHolder.loadingBar.setVisibility(View.VISIBLE);
        itemViewHolder.playIcon.setVisibility(View.GONE);
        itemViewHolder.userStateText.setVisibility(View.GONE);
        itemViewHolder.playProgressView.setVisibility(View.GONE);
        itemViewHolder.playProgressView.setPlaying(1);
    }

    @Override
    protected int getContentItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return musicItems == null ? 0 : musicItems.size();
    }

    public void notifyPlayStateChanged(int position) {
        // Tag read by the payload branch of onBindViewHolder to repaint only the play state.
        notifyItemChanged(position, "updatePlayState");
    }

    public void clearPlayingPosition() {
        // The next updatePlayingPosition call then only records its position without demoting any
        // row.
        playingPosition = -1;
    }

    /**
     * The first call after clearPlayingPosition or clearMusicList only records the position.
     * Moving to another position demotes the old row from playing (5) to paused (3) and repaints
     * just its play state. Passing -1 while a row is set demotes that row and clears the position.
     */
    public void updatePlayingPosition(int position) {
        if (playingPosition == -1 && position != -1) {
            playingPosition = position;
        } else if (playingPosition != position) {
            // Relies on playingPosition still indexing the same item. Rows whose status is
            // anything but 5 keep their status and are not repainted.
            MusicItem musicItem = musicItems.get(playingPosition);
            if (musicItem.status == 5) {
                musicItem.status = 3;
                notifyPlayStateChanged(playingPosition);
            }
            playingPosition = position;
        }

    }

    public boolean isPlayingPosition(int position) {
        return playingPosition == position;
    }

    public void notifyFavorChanged(int position) {
        // Never removes; this only repaints the favourite icon through a payload bind.
        removeOrRefreshItem(position, false);
    }

    public void removeOrRefreshItem(int position, boolean remove) {
        if (remove) {
            // Removal shifts later items down by one, so rows from position onward are marked
            // changed and rebound.
            musicItems.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, musicItems.size());
        } else {
            notifyItemChanged(position, "updateFavorState");
        }
    }

    /**
     * Clears the shared list in place, so the caller's list empties too, and forgets the playing
     * row. Does nothing if no list was ever set.
     */
    public void clearMusicList() {
        if (musicItems != null) {
            musicItems.clear();
            playingPosition = -1;
            notifyDataSetChanged();
        }
    }

    public void setOnSearchKeyListener(OnSearchKeyListener searchKeyListener) {
        this.searchKeyListener = searchKeyListener;
    }

    /**
     * Holds the music row views. Under a flexbox layout manager each row grows and is sized to the
     * full screen width.
     */
    private final static class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView playIcon;
        TextView nameText;
        TextView infoText;
        ImageView favorIcon;
        MusicPlayView playProgressView;
        TextView userStateText;
        ProgressBar loadingBar;

        MusicViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.item_music_cover_iv);
            playIcon = itemView.findViewById(R.id.item_music_play_iv);
            nameText = itemView.findViewById(R.id.item_music_name_tv);
            infoText = itemView.findViewById(R.id.item_music_info_tv);
            favorIcon = itemView.findViewById(R.id.item_music_favor_iv);
            playProgressView = itemView.findViewById(R.id.item_music_play_mpv);
            userStateText = itemView.findViewById(R.id.item_music_user_state_tv);
            loadingBar = itemView.findViewById(R.id.item_music_loading_view_pb);
            if (itemView.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams layoutParams = (FlexboxLayoutManager.LayoutParams) itemView.getLayoutParams();
                layoutParams.setFlexGrow(1f);
                layoutParams.setWidth(ScreenUtils.getScreenWidth(itemView.getContext()));
            }
        }
    }

    /**
     * Applies the same full-width flexbox rule as MusicViewHolder to the clear-history row.
     */
    private final static class ClearHistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView clearButton;

        ClearHistoryViewHolder(View itemView) {
            super(itemView);
            clearButton = itemView.findViewById(R.id.item_clear_history_keys_iv);
            if (itemView.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams layoutParams = (FlexboxLayoutManager.LayoutParams) itemView.getLayoutParams();
                layoutParams.setFlexGrow(1f);
                layoutParams.setWidth(ScreenUtils.getScreenWidth(itemView.getContext()));
            }
        }
    }

    private final static class SearchKeyViewHolder extends RecyclerView.ViewHolder {
        TextView keyText;

        SearchKeyViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself must be a TextView. Unlike the other holders, this one
            // leaves its flexbox width as the layout gives it.
            keyText = (TextView) itemView;
        }
    }

    /**
     * searchKey is the tapped item's searchKeys text.
     */
    public interface OnSearchKeyListener {
        void onSearchKeyClick(String searchKey);

        void onClearHistoryClick();
    }

    /**
     * Positions are adapter positions, which equal indexes into getMusicItems.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onUserStateClick(int position);

        void onItemFavorClick(int position);
    }
}
