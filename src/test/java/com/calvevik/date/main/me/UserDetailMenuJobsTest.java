/*
 * Drives another member's profile page under Robolectric against a StubServer and checks that
 * entries of the page's more menu either change the server state or start the expected page. setUp
 * adds two members, signs in as the first and opens the second's profile through
 * UserDetailActivity.start. pick opens the menu dialog, finds the row whose text equals a string
 * resource and taps it. Each test then waits on MeApi's records in the server state (blocked pair,
 * alias map, ban flags) or reads the started Intent before asserting. The admin test sets the
 * admin flag, signs in again and reopens the profile so the page is opened under the new role.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.me.detail.NewUserDetailFragment;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.view.adapter.MenuListAdapter;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "more" menu of another member's profile (MenuModule): blacklist, remark name, report. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailMenuJobsTest {

    /**
     * Started fresh for each test and stopped in tearDown; its state() holds the members and the
     * records that the assertions read.
     */
    private StubServer server;
    /**
     * The signed-in viewer; other is the member whose profile is shown.
     */
    private StubState.User me;
    private StubState.User other;
    /**
     * Replaced by every openProfile call, so the admin test works on the reopened page.
     */
    private UserDetailActivity page;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        other = server.state().addMember("小雨", 2, 1996, "上海");
        // Signing in comes before openProfile so the profile page opens under me's session.
        MeJobs.signIn(server, me);
        openProfile();
    }

    private void openProfile() {
        // A bare host only calls start; the Intent it queues is read back and used to build the
        // real page, so start's extras are exercised.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserDetailActivity.start(host, other.id);
        // The Intent is taken only once start has queued it on the host.
        MeJobs.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        page.onWindowFocusChanged(true);
        // detail() gives null until the container holds a NewUserDetailFragment, so this waits for
        // that fragment and its view.
        MeJobs.waitFor(() -> detail() != null && detail().getView() != null);
        // The title reading other's name ("小雨", added in setUp) shows the profile has reached the
        // page before any menu tap.
        MeJobs.waitFor(() -> "小雨".contentEquals(((android.widget.TextView) page.findViewById(R.id.title_tv)).getText()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment detail() {
        Fragment f = page.getSupportFragmentManager().findFragmentById(R.id.act_use_detail_container);
        // Any other fragment, or an empty container, gives null, so callers polling detail() keep
        // waiting instead of failing a cast.
        return f instanceof NewUserDetailFragment ? f : null;
    }

    /** Opens the profile's menu and picks the entry with this text. */
    private void pick(int textRes) {
        MeJobs.tap(page.findViewById(R.id.right_action_iv));
        // Idling lets the menu dialog attach to the detail fragment's child manager before it is
        // looked up by tag.
        MeJobs.idle();
        DialogFragment menu = (DialogFragment) detail().getChildFragmentManager().findFragmentByTag("MenuActionListDialog");
        RecyclerView rows = menu.getDialog().findViewById(R.id.dialog_menu_list_rv);
        MenuListAdapter adapter = (MenuListAdapter) rows.getAdapter();
        // Entries are matched by shown text, not position, so a change in menu order leaves the
        // tests working.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (page.getString(textRes).equals(adapter.getData().get(i).text)) {
                MeJobs.tap(MeJobs.row(rows, i));
                return;
            }
        }
        // Reached when no row's text matches, for example an admin-only entry asked for by a
        // non-admin.
        throw new AssertionError("no menu entry " + page.getString(textRes));
    }

    @Test
    public void blacklistingFromTheProfileMenuBlocksTheMember() {
        pick(R.string.pull_black);
        MeJobs.waitFor(() -> MeApi.state(server.state()).blocked(me.id, other.id));
        // The message is the last toast text, which shows what the app reported if the block never
        // reached the server.
        assertTrue(String.valueOf(com.calvevik.date.tools.ToastUtils.getLastText()), MeApi.state(server.state()).blocked(me.id, other.id));
    }

    @Test
    public void aRemarkNameSetFromTheMenuIsSaved() {
        pick(R.string.edit_remark);
        // The remark dialog sits on the same child manager, under its own tag, once the menu entry
        // is tapped.
        DialogFragment remark = (DialogFragment) detail().getChildFragmentManager().findFragmentByTag("SetRemarksNameDialogFragment");
        MeJobs.type(remark.getDialog().findViewById(R.id.et_set_remarks_name_dialog), "雨姐");
        MeJobs.tap(remark.getDialog().findViewById(R.id.btn_set_remarks_name_sure_dialog));
        // Waits for any alias of me; the map is keyed by viewer and then by target, so the check
        // reads me's entry for other.
        MeJobs.waitFor(() -> MeApi.state(server.state()).aliases.containsKey(me.id));

        assertEquals("雨姐", MeApi.state(server.state()).aliases.get(me.id).get(other.id));
    }

    @Test
    public void anAdminBansTheMemberForGoodWithAReason() {
        // An operations admin, signed in again, opens the profile.
        MeApi.state(server.state()).profile(me.id).admin = true;
        MeJobs.signIn(server, me);
        openProfile();
        pick(R.string.ban_user);
        // The first dialog after the ban entry is the ban-type choice; keeping it lets the wait
        // below tell it apart from the next one.
        android.app.Dialog type = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        MeJobs.tap(type.findViewById(R.id.rb_long_disable));
        MeJobs.tap(type.findViewById(R.id.btn_common_sure_no_bg_sure));
        // Waits for a different, newer dialog that holds btn_confirm, so the first dialog is never
        // tapped twice.
        MeJobs.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != type
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        MeJobs.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        MeJobs.waitFor(() -> other.loginDisabled);

        assertTrue(other.loginDisabled);
        // The test picks no reason, so this is the reason the confirm step sends when none is
        // chosen.
        assertEquals("色情低俗", other.disabledReason);
        assertTrue(MeApi.state(server.state()).profile(other.id).banForever);
    }

    @Test
    public void reportFromTheMenuOpensTheReportPageForThisMember() {
        pick(R.string.report);
        // The report page is started straight from the tap, so the Intent is read without waiting;
        // only its extras are checked.
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(13, report.getIntExtra("page_index", -1));
        assertEquals(other.id, report.getStringExtra("report_user_id"));
    }
}
