/*
 * Shared singleton with two download roles. downloadResource fetches a filter package for a
 * TResInfo: a background thread waits one or three seconds, then starts the request on the given
 * Handler's thread. The result is parsed with CommonFilterParser, registered with
 * CommonFilterManager and reported through DownloadListener, and requesters stay in activeTasks
 * until they finish. The plugin role saves the LightPen library under the app's files directory
 * and reports to Callback. The path methods use pluginContext, which only getInstance(Context)
 * sets.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.brinedor.ad.ApplicationState;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ResourceDownloader {

	private static ResourceDownloader instance = null;
	private ResourceDownloader(){}
	public interface DownloadListener{
		void onStart2(TResInfo res);
		void onProgress2(TResInfo res,float bfb);
		void onSuccess2(TImageFilterInfo filter);
		void onFailure2(TResInfo res);
		
	}
	/**
	 * Creates the instance on first use, with the check repeated inside the lock so two threads
	 * cannot both construct it.
	 */
	public static ResourceDownloader getInstance() {
		if(instance==null){
			synchronized (ResourceDownloader.class) {
				if(instance==null){
					instance = new ResourceDownloader();
				}
			}
		}
        return instance;
    }
	
	/**
	 * Created on the first download. Each requester stays here until its success or failure
	 * handler removes it.
	 */
	private ArrayList<HttpRequester> activeTasks;
	private void removeTask(HttpRequester task) {
        if (task == null)
            return;
        if (activeTasks == null || activeTasks.size() <= 0)
            return;

        if (activeTasks.contains(task))
            activeTasks.remove(task);
    }
	
	/**
	 * res must not be null because its zipUrl is read first. An empty URL returns without any
	 * listener call.
	 */
	public void downloadResource(final TResInfo res,final DownloadListener listener,final Handler handler){
		final String resUrl = res.zipUrl;
		
        if (resUrl == null || resUrl.length() == 0)
            return;

        final HttpRequester task = new HttpRequester();
        if (activeTasks == null) {
            activeTasks = new ArrayList<HttpRequester>(3);
        }
        activeTasks.add(task);
		if(listener!=null){
			listener.onStart2(res);
			
		}
		int adCount = ApplicationState.getmContext().getSharedPreferences(
				"dialogLaunchAd", Context.MODE_PRIVATE).getInt("dialog_launch_ad_count", 0);//Google用户第一次打开插屏广告次数
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// Waits three seconds for the Google build when not ad-free and the stored
					// count is below 4, and one second otherwise.
					if(ApplicationState._isGoogleApk && !DensityUtil.isAdFree() && adCount < 4)
						sleep(3000);
					else
					   sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// handler must not be null. The request is started on that handler's thread rather
				// than on this background thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {						
						task.download(CalmedexApplication.appContext, resUrl,
								new ByteResponseHandler() {
									

									@Override
									public void onStart() {
										if (listener != null)
											listener.onProgress2(res, 0.0f);
									}
									
									@Override
									public void onProgress(long bytesWritten,
											long totalSize) {
										if (listener != null && totalSize > 0) {
											// Fraction complete, for example 512000 of 2048000
											// bytes gives 0.25. An unknown or zero total sends no
											// progress.
											float bfb = ((float) bytesWritten / (float) totalSize);
			
											if (listener != null)
												listener.onProgress2(res, bfb);
										}
			
									}
			
									@Override
									public void onFailure(int statusCode, String content) {
										if (listener != null)
											listener.onFailure2(res);
			
										removeTask(task);
									}
			
									@Override
									public void onSuccess(int statusCode, byte[] content) {
											TImageFilterInfo filter = CommonFilterParser.parseFilterInfoFromZip(content, res.resId);
											
											// Without a listener, the parsed filter is still
											// registered but not reported.
											if(filter!=null){
												filter.setResType(EResType.NETWORK);
												CommonFilterManager.getInstance().addDownloadedFilter(filter);
												if (listener != null)
													listener.onSuccess2(filter);
											}
											else if (listener != null)
												listener.onFailure2(res);
			
										removeTask(task);
									}
									
								});
					}
				});								
			}			
		}.start();
	}

	// The home screen's other use of this name: the plugin downloader (the LightPen library).
	public static final String LIGHT_PEN = "LightPen";

	public interface Callback {
		void onDownloaded(String fullPath);
		void onDownloadFailed();
	}

	/**
	 * Set by each getInstance(Context) call, so the most recent caller's application context is
	 * the one used.
	 */
	private Context pluginContext;
	private Callback callback;

	public static ResourceDownloader getInstance(Context ctx) {
		ResourceDownloader downloader = getInstance();
		downloader.pluginContext = ctx.getApplicationContext();
		return downloader;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Where the plugin's library is kept: files/plugins/lib<name>.so */
	public String getResourcePath(String name) {
		return new File(pluginContext.getFilesDir(), "plugins/lib" + name + ".so").getAbsolutePath();
	}

	public boolean hasResource(String name) {
		return new File(getResourcePath(name)).isFile();
	}

	public boolean isDownloaded() {
		return hasResource(LIGHT_PEN);
	}

	/** Downloads the LightPen library (again, with overwrite) and reports its path to the callback. */
	public void startDownload(boolean overwrite) {
		// The callback is captured now, so a later setCallback does not redirect this download.
		final Callback done = callback;
		final File file = new File(getResourcePath(LIGHT_PEN));
		// An existing library without overwrite is reported at once, synchronously, and no request
		// is made.
		if (!overwrite && file.isFile()) {
			if (done != null)
				done.onDownloaded(file.getAbsolutePath());
			return;
		}
		new HttpRequester().getBytes(pluginContext, MaterialUrls.getLightPenPluginUrl(), new ByteResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long total, long current) {
			}

			@Override
			public void onSuccess(int statusCode, byte[] data) {
				try {
					// Creates the plugins directory on first download.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// The partial file is removed so that hasResource does not report a truncated
					// library, and the error goes through onFailure so the callback sees
					// onDownloadFailed.
					file.delete();
					onFailure(statusCode, e.getMessage());
					return;
				}
				if (done != null)
					done.onDownloaded(file.getAbsolutePath());
			}

			@Override
			public void onFailure(int statusCode, String message) {
				if (done != null)
					done.onDownloadFailed();
			}
		});
	}
}
