/*
 * Pairs a URL with the ImageView meant to show it and the loader handling the request.
 */
package com.pridelin.recommand.down;

import android.widget.ImageView;

final class ImageRequest {
    public ImageView imageView;
    public String url;
    final ImageLoader loader;

    public ImageRequest(ImageLoader loader, String url, ImageView imageView) {
        this.loader = loader;
        this.url = url;
        this.imageView = imageView;
    }
}
