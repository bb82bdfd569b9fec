/*
 * Shows one online resource group as a three-column grid, keeping only the group's non-null
 * entries that OnlineResTypes.isResExisted reports as absent for the group's type. A tap checks
 * the network and stores the item in selectedRes. The item then opens directly unless
 * ResAvailabilityChecker reports that it needs a download. Opening picks a downloader singleton by
 * the group's type, shows one shared progress dialog while it runs, and removes the finished item
 * from the adapter. A broadcast receiver is registered in onCreate and unregistered in onDestroy;
 * on a successful share it marks selectedRes as shared and opens it.
 */
package com.calmedex.ResourceOnlineLibrary.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.util.ImageCache;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.Model.OnlineResImageAdapter;
import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;
import com.calmedex.activity.R;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.model.res.TResInfo;
import com.calmedex.pip.model.TDFSceneInfo;

import java.util.ArrayList;

import unnamed.StyledDialog;
import unnamed.OnlineIconLoader;
import unnamed.OnlineResGroup;
import unnamed.OnlineResTypes;
import unnamed.ResAvailabilityChecker;
import unnamed.DensityUtil;
import unnamed.BorderDownloader;
import unnamed.FreeRectStyleDownloader;
import unnamed.FreeStyleDownloader;
import unnamed.LightingFilterDownloadManager;
import unnamed.ResDownloader;
import unnamed.ImageWorker3;
import unnamed.PreferenceHelper;

public class NewMaterialListFragement extends Fragment {
	private ImageWorker3 imageCache;
	/**
	 * The same list instance is handed to the adapter in onCreate, so it must be filled before the
	 * adapter is built.
	 */
	protected ArrayList<TResInfo> resList = new ArrayList(0);
	protected OnlineResImageAdapter adapter;
	protected ResItemView.ResItemDelegate itemListener;

    private int itemWidth;
    private int spacing;
    private int downloadHeight;

    private OnlineResGroup resGroupInfo;

    private String tag = "NewMaterialListFragement";
    
    private StyledDialog progressDialog;

    /**
     * The group is stored only in a field, so an instance built any other way has a null group and
     * onCreate leaves the list empty.
     */
    public static NewMaterialListFragement newInstance(OnlineResGroup resGroup) {
    	NewMaterialListFragement newF = new NewMaterialListFragement();
    	newF.resGroupInfo =resGroup;
    	
    	return newF;
    }
    
   

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Starting width from the thumbnail dimension; onCreateView and each layout pass may
		// replace it with a value measured from real widths.
		itemWidth = getThumbnailSize();

        imageCache = getImageCache();
        
