package unnamed;

import android.content.Context;
import android.os.Handler;

import com.brinedor.ad.ApplicationState;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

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
	
	private ArrayList<HttpRequester> activeTasks;
	/**
	 * Removal on completion keeps activeTasks limited to in-flight downloads.
	 */
	private void removeTask(HttpRequester task) {
        if (task == null)
            return;
        if (activeTasks == null || activeTasks.size() <= 0)
            return;

        if (activeTasks.contains(task))
            activeTasks.remove(task);
    }
	
	/**
	 * Downloads a filter zip for res after a delay, then parses and registers it. An empty zipUrl
	 * returns without any listener call. onStart2 fires on the calling thread before the delay.
	 * handler must be non-null, because the download is started through it.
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
					// The wait is longer for the Google build when ads are not disabled and the
					// launch ad count is below 4. An interrupted sleep still goes on to download.
					if(ApplicationState._isGoogleApk && !DensityUtil.isAdFree() && adCount < 4)
						sleep(3000);
					else
					   sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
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
										// Progress is reported as a fraction from 0 to 1 and is
										// skipped when the total size is unknown.
										if (listener != null && totalSize > 0) {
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
											
											// The else belongs to the inner if. Without a
											// listener, the parsed filter is neither registered
											// nor reported.
											if (listener != null)
												if(filter!=null){
													filter.setResType(EResType.NETWORK);
													CommonFilterManager.getInstance().addDownloadedFilter(filter);
													listener.onSuccess2(filter);
												}
												else
													listener.onFailure2(res);
			
										removeTask(task);
									}
									
								});
					}
				});								
			}			
		}.start();
	}
}
