/*
 * Checks the common-phrases screen opened from a chat. Tapping a phrase returns its text as the
 * activity result, and adding or deleting a phrase changes the phrases saved on the server.
 * Phrases are seeded straight into the server's state before open builds CommWordsChatActivity and
 * waits until the list has rows. texts reads the saved phrases back from that state, so assertions
 * compare the server's records, not only what the list shows.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.view.dialog.CommWordsEditDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Common phrases in the chat: pick one into the chat, add one, delete one (long press). */
@RunWith(RobolectricTestRunner.class)
public class CommWordsChatTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        MessageJobs.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tappingAPhraseReturnsItsTextToTheChat() {
        // Seeding before open means the screen's first load already includes both phrases.
        MessageApi.addSentence(server.state(), me.id, "你好呀，很高兴认识你");
        MessageApi.addSentence(server.state(), me.id, "在忙吗");
        Activity page = open();
        RecyclerView list = page.findViewById(R.id.fragment_comm_words_rv);
        // Both phrases show, each in its row; the tapped one is the first phrase's row.
        int first = MessageJobs.read(list, 0, R.id.item_comm_words_in_chatting_tv).trim().equals("在忙吗") ? 1 : 0;
        assertEquals("你好呀，很高兴认识你", MessageJobs.read(list, first, R.id.item_comm_words_in_chatting_tv).trim());
        assertEquals("在忙吗", MessageJobs.read(list, 1 - first, R.id.item_comm_words_in_chatting_tv).trim());

        MessageJobs.tap(MessageJobs.row(list, first));

        // The tap finishes the screen with RESULT_OK and puts the phrase in the comm_words_result
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("你好呀，很高兴认识你", shadowOf(page).getResultIntent().getStringExtra("comm_words_result"));
    }

    @Test
    public void addingAndDeletingAPhraseChangeTheSavedPhrases() {
        MessageApi.addSentence(server.state(), me.id, "在忙吗");
        Activity page = open();
        Fragment words = ((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager()
                .findFragmentById(R.id.act_comm_words_chat_container);

        // The top bar's right text opens the add dialog, found below in the phrases fragment's
        // child fragment manager.
        MessageJobs.tap(page.findViewById(R.id.base_top_bar_right_tv));
        CommWordsEditDialogFragment add = (CommWordsEditDialogFragment) words.getChildFragmentManager()
                .findFragmentByTag("CommWordsEditDialogFragment");
        MessageJobs.type(add.requireView().findViewById(R.id.dialog_nickname_edt), "周末有空吗");
        MessageJobs.tap(add.requireView().findViewById(R.id.dialog_comm_confirm_tv));
        // Waits on the server's saved phrases. One seeded phrase plus the new one makes 2.
        waitFor(() -> texts().contains("周末有空吗"));
        assertEquals(2, texts().size());

        RecyclerView list = page.findViewById(R.id.fragment_comm_words_rv);
        // The list reloads apart from the save, so it is waited on separately before a row is
        // pressed.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The long press opens a confirm dialog, and the delete happens only after its confirm
        // button is tapped. The final saved list holds only the new phrase, so the pressed row
        // held the seeded one.
        MessageJobs.press(MessageJobs.row(list, 1));
        TipsDialogFragment confirm = (TipsDialogFragment) words.getChildFragmentManager().findFragmentByTag("TipsDialogFragment");
        MessageJobs.tap(confirm.requireView().findViewById(R.id.dialog_comm_confirm_tv));
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, list.getAdapter().getItemCount());
        // The List toString form shows the one remaining saved phrase in brackets.
        assertEquals("[周末有空吗]", texts().toString());
    }

    private Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommWordsChatActivity.class);
        intent.putExtra("peer_id", "3002");
        Activity page = Robolectric.buildActivity(CommWordsChatActivity.class, intent).setup().get();
        // The wait ends only when the list has at least one row, so every caller seeds a phrase
        // first.
        waitFor(() -> {
            RecyclerView rv = page.findViewById(R.id.fragment_comm_words_rv);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        });
        return page;
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        // getOrDefault gives an empty list when the member has no saved phrases, so texts returns
        // an empty list instead of throwing.
        for (MessageApi.Sentence w : MessageApi.sentences(server.state()).getOrDefault(me.id, new ArrayList<>())) {
            out.add(w.text);
        }
        return out;
    }
}
