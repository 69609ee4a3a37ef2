/*
 * Shows the chat-up card screen. It loads the card info once, writes the remaining count into two
 * text views, and renders a QR code of the share link tagged with the user's account. initData
 * shows the loading page, onFirstLoad starts the request, and a successful response switches to
 * content; an error finishes the host activity instead of showing an empty page. The click
 * handlers for back, detail and share are attached in onDataLoaded. The screen uses its own title
 * row instead of the shared top bar, and pads that row for the status bar.
 */
package com.calvevik.date.main.me;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.ChatCardInfoBean;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.utils.StatusBarUtils;
import com.king.zxing.util.CodeUtils;

public class ChatUpCardFragment extends BaseDataFragment {
    private LinearLayout container;
    private ImageView backButton;
    private TextView titleView;
    private TextView numberView;
    private TextView detailView;
    private TextView infoView;
    private TextView infoHintView;
    private LinearLayout infoLayout;
    private TextView infoNumberView;
    private LinearLayout codeLayout;
    private TextView hintView;
    private ImageView qrImage;
    private TextView shareView;

    public static Fragment newInstance() {
        return new ChatUpCardFragment();
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasTopBar() {
        // The shared top bar is turned off; the layout's own title row, which holds the back
        // button, takes its place.
        return false;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_chat_up_card);
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.loading_comm_layout);
    }

    @Override
    protected void onContentReady() {
        container = (LinearLayout) findView(R.id.ll_chat_up_card);
        backButton = (ImageView) findView(R.id.iv_chat_up_card_back);
        titleView = (TextView) findView(R.id.tv_chat_up_card_title);
        numberView = (TextView) findView(R.id.tv_chat_up_card_number);
        detailView = (TextView) findView(R.id.tv_chat_up_card_detail);
        infoLayout = (LinearLayout) findView(R.id.ll_chat_up_card_info);
        infoView = (TextView) findView(R.id.tv_chat_up_card_info);
        infoHintView = (TextView) findView(R.id.tv_chat_up_card_info_hint);
        infoNumberView = (TextView) findView(R.id.tv_chat_up_card_info_number);
        codeLayout = (LinearLayout) findView(R.id.ll_chat_up_card_code);
        hintView = (TextView) findView(R.id.tv_chat_up_card_hint);
        qrImage = (ImageView) findView(R.id.iv_chat_up_card);
        shareView = (TextView) findView(R.id.tv_chat_up_card_share);

        // Pads the custom title row so it sits below the status bar, which is needed because the
        // shared top bar is off. The row is looked up on the activity, not on the fragment's view.
        StatusBarUtils.fitStatusBar(requireContext(), requireActivity().findViewById(R.id.rl_chat_up_card_title));
    }

    @Override
    protected void initData() {
        showLoading2();
    }

    @Override
    protected void onFirstLoad() {
        loadCardInfo();
    }

    @Override
    protected void onDataLoaded() {
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finishHostActivity();
            }
        });

        detailView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The record list opens only when the network check passes; otherwise the tap does
                // nothing.
                if (!checkNetwork()) return;
                CommActivity.startChatUpCardDetail(requireContext());
            }
        });

        shareView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                WebViewActivity.startWebView(requireActivity(), ApiUrls.summonShareUrl);
            }
        });
    }

    /**
     * Appends the account to the share link and draws the result as a QR bitmap. Nothing is drawn
     * when there is no UserSession instance, and the image keeps its layout default.
     */
    private void showQrCode(String url) {
        if (UserSession.getInstance() != null) {
            String code = UserSession.getInstance().getAccount();
            // The link must already carry a query string, since "&" is appended. Example:
            // "share?x=1" with account 123 gives "share?x=1&calvevik_user_id=123".
            String shareUrl = url + "&calvevik_user_id=" + code;
            // 300 is the size passed for the generated QR bitmap.
            Bitmap bit = CodeUtils.createQRCode(shareUrl, 300);
            qrImage.setImageBitmap(bit);
        }
    }

    private void loadCardInfo() {
        String token = PreferenceStore.getString2("access_token");
        getDisposables().add(((LiveDataRequest) HttpClient
                .newRequest(ApiUrls.apiBaseUrl + ApiUrls.planetChatCardPath)
                .params("access_token", token))
                .requestResult(new HttpCallback2<ChatCardInfoBean>() {
                    @Override
                    public void onSuccess(ChatCardInfoBean bean) {
                        handleResponse(bean);
                    }

                    @Override
                    public void onError(ApiException error) {
                        // After the error is handled, the host activity is closed, so a failed
                        // load does not leave a half-filled screen.
                        ApiErrorHandler.handle(error);
                        finishHostActivity();
                    }

                    public void handleResponse(ChatCardInfoBean chatCard) {
                        // Content is shown even for a null bean, in which case the count views and
                        // the QR image keep their layout defaults.
                        showContent();
                        if (chatCard != null) {
                            // Both count views show the same formatted string, built from the same
                            // number.
                            numberView.setText(getString(R.string.chat_up_card_residue_number, chatCard.getNumber()));
                            infoNumberView.setText(getString(R.string.chat_up_card_residue_number, chatCard.getNumber()));

                            showQrCode(chatCard.getShare_url());
                        }
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
