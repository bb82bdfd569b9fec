/*
 * Edits a picture-in-picture scene: a GL surface renders the background bitmap with a filter, a
 * masked touch image view shows the foreground photo inside the scene's frame rectangle, and a
 * cover image lies on top. Three toggle buttons choose whether a filter from the list goes to the
 * foreground, the background or both. The chosen name for each mode is kept in a list indexed by
 * the mode's ordinal. Once the surface reports its size, a background task loads the bitmaps from
 * the host activity and fills the filter list. Accepting re-renders the background, composites the
 * three layers into a square bitmap, saves it on a worker thread and opens the share screen.
 */
package com.calmedex.pip.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.FotoCustomReport;
import com.brinedor.ad.StaticFlurryEvent;
import android.os.AsyncTask;
import com.brinedor.view.actionbar.CommonActionBarView;
import com.google.gson.Gson;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.imagelib.filter.TImageFilterManager;
import com.calmedex.imagelib.filter.TPipFilterManger;
import com.calmedex.imagerender.ImageGLSurfaceView;
import com.calmedex.pip.model.EFilterSelectedMode;
import com.calmedex.pip.model.TDFSceneInfo;
import com.calmedex.view.TFilterListScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import unnamed.ImageRender;
import unnamed.MaskDrawable;
import unnamed.BitmapConfigHelper;
import unnamed.BitmapRecycler;
import unnamed.FileSaver;
import unnamed.ResourceManager;
import unnamed.PageTracker;
import unnamed.DensityUtil;

import calmedex.sephiroth.android.library.imagezoom.MaskScrollImageViewTouch;

/**
 * The host must be a PipStyleActivity. It supplies the source, background, mask and cover bitmaps
 * and the scene info that every size calculation here uses.
 */
