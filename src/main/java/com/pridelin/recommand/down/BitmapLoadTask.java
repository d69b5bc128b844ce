/*
 * Loads one request's bitmap, caches it under its URL in the loader's memory cache, then posts an
 * ImageDisplayTask to the loader's handler; any error is printed and swallowed.
 */
package com.pridelin.recommand.down;

import android.graphics.Bitmap;

final class BitmapLoadTask implements Runnable {

	final ImageLoader loader;
	ImageRequest request;

	BitmapLoadTask(ImageLoader loader, ImageRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final void run() {
		try {
			if (loader.isRequestCurrent(request)) {
				return;
			}
			Bitmap bitmap = loader.loadBitmap(request.url);
			loader.memoryCache.put(request.url, bitmap);
			// Checked again after loading; the bitmap stays cached even when display is skipped.
			if (loader.isRequestCurrent(request)) {
				return;
			}
			ImageDisplayTask task = new ImageDisplayTask(loader, bitmap,request);
			loader.handler.post(task);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
