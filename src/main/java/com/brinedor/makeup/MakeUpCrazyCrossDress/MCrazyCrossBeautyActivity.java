/*
 * Runs the cross-dress makeup editor: it loads a source photo from the launching intent, detects
 * faces, and lets the user pick a look, switch makeup parts on or off and drag two strength bars.
 * All engine work is queued on one single-thread executor. Each result is drawn on the UI thread
 * into a fresh copy of originalBitmap, which becomes currentBitmap. originalBitmap must be set
 * before detectFaces runs, because the engine is initialised from it. Saving either writes a JPEG
 * to a URI the caller supplied and finishes, or watermarks the image, saves it to a file and then
 * opens the share screen or returns the file URI.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.autowakeup.TestService;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.newui.MNewFindFaceFragment;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.makeup.MakeUpAdjustDetailFragment;
import com.brinedor.makeup.MakeUpPartSelectedArcView.MakeUpPartSelectedArcMenu;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConstants2;
import unnamed.BatchImageProcessor;
import unnamed.BeautyEngine;
import unnamed.BitmapConfigHelper;
import unnamed.CustomDialog;
import unnamed.DensityUtil;
import unnamed.DeviceUtils;
import unnamed.EditState;
import unnamed.EditableLayer;
import unnamed.EffectParams;
import unnamed.EngineMode;
import unnamed.FaceEditEngine;
import unnamed.FacePointHolder;
import unnamed.FileSaver;
import unnamed.ImageWorker;
import unnamed.MakeUpCategoryManager;
import unnamed.MakeUpType;
import unnamed.PackCategory;
import unnamed.PackItem;
import unnamed.PageTracker;
import unnamed.RatingDialog;
import unnamed.PageTracker;
import unnamed.ViewFlags;

/**
 * The listeners that change appliedItems, makeupFlags and the two strengths run on the UI thread
 * and then queue an executor task that reads them. The engine itself is only touched from that
 * executor, apart from applyToBitmap and detectFaceCount on the UI thread.
 */
public class MCrazyCrossBeautyActivity extends FullscreenActivity{
	// an engine is created once when the class is loaded
	static {
		new FaceEditEngine();
	}

	/**
	 * Intent extra keys shared with the screens that start this one; callers must put their values
	 * under exactly these strings.
	 */
	public static String sourceExtraKey = "sorce_from_where";
	public static String selectedImageUriKey = "FotoBeautyActivity_SelectedImageUri";
	public static String needReturnUriKey = "FotoBeautyActivity_NeedReturnUri";
	public static String returnImageUriKey = "FotoBeautyActivity_ReturnImageUri";

	public static String presetFilterSelectKey = "preset_filter_select";
	public static String presetSoftSelectKey = "preset_soft_select";
	/**
	 * The int under this key becomes photoSaveSource; shareImage maps 10, 11 and 12 to different
	 * save events.
	 */
	public static String flurryKey= "use_for_flurry";
	/**
	 * Boolean extra in the result with code 1244, true when the JPEG was written to the caller's
	 * URI.
	 */
	public static String saveThreeSuccessKey = "save_three_success";
	/**
	 * The string under this key becomes shareImageUri; when it is present, shareImage writes to
	 * that URI instead of saving a file.
	 */
	public static String cameraThreeUriKey = "activitycamera_threeuri";
	
	/**
	 * Created lazily by getImageWorker and shared by both scroll views, so their thumbnails use
	 * one cache.
	 */
	private ImageWorker imageWorker;

	private final String logTag = MCrazyCrossBeautyActivity.class.getSimpleName();

	private boolean initFlag = false;

	/**
	 * Tag given to the manual find-face fragment when it is added.
	 */
	private final String basicBeautyTag = "basicbeauty";
	private final String mainFragmentTag = "mainfrag";

	/**
	 * Set when the intent carries needReturnUriKey; shareImage then returns the saved file URI
	 * through setResult instead of opening the share screen.
	 */
	private boolean needReturnResult = false;
	/**
	 * Passed on to the share screen so it knows the photo came from the camera.
	 */
	private boolean fromCamera = false;

	private String shareImageUri;
	private String sourceType;

	/**
	 * Analytics source code from flurryKey; 0 when the extra is absent, which logs no save event.
	 */
	private int photoSaveSource;

	private boolean useDemoImage = false;
	/**
	 * Created in onCreate only after originalBitmap is set; detectFaces initialises it from that
	 * bitmap on the executor.
	 */
	private FaceEditEngine faceDetector = null;
	/**
	 * One worker thread runs tasks in submission order. Engine init in detectFaces therefore
	 * always finishes before any later effect task, and two renders never overlap.
	 */
	private ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Layers of the chosen look; cleared and refilled on every item selection, and read only
	 * through getVisibleItems.
	 */
	private ArrayList<EditState> appliedItems = new ArrayList();
	/**
	 * One boolean per makeup part. The same object is handed to the part menu in onCreate and
	 * returned to the fine-tune fragment by getOptions.
	 */
	private ViewFlags makeupFlags = new ViewFlags();

	/**
	 * Body strength, kept in 0.2..1.0 by the seek listener; makeup strength is kept in 0..1.
	 */
	private float faceStrength = 1.0f;
	private float makeupStrength = 1.0f;

	/**
	 * Look loaded for the selected item; its name is attached to most analytics events by
	 * logLookEvent.
	 */
	private EffectParams currentLook = null;
	private String currentLookName = "";

	/**
	 * Look and group named by the launching intent; restoreSavedMakeUp preselects them once faces
	 * are found.
	 */
	private String crazyCrossName;
	private String crazyCrossGroupName;

	private NewTouchImageView imageView, confirmImageView;
	private FrameLayout imageAreaLayout;
	private TextView labelView;
	private Button adjustTipButton;
	private FrameLayout loadingLayout;
	private Button compareButton;
	private FrameLayout undoLayout;
	private FrameLayout backLayout;
	private Button partButton;
	private Button randomTipButton;
	private FrameLayout randomButtonTextLayout;
	private ImageView noNetworkView;

	private RelativeLayout confirmButtonLayout;
	private FrameLayout confirmPictureLayout;
	private FrameLayout shareButton;

