/*
 * Builds an on-screen poster from a TPhotoComposeInfo template and the user's photos, and renders
 * it to a bitmap at export size. A template is applied through reloadViewByComposeInfo, which
 * waits for onLayout if the view has no size yet. reloadComposeInfo then clears the old layers,
 * sizes and centres the compose frame, and fills the background, one masked photo view per
 * template mask, the decorations and the foreground. It then starts location, weather, date and
 * filter work. The scale found during relayout goes into the static TPhotoComposeInfo.scale, which
 * infoWithStyleInfo reads for rotation pivots. Filters run on a tiny hidden GL surface, and work
 * that arrives before the surface exists waits for surfaceCreated.
 */
package com.brinedor.fotoproedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.geocoderlib.enums.GeocodingStatus;
import com.obrora.activity.view.TDecorateGifViewLayout;
import com.obrora.activity.view.TDecorateInfosLayerTextHelpView;
import com.obrora.activity.view.TDecorateInfosLayerView;
import com.obrora.activity.view.TMaskScrollImageView;
import com.calmedex.ResourceOnlineLibrary.compose.FlipViewType;
import com.calmedex.ResourceOnlineLibrary.compose.ObroRaType;
import com.calmedex.ResourceOnlineLibrary.compose.TDecorateInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMaskInfo;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterManager;
import com.calmedex.imagerender.ImageGLSurfaceView;
import com.calmedex.view.FilterListArrayAdapter;
import com.calmedex.view.HorizontalListView;
import com.calmedex.view.ImagesMovingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ComposeCallback;
import unnamed.DecorateItem;
import unnamed.DecorateLayoutInfo;
import unnamed.FilterNameUtil;
import unnamed.GeoLocation;
import unnamed.Geocoder;
import unnamed.GeocodeOptions;
import unnamed.GeocoderFactory;
import unnamed.GeocoderItem;
import unnamed.GeocodingCallback;
import unnamed.ApiKeyProvider;
import unnamed.LocationGeocoder;
import unnamed.PhotoSizeCalculator;
import unnamed.Placemark;
import unnamed.TextDecorateItem;
import unnamed.WeatherInfo;
import unnamed.WeatherListener;
import unnamed.WeatherManager;

/**
 * Implements ComposeCallback so it can pass itself to GeocoderFactory.create when asking for a
 * location.
 */
public class ProeditMagComposeView extends FrameLayout implements ComposeCallback{
	
	private FrameLayout _scrollViewContainer;
	/**
	 * Recreated on every relayout, so references to it go stale after each reloadComposeInfo.
	 */
	private TDecorateInfosLayerView  _decorateInfosLayer;
	
	private TDecorateGifViewLayout _decorateGifViewLayout;
	
	/**
	 * The background sits under the masked photos, and the foreground sits above them.
	 */
	private ImageView _backgroundImageView,_foregroundImageView;
	private FrameLayout _composeFrameLayout;
	
	/**
	 * Set on the first onLayout; until then a new template only raises isNeedReloadViewWhenLayout.
	 */
	private boolean isLayoutLoaded = false;
	/**
	 * Holds one view per template mask, in mask order; processFilterImages and renderScrollViews
	 * walk it.
	 */
	private List<TMaskScrollImageView> _scrollViewArray = new ArrayList<TMaskScrollImageView>();
	/**
	 * Holds the non-GIF decorations for the sticker layer; the help view also reads it to find
	 * editable text frames.
	 */
	private List<DecorateLayoutInfo> _layoutInfoes = new ArrayList<DecorateLayoutInfo>();
	
	private List<DecorateLayoutInfo> _gifLayoutInfoes = new ArrayList<DecorateLayoutInfo>();
	
	/**
	 * These three flags are reset in clearLastState and raised in generateComposeView from the
	 * template's decorations; reloadComposeInfo reads them afterwards.
	 */
	private boolean haveLocation = false;
	private boolean haveWeather = false;
	private boolean haveTime = false;

	/**
	 * Tracks the life of the hidden GL surface, and is toggled only by its SurfaceHolder
	 * callbacks.
	 */
	private boolean openGlCreated = false;
	
	private boolean isUsingHeightAsRef; // 1. 在海报的宽为参考下，它的总高为 scale *mComposeInfo.height ; 2. 在海报的高为参考下，它的总宽为 scale * mComposeInfo.width;
	
	private TPhotoComposeInfo mComposeInfo;
	
	private ImageGLSurfaceView  mSurfaceView ;
	/**
	 * Set when filters are asked for before the surface exists, and consumed once in
	 * surfaceCreated.
	 */
	private boolean bShouldProcessFilterWhenopenGlCreated = false;

	private GeoLocation geometry = new GeoLocation();
	private GeocoderItem curGeocoderItem = null;

	private WeatherManager weatherManager; 
	/**
	 * Survives clearLastState, so place text the user typed carries over to the next template.
	 */
	private Placemark curPlacemark = null;//用户编辑的坐标信息
	private Bitmap srcBitmap;
	
	private TDecorateInfosLayerTextHelpView editHelpView;
	
	private boolean isShowAnimation = false;
	/**
	 * Extra shrink applied to the fitted poster: 0.9 for square library templates,
	 * computeModifyScale for rectangular ones, and 1 otherwise.
	 */
	private float modifyScale = 1.0f;

