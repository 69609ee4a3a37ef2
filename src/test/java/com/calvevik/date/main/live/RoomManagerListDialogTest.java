/*
 * Opens the room-manager dialog against a local stub server whose room already lists two managers,
 * then revokes one and checks both the dialog and the server's state. setUp creates three members,
 * signs the app in as the anchor by storing its token, opens a room and adds the other two members
 * as managers. tearDown stops the server. The test steps the main looper through waitFor, because
 * the dialog's title and list fill in only after its requests return.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.live.dialog.RoomManagerListDialog;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** Room managers (job 20): the anchor sees the room's managers and removes one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RoomManagerListDialogTest {

    private StubServer server;
    private LiveApi.Room room;
    private StubState.User first;
    private StubState.User second;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        StubState.User anchor = s.addMember("主播", 2, 1998, "杭州");
        first = s.addMember("房管一", 1, 1990, "上海");
        second = s.addMember("房管二", 1, 1992, "北京");
        // The login and the room edits happen while holding the state's monitor, the same lock
        // other code in these tests takes before touching a StubState.
        synchronized (s) {
            PreferenceStore.putString("access_token", s.login(anchor));
            room = LiveApi.of(s).openRoom(anchor.id, 3, "晚上好");
            room.managers.add(first.id);
            room.managers.add(second.id);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 5000 ms. Each round runs queued main-looper work and then sleeps 20 ms so
     * the server's threads can answer. On timeout or interrupt it just returns, and the next
     * assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Test
    public void theAnchorSeesTheManagersAndRemovesOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoomManagerListDialog dialog = new RoomManagerListDialog(activity, room.id);
        dialog.show();
        TextView title = dialog.findViewById(R.id.tv_room_manager_list_title);
        RecyclerView list = dialog.findViewById(R.id.rv_room_manager_list);

        // The title's count appears only once the list has loaded, so this wait keeps the
        // assertions below from reading an empty dialog.
        waitFor(() -> title.getText().toString().contains("（2/6）"));
        assertEquals("房管列表（2/6）", LiveJobs.read(title));
        assertEquals(2, list.getAdapter().getItemCount());

        // Rows are laid out after the adapter gets its data, so the first child may not exist yet
        // even when the item count is already right.
        waitFor(() -> list.getChildCount() > 0);
        View revoke = OnScreen.shown(list.getChildAt(0).findViewById(R.id.tv_item_room_manager_revoke));
        // BRVAH's own child-click dispatch needs recyclerview 1.2 (getBindingAdapterPosition); the
        // dialog's registered listener is called as that dispatch would call it.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Position 0 is the row whose revoke view was just taken. The assertions then expect the
        // first manager added in setUp to be gone from the room and the second to remain.
        adapter.getOnItemChildClickListener().onItemChildClick(adapter, revoke, 0);

        waitFor(() -> title.getText().toString().contains("（1/6）"));
        assertEquals("房管列表（1/6）", LiveJobs.read(title));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(room.managers.contains(first.id));
        assertTrue(room.managers.contains(second.id));
    }
}
