package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.activity.CreateGroupActivity;
import com.calvevik.date.main.activity.GroupPerfectInfoActivity;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Create group, opened from an explicit intent (nothing in the app opens it): avatar and name, then the details step creates it. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateScreenTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        ServerConfig.ossAccessKeyId = "test-key-id";
        ServerConfig.ossAccessKeySecret = "test-key-secret";
    }

    @After
    public void tearDown() {
        ServerConfig.ossAccessKeyId = "";
        ServerConfig.ossAccessKeySecret = "";
        server.stop();
    }

    @Test
    public void anAvatarAndANameGoOnToTheDetailsStepWhichCreatesTheGroup() throws Exception {
        StubState.User me = server.state().addMember("小林", 1, 1995, "杭州");
        signIn(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class);
        assertNotNull("not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();

        OnScreen.tap(create.findViewById(R.id.iv_create_group_avatar));
        File avatar = File.createTempFile("group", ".png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        LocalMedia picked = new LocalMedia(avatar.getPath(), 0, 1, "image/png");
        picked.setCutPath(avatar.getPath());
        ReflectionHelpers.callInstanceMethod(Activity.class, create, "onActivityResult", ClassParameter.from(int.class, 188),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, PictureSelector.putIntentResult(Collections.singletonList(picked))));
        OnScreen.<EditText>shown(create.findViewById(R.id.et_create_group_name)).setText("周末爬山群");
        OnScreen.tap(create.findViewById(R.id.btn_create_group_next_step));

        GroupPerfectInfoActivity info = Robolectric.buildActivity(GroupPerfectInfoActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        OnScreen.<EditText>shown(info.findViewById(R.id.et_group_perfect_info)).setText("每周六早上八点在山脚集合");
        OnScreen.tap(info.findViewById(R.id.btn_group_perfect_info_create));
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);

        MessageApi.Team team = MessageApi.teams(server.state()).values().iterator().next();
        assertEquals("周末爬山群", team.name);
        assertEquals(me.id, team.ownerId);
        assertEquals(GroupMessageActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    private void signIn(StubState.User user) {
        MessageJobs.signIn(server, user);
        UserInfo info = new UserInfo();
        info.setId(user.id);
        UserSession.getInstance().setUser(info);
        AppFacade.login(new LoginInfo(user.id, "im"), new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int code, LoginInfo result, Throwable exception) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
