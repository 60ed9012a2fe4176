// Stand-in for Banner 1.4.x (com.youth.banner.loader.ImageLoader): the app supplies how each page's image is shown.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Shows {@code path} (one item of Banner.setImages) in {@code imageView}. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** Creates the view of one page. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
