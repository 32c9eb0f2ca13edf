package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a picture with the image loader that SohaSDK inits.
 */
public class PhotoLoader {

	public interface OnImageLoaderBitmapListener {
		void onImageLoaded(Bitmap loadedBitmap);
		void onImageLoadFailed();
	}

	/**
	 * Loads the picture at its own size; a null or empty url, or a failure, calls onImageLoadFailed.
	 */
	public static void loadPhotoOrigin(String url, ImageView imageView, Activity activity, final OnImageLoaderBitmapListener listener) {
		if (TextUtils.isStringNull(url) || !ImageLoader.getInstance().isInited()) {
			listener.onImageLoadFailed();
			return;
		}
		// A target of its own: loadImage keys its target by the url, so two loads of one url cancel one
		ImageLoader.getInstance().displayImage(url, new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					listener.onImageLoaded(loadedImage);
				} else {
					listener.onImageLoadFailed();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onImageLoadFailed();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onImageLoadFailed();
			}
		});
	}
}