	 boolean isNeedReloadViewWhenLayout = false;

	
	Context mContext;
	private int mWidth;
	private int mHeight;

	
	private float lastX = 0f;
	private float lastY = 0f;

	private String dateTime;


	private FlipViewType flipOrientation;
	
	//************************滤镜处理相关*****************************
	
	private FrameLayout mfilterFrameLayout;
	
	private TImageFilterManager mFilterManager;

	/**
	 * Layout type of the last tapped text decoration when it is editable, and -1 otherwise; null
	 * until the first tap.
	 */
	private Integer curDecorateTag = null;
	
	private FilterListArrayAdapter adapter;
	
	HorizontalListView mFilterListView ;

	private float mergeX,mergeY;
	
	/**
	 * Lets the host react to taps: on a photo mask, or on a text decoration with its current text.
	 */
	public interface TextEditListener {
		public void onMaskClicked(); 
		
		public void onDecorateTextClicked(String text);
	}
	
	private TextEditListener lisener;
	
	public ProeditMagComposeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ProeditMagComposeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ProeditMagComposeView(Context context) {
		super(context);
		init(context);
	}

	
	private java.util.List<Bitmap> srcBitmaps;

	public void setTextEditLisener(TextEditListener lis){
		this.lisener = lis;
	}
	
	/**
	 * Stacks the layers in the compose frame in drawing order: background, masked photos,
	 * foreground, then GIF decorations. The frame starts at 0x0 and only gets a real size in
	 * reLayouComposeView.
	 */
	private void init(Context context) {
		mContext = context;
		_backgroundImageView = new ImageView(context);
		_scrollViewContainer = new FrameLayout(context);
		_foregroundImageView = new ImageView(context);
		
		_decorateGifViewLayout = new TDecorateGifViewLayout(context);
		
	
		_composeFrameLayout = new FrameLayout(context);
		
		LayoutParams  lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,Gravity.CENTER);
		_composeFrameLayout.addView(_backgroundImageView, lp);
		_composeFrameLayout.addView(_scrollViewContainer, lp);
		_composeFrameLayout.addView(_foregroundImageView, lp);
		_composeFrameLayout.addView(_decorateGifViewLayout, lp);

