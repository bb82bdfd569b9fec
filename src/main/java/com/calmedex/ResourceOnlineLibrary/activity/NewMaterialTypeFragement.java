/*
 * A Fragment that shows online resource categories as a sectioned list, with each category as a
 * header row followed by its groups as child rows, and opens a group's material list when it is
 * tapped. It is the delegate of a SectionListAdapter, which asks it for counts and row views, and
 * it builds these from the list passed to setSections. The thumbnail worker is made in onCreate,
 * before any child view that shares it. onResume tells the adapter to redraw, so the current list
 * shows up.
 */
package com.calmedex.ResourceOnlineLibrary.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinedor.comlib.util.ImageCache;
import com.calmedex.ResourceOnlineLibrary.Model.SectionListAdapter;
import com.calmedex.ResourceOnlineLibrary.View.MaterialChildView;
import com.calmedex.ResourceOnlineLibrary.View.MaterialParentView;
import com.calmedex.activity.R;

import java.util.ArrayList;

import unnamed.ImageWorker;
import unnamed.ImageWorker3;
import unnamed.OnlineResCategory;
import unnamed.OnlineResGroup;

public class NewMaterialTypeFragement extends Fragment implements SectionListAdapter.Delegate{

	private String tag = "NewMaterialTypeFragement";
	
	private MainResourceLibraryActivity activity = null;


	private SectionListAdapter adapter;
	/**
	 * Starts empty, so counts are zero until setSections is called.
	 */
	private ArrayList<OnlineResCategory> sections = new ArrayList<OnlineResCategory>();
	private ImageWorker imageWorker;
	
    private LayoutInflater inflater;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainResourceLibraryActivity, or this cast throws ClassCastException.
        activity = (MainResourceLibraryActivity)getActivity();
        
        // Runs before getChildView can be reached, because every child view is given this worker.
        initImageWorker();
        adapter = new SectionListAdapter();
        adapter.delegate = this;
        
        inflater = LayoutInflater.from(activity);
        
        Log.v(tag, tag + " onCreate");  
    }
    
    /**
     * Keeps the caller's list reference and does not notify the adapter, so the change appears at
     * the next redraw, such as the one in onResume.
     */
    public void setSections(ArrayList<OnlineResCategory> list){
    	this.sections = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View root_view = inflater.inflate(R.layout.material_types_list, container, false);
    	
    	ListView materialTypesView = (ListView) root_view.findViewById(R.id.typelist);
    	
    	materialTypesView.setAdapter(adapter);
    	materialTypesView.setOnItemClickListener(adapter.itemClickListener);
    	
        Log.v(tag, tag + " onCreateView");
        
        return root_view;
    	
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	Log.v(tag, tag + " onResume");
    	
    	if(adapter!=null)adapter.notifyDataSetChanged();
    	
    }

    
    /**
     * Builds the worker and its cache only on the first call; later calls return the same
     * instance.
     */
    private ImageWorker3 initImageWorker(){
    	if(imageWorker == null){
    		ImageCache.ImageCacheParams cacheParams =
                    new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), ImageCache.CACHE_DIR_NAME);
    		cacheParams.memoryCacheEnabled = true;
    		cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);
            imageWorker = new ImageWorker(getActivity(), getThumbnailSize());
            imageWorker.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    	}
    
    	return imageWorker;
    }

    private int getThumbnailSize() {
        final Resources resources = getActivity().getResources();
        return resources.getDimensionPixelSize(R.dimen.online_image_thumbnail_size);
    }

	@Override
	public int getGroupCount() {
		// A null list, which setSections can store, counts as zero sections.
		return sections != null ? sections.size() : 0;
	}

	@Override
	public int getChildCount(int section) {
		// Unlike getGroupCount, this does not guard a null list, and an out-of-range section
		// throws. A null category or a category without groups gives zero rows.
		OnlineResCategory category = sections.get(section);
		return category!=null && category.groups != null ? category.groups.size(): 0; 
	}

	@Override
	public View getChildView(SectionListAdapter.IndexPath pos, View view, ViewGroup parent) {
		Object obj = sections.get(pos.section);
		if(obj instanceof OnlineResCategory){
			OnlineResGroup item = ((OnlineResCategory)obj).groups.get(pos.row);
			
			MaterialChildView view_item = null;
			
			// A recycled view of another type, such as a header, is replaced rather than reused.
			if(view == null || !(view instanceof MaterialChildView)){
				view_item = new MaterialChildView(activity, imageWorker);
				view = view_item;
			}else{
				view_item = (MaterialChildView)view;
			}
			
			view_item.SetDataItem(item);
			
		}else{
			// The list holds only OnlineResCategory, so this is reached only for a null element,
			// for which instanceof is false.
			view = null;
		}
		
		return view;
	}

	@Override
	public View getGroupView(int section, View view, ViewGroup parent) {
		Object obj = sections.get(section);
		if(obj instanceof OnlineResCategory){
			OnlineResCategory category = (OnlineResCategory)obj;
			
			MaterialParentView view_item = null;
			
			if(view == null || !(view instanceof MaterialParentView)){
				view_item = new MaterialParentView(activity);
				view = view_item;
				
			}else{
				view_item = (MaterialParentView)view;
			}
			
			// Compares titles rather than positions, so with titles "A", "B", "A" the first and
			// third headers both get true. A null title throws here.
			if(category.title.equals(sections.get(0).title)){
				view_item.SetDataItem(category, true);
			}else{
				view_item.SetDataItem(category, false);
			}
			
		}else{
			view = null;
		}
		
		return view;
	}

	@Override
	public void onChildClick(SectionListAdapter.IndexPath pos, View view) {
		Object obj = sections.get(pos.section);
		if(obj instanceof OnlineResCategory && activity!=null){
			OnlineResGroup item = ((OnlineResCategory)obj).groups.get(pos.row);
			if(item != null){
				// Refreshes the tapped row before the host activity opens the group's material
				// list.
				if(view instanceof MaterialChildView){
					((MaterialChildView)view).refresh();
				}
				activity.openMaterialList(item);
				
			}
		}
		
	}
	
	
}
