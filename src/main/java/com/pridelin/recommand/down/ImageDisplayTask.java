/*
 * Puts a loaded bitmap into the request's ImageView, or the app icon when loading produced none,
 * unless the view has since been bound to another URL or to none.
 */
package com.pridelin.recommand.down;

import android.graphics.Bitmap;

import com.pridelin.youbacompass.R;

final class ImageDisplayTask implements Runnable {
    final ImageLoader loader;
    Bitmap bitmap;
    ImageRequest task;

    public ImageDisplayTask(ImageLoader loader, Bitmap bitmap, ImageRequest task) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.task = task;
    }

    @Override
    public final void run() {
        if (loader.isRequestCurrent(task))
            return;
        if (bitmap != null) {
            task.imageView.setImageBitmap(bitmap);
        } else {
            task.imageView.setImageResource(R.drawable.icon);
        }
    }
}