        spacing = getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_spacing);
        downloadHeight = getResources().getDimensionPixelSize(R.dimen.online_image_download_height);
        
        // Cleared first so a second onCreate on the same instance does not append duplicates.
        resList.clear();
        if (resGroupInfo != null) {
        	for(int i = 0; i <resGroupInfo.resInfos.size();i++){
    			TResInfo res = resGroupInfo.resInfos.get(i);
    			// Entries that are null or that isResExisted reports for this group's type are
    			// skipped, so the grid lists only resources still to be fetched.
    			if(res != null && ! OnlineResTypes.isResExisted(res, resGroupInfo.type)){
    				resList.add(res);
    			}
    		}
            if (resGroupInfo.resInfos != null) {
                Log.v(tag, tag+"this.childType count:" + resGroupInfo.resInfos.size());
            }
        } 
        

        // The delegate must exist before it is passed to the adapter on the next lines.
        ensureItemListener();

        adapter = new OnlineResImageAdapter(getActivity(), resList, imageCache);
        adapter.setmDelegate(itemListener);
        
        shareReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action is compared ignoring case, and a null action is ignored.
                if(action != null && action.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT")) {
                    boolean shareSucc = intent.getBooleanExtra("sharesucceed",false);
                    if(shareSucc == true) {
                    	FlurryAgent.logEvent("ShareToWXSuccess");
                    	// selectedRes is the field last set by onResItemClick, so this opens
                    	// whichever item was tapped most recently before the share.
                    	if(selectedRes != null){
                    		PreferenceHelper.markShared(selectedRes);
                    		
                            openResource(selectedRes);
                    	}
                    }
                }
            }
        };
        IntentFilter shareIntentFilter = new IntentFilter();
        shareIntentFilter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
        // Registered on the activity, so the matching unregister in onDestroy must also go through
        // the activity.
        getActivity().registerReceiver(shareReceiver, shareIntentFilter);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.res_grid_fragement, container, false);
		
		
		// Width per column is the container width minus four gaps, split three ways; for example,
		// 1080 px with 10 px spacing gives (1080 - 40) / 3 = 346. An unmeasured container of width
		// 0 yields a negative value, so the thumbnail size is kept.
		int tparentWidth = container.getWidth();
        int tcolumCntCalc = 3;
        int ttwidth = (tparentWidth - (tcolumCntCalc + 1) * spacing) / tcolumCntCalc;
        if (ttwidth > 0) {
            itemWidth = ttwidth;
        }

        // A column count of zero means the adapter has not been set up yet, so item height and
        // columns are set only once; the same check in the layout listener then does nothing.
        if (adapter.getNumColumns() == 0) {

            adapter.setItemHeight(itemWidth);
            int columnCount = 3;

            adapter.setNumColumns(columnCount);
        }
        
        
        final GridView gridView = (GridView) view.findViewById(R.id.res_gridView);
        gridView.setColumnWidth(itemWidth);
        gridView.setAdapter(adapter);
        if (imageCache != null) {
        	imageCache.setCompressFormat(Bitmap.CompressFormat.PNG);
        }
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        
        
        
        
        // The grid's real width is known only after layout, so the width is recomputed here on
        // every layout pass with the same three-column formula.
        ViewTreeObserver listViewTreeObserver = gridView.getViewTreeObserver();
        listViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int parentWidth = gridView.getWidth();
                int width = 0;
                int columnCntCalc = 3;
                
                parentWidth = (parentWidth - (columnCntCalc + 1) * spacing) / columnCntCalc;

                // A grid not yet laid out gives zero or a negative value, so the previous
                // itemWidth is kept.
                if (parentWidth > 0) {
                    width = parentWidth;
                } else {
                    width = itemWidth;
                }

                itemWidth = width;
                // Only the first configuration reaches the adapter; later passes change just the
                // itemWidth field.
                if (adapter.getNumColumns() == 0) {

                    adapter.setItemHeight(itemWidth);
                    int columnCount = columnCntCalc;

                    adapter.setNumColumns(columnCount);
                }
           }

            
        });
		
		
		return view;
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
	    // call is wrapped and any failure is only printed.
	    try {
	    	if(shareReceiver != null && getActivity() != null) {
				getActivity().unregisterReceiver(shareReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The loader is built once, sized to the thumbnail dimension, and given 5% of memory for
     * caching in PNG format; an attached activity is required.
     */
    private ImageWorker3 getImageCache() {
        if (imageCache == null) {
            // Handle ImageCache
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), ImageCache.DEFAULT_CACHE_DIR);

            cacheParams.enabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);
            imageCache = new OnlineIconLoader(getActivity(), getThumbnailSize());
            imageCache.init(getActivity().getSupportFragmentManager(), cacheParams);
        }

        return imageCache;
    }


    private int getThumbnailSize()
    {
        // getActivity() must be non-null here, so this is valid only while the fragment is
        // attached.
        return getActivity().getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_size);
    }
    
    
    private void ensureItemListener() {
        if (itemListener == null) {
            // The delegate forwards only TResInfo objects; clicks carrying any other type are
            // ignored.
            itemListener = new ResItemView.ResItemDelegate() {
                @Override
                public void onItemClicked(Object obj) {
                    if (obj instanceof TResInfo) {
                        onResItemClick((TResInfo) obj);
                    }
                }

            };
        }
    }
    
    /**
     * State shared by the click handler, the share receiver and openResource; it holds the most
     * recently tapped item.
     */
    private TResInfo selectedRes;
    private void onResItemClick(final TResInfo selectedRes)
    {
        // The network check comes first, so the toast appears even for a null item.
        if (!DensityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            return;
        }
        
        
        if (selectedRes == null) {
            return;
        }
        
        
        this.selectedRes = selectedRes;
        
        final ResAvailabilityChecker checker = new ResAvailabilityChecker(getActivity(), this.selectedRes );
        // When the checker reports that a download is needed, this method returns without opening
        // the item.
        if (checker.needsDownload()) {
            return;
        }
        


        openResource(selectedRes);

    }
    
    private BroadcastReceiver shareReceiver = null;

    private void openResource(TResInfo selectedRes)
    {
        // resGroupInfo must be non-null here; it comes from newInstance.
        EOnlineResType selectedResType = this.resGroupInfo.type;

        if (selectedResType != null) {
        	
        	this.selectedRes = selectedRes;
        	
            // Each type goes to its own downloader; a type not listed here, or a null type, does
            // nothing.
            if (selectedResType == EOnlineResType.PIP_SCENE) {
                downloadPipScene(selectedRes);

            } else if (selectedResType == EOnlineResType.LIGHT_FILTER) {
                downloadLightFilter(selectedRes);

            } else if (selectedResType == EOnlineResType.BORDER) {
                downloadBorder(selectedRes);

            } else if (selectedResType == EOnlineResType.FREE_COLLAGE_STYLE) {
                
                
                downloadFreeCollageStyle(selectedRes);
                
            } else if (selectedResType == EOnlineResType.FREE_RECT_COLLAGE_STYLE) {
                downloadFreeRectCollageStyle(selectedRes);
            } 
        }

    }
    
    private void removeItem(TResInfo tResInfo) {
    	if(tResInfo != null && adapter != null) {
    		adapter.removeItem(tResInfo);
    	}
    }
    
    private void showProgress(){
    	// Only one dialog is created; while one exists, further starts reuse it.
    	if(getActivity() != null && progressDialog == null){
    		progressDialog = new StyledDialog.Builder(getActivity())
	    	.setMessage(getResources().getString(R.string.downloading))
	    	.create();
	    	progressDialog.show();
    	}
    }
    
    private void hideProgress(){
    	// The reference is cleared only after a dismiss. If the dialog is no longer showing, the
    	// field stays set and showProgress will not create a new one.
    	if(getActivity() != null && progressDialog != null && progressDialog.isShowing()){
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	
    }
    
    private void downloadPipScene(final TResInfo res){
    	// Progress updates are ignored; start shows the dialog, and finish or failure hides it.
    	ResDownloader.getInstance().download(res, new ResDownloader.ResDownloadListener() {
			
			@Override
			public void downloadStart(TResInfo res) {
				showProgress();
			}
			
			@Override
			public void downloadProgress(TResInfo res, float progress) {
				
			}
			
			@Override
			public void downloadFinished(TDFSceneInfo info) {
				// The finished scene info is a TResInfo, so it is passed to removeItem to take the
				// downloaded item off the grid before the dialog closes.
				removeItem(info);
				hideProgress();
			}
			
			@Override
			public void downloadFailed(TResInfo res) {
				// On failure the item stays in the grid, so the user can tap it again.
				hideProgress();
			}
		});
    }
    
    private void downloadLightFilter(TResInfo res) {
    	// Same start, finish and fail handling as the scene download, but for lighting filters.
    	LightingFilterDownloadManager.getInstance().startDownload(res, new LightingFilterDownloadManager.DownloadListener() {
			
			@Override
			public void downloadStart(TResInfo res) {
				showProgress();
			}
			
			@Override
			public void downloadProgress(TResInfo res, float progress) {
				
			}
			
			@Override
			public void downloadFinished(TImageFilterInfo info) {
				removeItem(info);
				hideProgress();
			}
			
			@Override
			public void downloadFailed(TResInfo res) {
				hideProgress();
			}
		});
	}
    
    private void downloadBorder(TResInfo res){
    	// Same pattern; the downloaded border resource is removed from the grid when it finishes.
    	BorderDownloader.getInstance().download(res, new BorderDownloader.BorderDownloadListener() {
			
			@Override
			public void downloadStart(TResInfo res) {
				showProgress();
			}
			
			@Override
			public void downloadProgress(TResInfo res, float progress) {
				
			}
			
			@Override
			public void downloadFinished(TBorderRes res) {
				removeItem(res);
				hideProgress();
			}
			
			@Override
			public void downloadFailed(TResInfo res) {
				hideProgress();
			}
		});
    }
    
    private void downloadFreeCollageStyle(TResInfo res) {
    	// This downloader uses onDownloadStart, onStyleLoaded and onDownloadFailed callbacks, but
    	// the handling matches the other types.
    	FreeStyleDownloader.getInstance().downloadStyle(res, new FreeStyleDownloader.FreeStyleDownloadListener() {
			
			@Override
			public void onDownloadStart(TResInfo res) {
				showProgress();
			}
			
			@Override
			public void onDownloadProgress(TResInfo res, float progress) {
				
			}
			
			@Override
			public void onStyleLoaded(TPhotoFreeComposeStyleInfo styleInfo) {
				removeItem(styleInfo);
				hideProgress();
			}
			
			@Override
			public void onDownloadFailed(TResInfo res) {
				hideProgress();
			}
		});
	}
    
    private void downloadFreeRectCollageStyle(TResInfo res){
    	// Mirrors the free collage style download, using the rect style downloader and its own
    	// listener type.
    	FreeRectStyleDownloader.getInstance().downloadStyle(res, new FreeRectStyleDownloader.FreeRectStyleDownloadListener() {
			
			@Override
			public void onDownloadStart(TResInfo res) {
				showProgress();
			}
			
			@Override
			public void onDownloadProgress(TResInfo res, float progress) {
				
			}
			
			@Override
			public void onStyleLoaded(TPhotoFreeComposeStyleInfo styleInfo) {
				removeItem(styleInfo);
				hideProgress();
			}
			
			@Override
			public void onDownloadFailed(TResInfo res) {
				hideProgress();
			}
			
		});
    }
}
