package com.calvevik.date.main.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.WebViewWithProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 25: in-app web pages get the user's token, by URL or through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Before
    public void setUp() {
        // Stored before any page is built, so every starter and fragment reads tok123.
        PreferenceStore.setString("access_token", "tok123");
    }

    /**
     * Runs opener against a set-up host activity and returns the intent it started;
     * getNextStartedActivity also removes that intent from the shadow's queue.
     */
    private static Intent started(java.util.function.Consumer<Activity> opener) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void aPlainPageLoadsItsUrlWithTheToken() {
        Intent intent = started(a -> WebViewActivity.startWebView(a, "http://127.0.0.1/h5/rule.html"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Idles the main looper so any loads the fragment posts have run before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((WebViewWithProgress) page.findViewById(R.id.frag_web_view)).getWebView();
        // The page URL has no query, so the token starts one with ?token=.
        assertEquals("http://127.0.0.1/h5/rule.html?token=tok123", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theFeedbackPageKeepsItsQueryAndGetsTheToken() {
        Intent intent = started(a -> WebViewActivity.startWebView(a, "http://127.0.0.1/h5/common.html?type=1"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((WebViewWithProgress) page.findViewById(R.id.frag_web_view)).getWebView();
        // The existing query is kept and the token is joined with &, which gives
        // ?type=1&token=tok123.
        assertEquals("http://127.0.0.1/h5/common.html?type=1&token=tok123", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherSiteOpensWithoutTheToken() {
        Intent intent = started(a -> WebViewActivity.startWebView(a, "http://other.example/a.html"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((WebViewWithProgress) page.findViewById(R.id.frag_web_view)).getWebView();
        assertEquals("http://other.example/a.html", shadowOf(web).getLastLoadedUrl());

        ((WebViewFragment) shadowOf(web).getJavascriptInterface("Android_Method")).getTokenInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://other.example/a.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aSharePageHandsTheTokenToTheScriptThatAsks() {
        Intent intent = started(a -> WebViewActivity.startWebViewWithShare(a, "http://127.0.0.1/h5/invite.html",
                "邀请好友", "来约会", "一起来", "", 1, "", "", "", 3));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The share starter puts a CommWebViewFragment under the tag WebViewFragment, and its URL
        // is loaded without a token query.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("WebViewFragment") instanceof CommWebViewFragment);
        WebView web = ((WebViewWithProgress) page.findViewById(R.id.frag_web_view)).getWebView();
        assertEquals("http://127.0.0.1/h5/invite.html", shadowOf(web).getLastLoadedUrl());

        ((CommWebViewFragment.JsBridge) shadowOf(web).getJavascriptInterface("Android_Method")).getTokenInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge answers by loading a javascript: URL, so the shadow's last loaded URL is the
        // script call, with the token in its JSON argument.
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:getUserInfoFromApp(") && js.contains("\"token\":\"tok123\""));
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheTokenFromTheBridge() {
        Intent intent = started(a -> AgentWebViewActivity.start(a, ApiUrls.AGENT_URL));
        AgentWebViewActivity agent = Robolectric.buildActivity(AgentWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((WebViewWithProgress) agent.findViewById(R.id.agent_web_view)).getWebView();
        AgentWebViewFragment.TokenJsInterface bridge = (AgentWebViewFragment.TokenJsInterface) shadowOf(web).getJavascriptInterface("Android_Method");
        bridge.getTokenInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"token\":\"tok123\""));

        // The check follows the page now loaded, not the URL the screen opened with: after the
        // agent view navigates to another host, the same bridge object stays silent.
        web.loadUrl("http://other.example/page.html");
        bridge.getTokenInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://other.example/page.html", shadowOf(web).getLastLoadedUrl());

        // A share page on another host is refused the token as well, even though the app's own
        // starter opens it.
        intent = started(a -> WebViewActivity.startWebViewWithShare(a, "http://other.example/banner.html",
                "活动", "", "", "", 0, "", "", "", 5));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        web = ((WebViewWithProgress) page.findViewById(R.id.frag_web_view)).getWebView();
        ((CommWebViewFragment.JsBridge) shadowOf(web).getJavascriptInterface("Android_Method")).getTokenInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://other.example/banner.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theRechargeScriptOpensTheRechargePageForTheChosenItem() {
        Intent intent = started(a -> WebViewActivity.startWebViewWithShare(a, "http://127.0.0.1/h5/recharge.html",
                "充值", "", "", "", 0, "", "", "", 4));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((WebViewWithProgress) page.findViewById(R.id.frag_web_view)).getWebView();

        ((CommWebViewFragment) shadowOf(web).getJavascriptInterface("Recharge_FLOWER")).rechargeFlower("{\"id\":12}");
        // The intent is read without idling the looper, so rechargeFlower must start the activity
        // within the call itself.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), next.getComponent().getClassName());
        // The started CommActivity carries page_index 3, and the id from the JSON, 12, arrives as
        // recharge_id; 0 is only the fallback these reads return if an extra is missing.
        assertEquals(3, next.getIntExtra("page_index", 0));
        assertEquals(12, next.getIntExtra("recharge_id", 0));
    }
}
