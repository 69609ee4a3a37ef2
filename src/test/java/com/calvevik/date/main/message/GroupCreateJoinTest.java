/*
 * Covers three group flows against a stub server: a two-screen group creation, joining a scanned
 * group whose owner must approve, and scanning a user's code. The signIn helper signs a user in to
 * the server and sets a session user with that id and is_super "0". It then logs the IM client in
 * through AppFacade and drains the main looper, so the login has finished before any screen is
 * built. Between steps the tests poll with waitFor. The verification helper finds the join dialog
 * among the dialogs Robolectric records.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.dialog.GroupVerificationDialog;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.activity.CaptureActivity;
import com.calvevik.date.main.activity.CreateGroupActivity;
import com.calvevik.date.main.activity.GroupPerfectInfoActivity;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.session.GroupApplyActivity;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Groups: creating one in two steps opens its chat; joining a scanned one that needs approval goes through the owner;
 * the scanner's other code, a user's, opens that user's page. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateJoinTest {

    private StubServer server;

    @Before
    public void setUp() {
        // A new server for every test, so teams and requests from one test never reach another.
        server = StubServer.start(0).pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNamedGroupWithAvatarAndIntroIsCreatedAndItsChatOpens() throws Exception {
        // signIn returns the user it was given, so creating and signing in fit on one line.
        StubState.User me = signIn(server.state().addMember("小林", 1, 1995, "杭州"));
        // A small real file gives the avatar a path that exists on disk for the create flow to
        // use.
        File avatar = File.createTempFile("group", ".png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class);
        // Fails with a clear message if the manifest does not declare the screen, rather than with
        // a failed build further on.
        assertNotNull("not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // The storage permission is granted before the avatar tap, so that tap runs with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
        // The tap starts the picker, but the picked image is handed back by hand on the next
        // lines.
        MessageJobs.tap(create.findViewById(R.id.iv_create_group_avatar));
        // The cut path is set to the same file, so the image reads as cropped.
        LocalMedia picked = new LocalMedia(avatar.getPath(), 0, 1, "image/png");
        picked.setCutPath(avatar.getPath());
        // onActivityResult is protected, so it is called through reflection, with request code
        // 188, RESULT_OK and the picker's own result intent.
        ReflectionHelpers.callInstanceMethod(Activity.class, create, "onActivityResult", ClassParameter.from(int.class, 188),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, PictureSelector.putIntentResult(Collections.singletonList(picked))));
        // The name is typed with spaces around it; the check below expects the server to hold it
        // trimmed.
        MessageJobs.type(create.findViewById(R.id.et_create_group_name), " 周末爬山群 ");
        MessageJobs.tap(create.findViewById(R.id.btn_create_group_next_step));

        // The second step is built from the intent the first screen started, so the name and
        // avatar are carried over as the app passes them.
        GroupPerfectInfoActivity info = Robolectric.buildActivity(GroupPerfectInfoActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        MessageJobs.type(info.findViewById(R.id.et_group_perfect_info), "每周六早上八点在山脚集合");
        MessageJobs.tap(info.findViewById(R.id.btn_group_perfect_info_create));
        // A started activity marks the end of creation; the checks below read the server and IM
        // state only after that.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);

        // This test creates only one team, so the first value is the new group.
        MessageApi.Team team = MessageApi.teams(server.state()).values().iterator().next();
        assertEquals("周末爬山群", team.name);
        assertEquals("每周六早上八点在山脚集合", team.intro);
        assertEquals(me.id, team.ownerId);
        // A non-null member block means the IM side also lists the creator in the new team.
        assertNotNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.id, me.id));
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(GroupMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(team.id, chat.getStringExtra("chat_id"));
    }

    @Test
    public void aScannedGroupThatNeedsApprovalTakesARequestAndTheOwnerLetsTheUserIn() {
        StubState.User owner = server.state().addMember("群主", 1, 1988, "北京");
        MessageApi.Team team = MessageApi.addTeam(server.state(), "周末爬山群", owner);
        // needAudit makes the scan ask for a reason instead of joining the user at once.
        team.needAudit = true;
        StubState.User me = signIn(server.state().addMember("小美", 2, 1996, "上海"));
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The scanned link carries the group id and the owner's id as query parameters.
        scanner.onResultCallback("https://h5.example/group?calvevik_group_id=" + team.id + "&calvevik_username=" + owner.id);
        waitFor(() -> verification() != null);
        Dialog ask = verification();
        MessageJobs.type(ask.findViewById(R.id.et_group_verification), "我也喜欢爬山");
        MessageJobs.tap(ask.findViewById(R.id.btn_group_verification_send));
        // The request reaches the server's list of applications, with the typed reason as its msg.
        waitFor(() -> !MessageApi.applies(server.state()).isEmpty());
        assertEquals("我也喜欢爬山", MessageApi.applies(server.state()).get(0).msg);

        // A second request is added by hand: id 99, from another user, with ctime 60 seconds
        // before now. ctime is in seconds, hence now() / 1000.
        MessageApi.Apply earlier = new MessageApi.Apply();
        earlier.id = 99;
        earlier.teamId = team.id;
        earlier.userId = server.state().addMember("阿明", 1, 1992, "上海").id;
        earlier.msg = "带上我";
        earlier.ctime = server.state().now() / 1000 - 60;
        // It is stored at index 0, ahead of the scanned user's request.
        MessageApi.applies(server.state()).add(0, earlier);

        // The owner must be the signed-in user to see the requests for the owner's group.
        signIn(owner);
        // Any open activity can start the request list; the scanner is reused as the context.
        GroupApplyActivity.start(scanner);
        GroupApplyActivity apply = Robolectric.buildActivity(GroupApplyActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        RecyclerView requests = apply.findViewById(R.id.rv_group_apply);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) requests.getAdapter();   // its count holds the load-more row too
        // getData counts only the requests, so the size is 2 here although the adapter's item
        // count is larger.
        waitFor(() -> rows.getData().size() == 2);
        // The shown order is the reverse of the stored one: the request stored first appears at
        // position 1.
        assertEquals("阿明", MessageJobs.read(requests, 1, R.id.tv_item_group_apply_name));
        assertEquals("小美", MessageJobs.read(requests, 0, R.id.tv_item_group_apply_name));
        assertEquals("我也喜欢爬山", MessageJobs.read(requests, 0, R.id.tv_item_group_apply_reason));
        MessageJobs.tap(MessageJobs.row(requests, 0).findViewById(R.id.btn_item_group_apply_agree));
        waitFor(() -> rows.getData().size() == 1);     // the row goes once the app has the server's answer
        // Approval adds the user to the server's member map and, next line, to the IM team.
        assertTrue(team.members.containsKey(me.id));
        assertNotNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.id, me.id));
    }

    @Test
    public void aScannedUserCodeOpensThatUsersPageAndClosesTheScanner() {
        StubState.User other = server.state().addMember("阿明", 1, 1992, "上海");
        signIn(server.state().addMember("小美", 2, 1996, "上海"));
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A user link, unlike a group link, carries only calvevik_user_id.
        scanner.onResultCallback("https://h5.example/user?calvevik_user_id=" + other.id);
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(other.id, page.getStringExtra("USER_ID"));
        // The scanner closes itself after handing off to the user page.
        assertTrue(scanner.isFinishing());
    }

    /**
     * Returns the first recorded GroupVerificationDialog that is still showing, or null, so
     * waitFor can poll until one appears.
     */
    private static Dialog verification() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GroupVerificationDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /**
     * Each step of the sign-in must be complete before a screen is opened for this user.
     */
    private StubState.User signIn(StubState.User user) {
        MessageJobs.signIn(server, user);
        UserInfo info = new UserInfo();
        info.setId(user.id);
        info.setIs_super("0");
        UserSession.getInstance().setUser(info);
        // The empty callback ignores the result; the looper idle below is what waits for the
        // login.
        AppFacade.login(new LoginInfo(user.id, "im"), new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int code, LoginInfo result, Throwable exception) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }
}