public class PipProcessFragment extends Fragment 
implements SurfaceHolder.Callback, CommonActionBarView.OnAcceptListener, TFilterListScrollView.FilterSelectedCallback {
	
	public static final String PIP_INDEX = "pipindex";
	/**
	 * Holds the background bitmap and applies the background filter live. It is also asked to
	 * filter a given bitmap, and the result comes back in a Message's obj through a Handler.
	 */
	private ImageGLSurfaceView mSurfaceView;
	private ImageRender mRender;
	private PipStyleActivity mStyleActivity;
	/**
	 * Bundle key under which onSaveInstanceState stores the current filter name.
	 */
	public static final String FILTER_SELECTED_NAME = "selectedfilterName";
	private static final String TAG = "PipProcessFragment";
	
	private TFilterListScrollView mFilterListView;
	private TImageFilterManager mFilterManager;
	
	private String mCurFilterName;
	
	/**
	 * Scene description from the activity: sceneSize.x is the scene width that layout and output
	 * scaling divide by, and frameRect is the foreground window in scene units.
	 */
	private TDFSceneInfo pipInfo;
	
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int DIALG_PROCESS = 1;
    private static final int GET_CODE = 0;
    private static final int KCropBackGroundBitMap = 1002;
    private static final int KCropSourceBitMap = 1000;
	
	CommonActionBarView acctionBarView;

    private ToggleButton mModelAllBtn;
    private ToggleButton mModelForeBtn;
    private ToggleButton mModelBackBtn;
    
    /**
     * One filter name per EFilterSelectedMode, indexed by ordinal(). onCreate fills three entries,
     * so a mode with ordinal 3 or more would throw IndexOutOfBoundsException.
     */
    private List<String> modeSelectedFilterNames;
    /**
     * currentMode follows the checked toggle. lastMode is the mode before the latest toggle
     * change, and onResume and nextBtnClicked use it to pick the background filter.
     */
    private EFilterSelectedMode currentMode;
    private EFilterSelectedMode lastMode;
    
    /**
     * Foreground photo view, positioned and sized to the scaled frameRect and clipped by the scene
     * mask.
     */
    private MaskScrollImageViewTouch  mForeImageView;
	private ImageView mCoverImageView;
    
    private int KMaxPix = 1024;
	
	public PipProcessFragment() {
		modeSelectedFilterNames = new ArrayList<String>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Throws ClassCastException if any other activity hosts the fragment.
		mStyleActivity = (PipStyleActivity)getActivity();
		
		// Localized name of the unfiltered entry. Default checks compare against it ignoring case,
		// except the reference test in onPostExecute.
		kDefaultFilterName = mStyleActivity.getResources().getString(R.string.origin);
		
		modeSelectedFilterNames.add( kDefaultFilterName );
		modeSelectedFilterNames.add( kDefaultFilterName );
		modeSelectedFilterNames.add( kDefaultFilterName );
		
		mCurFilterName = kDefaultFilterName;
		
		currentMode = EFilterSelectedMode.FORGROUND;
		lastMode =  EFilterSelectedMode.FORGROUND;
		
		pipInfo = mStyleActivity.getSceneInfo();
		
	}

	View parentView;
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		// setupViews runs first because it lays out views from pipInfo. The GL step only registers
		// the surface callback, and that callback later starts scene loading.
		parentView = inflater.inflate(R.layout.pip_process, container, false);
		setupViews(parentView);
		setupOpenGLView(parentView);
		return parentView;  
	}  
	protected void createFragmentAdView() {
		// Banner errors of any kind are swallowed, so onResume carries on.
		try {
			FotoAdFactory.createAdBanner(mStyleActivity, getView(), FotoAdFactory.BANNER_PIP, 44);
		} catch (Exception e) {}
	}
	@Override
	public void onDestroy() {
		// Drops the views' bitmap references when the fragment is destroyed.
		super.onDestroy();
		
		if ( mForeImageView != null ) {
			mForeImageView.setImageBitmap(null);
		}
		
		if ( mCoverImageView != null ) {
			mCoverImageView.setImageBitmap(null);
		}
	}
	@Override
	public void onResume() {
		// Resumes the GL view only once it has a renderer. If the background is loaded, it
		// restores the background filter: the current name in BOTH mode, the BOTH entry if the
		// previous mode was BOTH, otherwise the BACKGROUND entry.
		super.onResume();
		
		if ( mSurfaceView != null && mSurfaceView.getRender() != null ) {
			mSurfaceView.onResume();
		}
		if(mStyleActivity.getBgSourceBitmap() != null){
			
			String lastFiterName = kDefaultFilterName;
			if ( currentMode == EFilterSelectedMode.BOTH )
			{
				lastFiterName = mCurFilterName;
			}
			else if ( lastMode == EFilterSelectedMode.BOTH )
			{
				lastFiterName = modeFilterName( lastMode );
			}
			else
			{
				lastFiterName = modeFilterName( EFilterSelectedMode.BACKGROUND );
			}
			
			mSurfaceView.setFilterName( lastFiterName );

		}
		
		createFragmentAdView();
		PageTracker.getInstance().trackPage(CalmedexApplication.appContext, "画中画特效页面");
	}
  
	@Override
	public void onPause() {
		// Pauses GL rendering only when a renderer exists, before the fragment itself pauses.
		if ( mSurfaceView != null && mSurfaceView.getRender() != null ) {
			mSurfaceView.onPause();
		}
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(FILTER_SELECTED_NAME, mCurFilterName);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * Composites at output resolution. The background is stretched to a square, the foreground is
	 * drawn at the scaled frame rectangle, and the cover is stretched over everything. Ratio maps
	 * scene units to output pixels: a 1024 output over a 612-wide scene gives about 1.673, so a
	 * frame at left 100 and width 300 is drawn at x 167.3 with width 501. Returns null if any step
	 * throws.
	 */
	public Bitmap makeResultImage(Bitmap bgBitmap) {
		int resolution = ResourceManager.getInstance().getOutputSize();

		float ratio = (float)resolution / pipInfo.sceneSize.x;
		
		Bitmap outputBitmap = null;
		try {
			outputBitmap = Bitmap.createBitmap( resolution, resolution, BitmapConfigHelper.getBitmapConfig( CalmedexApplication.appContext ) );
			Canvas canvas = new Canvas(outputBitmap);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			Rect srcRect = new Rect(0, 0, 
					bgBitmap.getWidth(), bgBitmap.getHeight());
			Rect dstRect = new Rect(0, 0, resolution, resolution);
			canvas.drawBitmap(bgBitmap, srcRect, dstRect, paint);

			// Asks the foreground view for an image at the frame's output size. The image is
			// recycled right after drawing, because its pixels are then in outputBitmap.
			Bitmap pipImage = mForeImageView.getDispalyImage((int) (pipInfo.frameRect.width() * ratio), 
					(int) (pipInfo.frameRect.height() *ratio));
			if (pipImage != null) {
				canvas.drawBitmap(pipImage, pipInfo.frameRect.left * ratio, 
						pipInfo.frameRect.top * ratio, paint);
				pipImage.recycle();
			}

			// A null cover throws inside the try, and the method then returns null.
			Bitmap coverBitmap = mStyleActivity.getCoverBitmap();
			srcRect = new Rect(0, 0, 
					coverBitmap.getWidth(), coverBitmap.getHeight());
			canvas.drawBitmap(coverBitmap, srcRect, dstRect, paint);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return outputBitmap;
	}
	
	/**
	 * Wires the action bar and mode toggles and lays out the foreground over a square GL area.
	 * Ratio is screen pixels per scene unit. A 1080 px screen at density 3 gives edge 30 and
	 * paddingPix 1050; over a 612-wide scene that is a ratio of about 1.716, so a frame at left
	 * 100 gets a 171 px margin. On large screens the base width is 290 dp.
	 */
	private void setupViews(View view) {
		//控制条
		acctionBarView=(CommonActionBarView)view.findViewById(R.id.acctionBarView);
		acctionBarView.setOnAcceptListener(this);
		acctionBarView.setActionBarTitle(mStyleActivity.getResources().getString(R.string.effect));
		acctionBarView.setAcceptBarResId(R.drawable.ic_action_share);
		acctionBarView.setSaveTitle(mStyleActivity.getResources().getString(R.string.save));
		
		RelativeLayout bannerContainerID = (RelativeLayout)view.findViewById(R.id.bannerContainerID);
		// The banner area hides on large screens or when the application says banners should be
		// hidden.
		if (CalmedexApplication.isLargeScreen() 
				|| CalmedexApplication.getInstance().shouldHideBanner(getActivity())) { 
			bannerContainerID.setVisibility(View.GONE);
		}
		
		
		mModelAllBtn = (ToggleButton)view.findViewById(R.id.pipmodell_all);
		mModelForeBtn = (ToggleButton) view.findViewById(R.id.pipmodel_fore);
		mModelBackBtn = (ToggleButton) view.findViewById(R.id.pipmodel_back);
		
		// Each toggle forwards to its handler, which keeps the clicked toggle checked and unchecks
		// the other two.
		mModelAllBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onPipModelAllbtnClicked( view );
			}
		});
		
		mModelForeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onPipModelForebtnClicked(view);
			}
		});
		
		mModelBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onPipModelBackbtnClicked(view);
			}
		});
		
		 mForeImageView = (MaskScrollImageViewTouch)view.findViewById(R.id.foreImageView);
		 mCoverImageView = (ImageView)view.findViewById(R.id.coverImageView);
		 
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float edge = 10 * metrics.density;
		float paddingPix = metrics.widthPixels - edge;
		if (CalmedexApplication.isLargeScreen()) {
			paddingPix = DensityUtil.dip2px(this.getActivity(), 290) - edge;
		}
		
		float ratio = 1.0f;
		// If reading the scene width throws, a scene width of 612 is assumed.
		try {			
			ratio = paddingPix / pipInfo.sceneSize.x;
		} catch (Exception e) {
			ratio = paddingPix / 612;
		}
		
		FrameLayout glContainer = (FrameLayout)view.findViewById(R.id.pipOpenGLlayout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) glContainer.getLayoutParams();
		// The GL container is a square as wide as the screen, even on large screens where the
		// foreground ratio uses 290 dp.
		params.width = metrics.widthPixels;
		params.height = metrics.widthPixels;
		glContainer.setLayoutParams(params);
		
		Rect rect = pipInfo.frameRect;
		int left = (int) (rect.left * ratio);
		int top = (int) (rect.top * ratio);
		int width = (int) ((rect.right - rect.left) * ratio);
		int height = (int) ((rect.bottom - rect.top) * ratio);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				width, height);
		lp.setMargins(left, top, 0, 0);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		mForeImageView.setLayoutParams(lp);
		mForeImageView.resetDisplayMatrix();
		
		mFilterListView = (TFilterListScrollView)view.findViewById(R.id.filter_list_view);

	}
	
	private void setupOpenGLView(View view) {
		mSurfaceView = (ImageGLSurfaceView)view.findViewById(R.id.gl_image_view);
		mSurfaceView.getHolder().addCallback(this);
	}
	
	
	
	/**
	 * Creates the PiP filter manager on first use and reuses it afterwards.
	 */
	private TImageFilterManager getFilterManger() {
		if ( mFilterManager == null ) {
			mFilterManager = new TPipFilterManger();
		}
		
		return mFilterManager;
	}
	
	
	private void switchTabState( Boolean isChecked, ToggleButton btn )
	{
		// Sets the checked state to isChecked. A null Boolean would throw on unboxing.
		if ( isChecked )
		{
			btn.setChecked( true );
		}
		else
		{
			btn.setChecked( false );
		}
	}
	
	
	public void onPipModelAllbtnClicked( View v )
	{
		// ToggleButton flips its state before onClick runs. An unchecked state therefore means the
		// already-selected toggle was tapped; it is re-checked and nothing else changes. Otherwise
		// the other two are cleared and the mode switches. The foreground and background handlers
		// follow the same pattern.
		ToggleButton btn = (ToggleButton)v;
		
		if ( btn.isChecked() == false )
		{
			btn.setChecked( true );
		}
		else
		{
			switchTabState( false, mModelBackBtn );
			switchTabState( false, mModelForeBtn );
			switchTabState( true, mModelAllBtn );
			modeButtonClicked( btn );
		}
	}
	
	

	public void onPipModelForebtnClicked( View v )
	{
		ToggleButton btn = (ToggleButton)v;
		
		if ( btn.isChecked() == false )
		{
			btn.setChecked( true );
		}
		else
		{
			switchTabState( false, mModelAllBtn);
			switchTabState( false, mModelBackBtn );
			switchTabState( true, mModelForeBtn );
			modeButtonClicked( btn );
		}
	}
	
	public void onPipModelBackbtnClicked( View v )
	{
		ToggleButton btn = (ToggleButton)v;
		
		if ( btn.isChecked() == false )
		{
			btn.setChecked( true );
		}
		else
		{
			switchTabState( false, mModelForeBtn );
			switchTabState( false, mModelAllBtn );
			switchTabState( true, mModelBackBtn );
			modeButtonClicked( btn  );
		}
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder serface, int format, int width, int height) {
		// Every size change with a loaded background starts a new PrepareSceneTask. The empty
		// check in addFilterListView keeps repeat runs from duplicating list items.
		Log.v("surfaceChanged", "surfaceChanged" + width + ":" + height);
		if (mStyleActivity.getBgSourceBitmap() != null) {
			PrepareSceneTask prepareSceneTask = new PrepareSceneTask();
			prepareSceneTask.execute(pipInfo);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Log.v("surfaceCreated", "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		
	}

	/**
	 * Loads the scene bitmaps off the UI thread and hands them to the views on it. A progress
	 * dialog is shown in onPreExecute and dismissed in onPostExecute.
	 */
	class PrepareSceneTask extends AsyncTask<TDFSceneInfo, Integer, Void> {
		/**
		 * These fields carry the loaded bitmaps from doInBackground to onPostExecute.
		 */
		Bitmap sourceBitmap;
		Bitmap originBitmap;
		Bitmap maskBitmap;
		Bitmap coverBitmap;

		private PrepareSceneTask() {
		}

		@Override
		protected void onPreExecute() {
			mStyleActivity.showProcessDialog(getResources().getString(R.string.processing_tip));
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(TDFSceneInfo...params) {
			
			TDFSceneInfo pipInfo = params[0];
			
			originBitmap = mStyleActivity.getSourceBitmap();
			
			sourceBitmap = mStyleActivity.getBgSourceBitmap();
			
			maskBitmap = mStyleActivity.getSceneMaskBitmap(pipInfo);
			
			// The cover is cached on the activity, so only the first run builds it from the scene.
			// Later runs and makeResultImage reuse it.
			coverBitmap = mStyleActivity.getCoverBitmap();
			if (coverBitmap == null) {
				coverBitmap = mStyleActivity.getSceneCoverBitmap(pipInfo);
				mStyleActivity.setCoverBitmap(coverBitmap);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// This is a reference comparison. The original photo with the activity's matrix is set
			// only while mCurFilterName is still the default string object from onCreate. Once any
			// other name has been assigned, the current foreground is kept.
			if ( mCurFilterName == kDefaultFilterName)
			{
				mForeImageView.setImageBitmap(originBitmap, true, mStyleActivity.getMatrix());
			}
			mForeImageView.setMask(maskBitmap);
			mSurfaceView.setSourceBitmap(sourceBitmap);
			mCoverImageView.setImageBitmap(coverBitmap);
			
			// Drops the task's references once the views hold the bitmaps.
			maskBitmap = null;
			sourceBitmap = null;
			coverBitmap = null;
			
			// The filter list is filled only after the bitmaps are loaded.
			addFilterListView();
			
			
			mStyleActivity.dismissProcessDialog();
			super.onPostExecute(result);
		}
		

	}
	
	
	////=================  Filter Listener Implments ===================/////////
	
	
	public void filterSelected(String filterName) {
		
		// Called by the filter list and by modeButtonClicked. It stores the name for the current
		// mode; foreground mode refilters the source photo, background mode sets the GL filter,
		// and BOTH delegates to actionBothMode. mCurFilterName always ends as the given name. An
		// invisible list first has its selection cleared.
		if ( mFilterListView.getVisibility() == View.INVISIBLE ){
			mFilterListView.cancelSelected();
		}
		
		if ( currentMode !=  EFilterSelectedMode.BOTH )
		{
			setModeFilterName( filterName, currentMode );
			
			
			if(currentMode == EFilterSelectedMode.FORGROUND)
			{
				//handel forground layer
				
				if ( filterName.equalsIgnoreCase( kDefaultFilterName ) )
				{
					// The default name puts the unfiltered source photo back without processing.
					mForeImageView.setImageBitmap( mStyleActivity.getSourceBitmap(), false  );
				}
				else
				{
					if ( mStyleActivity.getSourceBitmap() == null )
					{
						Log.v( "OpenGl_error", "source image is null" );
					}
					Log.v("filer name", filterName);
					
					
					// Foreground filtering is asynchronous. The handler dismisses the dialog and
					// swaps the bitmap.
					mStyleActivity.showProcessDialog( getResources().getString( R.string.processing_tip ) );
					
					mSurfaceView.fastProcessImage( mStyleActivity.getSourceBitmap(), filterName, 
							new Handler(){
								public void handleMessage(android.os.Message msg)
								{
									mStyleActivity.dismissProcessDialog();
									if ( msg != null )
									{
										Bitmap procImage = ( Bitmap ) msg.obj;
										MaskDrawable drawable = (MaskDrawable) mForeImageView.getDrawable();
										Bitmap foreImage = drawable.getBitmap();
										// The old foreground is recycled only if it is a filtered
										// copy, because the activity's source bitmap is read again
										// by later filters. The view is cleared first so it no
										// longer draws a bitmap that is about to be recycled.
										if ( foreImage != mStyleActivity.getSourceBitmap() ) {
											mForeImageView.setImageBitmap(null, false);
											BitmapRecycler.recycle(foreImage);
										}
										
										mForeImageView.setImageBitmap( procImage, false );
									}
								};
							}
					);


				}
			}
			else if ( currentMode ==  EFilterSelectedMode.BACKGROUND )
			{
				// Background filtering happens live in the GL view, and the default name is passed
				// through unchanged.
				if ( filterName.equalsIgnoreCase( kDefaultFilterName ) )
				{
					mSurfaceView.setFilterName( kDefaultFilterName );
				}
				else
				{
					mSurfaceView.setFilterName(filterName);
				}
			}

		}
		else
		{
			actionBothMode( filterName );
		}
		
		mCurFilterName = filterName;
	}
	
	
	public void setModeFilterName( String filterName, EFilterSelectedMode mode )
	{
		modeSelectedFilterNames.set( mode.ordinal() , filterName);
	}
	
	public String modeFilterName( EFilterSelectedMode mode )
	{
		return modeSelectedFilterNames.get( mode.ordinal() );
	}
	
	
	/**
	 * Saves the outgoing mode as lastMode and reads its filter before switching. For BOTH, the
	 * outgoing mode's filter goes to both layers and is highlighted; leaving FORGROUND with "X"
	 * applies "X" to both. For a single mode, that mode's stored name is re-applied through
	 * filterSelected and highlighted without firing the callback again.
	 */
	public void modeButtonClicked( ToggleButton btn )
	{
	
		
		String newFilterName = null;
		// This must be read before currentMode changes.
		String lastFilterName =   modeFilterName( currentMode );
		lastMode = currentMode;
		
		if ( btn == mModelForeBtn )
		{
			currentMode = EFilterSelectedMode.FORGROUND;
		}
		else if ( btn == mModelBackBtn )
		{
			currentMode = EFilterSelectedMode.BACKGROUND;
		}
		else
		{
			currentMode = EFilterSelectedMode.BOTH;
		}
		
		newFilterName = modeFilterName( currentMode );
		
		if (  currentMode ==  EFilterSelectedMode.BOTH )
		{
			actionBothMode( lastFilterName  );
			setFilterButtonSelectedByName( lastFilterName );
		}
		else if ( currentMode == EFilterSelectedMode.FORGROUND || currentMode == EFilterSelectedMode.BACKGROUND )
		{
			filterSelected( newFilterName );
			setFilterButtonSelectedByName( newFilterName );
		}
	}
	
	
	/**
	 * Records the filter in the BOTH slot, sets the GL background filter and refilters the source
	 * photo for the foreground with processImage. For the default name, both layers revert without
	 * a dialog.
	 */
	public void actionBothMode( String filter )
	{
		
		setModeFilterName( filter, EFilterSelectedMode.BOTH  );
		
		if ( filter.equalsIgnoreCase( kDefaultFilterName ) )
		{
			mSurfaceView.setFilterName( kDefaultFilterName );
			mForeImageView.setImageBitmap( mStyleActivity.getSourceBitmap(), false );
		}
		else
		{
			mStyleActivity.showProcessDialog( getResources().getString( R.string.processing_tip ) );
			mSurfaceView.setFilterName(filter);
			mSurfaceView.processImage( mStyleActivity.getSourceBitmap(), filter, new Handler(){
				public void handleMessage(android.os.Message msg)
				{
					mStyleActivity.dismissProcessDialog();
					
					if ( msg != null )
					{
						Bitmap procImage = ( Bitmap ) msg.obj;
						mForeImageView.setImageBitmap( procImage, false );
					}
				};
			}
					);

		}
	}

	
	/**
	 * Highlights a list item without invoking filterSelected.
	 */
	public void setFilterButtonSelectedByName( String filter )
	{
		mFilterListView.setItemSelectedWithNoActionByFilterName( filter );
	}
	
	
	/**
	 * Detaches the bitmaps from the views and requests a collection before the activity handles
	 * back.
	 */
	public void backBtnClicked( View v ) {
		if ( mStyleActivity != null ) {
			mForeImageView.setImageBitmap(null);
			mForeImageView.setMask(null);
			mCoverImageView.setImageBitmap(null);
			System.gc();
			mStyleActivity.handleBackPress();
		}
	}
	
	/**
	 * Persists the scene info as JSON in private "saveAndShareInfo" preferences under
	 * "gsonString". It then filters the background with the same rule as onResume. The handler
	 * composites via makeResultImage and recycles the filtered background. The image is saved on a
	 * new thread, and whether saving fails or succeeds, the dialog is closed and the result
	 * recycled on the UI thread.
	 */
	public void nextBtnClicked(View v) {
		
		mStyleActivity.showProcessDialog(getResources().getString(R.string.processing_tip));
		TDFSceneInfo sceneInfo = mStyleActivity.getSceneInfo();
		// Share button info is copied into ResourceManager's static field only when the scene has
		// some; otherwise the earlier value stays.
		if (null != sceneInfo.shareButtonInfo) {
			ResourceManager.shareButtonInfo = sceneInfo.shareButtonInfo;
		}
		FlurryAgent.logEvent("PhotoSave_Pip");
		Gson gson = new Gson();
        String clientJson = gson.toJson(sceneInfo);

        SharedPreferences mySharedPreferences= getActivity().getSharedPreferences("saveAndShareInfo",
                Activity.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("gsonString", clientJson);
        editor.apply();
        
		String lastFiterName = kDefaultFilterName;

		if ( currentMode == EFilterSelectedMode.BOTH )
		{
			lastFiterName = mCurFilterName;
		}
		else if ( lastMode == EFilterSelectedMode.BOTH )
		{
			lastFiterName = modeFilterName( lastMode );
		}
		else
		{
			lastFiterName = modeFilterName( EFilterSelectedMode.BACKGROUND );
		}
		
		mSurfaceView.processImage( mStyleActivity.getBgSourceBitmap(), lastFiterName, new Handler(){
			public void handleMessage(Message msg) {
				
				if (msg == null) {
					return;
				}
				
				try {
					Bitmap resultBitmap = (Bitmap) msg.obj;
					final Bitmap result = makeResultImage(resultBitmap);
					// The filtered background is no longer needed once it is drawn into the
					// result.
					resultBitmap.recycle();
					if (result == null) {
						Log.e(TAG, "Can't make result image");
						mStyleActivity.dismissProcessDialog();
						Toast.makeText(mStyleActivity, R.string.make_result_bitmap_failed, Toast.LENGTH_LONG).show();
					}else {
						if (mStyleActivity!=null) {
							mStyleActivity.showProcessDialog(getResources().getString(R.string.processing_tip));
						}

						// Writing the file runs off the UI thread. UI work comes back through
						// runOnUiThread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final File file = FileSaver.saveBitmap(result);
								
								if (file == null) {
									mStyleActivity.runOnUiThread(new Runnable() {
			                             @Override
			                             public void run() {
			                            	 mStyleActivity.dismissProcessDialog();
			                            	 if (!result.isRecycled()) {
			                            		 result.recycle();
			                            	 }
			                            	 Toast.makeText(mStyleActivity, mStyleActivity.getResources().getString(R.string.photo_share_save_fail), Toast.LENGTH_SHORT).show();
			                             }
									});
								}else {

									// Passes the saved path to FileSaver.scanFile before building
									// a file URI for the share screen.
									FileSaver.scanFile(file.getAbsolutePath(), mStyleActivity);
									final Uri fileUri = Uri.fromFile(file);
					            	 
					            	 mStyleActivity.runOnUiThread(new Runnable() {
					                     @Override
					                     public void run() {
					                    	 
					                    	 if (mStyleActivity!=null) {
						                    	 mStyleActivity.dismissProcessDialog();
						                    	 Log.v(TAG, "PipProcessFragmentwrite ResultImage end");
						                    	 if (result != null && !result.isRecycled()) {
													result.recycle();
												}
						                    	 
						                    	 if (fileUri != null) {
						                    		 	TDFSceneInfo sceneInfo = mStyleActivity.getSceneInfo();
						                    		 	Intent shareIntent = new Intent(mStyleActivity, NewPhotoShareActivity.class);
						                    		 	shareIntent.putExtra("PhotoShareActivity_ToShareImageUri", fileUri.toString());
						             					
						                    		 	// The share tag is attached only while
						                    		 	// Date.getTime() milliseconds are at or before the
						                    		 	// scene's expire time; equal values still attach it.
						                    		 	if (sceneInfo!= null && sceneInfo.getShareTag() != null) {
						                    		 		long goalTime = sceneInfo.getExpireTime();
						                    		 		long nowTime = new Date().getTime();
						                    		 		if (nowTime <= goalTime) {
						                    		 			shareIntent.putExtra("share_tag", sceneInfo.getShareTag());
							             					}
						                    		 	}
						                    		 	
						                    		 	FotoCustomReport.addStringToArray(FotoCustomReport.userSavedFunction, "pip");
							             				startActivity(shareIntent);
							             				mStyleActivity.overridePendingTransition(io.monsterx.R.dimen.abc_action_bar_elevation_material,0);
						                    	 }
					                    	 }
					                     }
			                         });
								}
							}
						}).start();

					}
				} catch (Exception e) {
					e.printStackTrace();
					mStyleActivity.dismissProcessDialog();
				}
			};
		});
				
	}
	
	
	
	/**
	 * Builds the filter list once, in the manager's key order, looking each key up in the
	 * manager's dictionary. A key missing from the dictionary throws NullPointerException at
	 * iconUrl. The callback is set after the items exist, and the current name is selected without
	 * firing it.
	 */
	private void addFilterListView() {
		if ( mFilterListView != null && mFilterListView.getItemCount() == 0 ) {
			
			Map<String, TImageFilterInfo> filterDict = getFilterManger().getmFilterDict();
			List<String> filterList = getFilterManger().getmKeyOderArray();
			
			TImageFilterInfo filterInfo = null;
			for (String key : filterList) {
				filterInfo = filterDict.get(key);
				mFilterListView.addFilterItem(filterInfo.iconUrl, filterInfo.filterName);
			}
			
			mFilterListView.setCallback(this);
			
			if (mCurFilterName != null ) {
				mFilterListView.setItemSelectedWithNoActionByFilterName( mCurFilterName );
			}
			else {
				mFilterListView.setItemSelected(0, true);
			}
		}
	}

	/**
	 * Set from resources in onCreate, and null before then.
	 */
	private String kDefaultFilterName = null;
	
	
	
	@Override
	public void acceptClicked() {
		StaticFlurryEvent.logFabricEvent("FunctionButtonClick", "PipPrecessFragment", "nextClick");  //统计
		nextBtnClicked(null);
	}

	@Override
	public void backClicked() {
		StaticFlurryEvent.logFabricEvent("FunctionButtonClick", "PipPrecessFragment", "backClick");  //统计
		backBtnClicked(null);
	}
}
