// Stand-in for ZoomPreviewPicture (com.previewlibrary.loader.IZoomMediaLoader): how the preview loads an image.
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

public interface IZoomMediaLoader {
    /** Loads the image at {@code path} into {@code imageView}; called on the main thread. */
    void displayImage(Context context, String path, ImageView imageView);
}
