/*
 * Hosts CommWordsChatFragment in an activity that a fragment starts for a result, with the peer id
 * as an extra. initViews passes every intent extra to the fragment as its arguments, so the
 * peer_id key reaches it unchanged.
 */
package com.calvevik.date.main.message;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class CommWordsChatActivity extends BaseLazyActivity {

    public static void start(Fragment host, String peerId, int requestCode) {
        Intent intent = new Intent(host.requireContext(), CommWordsChatActivity.class);
        intent.putExtra("peer_id", peerId);
        // The result comes back to host's onActivityResult under requestCode.
        host.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.act_comm_words_chat_container, CommWordsChatFragment.newInstance(getIntent().getExtras()))
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comm_words_chat;
    }
}
