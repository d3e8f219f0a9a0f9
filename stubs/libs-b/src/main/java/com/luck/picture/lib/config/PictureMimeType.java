// Stand-in for com.luck.picture.lib.config.PictureMimeType (PictureSelector 2.x): the media kinds
// a selector may list.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** The kind (ofImage/ofVideo) of a MIME type such as "image/jpeg". */
    public static int mimeOf(String pictureType) {
        if (pictureType == null) return ofImage();
        if (pictureType.startsWith("video")) return ofVideo();
        return ofImage();
    }
}
