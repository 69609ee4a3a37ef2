/*
 * Builds a menu sheet on DialogCommItemFragment that tints its delete entry red and forwards the
 * clicked item index to one optional listener, which is cleared on destroy.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.calvevik.date.R;

public class PostDetailMenuDialogFragment extends DialogCommItemFragment {

    private OnMenuItemClickListener itemClickListener;

    public static PostDetailMenuDialogFragment newInstance() {
        Bundle args = new Bundle();
        PostDetailMenuDialogFragment fragment = new PostDetailMenuDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        // deleteTv can be null here, so the colour is applied only when the entry exists.
        if (deleteTv != null) {
            deleteTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FF3259));
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The index passed by the base class is forwarded unchanged; nothing happens without a
     * listener.
     */
    @Override
    protected void onDeleteClicked(int which) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(which);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener releases the caller once the fragment is destroyed.
        itemClickListener = null;
    }

    public interface OnMenuItemClickListener {
        /**
         * item点击事件回调
         *
         * @param which item索引
         */
        void onItemClick(int which);

    }
}
