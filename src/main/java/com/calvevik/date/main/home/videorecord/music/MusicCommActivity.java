/*
 * Hosts one of three music screens in a single container, chosen by the int "page" extra. Page 1
 * is the library, 2 is the music list for one category and 3 is the category list. The static
 * starters build these intents, and the whole extras bundle becomes the fragment's arguments, so
 * each fragment reads its keys straight from the intent.
 */
package com.calvevik.date.main.home.videorecord.music;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class MusicCommActivity extends BaseLazyActivity {

    /**
     * Page 1 carries only music_id and video_edit.
     */
    public static void startMusicLibrary(Context context,String musicId, boolean videoEdit) {
        Intent intent = new Intent(context, MusicCommActivity.class);
        intent.putExtra("page", 1);
        intent.putExtra("music_id", musicId);
        intent.putExtra("video_edit", videoEdit);
        context.startActivity(intent);
    }

    /**
     * Page 2 also carries the category id and name that the list fragment needs.
     */
    public static void startMusicList(Context context, String musicId,String categoryId, String categoryName, boolean videoEdit) {
        Intent intent = new Intent(context, MusicCommActivity.class);
        intent.putExtra("page", 2);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("music_id", musicId);
        intent.putExtra("video_edit", videoEdit);
        intent.putExtra("category_name", categoryName);
        context.startActivity(intent);
    }

    /**
     * Page 3 carries the same keys as page 1.
     */
    public static void startMusicCategoryList(Context context,String musicId, boolean videoEdit) {
        Intent intent = new Intent(context, MusicCommActivity.class);
        intent.putExtra("page", 3);
        intent.putExtra("music_id", musicId);
        intent.putExtra("video_edit", videoEdit);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        Intent intent     = getIntent();
        int    pageType   = intent.getIntExtra("page", -1);
        // Without a "page" extra, getIntExtra returns -1 and the activity closes at once.
        if (pageType == -1) {
            finish();
            return;
        }

        FragmentManager manager     = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Each page replaces the container under its own tag. A page value other than 1, 2 or 3
        // leaves the container empty but the activity open.
        if (pageType == 1) {
            // The full extras bundle, "page" included, is passed as the fragment's arguments.
            MusicLibraryFragment fragment = MusicLibraryFragment.tryLoad(intent.getExtras());
            transaction.replace(R.id.act_music_comm_container, fragment, "MusicLibraryFragment").commit();
        } else if (pageType == 2) { // 分类下音乐列表
            MusicListFragment fragment = MusicListFragment.tryLoad(intent.getExtras());
            transaction.replace(R.id.act_music_comm_container, fragment, "MusicListFragment").commit();
        } else if (pageType == 3) {// 更多分类
            MusicCategoryListFragment fragment = MusicCategoryListFragment.tryLoad(intent.getExtras());
            transaction.replace(R.id.act_music_comm_container, fragment, "MusicCategoryListFragment").commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_comm;
    }
}
