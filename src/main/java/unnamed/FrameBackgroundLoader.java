/*
 * Loads a drawable resource into a FrameLayout's background on an AsyncTask. A placeholder
 * background ties each layout to its current task. load first calls shouldLoad, which finds that
 * task through getLoadTask and either skips a repeat of the same id or cancels the older task. It
 * then installs a new placeholder and starts decoding. When decoding ends, showDrawable applies
 * the result only if the layout's background still points to the same task, so late results from
 * replaced tasks are dropped. getInstance hands out one lazily created shared instance.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class FrameBackgroundLoader {
	/**
	 * A bitmap-less placeholder whose only job is to point from the layout to its task. The weak
	 * reference lets the task be collected; after that getTask returns null and a new load
	 * proceeds.
	 */
	static class AsyncBackgroundDrawable extends BitmapDrawable {
		private final WeakReference<LoadBackgroundTask> taskReference;
		
		public AsyncBackgroundDrawable(Resources res, Bitmap bitmap, LoadBackgroundTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<LoadBackgroundTask>(task);
		}
		
		public LoadBackgroundTask getTask() {
			return taskReference.get();
		}
	}
	
	class LoadBackgroundTask extends AsyncTask<Integer, Integer, Drawable> {
		private Context context;
		private int resId = 0;
		private final WeakReference<FrameLayout> layoutReference;
		
		public LoadBackgroundTask(Context context, FrameLayout layout) {
			this.context = context;
			layoutReference = new WeakReference<FrameLayout>(layout);
		}
		
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Drawable result) {
			showDrawable(result);
		}
		
		// Decode bitmap in background.
		@Override
		protected Drawable doInBackground(Integer... params) {
			return decode(params);
		}
		
		protected Drawable decode(Integer ... params) {
			// resId is set on the background thread, so until decoding starts it stays 0 and
			// shouldLoad cancels this task even when the same id is requested again.
			resId = params[0];
			return BitmapConfigHelper.decodeResourceDrawable(context, resId);
		}
		
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		protected void showDrawable(Drawable drawable) {
			if (isCancelled()) {
				drawable = null;
			}
			
			if (layoutReference != null && drawable != null) {
				final FrameLayout layout = layoutReference.get();
				final LoadBackgroundTask task = getLoadTask(layout);
				// Once the real drawable is set, the placeholder is gone and getLoadTask returns
				// null, so the next load for this layout always starts a new task.
				if (this == task && layout != null) {
					if (BitmapRecycler.isJellyBeanOrLater()) {
						layout.setBackground(drawable);
					} else {
						layout.setBackgroundDrawable(drawable);
					}
				}
			}
		}
	}
	
	private static FrameBackgroundLoader instance = null;
	
	public static FrameBackgroundLoader getInstance() {
		if (instance == null) {
			instance = new FrameBackgroundLoader();
		}
		
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void load(Context context, int imageId, FrameLayout layout) {
		if (FrameBackgroundLoader.shouldLoad(imageId, layout)) {
			LoadBackgroundTask task = new LoadBackgroundTask(context, layout);
			AsyncBackgroundDrawable drawable = new AsyncBackgroundDrawable(context.getResources(), null, task);
			if (BitmapRecycler.isJellyBeanOrLater()) {
				layout.setBackground(drawable);
			} else {
				layout.setBackgroundDrawable(drawable);
			}
			task.execute(imageId);
		}
	}
	
	// Check whether image should be decoded.
	public static boolean shouldLoad(int resId, FrameLayout layout) {
		boolean result = true;
		LoadBackgroundTask task = getLoadTask(layout);
		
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
	
	// Get working task associated with the FrameLayout.
	private static LoadBackgroundTask getLoadTask(FrameLayout layout) {
		if (layout != null) {
			Drawable background = layout.getBackground();
			if (background instanceof AsyncBackgroundDrawable) {
				final AsyncBackgroundDrawable asyncBackground = (AsyncBackgroundDrawable) background;
				return asyncBackground.getTask();
			}
		}
		
		return null;
	}
}
