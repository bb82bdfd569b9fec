/*
 * Decodes a drawable resource into an ImageView on an AsyncTask at a requested width and height,
 * with upscaling allowed. load calls shouldLoad, which finds the view's current task through its
 * AsyncResourceDrawable placeholder and either skips a repeat of the same id or cancels the older
 * task. It then installs a new placeholder and runs the decode. showBitmap sets the result only if
 * the view's drawable still points to this task.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class ResourceImageLoader {
	static class AsyncResourceDrawable extends BitmapDrawable {
		private final WeakReference<LoadResourceTask> taskReference;
		
		public AsyncResourceDrawable(Resources res, Bitmap bitmap, LoadResourceTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<LoadResourceTask>(task);
		}
		
		public LoadResourceTask getTask() {
			return taskReference.get();
		}
	}
	
	class LoadResourceTask extends AsyncTask<Integer, Integer, Bitmap> {
		private Context context;
		private int resId = 0;
		private int reqWidth;
		private int reqHeight;
		private boolean allowUpscale;
		private final WeakReference<ImageView> imageViewReference;
		
		public LoadResourceTask(Context context, ImageView image, int width, int height) {
			this.context = context;
			reqWidth = width;
			reqHeight = height;
			// Always true here, so every decodeResourceAllowUpscale call gets true for upscaling.
			allowUpscale = true;
			imageViewReference = new WeakReference<ImageView>(image);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}
		
		// Decode bitmap in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			return decode(params);
		}
		
		protected Bitmap decode(Integer ... params) {
			// resId is recorded only when decoding starts. Before that it is 0, which shouldLoad
			// treats as no match, so two quick loads of the same id cancel the first task.
			resId = params[0];
			return BitmapConfigHelper.decodeResourceAllowUpscale(context.getResources(), resId, reqWidth, reqHeight, allowUpscale);
		}
		
		protected void showBitmap(Bitmap bitmap) {
			// A cancelled task discards its bitmap so it cannot overwrite the view's newer
			// content.
			if (isCancelled()) {
				bitmap = null;
			}
			
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final LoadResourceTask task = getLoadTask(imageView);
				if (this == task && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	private static ResourceImageLoader instance = null;
	
	public static ResourceImageLoader getInstance() {
		if (instance == null) {
			instance = new ResourceImageLoader();
		}
		
		return instance;
	}
	
	public void load(Context context, int imageId, ImageView image, int width, int height) {
		if (ResourceImageLoader.shouldLoad(imageId, image)) {
			LoadResourceTask task = new LoadResourceTask(context, image, width, height);
			AsyncResourceDrawable drawable = new AsyncResourceDrawable(context.getResources(), null, task);
			image.setImageDrawable(drawable);
			task.execute(imageId);
		}
	}
	
	// Check whether image should be decoded.
	public static boolean shouldLoad(int resId, ImageView image) {
		boolean result = true;
		LoadResourceTask task = getLoadTask(image);
		
		if (task != null) {
			int _id = task.resId;
			if (_id != 0 && _id == resId) {
				result = false;
			} else {
				task.cancel(true);
			}
		}
		
		return result;
	}
	
	// Get working task associated with the ImageView.
	private static LoadResourceTask getLoadTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			// After setImageBitmap replaces the placeholder, this test fails and null is returned,
			// so the next load for the view always starts fresh.
			if (drawable instanceof AsyncResourceDrawable) {
				final AsyncResourceDrawable asyncDrawable = (AsyncResourceDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		
		return null;
	}
}
