/*
 * Displays the anchor protocol page in a CommWebViewFragment, using breakRuleDealUrl and the
 * anchor_protocol title, above an agree button. Tapping agree returns RESULT_OK and closes the
 * screen, so a caller that started it for a result can tell agreement from leaving another way.
 */
package com.calvevik.date.main.webview;

import android.view.View;
import android.widget.Button;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.http.ApiUrls;
import com.gyf.immersionbar.ImmersionBar;

public class AnchorProtocolWebViewActivity extends BaseLazyActivity {

    private Button agreeButton;

    @Override
    protected void initViews() {
        // initListeners uses this button, so initViews must run before it.
        agreeButton = findViewById(R.id.btn_anchor_protocol_web_view_agree);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_anchor_protocol_web_view_container,
                CommWebViewFragment.newInstance(ApiUrls.breakRuleDealUrl, getText(R.string.anchor_protocol).toString()), "CommWebViewFragment").commit();
    }

    @Override
    protected void initListeners() {
        agreeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Leaving by any other route keeps the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected boolean deferInit() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_anchor_protocol_web_view;
    }
}
