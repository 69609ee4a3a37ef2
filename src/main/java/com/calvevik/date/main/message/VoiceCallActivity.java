package com.calvevik.date.main.message;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvevik.date.R;
import com.calvevik.date.main.message.helper.PollTimer;

/**
 * Host screen of the old voice call: shows VoiceCallFragment (made by class name through the
 * fragment factory) with the launching intent's extras as its arguments.
 */
@Deprecated
public class VoiceCallActivity extends AppCompatActivity {
    private static final String FRAGMENT = "com.calvevik.date.main.message.VoiceCallFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);
        if (savedInstanceState != null) return;
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FRAGMENT);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.act_voice_call_container, fragment, "VoiceCallFragment")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PollTimer.getInstance().release();
    }
}
