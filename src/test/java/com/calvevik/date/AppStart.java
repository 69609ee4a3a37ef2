/*
 * Boots the app against local stub HTTP and IM socket servers and launches the launcher activity.
 * It follows up to five activity starts to the first screen that starts nothing new, prints that
 * screen's visible texts and renders it to a 720x1280 PNG, drawing any showing dialog on top.
 * StartApplication brings both servers up and points the app at them before MainApplication's
 * initialisation, and the test stops them at the end.
 */
package com.calvevik.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.login.WelcomeNotifActivity;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubsocket.ImSocketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the stand-in servers, lets Robolectric create the app from the
 * manifest, launches the launcher, follows its route to the first screen that stays, prints that screen's
 * texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The app as the manifest names it, with the stand-in servers up before its onCreate. */
    public static class StartApplication extends RoboApplication {
        /**
         * Static so the test method can stop the servers that the application started.
         */
        static StubServer server;
        static ImSocketServer socket;

        @Override
        public void onCreate() {
            try {
                // Port 0 lets the system pick a free port. The servers must be up before
                // super.onCreate so the app's startup calls reach them.
                server = StubServer.start(0);
                server.pointApp();
                socket = ImSocketServer.start(0);
                server.socket(socket);
                ApiUrls.setImSocketUrl(socket.url());
            } catch (Exception e) {
                // A server that fails to start aborts application creation, so the test never runs
                // without its servers.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        // Built like the system launcher's intent, so the activity sees the same action, category
        // and component.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), WelcomeNotifActivity.class));
        Activity screen = Robolectric.buildActivity(WelcomeNotifActivity.class, launch).setup().get();
        // Capped at five hops, so a chain of screens that keep forwarding cannot loop forever.
        for (int hop = 0; hop < 5; hop++) {
            // Runs tasks posted with delays of up to a second, so a start the screen schedules
            // after a delay is caught.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // A start can be recorded on the application or on the current activity, so both are
            // checked, the application first.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        // One more second, so the final screen's own delayed work is done before its texts are
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Exact measure and layout give the decor view the same 720x1280 size as the bitmap it is
        // drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog the screen opens at once (the privacy terms on first launch) is part of what shows.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is drawn, over a translucent black layer that dims
        // the screen beneath it.
        if (dialog != null && dialog.isShowing()) {
            View panel = dialog.getWindow().getDecorView();
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(panel, dialogTexts);
            System.out.println("Dialog: " + dialog.getClass().getName());
            for (String text : dialogTexts) {
                System.out.println("  " + text);
            }
            // The panel is 600 wide and at most the screen height, then centred. An x offset of 60
            // leaves 60 on each side of 720, and the y offset is (1280 − height) / 2, for example
            // 340 for a 600-high panel.
            panel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            panel.layout(0, 0, 600, panel.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate(60, (1280 - panel.getMeasuredHeight()) / 2f);
            panel.draw(canvas);
            canvas.restore();
        }
        // A relative path, so the file lands in the target folder under the working directory.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The socket server stops first, then the HTTP server, the reverse of their start order.
        StartApplication.socket.stop();
        StartApplication.server.stop();
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree, and empty texts are dropped, so the printed order follows the layout
     * tree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
