// Stand-in for ZoomPreviewPicture (com.previewlibrary.enitity.ThumbViewInfo): one image to preview.
package com.previewlibrary.enitity;

import android.graphics.Rect;

public class ThumbViewInfo {
    private final String url;
    private Rect bounds;

    public ThumbViewInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The thumbnail's place on screen (kept; the preview opens without an animation from it). */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
