/*
 * Decodes an image from a file path or a resource id into an ImageView on an AsyncTask, passing
 * the requested width and height to BitmapConfigHelper. A placeholder AsyncDrawable set on the
 * view links it to its current task. shouldLoad uses that link to skip a repeat request or cancel
 * the old task, and showBitmap applies the result only if the view still points to the same task.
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

public class ObjectImageLoader {
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<LoadImageTask> taskReference;
		
		public AsyncDrawable(Resources res, Bitmap bitmap, LoadImageTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<LoadImageTask>(task);
		}
		
		public LoadImageTask getTask() {
			return taskReference.get();
		}
	}
	
	class LoadImageTask extends AsyncTask {
		/**
		 * Holds the boxed 0 until doInBackground runs, so before then a String request never
		 * matches this task and cancels it.
		 */
		private Object source = 0;
		private Context context;
		private int reqWidth;
		private int reqHeight;
		private final WeakReference<ImageView> imageViewReference;
		
		public LoadImageTask(Context context, ImageView image, int width, int height) {
			this.context = context;
			reqWidth = width;
			reqHeight = height;
			imageViewReference = new WeakReference<ImageView>(image);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The raw AsyncTask passes Object, so the result is cast back to the Bitmap that
			// doInBackground returns.
			showBitmap((Bitmap)result);
		}
		
		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Object... params) {
			return decode(params);
		}
		
		protected Bitmap decode(Object ... params) {
			source = params[0];
			Bitmap result = null;
			
			// A String is treated as a file path and an Integer as a resource id. Any other type
			// leaves the result null; showBitmap then draws nothing, and the empty placeholder
			// stays.
			if (source instanceof String) {
				result = BitmapConfigHelper.decodeFile((String) source, reqWidth, reqHeight);
			} else if (source instanceof Integer) {
				result = BitmapConfigHelper.decodeResource(context.getResources(), (Integer) source, reqWidth, reqHeight);
			}
			
			return result;
		}
		
		protected void showBitmap(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final LoadImageTask task = getLoadTask(imageView);
				if (this == task && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	private static ObjectImageLoader instance = null;
	
	public static ObjectImageLoader getInstance() {
		if (instance == null) {
			instance = new ObjectImageLoader();
		}
		
		return instance;
	}
	
	public void load(Context context, Object source, ImageView image, int width, int height) {
		if (ObjectImageLoader.shouldLoad(source, image)) {
			try {
				LoadImageTask task = new LoadImageTask(context, image, width, height);
				AsyncDrawable drawable = new AsyncDrawable(context.getResources(), null, task);
				image.setImageDrawable(drawable);
				task.execute(source);
			} catch (Exception e) {
				// Failures while starting the load are ignored.
			} catch (OutOfMemoryError e) {
				// Failures while starting the load are ignored.
			}
		}
	}
	
	// Check whether image should be decoded.
	public static boolean shouldLoad(Object source, ImageView image) {
		boolean result = true;
		LoadImageTask task = getLoadTask(image);
		
		if (task != null) {
			Object filePath = task.source;
			// A match needs the same class and the identical object, not just equal contents; any
			// other pending task is cancelled before the new one starts.
			if (filePath.getClass().equals(source.getClass()) && filePath == source) {
				result = false;
			} else {
				task.cancel(true);
			}
		}
		
		return result;
	}
	
	// Get working task associated with the ImageView.
	private static LoadImageTask getLoadTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		
		return null;
	}
}
