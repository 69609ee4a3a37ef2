// Stand-in for PictureSelector v2 PictureSelector: builds a selection request; no gallery or camera exists here,
// so nothing is started and a result Intent carries an empty list unless it holds one under extra_result_media.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private final Activity mActivity;
    private final Fragment mFragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode, false);
    }

    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode, true);
    }

    // A preview screen would open here; there is none, so the path is only kept
    public void externalPictureVideo(String path) {
        lastPreviewPath = path;
    }

    private String lastPreviewPath;

    public String getLastPreviewPath() {
        return lastPreviewPath;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data != null) {
            Serializable extra = data.getSerializableExtra(EXTRA_RESULT_SELECTION);
            if (extra instanceof List) {
                for (Object o : (List<Object>) extra) {
                    if (o instanceof LocalMedia) {
                        result.add((LocalMedia) o);
                    }
                }
            }
        }
        return result;
    }

    public static Intent putIntentResult(List<LocalMedia> data) {
        return new Intent().putExtra(EXTRA_RESULT_SELECTION, new ArrayList<>(data));
    }
}
