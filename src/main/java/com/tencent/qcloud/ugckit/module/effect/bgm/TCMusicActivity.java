/*
 * Builds its UI in code, with no layout file. onCreate scans the bgm folder once and keeps the
 * File objects in files, and the names are shown in the same order, so a tapped row index maps
 * straight back to its file. The result goes through setResult, which a caller only receives if it
 * started this activity for a result.
 */
package com.tencent.qcloud.ugckit.module.effect.bgm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local BGM picker: lists the audio files kept in the app's bgm folder; a tap returns the file as the result
 * ("bgm_path", "bgm_name") with the caller's "bgm_position" echoed back.
 */
public class TCMusicActivity extends Activity {

    public static final String KEY_POSITION = "bgm_position";
    public static final String KEY_PATH = "bgm_path";
    public static final String KEY_NAME = "bgm_name";

    private final List<File> files = new ArrayList<>();

    /** The folder downloaded background music is kept in. */
    public static File getBgmDir(android.content.Context context) {
        // Lies under the app's internal files directory, so no storage permission is needed; the
        // folder is not created here.
        return new File(context.getFilesDir(), "bgm");
    }

    /** Audio files of the folder, by name. */
    public static List<File> listBgmFiles(File dir) {
        List<File> list = new ArrayList<>();
        // listFiles returns null when the folder is missing or is not a directory, which gives an
        // empty list.
        File[] all = dir.listFiles();
        if (all != null) {
            for (File f : all) {
                // The name is lowercased so that extensions match in any case, e.g. "SONG.MP3".
                String n = f.getName().toLowerCase();
                if (f.isFile() && (n.endsWith(".mp3") || n.endsWith(".m4a") || n.endsWith(".aac") || n.endsWith(".wav"))) {
                    list.add(f);
                }
            }
        }
        // String.compareTo is case-sensitive, so upper-case names sort first, e.g. "B.mp3" comes
        // before "a.mp3".
        Collections.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the caller sent no position, and is echoed back unchanged.
        final int position = getIntent().getIntExtra(KEY_POSITION, -1);
        files.addAll(listBgmFiles(getBgmDir(this)));
        // With no files, a single text replaces the list and no result is ever set, so backing out
        // returns RESULT_CANCELED.
        if (files.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("暂无本地音乐");
            setContentView(empty);
            return;
        }
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                File f = files.get(index);
                Intent data = new Intent();
                data.putExtra(KEY_POSITION, position);
                data.putExtra(KEY_PATH, f.getPath());
                data.putExtra(KEY_NAME, f.getName());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