	private CrazyCrossDressGroupScrollView groupScrollView;
	private CrazyCrossDressDetailScrollView detailScrollView;
	private FrameLayout seekBarContainer;
	private FrameLayout rightBottomContainer;
	private FrameLayout rightTopContainer;
	private SeekBar bodySeekBar;
	private SeekBar makeupSeekBar;
	private ImageView nextButton;
	private TextView makeupLabel;
	private TextView bodyLabel;
	private MakeUpPartSelectedArcMenu partSelectedMenu;
	/**
	 * Only onStopTrackingTouch does work, so the engine reruns once when a drag is released rather
	 * than on every progress step.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(seekBar == bodySeekBar){
				// Maps progress 0..100 onto 0.2..1.0: progress 50 gives 0.2 + 0.5 * 0.8 = 0.6,
				// progress 0 gives 0.2. Makeup progress 75 simply becomes 0.75.
				MCrazyCrossBeautyActivity.this.faceStrength = (float) ((0.2 +((float)seekBar.getProgress() / 100.0f * 0.8)));
			}else if(seekBar == makeupSeekBar){
				MCrazyCrossBeautyActivity.this.makeupStrength = (float) ((float)seekBar.getProgress() / 100.0f );
			}
			updateStrength();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	private MakeUpPartSelectedArcMenu.OnPartChangedListener partListener = new MakeUpPartSelectedArcMenu.OnPartChangedListener() {
		@Override
		public void onPartChanged(ViewFlags flags) {
			// The fields are compared one at a time in the order blur, glow, border, shadow, and
			// the first difference names the part. If no field differs, the name stays empty and
			// the label shows only the off text.
			String selectedPartName = "";
			boolean selectedPartState = false;
			if (makeupFlags.blur != flags.blur) {
				selectedPartName = getResources().getString(
						R.string.blusher);
				selectedPartState = flags.blur;
			} else if (makeupFlags.glow != flags.glow) {
				selectedPartName = getResources().getString(
						R.string.eyebrow);
				selectedPartState = flags.glow;
			} else if (makeupFlags.border != flags.border) {
				selectedPartName = getResources().getString(
						R.string.eye);
				selectedPartState = flags.border;
			} else if (makeupFlags.shadow != flags.shadow) {
				selectedPartName = getResources().getString(
						R.string.lip);
				selectedPartState = flags.shadow;
			}
			// The copy has to come after the comparison, since the comparison reads the old
			// values.
			makeupFlags.copyFrom(flags);
			String label = selectedPartName
					+ " "
					+ (selectedPartState ? getResources()
							.getString(R.string.on)
							: getResources().getString(
									R.string.off));
			showLabel(label);
			// Rerenders from appliedItems filtered through the new flags in getVisibleItems.
			applyEffects(false);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.confirmimagebutton:
				showConfirmPicture();
				break;
			case R.id.btnshare:
				shareImage();
				break;
			case R.id.btnnext:
				shareImage();
				break;
			}
		}
	};

	private PointF touchDownPoint;
	private Handler handler = new Handler();
	private Runnable restoreRunnable;
	private Bitmap originalBitmap;
	private Bitmap currentBitmap;
	private boolean tipShowing = false;

	/**
	 * Drives press-to-compare and pan/zoom on the image area. A press shows originalBitmap after
	 * 100 ms; a larger move, a second finger or a release cancels that and shows currentBitmap.
	 * Every event is forwarded to imageView. Returning true claims the gesture, so the later MOVE
	 * and UP events reach this listener.
	 */
	private View.OnTouchListener imageTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1) {
					float cX = event.getX();
					float cY = event.getY();

					// 20 px slop on each axis: a press at (100,100) that moves to (115,110) keeps
					// the pending preview, while a move to (125,100) cancels it.
					if (Math.abs(cX - touchDownPoint.x) < 20 && Math.abs(cY - touchDownPoint.y) < 20) {
						// small moves keep the delayed preview of the original
					} else {
						cancelRestore();
						MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(currentBitmap);
						MCrazyCrossBeautyActivity.this.imageView.setViewTouchEvent(event);
					}
				} else {
					// With two or more pointers the image view gets the event for pinch handling
					// and the edited image stays shown.
					MCrazyCrossBeautyActivity.this.imageView.setViewTouchEvent(event);
					MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(currentBitmap);
				}
				break;
			// A second finger starts a pinch, so the pending original preview is dropped.
			case MotionEvent.ACTION_POINTER_1_DOWN:
				cancelRestore();
				MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(currentBitmap);
				MCrazyCrossBeautyActivity.this.imageView.setViewTouchEvent(event);
				break;
			case MotionEvent.ACTION_POINTER_1_UP:
				MCrazyCrossBeautyActivity.this.imageView.setViewTouchEvent(event);
				break;
			case MotionEvent.ACTION_DOWN:
				// Stored so that MOVE can measure the drag distance from the press point.
				touchDownPoint = new PointF(event.getX(), event.getY());
				showOriginalDelayed();
				MCrazyCrossBeautyActivity.this.imageView.setViewTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP:
				// Release clears the press point, drops a preview not yet shown and puts the
				// edited image back.
				touchDownPoint = null;
				handler.removeCallbacks(restoreRunnable);
				MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(currentBitmap);
				MCrazyCrossBeautyActivity.this.imageView.setViewTouchEvent(event);
				break;
			default:
				MCrazyCrossBeautyActivity.this.imageView.setViewTouchEvent(event);
				break;
			}

			return true;
		}

	};

	public MCrazyCrossBeautyActivity() {
		super();
	}

	/**
	 * Callbacks for the manual find-face fragment, which is opened from the no-face dialog.
	 */
	private MNewFindFaceFragment.FindFaceListener findFaceListener = new MNewFindFaceFragment.FindFaceListener(){

		@Override
		public void onSave(PointF point1, PointF point2) {
			FlurryAgent.logEvent("Manual_Find_Face_Save_Clicked");
			popFragment();
			if (faceDetector != null) {
				FacePointHolder p1 = new FacePointHolder();
				p1.setX(point1.x);
				p1.setY(point1.y);

				FacePointHolder p2 = new FacePointHolder();
				p2.setX(point2.x);
				p2.setY(point2.y);
				faceDetector.setManualPoints(p1, p2);

				showLoading(true);
				backgroundExecutor.execute(new Runnable() {
					public void run() {
						faceDetector.setEngineMode(EngineMode.FACE_DETECT, null);
						SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
						boolean fastPhone = preferences.getBoolean("isfastphone", false);
						faceDetector.setFastMode(fastPhone);

						runOnUiThread(new Runnable() {
							public void run() {
								restoreSavedMakeUp();
								hideLoading();
							}
						});
					}
				});
			}
		}

		@Override
		public Bitmap getBitmap() {
			return currentBitmap;
		}

		@Override
		public void onBack() {
			FlurryAgent.logEvent("Manual_Find_Face_Back_Clicked");
			closeEditor();
		}

	};

	/**
	 * Connects the fine-tune fragment to this activity's state. It supplies the engine, the
	 * current image, the filtered layers, the makeup strength and the part flags, and it takes
	 * back the fragment's result.
	 */
	private EditableLayer adjustListener = new EditableLayer(){

		@Override
		public FaceEditEngine getFilter() {
			return faceDetector;
		}

		@Override
		public Bitmap getBitmap() {
			return currentBitmap;
		}

		@Override
		public void setBitmap(Bitmap bmp) {
			logLookEvent("Fine-tune_Save_clicked");
			FragmentManager fm = getSupportFragmentManager();
			imageView.setImageBitmap(bmp);
			currentBitmap = bmp;
			popFragment();
		}

		@Override
		public void release() {
			logLookEvent("Fine-tune_Back_Clikced");
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 1){
			}
			popFragment();
		}

		@Override
		public ArrayList<EditState> getLayers(){
			return getVisibleItems();
		}

		@Override
		public float getScale(){
			return makeupStrength;
		}


		@Override
		public int getType(){
			return 0;
		}

		@Override
		public String getName() {
			return selectedItemName;
		}

		@Override
		public ViewFlags getOptions(){
			return makeupFlags;
		}

		@Override
		public MakeUpType getBlendMode() {
			return null;
		}
	};

	/**
	 * Builds the worker once: disk cache on, PNG format, and 20% of available memory for the
	 * in-memory cache. The cache is attached through the fragment manager.
	 */
	private ImageWorker getImageWorker() {
		if (imageWorker == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ImageCache.IMAGE_CACHE_DIR);
			cacheParams.diskCacheEnabled = true;
			cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
			cacheParams.setMemCacheSizePercent(0.2f); // 20% of the available memory for the memory cache
			imageWorker = new ImageWorker(this, 320);
			imageWorker.addImageCache(getSupportFragmentManager(), cacheParams);

		}
		return imageWorker;
	}

	/**
	 * Order matters. checkDeviceSpeed stores the fast-phone flag that detectFaces reads later. The
	 * source bitmap must load before the engine is created. Each path that cannot get a bitmap
	 * calls finish and returns before the engine exists.
	 */
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		// Makes the first successful item selection insert the detail strip into the group strip.
		firstLoad = true;
		checkDeviceSpeed();
		setContentView(io.monsterx.R.color.abc_tint_btn_checkable);

		noNetworkView = (ImageView) findViewById(R.id.nonetwork);
		noNetworkView.setVisibility(View.GONE);
		randomTipButton = (Button) findViewById(R.id.randomtip);
		randomButtonTextLayout = (FrameLayout) findViewById(R.id.randombuttonantext);
		imageAreaLayout = (FrameLayout) findViewById(R.id.ly_imgae_area);
		labelView = (TextView) findViewById(R.id.labelname);
		imageView = (NewTouchImageView) findViewById(R.id.imageview_touch);
		loadingLayout = (FrameLayout) findViewById(R.id.waittingcontainer);
		// The loading overlay consumes every touch, so the user cannot interact while work is
		// queued.
		loadingLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		compareButton = (Button) findViewById(R.id.btncompare);
		undoLayout = (FrameLayout) findViewById(R.id.iv_undo);
		backLayout = (FrameLayout) findViewById(R.id.btnback);
		partButton = (Button) findViewById(R.id.btnpart);

		groupScrollView = (CrazyCrossDressGroupScrollView) findViewById(R.id.view_theme);
		// The detail strip is built in code rather than found in the layout. The group strip
		// inserts it with addNewItems and removes it with deleteItems on collapse.
		detailScrollView = (CrazyCrossDressDetailScrollView)new CrazyCrossDressDetailScrollView(getBaseContext(),getImageWorker());
		detailScrollView.setBackgroundColor(getResources().getColor(R.color.makeupbottombg));
		detailScrollView.setDetailImageWorker(getImageWorker());

		groupScrollView.initGroupViewWithImageWorker(getImageWorker());
		seekBarContainer = (FrameLayout)findViewById(R.id.seekbarcontainer);
		// Consumes touches on the slider area so they do not fall through to the image area
		// underneath.
		seekBarContainer.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		rightBottomContainer = (FrameLayout)findViewById(R.id.rbbtncontainer);
		rightTopContainer = (FrameLayout)findViewById(R.id.rtbtncontainer);
		partSelectedMenu = (MakeUpPartSelectedArcMenu) findViewById(R.id.viewpartselected);

		bodySeekBar = (SeekBar) findViewById(R.id.seekbar_dizhuang);
		makeupSeekBar = (SeekBar) findViewById(R.id.seekbar_caizhuang);
		nextButton = (ImageView) findViewById(R.id.btnnext);
		makeupLabel = (TextView) findViewById(R.id.caizhuang);
		bodyLabel = (TextView) findViewById(R.id.dizhuang);
		adjustTipButton = (Button)findViewById(R.id.adjustTip);

		makeupLabel.setText(R.string.caizhuang);
		bodyLabel.setText(R.string.dizhuang);
		confirmButtonLayout = (RelativeLayout)findViewById(R.id.confirmimagebutton);
		confirmButtonLayout.setOnClickListener(clickListener);
		confirmPictureLayout = (FrameLayout)findViewById(R.id.confirmPicture);
		confirmPictureLayout.setVisibility(View.GONE);
		confirmImageView = (NewTouchImageView) findViewById(R.id.confirmPicture_imageview_touch);
		shareButton = (FrameLayout)findViewById(R.id.btnshare);
		shareButton.setOnClickListener(clickListener);
		partSelectedMenu.initSetting(makeupFlags, partListener);

		bodySeekBar.setOnSeekBarChangeListener(seekListener);
		makeupSeekBar.setOnSeekBarChangeListener(seekListener);

		imageView.setClickable(false);
		nextButton.setOnClickListener(clickListener);
		imageAreaLayout.setOnTouchListener(imageTouchListener);
		// Hides the watermarked confirm layer with an exit animation; currentBitmap is left as it
		// is.
		undoLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(MCrazyCrossBeautyActivity.this, io.monsterx.R.dimen.abc_edit_text_inset_horizontal_material);
				confirmPictureLayout.startAnimation(animation);
				confirmPictureLayout.setVisibility(View.GONE);

			}
		});

		groupScrollView.setListener(new CrazyCrossDressGroupScrollView.GroupListener() {

			@Override
			public void onGroupSelected(String group) {

				selectedGroupName = group;
				switchGroup(group, false);

			}

			@Override
			public void onCollapse() {
				groupScrollView.deleteItems(detailScrollView);
			}

		});
		detailScrollView.setListener(new CrazyCrossDressDetailScrollView.DetailListener(){

			@Override
			public void onItemScroll(int offsetX) {

				int maxwidth = DensityUtil.getScreenWidth(CalmedexApplication.appContext);
				int width = DensityUtil.dip2px(CalmedexApplication.appContext, 83.0f);
				int curX = detailScrollView.getLeft() + offsetX;
				int menuX = groupScrollView.getScrollX();

				if (curX - menuX > maxwidth - width * 2 && curX - menuX < maxwidth + width) {
					groupScrollView.smoothScrollTo(curX - maxwidth + width * 2, 0);
				}

				// Near the left edge, with the on-screen x between -width and width, the strip
				// scrolls so that the item sits one item width from the left.
				if (curX - menuX < width && curX - menuX >= -width) {
					groupScrollView.smoothScrollTo(curX - width, 0);
				}
			}

			@Override
			public void onTryItem(String nameCn) {
				showTryDialog(nameCn);
			}

			@Override
			public void onUpdateNeeded() {
				showUpdateDialog();					
			}

			@Override
			public void onItemSelected(Object item) {
				appliedItems.clear();
				PackItem pItem = (PackItem)item;

				try {
					currentLook = MakeUpCategoryManager.getInstance().loadLook(pItem);
					if (currentLook != null) {
						currentLookName = currentLook.name;
						appliedItems.addAll(currentLook.layers);
						makeupStrength = currentLook.strength;
						faceStrength = currentLook.alpha;
						// Makeup strength is shown as 0..100 progress (0.75 becomes 75); body
						// strength is mapped back from 0.2..1.0 onto 0..100 (0.6 becomes 50).
						makeupSeekBar.setProgress((int) (makeupStrength * 100));
						bodySeekBar.setProgress(Math.round((faceStrength - 0.2f) / 0.8f * 100));

						// The item name recorded is the group that was selected, not the look's
						// own name.
						selectedItemName = selectedGroupName;
						partButton.setVisibility(View.VISIBLE);
						groupScrollView.changeSelectedItem(selectedItemName);
						// Runs only on the first successful selection after onCreate, so the
						// detail strip is inserted once.
						if (firstLoad) {
							firstLoad = false;
							groupScrollView.addNewItems(detailScrollView);
						}
						applyEffects(firstLoad);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNetworkUnavailable() {
				showNetworkTip();
			}

		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logLookEvent("CrazyCross_Back_Clicked");
				closeEditor();
			}
		});

		partButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAdjustFragment();
				logLookEvent("open adjust page");
			}
		});

		loadingLayout.setVisibility(View.GONE);

		// Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Holding the button shows originalBitmap,
		// and any other action, such as up or cancel, shows currentBitmap again.
		this.compareButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case 0:
					logLookEvent("CrazyCross_BtnCompare_Clicked_Down");
					if (originalBitmap != null)
						MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(originalBitmap);
					return true;
				case 2:
					return true;
				default:

					logLookEvent("CrazyCross_Btncompare_Clicked_Up");
					MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(currentBitmap);
					return true;
				}
			}
		});

		// The int under sourceExtraKey picks the source. 1 takes the camera bitmap held by
		// BeautyEngine, 2 decodes the URI under selectedImageUriKey, and any other value is a
		// library pick that an image shared by another app can override.
		if (originalBitmap == null) {
			useDemoImage = false;

			if (!useDemoImage) {
				Bundle bundle  = getIntent().getExtras();
				String action = getIntent().getAction();
				String type = getIntent().getType();
				crazyCrossName = getIntent().getStringExtra("selectCrazyCrossName");
				crazyCrossGroupName = getIntent().getStringExtra("selectCrazyCrossGroupName");
				// Without extras there is nothing to edit, and the return stops the rest of
				// onCreate from running.
				if (bundle == null) {
					finish();
					return;
				}
				shareImageUri = bundle.getString(cameraThreeUriKey);
				fromCamera = bundle.getBoolean(ActivityCameraNew.fromCameraKey);
				photoSaveSource = bundle.getInt(flurryKey, 0);
				int sourceFlag = bundle.getInt(sourceExtraKey, 0);
				if (sourceFlag == 1) {
					sourceType = "camera";
					originalBitmap = BeautyEngine.getInstance().getSourceBitmap();
				} else{
					if (sourceFlag == 2) {
						sourceType = "library";
						String whiteBgUri = bundle.getString(selectedImageUriKey);
						originalBitmap = loadBitmap(Uri.parse(whiteBgUri));
					} else {
						sourceType = "library";
						String imageUri = bundle.getString(selectedImageUriKey);
						String needReturnUri = bundle.getString(needReturnUriKey);
						if (needReturnUri != null) {
							needReturnResult = true;
						}

						// An image shared by another app replaces the URI from the extras; the
						// activity finishes if the stream extra is missing.
						if ((Intent.ACTION_SEND.equals(action)) && (type != null) && (type.startsWith("image/"))) {
							Uri imageUriFromOtherApp = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
							if (imageUriFromOtherApp == null) {
								finish();
								return;
							}

							imageUri = imageUriFromOtherApp.toString();
						}
						if (imageUri == null) {
							finish();
							return;
						}

						Uri uri = Uri.parse(imageUri);
						originalBitmap = loadBitmap(uri);
					}
				}
			}else {
				originalBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.gr_bg);
			}

			// loadBitmap returns null on any decode error, so a bad or unreadable URI ends here.
			if(originalBitmap == null){
				finish();
				return;
			}

			currentBitmap = originalBitmap;
			// The same bitmap is registered with the BeautyEngine singleton, which onDestroy
			// releases.
			BeautyEngine.getInstance().setSourceBitmap(originalBitmap,null, false, null);
			imageView.setImageBitmap(currentBitmap);

		}

		// The engine is created only after originalBitmap is known, because detectFaces
		// initialises it with that bitmap.
		faceDetector = new FaceEditEngine();
		detectFaces();

		// Removed on its first call, so setUseMatrix runs once, after the image view has been laid
		// out. The older removal method is used below API 16.
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if ( Build.VERSION.SDK_INT >= 16 ) {
					imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				imageView.setUseMatrix();
			}
		});
	}

	/**
	 * Non-cancellable prompt: the negative button closes it, and the positive button opens
	 * AppConstants2.updateUrl and then closes it.
	 */
	private void showUpdateDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this).setTextColor(0xFF888888).setButtonColor(getResources().getColor(R.color.unselected_bg))
				.setNegativeButton("", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						AppConstants2.openUrl(MCrazyCrossBeautyActivity.this, AppConstants2.updateUrl);

						dialog.dismiss();
					}
				}).setMessage(R.string.online_update_alert);
		CustomDialog dialog = customBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The positive button opens this app's store page through a market: URI. On success it clears
	 * the FiveFraction flag of the named item. If no app handles the URI,
	 * ActivityNotFoundException is logged and the flag stays set.
	 */
	private void showTryDialog(final String nameCn){
		final RatingDialog.RatingDialogBuilder tryItDialogBuilder = new RatingDialog.RatingDialogBuilder(this);
		tryItDialogBuilder.setPositiveButton(getResources().getString(R.string.try_it_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					final String appPackageName = getPackageName();
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName)));
					PageTracker.trackSuccess();
					detailScrollView.changeItemFlag(nameCn, CrazyCrossDressDetailScrollView.FlagType.FiveFraction, false);
				} catch (ActivityNotFoundException anfe) {
					Crashlytics.logException(anfe);
				} catch (Exception e) {
					Crashlytics.logException(e);
					PageTracker.trackFailure();
				}
			}
		});

		tryItDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		tryItDialogBuilder.create().show();
	}

	/**
	 * Posted with runOnUiThread so it can be called from any thread. tipShowing stops a second
	 * call from restarting the fade. The image fades in over 1 s and out over 1 s, then it is
	 * hidden and the flag is reset. Outside Chinese locales the English image is used.
	 */
	private void showNetworkTip(){
		runOnUiThread(new Runnable(){
			public void run(){
				if(tipShowing == false){

					tipShowing = true;
					noNetworkView.setVisibility(View.VISIBLE);

					if(!DensityUtil.isChinese()){
						noNetworkView.setImageResource(R.drawable.gr_notnetwork_en);
					}

					AlphaAnimation aplha = new AlphaAnimation(0.0f, 1.0f);
					aplha.setDuration(1000);
					aplha.setAnimationListener(new Animation.AnimationListener(){
						public void onAnimationStart(Animation arg0) {
							noNetworkView.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation arg0) {

						}
						public void onAnimationEnd(Animation arg0) {
							AlphaAnimation aplha = new AlphaAnimation(1.0f, 0.0f);
							aplha.setDuration(1000);
							aplha.setAnimationListener(new Animation.AnimationListener(){
								@Override
								public void onAnimationStart(Animation animation) {

								}
								@Override
								public void onAnimationRepeat(Animation animation) {

								}
								@Override
								public void onAnimationEnd(Animation animation) {
									tipShowing = false;
									noNetworkView.setVisibility(View.GONE);
								}
							});
							noNetworkView.startAnimation(aplha);
						}
					});
					noNetworkView.startAnimation(aplha);
				}
			}
		});
	}

	/**
	 * Fades the label in over 1 s and out over 1 s, then hides it. No guard here, so a new call
	 * restarts the animation with the new text.
	 */
	private void showLabel(String labelText) {
		labelView.setText(labelText);

		AlphaAnimation aplha = new AlphaAnimation(0.0f, 1.0f);
		aplha.setDuration(1000);
		aplha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				labelView.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				AlphaAnimation aplha = new AlphaAnimation(1.0f, 0.0f);
				aplha.setDuration(1000);
				aplha.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						labelView.setVisibility(View.GONE);
					}
				});
				labelView.startAnimation(aplha);
			}
		});
		labelView.startAnimation(aplha);
	}

	private boolean firstLoad;
	private String selectedGroupName;
	private String selectedItemName;

	private void switchGroup(String nameCn, boolean logEvent){

		loadGroup(nameCn, logEvent);

	}

	/**
	 * The release is queued on the executor, so it runs after any pending render; finish follows
	 * on the UI thread.
	 */
	private void closeEditor(){
		showLoading(false);
		backgroundExecutor.execute(new Runnable() {
			public void run() {
				if(faceDetector != null){
					faceDetector.release();
				}

				runOnUiThread(new Runnable() {
					public void run() {
						MCrazyCrossBeautyActivity.this.finish();
						hideLoading();
					}
				});
			}
		});	
	}

	/**
	 * Builds the filtered layer list and runs the engine with both strengths on the executor. On
	 * the UI thread it then renders into a new copy of originalBitmap. showLoading ignores the
	 * changeGroup flag.
	 */
	private void applyEffects(final boolean changeGroup) {
		showLoading(changeGroup);
		backgroundExecutor.execute(new Runnable() {
			public void run() {
				if (faceDetector != null) {
					ArrayList<EditState> snapshot = getVisibleItems();
					faceDetector.applyEffects(snapshot, makeupStrength,true,faceStrength);
				}

				runOnUiThread(new Runnable() {
					public void run() {

						// A mutable ARGB_8888 copy is drawn into, so originalBitmap stays
						// untouched for the compare button and for later renders.
						currentBitmap = originalBitmap
								.copy(Bitmap.Config.ARGB_8888, true);
						faceDetector.applyToBitmap(currentBitmap);
						MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(currentBitmap);
						hideLoading();
					}
				});

			}
		});
	}

	/**
	 * Works like applyEffects but calls updateEffects, and first writes both strengths back into
	 * currentLook so the look object carries the slider values.
	 */
	private void updateStrength() {
		showLoading(false);
		backgroundExecutor.execute(new Runnable() {
			public void run() {
				if (faceDetector != null) {
					if (currentLook != null) {
						currentLook.strength = makeupStrength;
						currentLook.alpha = faceStrength;
					}

					ArrayList<EditState> snapshot = getVisibleItems();
					faceDetector.updateEffects(snapshot, makeupStrength,true,faceStrength);
				}

				runOnUiThread(new Runnable() {
					public void run() {

						currentBitmap = originalBitmap
								.copy(Bitmap.Config.ARGB_8888, true);
						faceDetector.applyToBitmap(currentBitmap);
						MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(currentBitmap);
						hideLoading();
					}
				});

			}
		});
	}

	/**
	 * One runnable is created and reused, so cancelRestore and the UP handler can remove it by
	 * reference. It shows originalBitmap 100 ms after a press.
	 */
	private void showOriginalDelayed() {
		if (restoreRunnable == null) {
			restoreRunnable = new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							MCrazyCrossBeautyActivity.this.imageView.setImageBitmap(originalBitmap);
						}
					});
				}
			};
		}
		handler.postDelayed(restoreRunnable, 100L);
	}

	private void cancelRestore() {
		if (restoreRunnable != null)
			handler.removeCallbacks(restoreRunnable);
	}

	/**
	 * Works on a copy, so the background task gets a snapshot that later edits to appliedItems do
	 * not change. Items of every part switched off are dropped: border covers eyeshadow, eyeliner,
	 * eyelash and double eyelid, glow covers eyebrow, shadow covers lip and blur covers blusher.
	 */
	private ArrayList<EditState> getVisibleItems() {
		ArrayList<EditState> visibleItems = new ArrayList();
		visibleItems.addAll(appliedItems);

		EditState item;
		// The loop walks backwards, so a removal does not shift entries that have not been checked
		// yet.
		for (int i = visibleItems.size() - 1; i >= 0; i--) {
			item = (EditState) visibleItems.get(i);

			if ((!makeupFlags.border) && ((item.style == MakeUpType.EYESHADOW)
					|| (item.style == MakeUpType.EYELINER)
					|| (item.style == MakeUpType.EYELASH) || (item.style == MakeUpType.DOUBLE_EYELID))) {
				visibleItems.remove(item);
			} else if ((!makeupFlags.glow) && (item.style == MakeUpType.EYEBROW)) {
				visibleItems.remove(item);
			} else if ((!makeupFlags.shadow)
					&& (item.style == MakeUpType.LIP)) {
				visibleItems.remove(item);
			} else if ((!makeupFlags.blur)
					&& (item.style == MakeUpType.BLUSHER)) {
				visibleItems.remove(item);
			}
		}

		return visibleItems;
	}
	
	/**
	 * The group name is a numeric id string: "12" loads group 12, and a name that does not parse
	 * falls back to 0. When the manager has no list, the detail strip keeps its old items but is
	 * still added.
	 */
	public void loadGroup(String groupName,boolean hadChangedGroup)
	{
		
		int groupId = 0;
    	try {
    		groupId = Integer.parseInt(groupName);
    	} catch (Exception e) {
    		e.printStackTrace();
    		groupId = 0;
    	}
    	
    	selectedGroupName = groupName;
		ArrayList<PackItem> itemList = MakeUpCategoryManager.getInstance().getItemsByGroup(groupId);
		if (itemList != null) {
			detailScrollView.setGroupName(selectedGroupName);
			detailScrollView.resetItemList(itemList,hadChangedGroup);
		}		
		groupScrollView.addNewItems(detailScrollView);
		
	}
	
	/**
	 * The flag is ignored; the same overlay appears in every case.
	 */
	private void showLoading(boolean frombottom){
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
	}
	
	// times a short engine run to decide whether the device counts as fast
	private void checkDeviceSpeed(){
		try {
			SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			int checkcount = preferences.getInt("checkcount", 0);
			if(checkcount < 100){
				boolean isfastphone = preferences.getBoolean("isfastphone", false);
				if(!isfastphone){

					Bitmap dummy = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(dummy);
					c.drawColor(0xFF888888);

					FaceEditEngine mudraw = new FaceEditEngine();
					mudraw.init(getAssets(), dummy);
					mudraw.setFastMode(true);
					long t1 = Debug.threadCpuTimeNanos();
					mudraw.setEngineMode(EngineMode.SPEED_TEST, null);
					mudraw.release();

					long t2 = Debug.threadCpuTimeNanos();
					long memtime = (t2 - t1) / 1000000;
					Log.v(logTag, "res:" + memtime);

					Map<String, String> logMap = new HashMap<String, String>();
					logMap.put("res:", memtime/10 + "");
					FlurryAgent.logEvent("CheckIsFastPhoto", logMap);

					if (memtime < 200) {
						editor.putBoolean("isfastphone", true);
						editor.apply();
					}
					checkcount++;
					editor.putInt("checkcount", checkcount);
					editor.apply();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
			if (faceDetector != null) {
				faceDetector.setFastMode(false);
			}
		}
	}

	/**
	 * On the executor it initialises the engine from originalBitmap, applies the stored fast flag
	 * and counts faces. When faces are found, only the first one is selected before FACE_DETECT
	 * mode is set. The UI part asks for the count again: with no faces it shows the no-face dialog
	 * and stores cameraTakeFaceTip, otherwise it preselects the intent's look.
	 */
	private void detectFaces() {
		showLoading(true);
		backgroundExecutor.execute(new Runnable() {
			public void run() {
				faceDetector.init(getAssets(), originalBitmap);
				SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
				boolean fastPhone = preferences.getBoolean("isfastphone", false);
				faceDetector.setFastMode(fastPhone);
				final int facecount = faceDetector.detectFaceCount();
				
				Map<String, String> logMap = new HashMap<String, String>();
				logMap.put("facecount:", facecount + "");
				FlurryAgent.logEvent("Facedetect", logMap);
				
				if(facecount > 0 ){
					faceDetector.selectFace(0);
					TestService.testFcount(MCrazyCrossBeautyActivity.this);
					faceDetector.setEngineMode(EngineMode.FACE_DETECT, null);
				}

				runOnUiThread(new Runnable() {
					public void run() {
						if(faceDetector.detectFaceCount() <= 0){
							showFaceDefectDialog();
							SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);

							SharedPreferences.Editor editor = preferences.edit();

				            editor.putBoolean("cameraTakeFaceTip", true);
				            
				            editor.apply();
						}else{
							restoreSavedMakeUp();
						}
						
						hideLoading();
					}
				});
			}
		});
	}

	/**
	 * Preselects the look named in the intent extras. The group name is parsed as an id, falling
	 * back to 0 when it does not parse. The look is only set when containsItem finds that name in
	 * the category.
	 */
	private void restoreSavedMakeUp() {
		SharedPreferences preferences = getSharedPreferences(
				"setting", MODE_PRIVATE);
		String groupName = preferences.getString(
				"savedMakeUpGroupInfo", "");
		String makeUpName = preferences.getString(
				"savedMakeUpName", "");

		String tempGroupName  = crazyCrossGroupName;
		String tempMakeUpName = crazyCrossName;
		int groupId = 0;
		try {
			groupId = Integer.parseInt(tempGroupName);
		} catch (Exception e) {
			e.printStackTrace();
			groupId = 0;
		}
		boolean makeUpExist = tempMakeUpName != null && containsItem(groupId,tempMakeUpName);
		if(tempMakeUpName!=null&&makeUpExist)
		{
			selectedGroupName = tempGroupName;
			ArrayList<PackItem> itemList = MakeUpCategoryManager.getInstance().getItemsByGroup(groupId);

			detailScrollView.setGroupName(selectedGroupName);
			detailScrollView.setMakeUpWihtName(itemList,tempMakeUpName);
		}
	}
	
	/**
	 * Only the first category with the matching id is searched; names are compared ignoring case,
	 * and the break skips the remaining categories.
	 */
	private boolean containsItem(int groupId,String string) {
		for (PackCategory category : MakeUpCategoryManager.getInstance().getCategories()) {
			if(category.getId() == groupId){
				for (PackItem item : category.getItems()) {
					if(item.getNameCn().compareToIgnoreCase(string) == 0){
						return true;
					}
				}
				break;
			}
		}
		return false;
	}
	

	// picks the decode size from the CPU count and the total memory
	public Bitmap loadBitmap(Uri selectedImageUri) {
		Bitmap imageBitmap = null;
		int imageSize = DeviceUtils.countCpuCores();
		int totalMemSize = DeviceUtils.getTotalMemoryMb();
		// Single core: under 300 MB gives 300 px, otherwise 640 px. Multi-core: under 900 MB gives
		// 800, under 1200 MB gives 960, otherwise 1280. For example, 4 cores with 1024 MB gives
		// 960.
		if (imageSize == 1) {
			if (totalMemSize < 300)
				imageSize = 300;
			else if (totalMemSize < 600)
				imageSize = 640;
			else
				imageSize = 640;
		} else {
			if (totalMemSize < 900)
				imageSize = 800;
			else if (totalMemSize < 1200)
				imageSize = 960;
			else
				imageSize = 1280;
		}

		// Any exception is swallowed and null is returned, which onCreate answers with finish.
		try {
			imageBitmap = decodeScaledBitmap(selectedImageUri, imageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageBitmap;
	}

	/**
	 * Rotation comes from the EXIF tag for file URIs and from the MediaStore orientation column
	 * for content URIs; any other scheme gets none. The image is decoded within maxSize, rotated,
	 * fitted so the longer side is at most maxSize and trimmed to even sides. Example: 1000x750
	 * with max 800 gives a ratio of 1.333 and a result of 800x600.
	 */
	private Bitmap decodeScaledBitmap(Uri imageUri, int maxSize) throws IOException {
		String scheme = imageUri.getScheme();
		int orientation = -1;
		if (scheme.equalsIgnoreCase("file")) {
			ExifInterface exif = new ExifInterface(imageUri.getPath());
			orientation = (int) BatchImageProcessor.exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
		} else if (scheme.equalsIgnoreCase("content"))
			orientation = queryOrientation(this, imageUri);

		// The content resolver opens the same URI twice, because the helper takes two separate
		// streams.
		Bitmap bitmap = BitmapConfigHelper.decodeSampledBitmap(getContentResolver().openInputStream(imageUri),getContentResolver().openInputStream(imageUri), maxSize, maxSize);

		// -1 means the orientation is unknown and 0 means upright; neither one rotates.
		if ((orientation != -1) && (orientation != 0)) {
			Matrix matrix = new Matrix();
			matrix.setRotate(orientation, bitmap.getWidth(), bitmap.getHeight());
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();

		// A landscape image fixes the width at maxSize and derives the height from the ratio; a
		// portrait or square image fixes the height instead.
		if ((bitmap != null) && (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize)) {
			float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			if (bitmapRatio > 1.0F) {
				if (originalWidth > maxSize) {
					originalWidth = maxSize;
				}
				originalHeight = (int) (originalWidth / bitmapRatio);
			} else {
				if (originalHeight > maxSize) {
					originalHeight = maxSize;
				}
				originalWidth = (int) (originalHeight * bitmapRatio);
			}
		}

		// both sides are made even
		if ((originalWidth % 2 != 0) || (originalHeight % 2 != 0)) {
			// An odd side loses one pixel: 801x500 becomes 800x500.
			if (originalWidth % 2 != 0) {
				--originalWidth;
			}

			if (originalHeight % 2 != 0) {
				--originalHeight;
			}

		}

		return Bitmap.createScaledBitmap(bitmap, originalWidth, originalHeight, true);
	}

	/**
	 * Returns -1 when the query yields no cursor or no row. The finally block closes the cursor on
	 * every path, including the early returns.
	 */
	protected static int queryOrientation(Context context, Uri uri) {
		Cursor c = null;
		try {
			c = context.getContentResolver()
					.query(uri,
							new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
							null, null, null);
			if (c == null) {
				return -1;
			}
			if (!c.moveToFirst()) {
				return -1;
			}
			return c.getInt(0);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Adds the fine-tune fragment only when the back stack is empty, so a second tap cannot stack
	 * another copy.
	 */
	private void openAdjustFragment(){
		logLookEvent("Fine\u2014tune_Clicked");
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() < 1) {
			FragmentTransaction transaction = fm.beginTransaction();
			MakeUpAdjustDetailFragment adjustFragment = MakeUpAdjustDetailFragment.newInstance();
			adjustFragment.setSession(adjustListener);
			transaction.setCustomAnimations(io.monsterx.R.dimen.abc_edit_text_inset_bottom_material, io.monsterx.R.dimen.abc_edit_text_inset_horizontal_material,
					io.monsterx.R.dimen.abc_edit_text_inset_bottom_material, io.monsterx.R.dimen.abc_edit_text_inset_horizontal_material);
			transaction.add(R.id.content_frame, adjustFragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}		
	}

	/**
	 * Adds the manual find-face fragment over content_frame and puts it on the back stack, so
	 * popFragment can remove it.
	 */
	private void openFindFaceFragment(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		MNewFindFaceFragment findFaceFragment = MNewFindFaceFragment.newInstance();
		findFaceFragment.setListener(findFaceListener);
		transaction.setCustomAnimations(0, io.monsterx.R.dimen.abc_dropdownitem_icon_width, 0, io.monsterx.R.dimen.abc_dropdownitem_icon_width);
		transaction.add(R.id.content_frame, findFaceFragment,
				basicBeautyTag);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();	
	}


	/**
	 * Immediately pops the top back-stack entry; flag 1 makes the pop inclusive of that entry. An
	 * empty stack, or an IllegalStateException while popping, finishes the activity.
	 */
	public void popFragment() {
		FragmentManager fm = getSupportFragmentManager();

		if (fm.getBackStackEntryCount() > 0) {

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			try {
				fm.popBackStackImmediate(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), 1);
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Returns the last fragment the manager lists, or null when there is none.
	 */
	private Fragment getTopFragment() {
		FragmentManager fm = getSupportFragmentManager();

		if (fm != null) {
			List fragList = fm.getFragments();
			if ((fragList != null) && (fragList.size() > 0)) {
				return (Fragment) fragList.get(fragList.size() - 1);
			}
		}

		return null;
	}

	/**
	 * Shows a watermarked copy in the confirm layer; currentBitmap itself is not changed.
	 */
	private void showConfirmPicture(){
		Animation animation = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_edit_text_inset_bottom_material);
		confirmPictureLayout.startAnimation(animation);
		confirmPictureLayout.setVisibility(View.VISIBLE);

		Bitmap currentBitmap = addWatermark(this.currentBitmap);
		confirmImageView.setImageBitmap(currentBitmap);
	}

	/**
	 * The mark is scaled by imageWidth / 2668 and placed 25 px from the right and 30 px from the
	 * bottom. Example: a 1334 px wide image and a 400x100 mark give 200x50 at left 1109 and top
	 * height - 80. The edges are clamped to the image, and the result is drawn on a new ARGB_8888
	 * bitmap.
	 */
	private Bitmap addWatermark(Bitmap currentBitmap) {

		Bitmap bitmap;

		Resources r = getResources();

		if(DensityUtil.isChinese()){
			bitmap = BitmapFactory.decodeResource(r, R.drawable.gr_wm_cn);
		}else{
			bitmap = BitmapFactory.decodeResource(r, R.drawable.gr_wm);
		}

		int maxw = currentBitmap.getWidth();
		int maxh = currentBitmap.getHeight();

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// watermark scaled to the image width, placed at the bottom right
		float margin = 25;
		double defw = 2668.0;
		int neww = (int) (w * (maxw / defw));
		int newh = (int) (h * (maxw / defw));

		int left = (int) (maxw - neww - margin);
		int top = maxh - newh - 30;

		RectF dst = new RectF();
		dst.left = left;
		dst.top = top;
		dst.bottom = top + newh;
		dst.right = left + neww;

		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if (dst.left > maxw) dst.left = maxw-1;
		if (dst.right > maxw) dst.right = maxw;
		if (dst.top > maxh) dst.top = maxh-1;
		if (dst.bottom > maxh) dst.bottom = maxh;

		Bitmap mBitmap = Bitmap.createBitmap(maxw, maxh, Bitmap.Config.ARGB_8888);

		int saveFlags = 31;
		Canvas canvas = new Canvas(mBitmap);

		canvas.drawBitmap(currentBitmap,0, 0, null);
		canvas.drawBitmap(bitmap, src, dst, null);
		canvas.save(saveFlags);
		canvas.restore();

		return mBitmap;
	}

	/**
	 * Two outcomes. With a caller URI, it writes currentBitmap without a watermark as a JPEG at
	 * quality 100, sets result 1244 with the success flag and finishes. Otherwise it watermarks,
	 * saves, media-scans and then opens the share screen or returns the URI. A new thread is used
	 * rather than backgroundExecutor, so the save is not queued behind renders.
	 */
	private void shareImage()
	{
		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("currentCrazyCrossName", currentLookName);
		logFlurryEvent("CrazyCrosssSavemp_" + Locale.getDefault().toString(),logMap);
		logFlurryEvent("CrazyCrossSavempshareBmp", logMap);

		showLoading(true);
		if (shareImageUri != null){
			final Uri turi = Uri.parse(shareImageUri);
			new Thread(new Runnable(){
				@Override
				public void run() {
					boolean success = true;
					try {
						final OutputStream outs = getContentResolver().openOutputStream(turi);
						try {
							currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outs);
						} finally {
							outs.close();
						}
					} catch (Exception e) {
						success = false;
						e.printStackTrace();
					}


					final Intent data = new Intent();
					data.putExtra(saveThreeSuccessKey, success);
					// The result is set before finish runs on the UI thread, so the caller
					// receives it.
					setResult(1244,data);
					runOnUiThread(new Runnable() {
						public void run() {
							hideLoading();
							MCrazyCrossBeautyActivity.this.finish();
						}
					});

				}
			}).start();
		}else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = addWatermark(currentBitmap);
					final File file = FileSaver.saveBitmap(bitmap);
					// When saving fails, a toast is shown and the editor stays open.
					if (file == null) {
						MCrazyCrossBeautyActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MCrazyCrossBeautyActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
								hideLoading();
							}
						});
					}else {
						FileSaver.scanFile(file.getAbsolutePath(), MCrazyCrossBeautyActivity.this);
						Uri shareImageUrii = Uri.fromFile(file);
						final Uri shareImageUri = shareImageUrii;
						final String showPath = file.getAbsolutePath();
						MCrazyCrossBeautyActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!showPath.equals("")){
									if (!needReturnResult) {
										onShareReady();
										Intent intent = new Intent(MCrazyCrossBeautyActivity.this, NewPhotoShareActivity.class);
										intent.putExtra("PhotoShareActivity_ToShareImageUri", shareImageUri.toString());
										intent.putExtra(ActivityCameraNew.fromCameraKey, fromCamera);
										startActivity(intent);
										overridePendingTransition(io.monsterx.R.dimen.abc_action_bar_elevation_material,0);
										// Codes 10, 11 and 12 choose the save event; any other
										// value logs nothing.
										switch (photoSaveSource) {
										case 10:
											logLookEvent("PhotoSave_Camera_Library");
											break;
										case 11:
											logLookEvent("PhotoSave_Camera");
											break;
										case 12:
											logLookEvent("PhotoSave_Library");
											break;

										default:
											break;
										}

									} else {
										// A caller that asked for a result gets the saved file URI
										// and the editor closes.
										Intent data = new Intent();
										data.putExtra(returnImageUriKey, shareImageUri.toString());
										setResult(RESULT_OK, data);
										finish();
									}
								}

								hideLoading();
							}
						});
					}
				}
			}).start();			
		}
	}

	private void onShareReady() {
	}

	/**
	 * Holds the no-face dialog while it is shown; onKeyDown and onDestroy check it, and both
	 * buttons clear it.
	 */
	private AlertDialog dialog = null;
	/**
	 * Full-screen, translucent dialog with a custom view; its message depends on whether the photo
	 * came from the camera. Cancel finishes the editor, and OK opens manual face finding.
	 */
	@SuppressLint("NewApi") protected void showFaceDefectDialog() {
		AlertDialog customdialog = new AlertDialog.Builder(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
		.create();

		this.dialog = customdialog;

		customdialog.setCanceledOnTouchOutside(false);
		customdialog.show();
		String content = "";

		if (sourceType == "camera")
		{
			content = getResources().getString(R.string.tip_defect_face_camera);
		}
		else
		{
			content = getResources().getString(R.string.tip_defect_face_library);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(com.calmedex.activity.R.layout.view_simple_dialog, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);

		Button cancelButton = (Button)view.findViewById(R.id.cancelButton);
		TextView title_label = (TextView)view.findViewById(R.id.txt_title);
		title_label.setVisibility(View.GONE);
		TextView text_label = (TextView)view.findViewById(R.id.txt_message);
		text_label.setText(content);

		Button go = (Button)view.findViewById(R.id.downloadButton);

		go.setText(getResources().getString(R.string.b_ok));
		cancelButton.setText(getResources().getString(R.string.cancel));
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				logLookEvent("choose retake");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				finish();
			}

		});
		go.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				logLookEvent("choose find face manually");
				openFindFaceFragment();
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		// The custom view is set after show, filling the dialog.
		customdialog.setContentView(view, params);		
	}

	protected void onPause() {
		super.onPause();
		PageTracker.getInstance().logPageEvent(CalmedexApplication.appContext, "事件监听", "百变大咖下一步页面", "onpause");
	}

	protected void onResume() {
		super.onResume();
		PageTracker.getInstance().endPage(CalmedexApplication.appContext, "百变大咖下一步页面");
		PageTracker.getInstance().logPageEvent(CalmedexApplication.appContext, "事件监听", "百变大咖下一步页面", "onresume");
	}

	/**
	 * Dismisses any open dialog and releases the two singletons that onCreate and the item list
	 * filled.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		BeautyEngine.getInstance().release();	
		MakeUpCategoryManager.getInstance().release();

	}

	/**
	 * Every key is handled in this order: an open no-face dialog finishes the editor; a visible
	 * confirm layer is hidden and the key consumed; with no fragment the default runs. Otherwise a
	 * fragment whose view tag matches its class name gets the key. The fine-tune fragment then
	 * returns false, while find-face falls through to the default.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		Log.v(logTag, "HOME has been pressed yet");
		Fragment frag = getTopFragment();
		if (dialog != null) 
		{
			finish();
			dialog.dismiss();
			dialog = null;
			System.out.println("HOME has been pressed yet1");
		} 
		else if(confirmPictureLayout.getVisibility() == View.VISIBLE){
			Animation animation = AnimationUtils.loadAnimation(this,io.monsterx.R.dimen.abc_edit_text_inset_horizontal_material);
			confirmPictureLayout.startAnimation(animation);
			confirmPictureLayout.setVisibility(View.GONE);

			flag = true;
		} 
		else if (frag == null) {
			flag = super.onKeyDown(keyCode, event);
		} else {
			if ((frag.getView() != null) && (frag.getView().getTag() != null)) {
				String viewTag = (String) frag.getView().getTag();

				if (viewTag.compareToIgnoreCase(MNewFindFaceFragment.class.getSimpleName()) == 0){
					((MNewFindFaceFragment) frag).handleKey(keyCode, event);
				}

				if (viewTag.compareToIgnoreCase(MakeUpAdjustDetailFragment.class.getSimpleName()) == 0) {

					((MakeUpAdjustDetailFragment) frag).handleKey(keyCode, event);
					return false;
				}
			}
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}


	/**
	 * Adds the Crazycross_ prefix; callers pass their own parameters.
	 */
	private void logFlurryEvent(String event, Map<String,String> logMaps) {
		FlurryAgent.logEvent("Crazycross_" + event, logMaps);
	}

	/**
	 * Adds the same prefix and attaches the current look name as the only parameter.
	 */
	private void logLookEvent(String event) {
		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("currentLook", currentLookName);
		FlurryAgent.logEvent("Crazycross_" + event, logMap);
	}

}
