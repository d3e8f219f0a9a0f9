// Stand-in for com.umeng.socialize.media.UMImage (Umeng share): an image from the app's resources.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Context context;
    private final int resourceId;

    public UMImage(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }
}
