/*
 * Downloads a lighting-filter zip for a TResInfo over HTTP, turns the bytes into a
 * TImageFilterInfo and reports each stage to an optional DownloadListener. One lazily created
 * instance keeps the in-flight HttpRequester objects in a list. startDownload adds one requester
 * per request, and the failure and success callbacks remove it again. On success the bytes go to
 * ParseLightingFilterUtils.parseLightingFilter. A parsed result is marked as a network resource
 * and handed to ResourceManager's lighting filter manager before the listener hears of it.
 * download is a second entry point that calls startDownload.
 */
package unnamed;

import android.util.Log;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

/**
 *	光效滤镜下载管理器（单例）
 */
public class LightingFilterDownloadManager {
	
	/**
	 * Holds each requester from the moment startDownload creates it until its failure or success
	 * callback removes it. It stays null until the first download with a usable URL.
	 */
	private ArrayList<HttpRequester> pendingDownloads;
	private static LightingFilterDownloadManager instance = null;
	
	/**
	 * Double-checked creation: the outer test skips the lock once the instance exists. The inner
	 * test, made under the class lock, keeps two threads that both saw null from building two
	 * instances.
	 */
	public static LightingFilterDownloadManager getInstance(){
		if (instance == null){
			synchronized (LightingFilterDownloadManager.class) {
				if (instance == null) {
					instance = new LightingFilterDownloadManager();
				}
			}
		}
		return instance;
	}
	
	private LightingFilterDownloadManager(){
		
	}
	
	/**
	 * The guards make this a no-op for a null requester or before the list exists.
	 * ArrayList.remove drops only the first entry equal to the requester.
	 */
	private void removePending(HttpRequester requester) {
		if (	requester != null && 
				pendingDownloads != null && 
				pendingDownloads.size() > 0 &&
				pendingDownloads.contains(requester)){
			pendingDownloads.remove(requester);
		}
	}
	
    /** 
     *  下载 resInfo 的 zip 资源并解析，结果通过 listener 回调
     *  @param  resInfo  资源信息
     *  @param  listener 下载回调
     */
   public void startDownload(final TResInfo resInfo,final DownloadListener listener  ){
    	// resInfo must not be null. A null or empty zipUrl returns at once with no listener
    	// callback at all, so the caller gets no downloadFailed either.
    	String urlStr =  resInfo.zipUrl; 
    	
    	if(urlStr == null || urlStr.length() == 0 ){
    		return;
    	}
    	
        final HttpRequester requester = new HttpRequester();
        if (pendingDownloads == null){
        	pendingDownloads = new ArrayList<HttpRequester>(3);
        }
        // The requester is recorded before the request starts, so it is tracked for the whole time
        // it is in flight.
        pendingDownloads.add(requester);
    	
        requester.getBytes(CalmedexApplication.context, urlStr, new ByteResponseHandler() {
 
            @Override
            public void onStart() {
            	Log.v("TLightingFilterDownloadManager", "TLightingFilterDownloadManageronStart" );
            	if (listener != null){
        			listener.downloadStart(resInfo);
        		}
            }
     
            @Override
            public void onProgress(long current, long total) {
            	
            	// When total is zero or negative (length unknown), no progress is sent, which
            	// avoids an infinite or NaN fraction. For example, current 512 and total 2048
            	// report 0.25.
            	if (listener != null && total > 0) {
            		float progress = (float) current / (float) total;
            		if (listener != null){
            			listener.downloadProgress(resInfo, progress);
            		}
				}
            }
     
            @Override
            public void onFailure(int code, String error) {
            	Log.v("TLightingFilterDownloadManager", "TLightingFilterDownloadManageronFailure" );
            	if (listener != null){
        			listener.downloadFailed(resInfo);
        		}
            	// The listener is notified first, and only then is the requester dropped from the
            	// pending list.
            	removePending(requester);
            }
     
            @Override
            public void onSuccess(int code, byte[] data) {
            	Log.v("TLightingFilterDownloadManager", "TLightingFilterDownloadManager onSuccess");
            	// Parsing writes and unzips the bytes into the lighting cache under resInfo.resId
            	// and reads its conf.json. A null result means one of those steps failed.
            	final TImageFilterInfo filterinfo= ParseLightingFilterUtils.parseLightingFilter(data, resInfo.resId);
            	
            	if ( filterinfo != null ) {
            		filterinfo.setResType(EResType.NETWORK);
            		// The filter is registered with the lighting filter manager before
            		// downloadFinished runs, so the listener already sees it registered.
            		ResourceManager.getInstance().getLightingFilterManager().filterDownloadFinished(filterinfo);
            		if ( listener != null ) {
            			listener.downloadFinished(filterinfo);
            		}
            	} else if ( listener != null ) {
            		listener.downloadFailed(resInfo);
            	}
            	removePending(requester);
            }
     
        });
    }
   
   /**
    * Start, progress and failure callbacks get the requested TResInfo. Only downloadFinished gets
    * the parsed TImageFilterInfo.
    */
   public interface DownloadListener {
	   public void downloadStart(TResInfo filterinfo);
	   public void downloadProgress(TResInfo filterinfo, float progress);
	   public void downloadFailed(TResInfo filterinfo);
	   public void downloadFinished(TImageFilterInfo filterinfo);
   }

   public void download(TResInfo resInfo, DownloadListener listener) {
	   startDownload(resInfo, listener);
   }
}
