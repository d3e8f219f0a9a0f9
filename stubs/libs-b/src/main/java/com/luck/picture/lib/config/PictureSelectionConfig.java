// Stand-in for com.luck.picture.lib.config.PictureSelectionConfig (PictureSelector 2.x): the
// options of one selection, handed to the selector activity.
package com.luck.picture.lib.config;

import java.io.Serializable;

/**
 * This stub is Serializable, while the library's class is Parcelable and is obtained through
 * getInstance().
 */
public final class PictureSelectionConfig implements Serializable {
    public int mimeType = PictureMimeType.ofAll();
    public boolean camera;
    public int themeStyleId;
    public int selectionMode = PictureConfig.MULTIPLE;
    public int maxSelectNum = 9;
    public int imageSpanCount = 4;
    public boolean enablePreview = true;
    public boolean enPreviewVideo = true;
    public boolean isCamera = true;
    public boolean zoomAnim = true;
    public boolean enableCrop;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean hideBottomControls = true;
    public boolean freeStyleCropEnabled;
    public boolean circleDimmedLayer;
    public boolean showCropFrame = true;
    public boolean showCropGrid = true;
    public boolean previewEggs;
    public boolean rotateEnabled = true;
    public boolean scaleEnabled = true;
    public String outputCameraPath;
    public boolean isCompress;
    public int minimumCompressSize = 100;
    public String compressSavePath;
    public int videoQuality = 1;
    public int videoMaxSecond;
    public int recordVideoSecond = 60;
}