		lp = new LayoutParams(0,0,Gravity.CENTER);
		addView(_composeFrameLayout, lp);
		
		
		
	}
	
	public void setBitmap(Bitmap pBitmap){
		srcBitmap = pBitmap; 
	}

	/** One photo per mask, in mask order; a template with more masks than photos repeats the first. */
	public void setBitmaps(java.util.List<Bitmap> bitmaps){
		// Keeps the list as given, and also keeps the first photo as the fallback for masks beyond
		// the list's length; an empty or null list clears it.
		srcBitmaps = bitmaps;
		srcBitmap = bitmaps == null || bitmaps.isEmpty() ? null : bitmaps.get(0);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Records the view size that reLayouComposeView uses to fit the poster.
		super.onLayout(changed, left, top, right, bottom);
		isLayoutLoaded = true;
		mHeight = bottom-top;
		mWidth = right - left;
		if(mSurfaceView == null){
			// A 2x2 surface at the bottom edge exists only to host GL filter processing, and is
			// created once.
			mSurfaceView = new ImageGLSurfaceView(mContext);
			
			LayoutParams lp = new LayoutParams(2,2,Gravity.BOTTOM);
			addView(mSurfaceView, lp);
			
			mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
				public void surfaceDestroyed(SurfaceHolder holder) {
					openGlCreated = false;
				}
				public void surfaceCreated(SurfaceHolder holder) {
					// Filter requests that arrived while no surface existed are run now, exactly
					// once.
					openGlCreated = true;
					if(bShouldProcessFilterWhenopenGlCreated){
						bShouldProcessFilterWhenopenGlCreated = false;
						processFilterImages();
					}
				}
				public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {}
			});
		}
		
		if(editHelpView == null){
			// The help overlay is sized to the view at the first layout and is not resized on
			// later layouts.
			LayoutParams lp = new LayoutParams(mWidth, mHeight);
			editHelpView = new TDecorateInfosLayerTextHelpView(mContext);
			editHelpView.setClickable(false);
			editHelpView.setFocusable(false);
			editHelpView.setEnabled(false);
			editHelpView.setVisibility(View.INVISIBLE);
			
			_composeFrameLayout.addView(editHelpView, lp);
		}
		
		// Runs a template load that reloadViewByComposeInfo deferred because the view had no size
		// yet.
		if(mComposeInfo != null && isNeedReloadViewWhenLayout ){
			isNeedReloadViewWhenLayout = false;
			reloadComposeInfo();
		}
		
	}
	
	public void reloadViewByComposeInfo(TPhotoComposeInfo pinfo){
		
		if(pinfo == null) return;
		// A template with the same resId as the current one is ignored, so calling this again with
		// the same template does not rebuild anything.
		if(mComposeInfo == null || (mComposeInfo != null && mComposeInfo.resId != pinfo.resId)){
			mComposeInfo = pinfo;
			if(!isLayoutLoaded){
				isNeedReloadViewWhenLayout = true;
			}else{
				reloadComposeInfo();
			}
			
			
		}
		
	}
	
	public void reloadComposeInfo(){
		
		// Order matters here. clearLastState resets the have* flags, relayout sets the static
		// scale and recreates the sticker layer, and generateComposeView raises the flags that the
		// steps below test.
		clearLastState();

		reLayouComposeView();
		generateComposeView();
		
		// A geocoded item kept from an earlier template is reused; otherwise a new reverse-geocode
		// request is made for geometry.
		if(haveLocation){
			if(curGeocoderItem != null){ 
				updateDecorateLocation(curGeocoderItem);
			}else{
				requestLocationByGeometry(geometry);
			}
		}
		
		// Weather is asked for only when a latitude is set and the template has a weather
		// decoration.
		if (geometry.getLatitude() != 0 && haveWeather) {
			requestWeatherByGeometry(geometry);
		}
		if (curPlacemark !=null) {
			updateDecorateLocationByUserPlaceMark(curPlacemark);
		}
		if (haveTime) {
			handleDateTime();
		}
		// With no GL surface yet, filtering is deferred to surfaceCreated.
		if(openGlCreated){
			processFilterImages();
		}else{
			bShouldProcessFilterWhenopenGlCreated = true;
		}
		
	}
	
	/**
	 * Fits the template to the view using the same rule as reLayouComposeView, by height when the
	 * view is relatively wider and by width otherwise. It returns the shrink needed if the fitted
	 * height exceeds the view. For example, a 1000x1000 view with a 500x1000 template fits by
	 * height at 1.0, giving a height of 1000, which is not over 1000, so the result is 1.0.
	 */
	private float computeModifyScale(){
		float fcontentViewRatio = mWidth / (float)mHeight;
		float fPhotoRatio = mComposeInfo.width/(float)mComposeInfo.height;
		
		float fLayoutScale =  mWidth/(float)mComposeInfo.width;
		float fNewPhotoHight = mComposeInfo.height * (fcontentViewRatio >fPhotoRatio ? (mHeight / (float)mComposeInfo.height) : fLayoutScale ) ;
		
		if(fNewPhotoHight > mHeight){
			return mHeight/fNewPhotoHight;
		}
		return 1.0f;
	}
	/**
	 * Example: in a 1080x1440 view, a 640x960 template has a ratio of 0.667, below the view's
	 * 0.75. It is fitted by height at scale 1440/960 = 1.5, giving a 960x1440 frame placed from
	 * x=60 to 1020. A square library template in the same view fits by width with modifyScale 0.9,
	 * so the scale is 1.08*0.9 = 0.972 and the frame is 972x972.
	 */
	private void reLayouComposeView() {
		//布局海报时 让海报纵横比与view容器的纵横比保持一致
		float fcontentViewRatio = mWidth / (float)mHeight;
		float fPhotoRatio = mComposeInfo.width/(float)mComposeInfo.height;
		
		float fLayoutScale =  mWidth/(float)mComposeInfo.width;
		modifyScale = 1.0f;
		ObroRaType styleType = TPhotoComposeInfo.getObroRaType(mComposeInfo);
		if (styleType==ObroRaType.RECT_LIB_SIZE_TYPE) {
			modifyScale = computeModifyScale();
		}else if(styleType == ObroRaType.SQ_LIB_SIZE_TYPE){
			modifyScale  = 0.9f; // 对资源库的正方型海报做一下小的缩放
		}
		fLayoutScale = fLayoutScale * modifyScale;
		// Static and shared by every instance; set before generateComposeView, whose decoration
		// pivots depend on it.
		TPhotoComposeInfo.scale = fLayoutScale;
		isUsingHeightAsRef = false;
		if((fcontentViewRatio >fPhotoRatio)){
			fLayoutScale = (mHeight/ (float)mComposeInfo.height) * modifyScale;
			TPhotoComposeInfo.scale = fLayoutScale;
			isUsingHeightAsRef = true;
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _composeFrameLayout.getLayoutParams();
		layoutParams.width = (int) (mWidth * modifyScale);
		layoutParams.height =   (int) (mComposeInfo.height * fLayoutScale);

		if(isUsingHeightAsRef){
			layoutParams.width =   (int) (fLayoutScale * mComposeInfo.width);
			layoutParams.height	= (int)( mHeight * modifyScale);
		}
		layoutParams.gravity = Gravity.CENTER;
		_composeFrameLayout.setLayoutParams(layoutParams);
		
		LayoutParams dlp = new LayoutParams(layoutParams.width, layoutParams.height );
		
		// The old sticker layer is dropped and a fresh one is added on top of the frame's other
		// children.
		if(_decorateInfosLayer != null){
			_composeFrameLayout.removeView(_decorateInfosLayer);
			_decorateInfosLayer  =null;
		}
		
		
		//***************************装饰贴纸图层recreate
		_decorateInfosLayer = new TDecorateInfosLayerView(mContext);
		
		dlp.gravity =  Gravity.LEFT |Gravity.TOP;
		
		_composeFrameLayout.addView(_decorateInfosLayer, dlp);
		_decorateInfosLayer.setTextClickListener(new TDecorateInfosLayerView.TextClickListener() {
			
			@Override
			public void onDecorateClicked(DecorateItem tag) {
				Log.i("ProeditMagComposeView", "onDecorateClicked");
				if(tag instanceof TextDecorateItem){
					String curSelectedDecorateText = ((TextDecorateItem)tag).getText();
					DecorateLayoutInfo layoutInfo = ((TextDecorateItem)tag).getLayoutInfo();
					if(layoutInfo != null && layoutInfo.isEditable()){
						curDecorateTag = layoutInfo.type;
					}else {
						curDecorateTag = -1;
					}
					if(lisener != null){
						lisener.onDecorateTextClicked(curSelectedDecorateText);
					}
				}
			}
		});
		
		//************************进行布局
		_composeFrameLayout.layout((mWidth-layoutParams.width)/2,
				(mHeight-layoutParams.height)/2,
				(mWidth+layoutParams.width)/2,
				(mHeight+layoutParams.height)/2);
	
		_backgroundImageView.layout(0, 0, layoutParams.width, layoutParams.height);
		_scrollViewContainer.layout(0, 0, layoutParams.width, layoutParams.height);
		_foregroundImageView.layout(0, 0, layoutParams.width, layoutParams.height);
		
		_decorateGifViewLayout.layout(0, 0, layoutParams.width, layoutParams.height);
		
		_decorateInfosLayer.layout(0, 0, layoutParams.width, layoutParams.height);
		
	}
	
	/**
	 * Sends the text to the selected decoration. Only when the tapped decoration's type is 5, 10
	 * or 9 is the text also kept in curPlacemark.
	 */
	public void setMagComposeDecorateText(String text){
		_decorateInfosLayer.setCurSelectedDecorateText(text);
		
		if(curDecorateTag != null && (curDecorateTag == 5 
				|| curDecorateTag == 10 
				|| curDecorateTag == 9 )){
			recordUserInputInfo(text,curDecorateTag );
		
		}
		
	}
	
	/**
	 * Null or empty text is ignored. Type 5 replaces the display name. Type 10 stores the city and
	 * type 9 stores the country, each rebuilding the display name as "country,city" from the other
	 * value held by the sticker layer. For example, with the country "France" on the layer, typing
	 * "Lyon" under type 10 gives "France,Lyon".
	 */
	private void recordUserInputInfo(String text,int tag){

		if (tag == 5
				|| tag == 10
				|| tag == 9) {
			if(text != null && text.length() >0){
				if(curPlacemark == null){
					curPlacemark = new Placemark();
				}
				
				if (tag == 5) {
					
					curPlacemark.displayName = text;
					
				}else if(tag == 10 ){
					
					curPlacemark.city = text;
					if(_decorateInfosLayer != null){
						String country = _decorateInfosLayer.getPlaceCountry();
						if(country != null && country.length() >0){
							curPlacemark.displayName = String.format("%s,%s", country,curPlacemark.city);
						}
					}
					
				}else if(tag == 9 ){
					
					curPlacemark.country = text;
					if(_decorateInfosLayer != null){
						String city = _decorateInfosLayer.getPlaceCity();
						if(city != null && city.length() >0){
							curPlacemark.displayName = String.format("%s,%s", curPlacemark.country,city);
						}
					}
				}
			}
		}
		
	}
	
	private void generateComposeView() {
		
		if(mComposeInfo == null ) return ;
		
		// The background colour and image are set even when there is no photo; everything below
		// needs a photo that is present and not recycled.
		_backgroundImageView.setBackgroundColor (mComposeInfo.backgroundColor);
		
		
		if(mComposeInfo.backgoundImagePath != null && mComposeInfo.backgoundImagePath.length() > 0 ){
			try {
				Bitmap newbackgroundBitmap = mComposeInfo.getBitmapByPath(mComposeInfo.backgoundImagePath);
				_backgroundImageView.setImageBitmap(newbackgroundBitmap);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
		
		if(srcBitmap != null && !srcBitmap.isRecycled()){
			
			///draw image clip
			for(int m = 0; mComposeInfo.photoMaskInfoArray != null && m < mComposeInfo.photoMaskInfoArray.size(); m++){
				TPhotoMaskInfo maskinfo = mComposeInfo.photoMaskInfoArray.get(m);
				// Mask m takes photo m when the list has one, and the first photo otherwise.
				Bitmap maskBitmap = srcBitmaps != null && m < srcBitmaps.size() ? srcBitmaps.get(m) : srcBitmap;
				
				// Size and offset come from the mask's template frame through
				// TPhotoComposeInfo.getScaledValue, rounded to whole pixels and anchored at the
				// top-left of the container.
				LayoutParams layoutParams = new LayoutParams(
						Math.round(TPhotoComposeInfo.getScaledValue(maskinfo.backgroundFrame.width())) ,
						Math.round(TPhotoComposeInfo.getScaledValue(maskinfo.backgroundFrame.height())));
				layoutParams.setMargins(  Math.round(TPhotoComposeInfo.getScaledValue(maskinfo.backgroundFrame.left)),
						Math.round(TPhotoComposeInfo.getScaledValue(maskinfo.backgroundFrame.top)),
						0,
						0
				);
				layoutParams.gravity  = Gravity.LEFT | Gravity.TOP;
				TMaskScrollImageView scImageView = new TMaskScrollImageView(mContext,  maskinfo,  maskBitmap );
				_scrollViewContainer.addView(scImageView,layoutParams);
				
				_scrollViewArray.add(scImageView);
				
				scImageView.setLongClickDelegate(null);
				
				scImageView.setImageMovingDelegate(new ImagesMovingView.ImageMovingDelegate() {
					
					@Override
					public void TouchEvent(MotionEvent event) {
					}
				});

				//设置点击响应的代理
				scImageView.setMaskDelegate(new TMaskScrollImageView.MaskDelegate(){

					@Override
					public void MaskInfoScrollViewClicked(
							TMaskScrollImageView sscrollView) {
						Log.i("ProeditMagComposeView", "MaskInfoScrollViewClicked");
						if(lisener != null){
							lisener.onMaskClicked();
						}
					}
							
				  }
				);
			
				// The tag holds the mask index; the view is laid out at once with its computed
				// frame, like the layers in reLayouComposeView.
				scImageView.setTag(m);
				scImageView.layout(layoutParams.leftMargin, layoutParams.topMargin, 
						layoutParams.leftMargin+layoutParams.width, 
						layoutParams.topMargin+layoutParams.height);
			}
			
			_layoutInfoes.clear();
			_gifLayoutInfoes.clear();
			
			if(mComposeInfo.decorateInfoArray != null){
				
				for(int i=0;i<mComposeInfo.decorateInfoArray.size();i++){
					TDecorateInfo decorateinfo = mComposeInfo.decorateInfoArray.get(i);
					
					// Any decoration can raise more than one flag; the flags are only ever set
					// here, never cleared.
					if(decorateinfo.isLocation()){
						haveLocation = true;
					}
					if(decorateinfo.isTime()){
						haveTime = true;
					}
					if(decorateinfo.isWeather()){
						haveWeather = true;
					}
					DecorateLayoutInfo layoutInfo = infoWithStyleInfo(decorateinfo,i);

					// GIF decorations go to the GIF layer and all others go to the sticker layer,
					// so one decoration never appears in both.
					if (layoutInfo.isGif()) {
						_gifLayoutInfoes.add(layoutInfo);
					} else {
						_layoutInfoes.add(layoutInfo);
					}
				}
			}
			_decorateInfosLayer.configByInfos(_layoutInfoes);
			
			_decorateGifViewLayout.configByInfos(_gifLayoutInfoes);
			
			_foregroundImageView.setBackgroundColor(mComposeInfo.foregroundColor);
		
			if(mComposeInfo.foregroundImagePath != null && mComposeInfo.foregroundImagePath.length() > 0 ){
				try {
					Bitmap newforegroundBitmap = mComposeInfo.getBitmapByPath(mComposeInfo.foregroundImagePath);
					_foregroundImageView.setImageBitmap(newforegroundBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
			
			// The help overlay is shown only when a photo is present, because this call sits
			// inside the photo check.
			showEditHelpView();
	
		}
	}

	private void processFilterImages() {
		// Each mask can get two passes: its own named filter, and a background pass when isPIP is
		// set. Both work on the mask view's centre bitmap.
		for(int i=0;i<_scrollViewArray.size();i++){
			final TMaskScrollImageView maskView = _scrollViewArray.get(i);
			if(maskView.getMaskInfo()!=null){
				TPhotoMaskInfo maskInfo = maskView.getMaskInfo();
				if(maskInfo.filterName != null && maskInfo.filterName.length() >0){
					String filName = maskInfo.filterName;
					// "B&W", matched in any case, becomes "BW" before the name is resolved.
					if(filName.equalsIgnoreCase("B&W")){
						filName = "BW";
					} 
					String realFilName = FilterNameUtil.resolveFilterName( mContext,  filName );
					
					// Names the filter manager does not list are skipped without error.
					if(existFilterName(realFilName)){
						Bitmap bitm = maskView.getCenterBitmap();
						
						// The Handler is created on the calling thread, so the filtered bitmap is
						// applied on that thread's looper; a null result leaves the view
						// unchanged.
						mSurfaceView.fastProcessImage(bitm, realFilName, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								if(msg != null){
									Bitmap bitmap = (Bitmap)msg.obj;
									if(bitmap != null ){
										maskView.updateCenterViewImage(bitmap);
									}
								}
							}
						});
						
					}
				}	
				//虚化处理
				if(maskInfo.isPIP){
					final Bitmap bitm = maskView.getCenterBitmap();
					String backFilName = maskInfo.backFilterName;
					String realBackFilName = FilterNameUtil.resolveFilterName( mContext,  backFilName );
					
					maskView.processBackgroundGaussianCenterView(mSurfaceView, bitm, realBackFilName, true);
				}
			}
		}
	}
	
	
	
	/**
	 * Case-insensitive linear search of the manager's key order list; an empty list gives false.
	 */
	private boolean existFilterName(String realFilName) {
		List<String> arr = getFilterManger().getmKeyOderArray();
		boolean isCon = false;
		for(String item : arr){
			if(item.equalsIgnoreCase(realFilName)){
				isCon = true;
				break;
			}
		}
		return isCon;
	}

	/**
	 * Created lazily on first use and kept for the life of the view.
	 */
	private TImageFilterManager getFilterManger() {
		if (mFilterManager == null) {
			mFilterManager = new TImageFilterManager() ;
		}
		return mFilterManager;
	}
	
	///显示编辑操作说明动画
	private void showEditHelpView() {
		if (editHelpView != null) {
			setDecorateTextEidtHelpViewParameters();
			editHelpView.setVisibility(View.VISIBLE);
			editHelpViewfadeanimation(editHelpView);
		}
	}
	
	/**
	 * Collects the scaled, rounded frames of editable text decorations as targets for the help
	 * overlay. Null is passed when there are none, including when there are no decorations at all.
	 */
	private void setDecorateTextEidtHelpViewParameters() {
		if (_layoutInfoes!=null && _layoutInfoes.size()>0) {
			List<Rect> targets = new ArrayList<Rect>(_layoutInfoes.size());
			for (int i = 0; i < _layoutInfoes.size(); i++) {
				DecorateLayoutInfo layoutInfo = _layoutInfoes.get(i);
				if (layoutInfo.isText && layoutInfo.editable) {
					Rect rect = new Rect();
					RectF decorateRect = layoutInfo.frame;
					
					TPhotoComposeInfo.getScaledRect(decorateRect).round(rect);

					targets.add(rect);
				}
			}
			if(editHelpView!=null){
				if (targets.size()>0) {
					editHelpView.setTargetRects(targets);
				}else {
					editHelpView.setTargetRects(null);
				}
			}
		}else {
			if(editHelpView!=null){
				editHelpView.setTargetRects(null);
			}
		}
	}
	
	///show edit help view animtion
	public void editHelpViewfadeanimation(final View view) {
		
		// Stays fully opaque for 1 s, then fades to transparent over 1 s. Because fill-after is
		// off, the alpha snaps back at the end, so the listener hides the view to keep it gone.
		Animation animation = new AlphaAnimation(1f, 0f);   
		animation.setStartOffset(1000);
		animation.setDuration(1000);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animation);
		animationSet.setRepeatCount(0);
		animationSet.setFillEnabled(true);  
		animationSet.setFillAfter(false);  
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});
		
		view.startAnimation(animationSet);
	}
	
	/**
	 * Converts a template decoration into the layout record the layers draw. Rotation arrives in
	 * radians and becomes degrees, so π/2 becomes 90. The pivot is the frame centre times the
	 * static scale, which must be set beforehand.
	 */
	public DecorateLayoutInfo infoWithStyleInfo(TDecorateInfo info, int index)
	{
	    if(info == null)
	        return null;
	    
	    DecorateLayoutInfo layoutInfo = new DecorateLayoutInfo();
	    
	    Matrix matrix = new Matrix();
	    float degree = (float) (info.rotation * 180 / Math.PI);
	    
	    // A missing frame is replaced, on the template object itself, by a 1x1 unit rect, so the
	    // frame reads below cannot be null.
	    if (info.frame== null) {
			info.frame =new RectF(0, 0, 1, 1);
		}
        float pivotXT = 0;
        float pivotYT = 0;
        if (info.frame!=null&&degree!=0) {
        	pivotXT = info.frame.width()/2*TPhotoComposeInfo.scale;
        	pivotYT = info.frame.height()/2*TPhotoComposeInfo.scale;
		}

		// With zero rotation the pivot stays at the origin, and the matrix remains the identity.
		matrix.postRotate(degree, pivotXT, pivotYT);

	    
	    layoutInfo.matrix = matrix;
	    
	    if(info.imagePath != null && info.imagePath.length() > 0 ){
	    	layoutInfo.imageBitmap = info.getBitmapByPath(info.imagePath);
	    }

	    layoutInfo.frame = info.frame;
	    layoutInfo.boundsRect = new RectF(0, 0, info.frame.width(), info.frame.height());
	    
	    layoutInfo.backgroundResId = android.R.color.transparent;
	    
	    layoutInfo.offsetX = 0;
	    layoutInfo.offsetY = 0;
	    
	    layoutInfo.backgroundAlpha = info.backgroundAlpha;
	    layoutInfo.backgroundColor = info.backgroundColor;
	    
	    layoutInfo.extraData = null;
	    
	    layoutInfo.isSelected = false;
	    layoutInfo.isEnabled = true;
	    
	    layoutInfo.isText = info.isText();
	    
	    layoutInfo.type = info.type;
	    layoutInfo.isSelectable = true;
	    layoutInfo.isBold = info.isBold;
	    
	    layoutInfo.fontSize = info.fontSize;
	    layoutInfo.fontMaxCount = info.fontMaxCount;
		layoutInfo.text = info.text;
		layoutInfo.fontFamily = info.fontFamily;
		
	    layoutInfo.textColor = info.textColor;
	    layoutInfo.isShadow = info.isShadow;
	    layoutInfo.textAlignment = info.textAlignment;
	    layoutInfo.isOutline = info.isOutline;
	    layoutInfo.isItalic = info.isItalic;
	    
	    
	    layoutInfo.lines = info.lines;
	    layoutInfo.letterSpace = info.letterSpace;
	    layoutInfo.movable = info.movable;
	    layoutInfo.editable = info.editable;
	    // Room for whichever is longer, the template limit or the default text. For example, a
	    // limit of 8 with an 11-character text gives 11.
	    layoutInfo.maxTextLength = Math.max(info.fontMaxCount, (info.text!=null?info.text.length():0));
	    
	    //gif动态加载
	    layoutInfo.isDynamicGif = info.isDynamicGif();
	    layoutInfo.dynamicGifPath = info.dynamicGifPath;
	    
	    // Only type 21 also stores the rotation as a plain degree value.
	    if (info.type==21) {
	    	layoutInfo.rotation = (float) (info.rotation * 180 / Math.PI);
		}
	    
	    return layoutInfo;
	}

	/**
	 * The sticker layer is left alone here because reLayouComposeView replaces it. The geocoded
	 * item, placemark and geometry are kept, so they carry over to the next template.
	 */
	private void clearLastState() {
	
		if(_scrollViewArray != null){
			_scrollViewArray.clear();
		}
		if(_scrollViewContainer!= null){
			_scrollViewContainer.removeAllViews();
		}
		if(_layoutInfoes != null){
			_layoutInfoes.clear();
		}
		if(_backgroundImageView!= null){
			_backgroundImageView.setImageBitmap(null);
		}
		
		if(_foregroundImageView!= null){
			_foregroundImageView.setImageBitmap(null);
		}
		
		if(_decorateGifViewLayout!= null){
			_decorateGifViewLayout.removeAllViews();
		}
		
		if(_gifLayoutInfoes != null){
			_gifLayoutInfoes.clear();
		}
		
		
		haveLocation = false;
		haveTime = false;
		haveWeather = false;
		
	}
	
	
	
	  private void requestWeatherByGeometry(GeoLocation newGeometry)
	  {
	      if (newGeometry.getLatitude() != 0 && newGeometry.getLatitude() != 0) {
	    	  getWeatherManager().requestWeather(newGeometry.getLatitude(), newGeometry.getLongitude());
	      }
	  }
	  
	  /**
	   * Kept so a later template reload can reuse it without a new request.
	   */
	  public void updateDecorateLocation(GeocoderItem locItem)
	  {
		  curGeocoderItem = locItem;
	      if (_decorateInfosLayer != null) {
	    	  _decorateInfosLayer.setLocationText(locItem);
	      }
	  }
	  
	  LocationGeocoder mLocReqCallBack = null;
	  /**
	   * Uses the factory geocoder when one is returned, with this view as its callback. Otherwise
	   * it falls back to the reverse geocoder below.
	   */
	  private void requestLocationByGeometry(GeoLocation newGeometry)
	  {
		 mLocReqCallBack = GeocoderFactory.create(this);
		 
		 if (mLocReqCallBack != null) {
			 mLocReqCallBack.requestLocation(CalmedexApplication.appContext, newGeometry);
		 }else {
			requestLocationByGeometryFromGoogle( newGeometry);
		}
		  
	  }
	  
	  private GeocoderItem createGeocoderItemFromBDLaction()
	  {
		  return null;
	  }
	  
	  private void requestLocationByGeometryFromGoogle(GeoLocation newGeometry)
	  {
	      // A zero latitude means no position is set, so no request is made.
	      if (newGeometry.getLatitude() != 0) {
	          Geocoder geocoder = new Geocoder(mContext, new GeocodingCallback() {

				@Override
					public void onStart() {
					
				}
				
				@Override
					public void onResult(GeocoderItem item) {
					// A null result leaves the current location text untouched.
					if (item!=null) {
						curGeocoderItem = item;
						updateDecorateLocation(item);
					}
					
				}
				
				@Override
					public void onFinish() {
					
				}
				
				@Override
					public void onFailure(String errorInfo) {
					
				}
				
				@Override
					public void onError(GeocodingStatus status) {
					// Only these three statuses are counted as analytics events; others pass
					// silently.
					if (status==GeocodingStatus.OVER_QUERY_LIMIT) {
						FlurryAgent.logEvent("requestLocationByGeometry_OVER_QUERY_LIMIT");
					}
					if (status==GeocodingStatus.INVALID_REQUEST) {
						FlurryAgent.logEvent("requestLocationByGeometry_INVALID_REQUEST");
					}
					if (status==GeocodingStatus.REQUEST_DENIED) {
						FlurryAgent.logEvent("requestLocationByGeometry_REQUEST_DENIED");
					}

				}
			}); 
	          GeocodeOptions options =  new GeocodeOptions();
	          Locale deviceLocal=Locale.getDefault();
	          String deviceLanugage = deviceLocal.getLanguage();
	          String deviceCountry = deviceLocal.getCountry();
			  // The request is keyed with the provider's API key and reports through the callback
			  // above.
			  options.setApiKey(ApiKeyProvider.getApiKey());
	           geocoder.setOptions(options);
	          geocoder.reverseGeocode(newGeometry.getLatitude(), newGeometry.getLongitude());
	      }
	  }
	  
	  /**
	   * Fetches the shared instance lazily and hooks the listener once. onDetachedFromWindow
	   * clears both, so the next call attaches them again.
	   */
	  private WeatherManager getWeatherManager() {
	      if (weatherManager == null) {
	          weatherManager = WeatherManager.getInstance();
	          weatherManager.setListener(new WeatherListener() {
				
				@Override
					public void requestCurrentConditionWithLocationFinished() {
					// Reads the finished result from the manager rather than from the callback,
					// which carries no data.
					if (getWeatherManager()!=null && getWeatherManager().getWeatherInfo()!=null) {
						handelWeather(getWeatherManager().getWeatherInfo());
					}
					
				}
	        	
	          });
	      }
	      
	      return weatherManager;
	  }

	  @Override
	  protected void onDetachedFromWindow() {
	      super.onDetachedFromWindow();
	      if (weatherManager != null) {
	          weatherManager.setListener(null);
	          weatherManager = null;
	      }
	  }
	  
	  private void handelWeather(WeatherInfo wInfo)
	  {
	      if (wInfo == null) {
	          return;
	      }
	      
	      if (_decorateInfosLayer != null) {
	    	  // Passes the manager's current info, not the wInfo argument; wInfo only guards
	    	  // against null.
	    	  _decorateInfosLayer.setWeather(getWeatherManager().getWeatherInfo());
	      }
	  }
	  
	  
	  private void updateDecorateLocationByUserPlaceMark(Placemark pPlaceMark)
	  {
		 
	      if (pPlaceMark != null&& _decorateInfosLayer!=null) {

	    	  _decorateInfosLayer.setLocationTextByTTCLPlacemark(pPlaceMark);
	      }
	  }
	  
	  
	  private void handleDateTime()
	  {
	      // Expects a colon-separated date, for example "yyyy:MM:dd HH:mm:ss". A parse failure is
	      // logged and leaves the date text unchanged.
	      if (!haveTime || dateTime == null|| dateTime.length() <= 0) {
	          return;
	      }
	      
	      SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	      Date curDate;
		try {
			curDate = formatter.parse(dateTime);
		      if (curDate != null && _decorateInfosLayer != null) {
		    	  _decorateInfosLayer.setDateText(curDate);
		      }
		} catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	      
	      
	  }
	
	/**
	 * Returns null when no template is loaded or when drawing fails, including out-of-memory.
	 */
	public Bitmap getResultBitmap(){
		Bitmap backBitMap = null;
		if(mComposeInfo != null){
			PhotoSizeCalculator.PhotoSize photoSize = getOptimizedPhotoSize(mComposeInfo);
			try {
				backBitMap = makeResultImage((int)photoSize.width,(int)photoSize.height);
			} catch (Exception e) {
			}catch (OutOfMemoryError e) {
			}
		}
		
		return backBitMap;
	}
	
	/**
	 * Picks the export size by the template's shape and the low-memory setting. Square gives
	 * 448x448 or 640x640, landscape gives 672x449 or 960x642, and portrait gives 448x672 or
	 * 640x960. When the on-screen frame is larger in both dimensions, the frame's own size is used
	 * instead.
	 */
	private PhotoSizeCalculator.PhotoSize getOptimizedPhotoSize(TPhotoComposeInfo pComposeInfo) {
		
		int phoWidth = 640;
		int phoHeight = 448;
		if (pComposeInfo.width == pComposeInfo.height) {
			if (CalmedexApplication.lowMemoryMode) {
				phoWidth = 448;
			} else {
				phoHeight = 640;
			}
		} else if (pComposeInfo.width > pComposeInfo.height) {
			phoHeight = 642;
			if (CalmedexApplication.lowMemoryMode) {
				phoHeight = 449;
				phoWidth = 672;
			} else {
				phoWidth = 960;
			}
		} else {
			if (CalmedexApplication.getInstance().isLowMemoryMode()) {
				phoWidth = 448;
				phoHeight = 672;
			} else {
				phoHeight = 960;
			}
		}
		
		if(_composeFrameLayout.getWidth() > phoWidth && _composeFrameLayout.getHeight() > phoHeight){
			phoWidth = _composeFrameLayout.getWidth();
			phoHeight = _composeFrameLayout.getHeight();
		}

		PhotoSizeCalculator.PhotoSize photoSize = new PhotoSizeCalculator.PhotoSize();
		photoSize.width = phoWidth;
		photoSize.height = phoHeight;
		
		return photoSize;
	}
	
	private Bitmap makeResultImage(int imageWidth, int imageHeight) {
		
		Bitmap resultBitmap = null;
		
		// A single scale taken from the width ratio is applied to both axes. For example, a
		// 960-wide frame exported at 640 draws at 0.667.
		float resultScale = ((float) imageWidth) / _composeFrameLayout.getWidth();
		
		try {
	    	resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(resultBitmap);
	        canvas.scale(resultScale, resultScale);
	        // Layers are drawn back to front: background, photos, stickers, GIFs, then the
	        // foreground on top of everything.
	        _backgroundImageView.draw(canvas);
	        renderScrollViews(canvas);
	        _decorateInfosLayer.drawLayer(canvas);
	        
	        _decorateGifViewLayout.draw(canvas);

	        _foregroundImageView.draw(canvas);
	        
		} catch (Exception e) {
			Crashlytics.logException(e);
			resultBitmap = null;
		}catch (OutOfMemoryError e) {
			Crashlytics.logException(e);
			resultBitmap = null;
		}
		
		
		return resultBitmap;
	}
	
	private void renderScrollViews(Canvas canvas) {
		
		// Each mask is drawn at its frame offset. Save and restore keep one mask's translation
		// from adding to the next.
		for (TMaskScrollImageView scrollView : _scrollViewArray) {
			canvas.save();
			
			LayoutParams layoutParams = (LayoutParams) scrollView.getLayoutParams();
			
			// 设置相对合成视图的偏移量
			canvas.translate(layoutParams.leftMargin, layoutParams.topMargin);
			
			scrollView.renderInCanvas(canvas);
			
			canvas.restore();
		}
	}
	
}
