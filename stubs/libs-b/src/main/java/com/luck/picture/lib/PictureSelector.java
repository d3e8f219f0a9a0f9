// Stand-in for com.luck.picture.lib.PictureSelector (2.x): starts the media selector (gallery or
// camera) for a result, or the preview of a media list; reads the picked media from the result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final Activity mActivity;
    private final Fragment mFragment;
    private int themeStyleId;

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

    /** Lists the device's media of the kind (PictureMimeType.ofImage() ...) to pick from. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    /** Takes a photo (or video) with the camera app and returns it as the pick. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    public PictureSelector themeStyle(int themeStyleId) {
        this.themeStyleId = themeStyleId;
        return this;
    }

    /** Shows the media full screen, starting at position. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        Activity activity = getActivity();
        if (activity == null) return;
        Intent intent = new Intent(activity, PictureExternalPreviewActivity.class);
        intent.putExtra(PictureConfig.EXTRA_PREVIEW_LIST, new ArrayList<>(medias));
        intent.putExtra(PictureConfig.EXTRA_POSITION, position);
        intent.putExtra(PictureConfig.EXTRA_CONFIG, themeStyleId);
        activity.startActivity(intent);
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        externalPicturePreview(position, medias);
    }

    /** The media picked, from the selector's result intent; empty when there is none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(@Nullable Intent data) {
        if (data != null) {
            Serializable result = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            if (result instanceof List) return (List<LocalMedia>) result;
        }
        return new ArrayList<>();
    }

    int getThemeStyleId() {
        return themeStyleId;
    }

    @Nullable
    Activity getActivity() {
        return mActivity;
    }

    @Nullable
    Fragment getFragment() {
        return mFragment;
    }
}
