/*
 * Lets the user preview one-tap "scene" enhancements on a photo and then save or share the chosen
 * result. The source bitmap comes either from the shared EditSessionManager or, in direct-to-save
 * mode, from an image URI processed by BatchImageProcessor. Once the image area is laid out and
 * the bitmap is ready, showPreview sizes the GL view and two ImageViews to one rectangle and picks
 * a default scene. Some scenes are rendered by the native BeautyFilter2 into jniImageView, while
 * others are rendered by name in the GL view. Strength is shown by fading originalView, which
 * holds the untouched source, and is driven by the seek bar. On accept, blendBitmaps mixes the
 * filtered image over the source at the seek-bar value, then the result is committed to the
 * session, written to a temp file for ProEditMainActivity, or shared.
 */
package com.brinedor.fotoproedit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.fotoproedit.view.ui.scroll.TProEditSceneScrollView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagerender.ImageGLSurfaceView;
import com.calmedex.utility.ui.ProcessDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BatchImageProcessor;
import unnamed.BitmapFileSaver;
import unnamed.AppConstants2;
import unnamed.BeautyFilter2;
import unnamed.EditSessionManager;
import unnamed.FaceEditEngine;
import unnamed.FileSaver;
import unnamed.ImageRender;
import unnamed.MaterialUrls;
import unnamed.PageTracker;
import unnamed.RectFitter;
import unnamed.ResourceManager;

/**
 * Acts as its own surface callback, action-bar accept/cancel listener and scene-button listener.
 * The surface callbacks are empty; the GL view is driven only through onResume/onPause and
 * requestRender.
 */
public class ProEditSceneActivity extends FullscreenActivity implements SurfaceHolder.Callback, ProEidtActionBarView.ActionBarAcceptListener, TProEditSceneScrollView.SceneSelectListener
{
	ProEidtActionBarView actionBarView;
	TProEditSceneScrollView scrollView;
	/**
	 * Kept so onDestroy can detach the listener from a processor that may still be running.
	 */
	BatchImageProcessor imageProcessor;
	RelativeLayout bannerContainer;

	private final String tag = "ProEditSceneActivity";

	/**
	 * Set from the intent. When true, the source is read from a URI, and results go to a temp file
	 * opened in ProEditMainActivity instead of being committed to the edit session.
	 */
	private boolean directToSave = false;

	private ImageGLSurfaceView glView;
	/**
	 * Stays null until showPreview runs. The layout listener uses it to tell that the preview is
	 * not built yet, and onAccept requires it before reading back a GL render.
	 */
	private ImageRender renderer;

	private FrameLayout imageAreaLayout, sceneBottomLayout;
    private SeekBar opacitySeekBar;

	/**
	 * Pixels trimmed from each side of the image area before fitting. For example, a 1080x1500
	 * area becomes a 1072x1492 bound.
	 */
	private int inset = 4;
	private Bitmap sourceBitmap;

	private ImageView originalView, jniImageView;

	private String processMessage;

	/**
	 * String resource id of the active scene. It is the key into strengthMap and the value
	 * switched on in onAccept.
	 */
	private int selectedId = R.string.origin;

	private FaceEditEngine filterEngine;

	/**
	 * Per-scene strength in 0..1. It is written by the seek bar and read back when a scene is
	 * reselected.
	 */
	private HashMap<Integer, Float> strengthMap;

    /**
     * Native filter output. It starts as a blank bitmap the size of the source and is replaced by
     * each applyFilter run. For GL scenes the GL readback is blended instead.
     */
    private Bitmap resultBitmap;

	static {
		// A load failure is only logged, so the class still loads; native filter calls made later
		// depend on this library being present.
		try {
			System.loadLibrary("fotobeautyengine");
		}
		catch(Throwable ex) {
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(io.monsterx.R.color.switch_thumb_disabled_material_dark);

		bannerContainer = (RelativeLayout) findViewById(R.id.bannerContainerID);
		// The banner area is collapsed when ads are off; onResume applies the same check before
		// creating the banner.
		if (!MaterialUrls.shouldShowAds(this))
			bannerContainer.setVisibility(View.GONE);

		glView = (ImageGLSurfaceView) findViewById(R.id.gl_render_view);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) glView.getLayoutParams();
		// The GL view starts at 1x1 and centred, and keeps that size until showPreview gives it
		// the fitted image size.
		params.width = 1;
		params.height = 1;
		params.gravity = Gravity.CENTER;
		glView.setLayoutParams(params);

		originalView = (ImageView) findViewById(R.id.imageview);
		jniImageView = (ImageView) findViewById(R.id.jniimageview);

		actionBarView = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView1);
		String title = getString(R.string.ui_proedit_main_scene);
		actionBarView.setActionBarTitle( title );
		actionBarView.setOnAcceptListener(this);

        sceneBottomLayout = (FrameLayout)findViewById(R.id.scenebottom);
        sceneBottomLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_medium_material);
        sceneBottomLayout.startAnimation(anim);
        opacitySeekBar = (SeekBar)findViewById(R.id.scn_opacity_seekbar);
        // Set before the listener is attached, so this call does not write into strengthMap, which
        // does not exist yet.
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (glView != null) {
                    // Maps progress 0..100 to strength and inverts it into the source view's image
                    // alpha. For example, progress 80 gives alpha 0.8 and image alpha 255-204=51,
                    // so the source is mostly faded out. The value is stored under the current
                    // scene.
                    float alpha = progress / 100.0f;
                    setPreviewAlpha((int)(255-alpha*255));
                    strengthMap.put(selectedId, alpha);
                }
            }
        });

		processMessage = getResources().getString(R.string.processing_tip);

		// The dialog stays up until one of the load paths below ends with hideProgress.
		showProgress();

		Intent intent = getIntent();
		if( intent != null ){
			shareMode = intent.getBooleanExtra(DIRECT_SHARE_KEY, false);
			directToSave = intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);

			// Direct-to-save mode decodes the URI through processImages; the bitmap arrives later
			// in processorListener.
			if( directToSave ) {
				String imagePath = intent.getStringExtra("KIMAGEURI");
				if( imagePath != null ){
					ArrayList<Uri> paths = new ArrayList<Uri>();
					paths.add( Uri.parse( imagePath ));
					processImages( paths );
				}
			}
		}

		imageAreaLayout = (FrameLayout) findViewById(R.id.ly_imgae_area);

		// The listener fires on each layout pass until removed. It marks layoutReady so a bitmap
		// that arrives later can be shown at once.
		imageAreaLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				layoutReady = true;
				// A null renderer means showPreview has not yet built the preview.
				if (renderer == null) {
					if (!directToSave) {
						// removeOnGlobalLayoutListener exists from API 16; older devices use the
						// deprecated name.
						if (Build.VERSION.SDK_INT >= 16)
							imageAreaLayout
									.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						else
							imageAreaLayout
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

						new Thread(new Runnable() {
							public void run() {
								// The session bitmap is read off the UI thread. If it is missing
								// or recycled, the activity closes instead of showing a preview.
								sourceBitmap = EditSessionManager.getInstance().getSourceBitmap();
								if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
									// Native filtering and Canvas blending work on ARGB_8888; the
									// copy is also mutable.
									if (sourceBitmap.getConfig() != Bitmap.Config.ARGB_8888)
										sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hideProgress();
											showPreview();
										}
									});
								}
								else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hideProgress();
											finish();
										}
									});
								}
							}
						}).start();
					}
					else {
						// the image is loaded asynchronously; show it once both layout and image are ready
						if (pendingLoad) {
							// pendingLoad is set when the bitmap arrived before layout. The
							// listener is kept attached until then, so a later layout pass shows
							// the preview and only then detaches.
							pendingLoad = false;
							showPreview();

							if (Build.VERSION.SDK_INT >= 16)
								imageAreaLayout
										.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							else
								imageAreaLayout
										.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
						}
					}
				}
			}
		});

		scrollView = (TProEditSceneScrollView)findViewById(R.id.tMainScrollView1);
		scrollView.setCallback(this);

        // Every scene starts at 0.8, matching the 0.8 used for the default scene in showPreview.
        // An id missing from this map reads as 0 in onSceneSelected.
        strengthMap = new HashMap<Integer, Float>();
        strengthMap.put(R.string.portrait1, 0.8f);
        strengthMap.put(R.string.hdr, 0.8f);
        strengthMap.put(R.string.object, 0.8f);
        strengthMap.put(R.string.defog, 0.8f);
        strengthMap.put(R.string.retinex, 0.8f);
        strengthMap.put(R.string.enhance, 0.8f);
        strengthMap.put(R.string.food, 0.8f);
        strengthMap.put(R.string.firework, 0.8f);
        strengthMap.put(R.string.auto, 0.8f);
        strengthMap.put(R.string.origin, 0.8f);
	}

	/**
	 * Receives BatchImageProcessor results. Only the first bitmap of the batch is used, and the
	 * start callback does nothing.
	 */
	BatchImageProcessor.CropImagesListener processorListener = new BatchImageProcessor.CropImagesListener() {

		@Override
		public void StartProcessing(int index) {

		}

		@Override
		public void DidProcessed(ArrayList<Bitmap> bitmaps, int index) {
			Bitmap result = bitmaps.get(0);
            // A null result means decoding failed: the user gets an error toast and the activity
            // closes.
            if( result == null ){
                hideProgress();
                Toast.makeText( getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            }
			else{
                sourceBitmap = result;
                if (sourceBitmap != null) {
					new Thread(new Runnable() {
						public void run() {
							if (sourceBitmap.getConfig() != Bitmap.Config.ARGB_8888)
								sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideProgress();

									// If the result arrives after layout, it is shown directly.
									// Otherwise the layout listener shows it on its next pass.
									if (layoutReady)
										showPreview();
									else
										pendingLoad = true;
								}
							});
						}
					}).start();
                }
			}
		}
	};

	/**
	 * The batch is the single direct-to-save URI, processed at the app's quality setting.
	 * Exceptions are only printed.
	 */
	private void processImages(ArrayList<Uri> images) {
		try {
			imageProcessor = new BatchImageProcessor();
			imageProcessor.setListener(processorListener);
			imageProcessor.setImages(images);
			imageProcessor.setQuality(MaterialUrls.getImageQualitySetting());
			imageProcessor.process(new ArrayList[]{images});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * These flags resolve the race between the first layout pass and async decoding in
	 * direct-to-save mode. Each is set on the UI thread.
	 */
	private boolean layoutReady = false, pendingLoad = false;

	public void showPreview() {
		// Returns silently without a usable bitmap, and also (below) before the image area has a
		// measured width.
		if (sourceBitmap == null || sourceBitmap.isRecycled())
			return;

		if (imageAreaLayout.getWidth() > 0) {
			Rect bound = new Rect(0, 0, imageAreaLayout.getWidth(), imageAreaLayout.getHeight());
			bound.inset(inset, inset);

			Rect desBound = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			// The fitted rectangle's width and height become the size of all three views. Only its
			// size is used; gravity centres the views.
			Rect _bound = RectFitter.fit(bound, desBound);
			{
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) glView.getLayoutParams();
				params.width = _bound.width();
				params.height = _bound.height();
				params.gravity = Gravity.CENTER;
				glView.setLayoutParams(params);

				// The same params object is shared by all three views, so the GL output, the
				// source and the native result overlap exactly.
				originalView.setLayoutParams(params);
				jniImageView.setLayoutParams(params);

				glView.setSourceBitmap(sourceBitmap);
				renderer = glView.getRender();
				glView.getHolder().addCallback(this);

                // A blank placeholder, so blendBitmaps has a bitmap of the right size before the
                // first native filter finishes.
                resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}

            originalView.setImageBitmap(sourceBitmap);
			jniImageView.setImageBitmap(sourceBitmap);

			new Thread(new Runnable() {
				public void run() {
					// The engine is created and initialised only once per activity, on a worker
					// thread, because it needs the loaded source.
					if (filterEngine == null) {
						filterEngine = new FaceEditEngine();
						filterEngine.init(getAssets(), sourceBitmap);
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The default scene depends on face detection: portrait1 with native
							// filter 7 if a face is found, otherwise auto with filter 11. Both use
							// strength 0.8.
							if (filterEngine.hasFace()) {
								selectedId = R.string.portrait1;
								applyFilter(7, 0.8f);
								scrollView.setBtnSelected(R.string.portrait1);
							}
							else {
								selectedId = R.string.auto;
								applyFilter(11, 0.8f);
								scrollView.setBtnSelected(R.string.auto);
							}
						}
					});
				}
			}).start();
            // Runs before the worker posts back, so the listener stores 0.8 under whatever
            // selectedId is at that moment.
            opacitySeekBar.setProgress(80);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if( MaterialUrls.shouldShowAds(this)) {
			FotoAdFactory.createAdBanner(this, bannerContainer);
		}

		if( firstResume ){
			firstResume = false;
		}

		// The GL view is resumed and paused only once showPreview has attached a source and a
		// renderer.
		if (glView != null
				&& glView.getRender() != null) {
			glView.onResume();
		}

		PageTracker.getInstance().trackPage(CalmedexApplication.appContext, "场景页面");
	}

	@Override
	public void onPause() {
		super.onPause();

		if (glView != null
				&& glView.getRender() != null) {
			glView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detached so a late BatchImageProcessor result does not act on a destroyed activity.
		if( imageProcessor != null )
			imageProcessor.setListener( null );
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	boolean firstResume = true;

	@Override
	public void onSceneSelected(int id) {
		Log.e("ProEditSceneActivity", "ItemSelected:" + getResources().getString(id));

        // A missing entry counts as strength 0. For example, a stored 0.8 gives seek-bar progress
        // 80.
        float strength = strengthMap.get(id)!=null?strengthMap.get(id):0;
        int progress = (int)(strength*100);
		selectedId = id;

		switch (id) {
		// Native scenes run through applyFilter, which shows jniImageView and resets the seek bar.
		case R.string.auto:
            applyFilter(11, strength);
			break;
		case R.string.portrait1:
            applyFilter(7, strength);
			break;
		// These four scenes are rendered by the GL view. The filter is chosen by the scene's
		// resource string, and the GL layer runs at full opacity. Strength is shown only through
		// the source view's alpha, and the native view is hidden so the GL output is visible.
		case R.string.hdr:
		case R.string.firework:
		case R.string.food:
		case R.string.enhance:
            if (glView != null) {
                originalView.setImageBitmap(sourceBitmap);
				glView.setFilterName(getResources().getString(id));
				glView.setOpacity(1f);
                setPreviewAlpha((int)(255.f-strength*255.f));
                opacitySeekBar.setProgress(progress);
                opacitySeekBar.setVisibility(View.VISIBLE);
                jniImageView.setVisibility(View.INVISIBLE);
            }
			break;
		case R.string.object:
            applyFilter(4, strength);
			break;
		case R.string.defog:
            applyFilter(6, strength);
			break;
        case R.string.retinex:
            applyFilter(9, strength);
            break;
		case R.string.origin:
            // Origin shows the source at full image alpha and hides the seek bar; jniImageView
            // keeps its last state.
            originalView.setImageBitmap(sourceBitmap);
            setPreviewAlpha(255);
            opacitySeekBar.setVisibility(View.INVISIBLE);
			break;
        default:
            break;
		}
	}


	/**
	 * The native filter always runs at fixed strength s, 1 or 0.3 for filter 9. The user's
	 * strength never reaches BeautyFilter2. It is applied only as the source view's alpha, and
	 * later as the blend ratio.
	 */
	private void applyFilter(final int filterId, final float strength) {
		showProgress();
		new Thread(new Runnable() {
			public void run() {
				try {
                    float s = 1;
                    // the retinex filter runs at a lower strength
                    if (filterId == 9)
                        s = 0.3f;
                    // A fresh copy is made on each call so filters do not stack on the previous
                    // result; applyBeauty then changes the copy in place.
                    resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888,true);
                    BeautyFilter2.applyBeauty(getAssets(), resultBitmap, filterId, s);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							jniImageView.setImageBitmap(resultBitmap);
							jniImageView.setVisibility(View.VISIBLE);
                            // For example, strength 0.8 gives alpha 51 and progress 80. Setting
                            // the progress also fires the seek-bar listener, which stores this
                            // strength again.
                            setPreviewAlpha((int)(255.f-strength*255.f));
                            opacitySeekBar.setProgress((int)(strength*100));
                            opacitySeekBar.setVisibility(View.VISIBLE);
							hideProgress();
						}
					});
				} catch (Exception ex) {
					// On failure the dialog is hidden and the previous preview stays as it was.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
						}
					});

					ex.printStackTrace();
					Crashlytics.logException(ex);
				}
			}
		}).start();
	}

	@SuppressLint("NewApi")
	private void setPreviewAlpha(int alpha) {
		if (Build.VERSION.SDK_INT >= 16)
			originalView.setImageAlpha(alpha);
		else
			originalView.setAlpha(alpha);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onAccept() {
		// Branches on the active scene. Native scenes blend the stored resultBitmap, GL scenes
		// need a rendered readback, and origin saves or shares only in direct-to-save mode;
		// otherwise it just closes.
		ResourceManager.logEvent("Scene");

		switch (selectedId) {
			case R.string.portrait1:
			case R.string.auto:
			case R.string.defog:
			case R.string.object:
            case R.string.retinex:
				saveResult();
				break;

			case R.string.food:
			case R.string.enhance:
			case R.string.firework:
			case R.string.hdr:
				// GL scenes do nothing on accept until showPreview has created the renderer.
				if (glView != null && renderer != null)
					renderAndSave();
				break;

			case R.string.origin:
				// In direct-to-save mode the untouched source is either shared or written to the
				// temp dir and opened in the main editor.
				if (directToSave && sourceBitmap != null && !sourceBitmap.isRecycled()) {
					showProgress();

					if( shareMode ){
						shareBitmap(sourceBitmap);
					} else {
						new Thread(new Runnable() {
							public void run() {
								try {
									final String path = BitmapFileSaver.save(AppConstants2.TEMP_DIR, sourceBitmap);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hideProgress();

											Intent intent = new Intent(ProEditSceneActivity.this, ProEditMainActivity.class);
											intent.putExtra("FileName", path);
											intent.putExtra("ProEditTemp", true);

											startActivity(intent);
											finish();
										}
									});
								} catch (IOException e) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											finish();
											overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
										}
									});
								}
							}
						}).start();
					}
				}
				else {
					finish();
					overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
				}
				break;
		}
	}

	private boolean shareMode = false;
	/**
	 * Intent extra key callers use to switch this screen into share mode.
	 */
	public static String DIRECT_SHARE_KEY = "DIRECT_SHARE";

	/**
	 * Writes a temp image, registers it with the media scanner, and opens the share screen with
	 * its URI. On success this activity stays open. A null file shows a toast, and an exception
	 * closes the activity.
	 */
	private void shareBitmap(final Bitmap rst){

		// Safe to call while a dialog is already showing, because showProgress only creates one
		// when none exists.
		showProgress();
		new Thread(new Runnable(){
			public void run(){
				try{
					File file = FileSaver.saveTempImage(rst);
					if( file == null ){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ProEditSceneActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
								hideProgress();
							}
						});
						return;
					}
					FileSaver.scanFile( file.getAbsolutePath(), ProEditSceneActivity.this );
					final Uri uri = Uri.fromFile(file);
					runOnUiThread(new Runnable(){
						public void run(){
							hideProgress();
							Intent intent = new Intent(ProEditSceneActivity.this, NewPhotoShareActivity.class);
							intent.putExtra("PhotoShareActivity_ToShareImageUri", uri.toString());
							startActivity(intent);
						}
					});
				}
				catch (Exception ex) {
					runOnUiThread(new Runnable(){
						public void run(){
							hideProgress();
							finish();
							overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Blends the native result over the source on a worker thread, then shares it, commits it to
	 * the session, or saves it to the temp dir, depending on the mode flags.
	 */
	private void saveResult() {
        try {
            showProgress();
            new Thread(new Runnable() {
                public void run() {
                    final Bitmap rst = blendBitmaps(resultBitmap, sourceBitmap);
                    if (rst != null) {
                        if( shareMode ){
                            runOnUiThread( new Runnable(){
                                public void run(){
                                    shareBitmap( rst );
                                }
                            });
                        }
                        else if (!directToSave) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Commit runs on the UI thread. The activity reports RESULT_OK
                                    // and closes only when the session signals completion.
                                    EditSessionManager.getInstance().commit(new EditSessionManager.OnProcessCompleteListener() {
                                        @Override
                                        public void onComplete() {
                                            setResult(RESULT_OK);
                                            hideProgress();
                                            finish();
                                            overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
                                        }
                                    }, rst, ProEditSceneActivity.this);
                                }
                            });
                        }
                        else {
                            try {
                                final String path = BitmapFileSaver.save(AppConstants2.TEMP_DIR, rst);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();

                                        Intent intent = new Intent(ProEditSceneActivity.this, ProEditMainActivity.class);
                                        intent.putExtra("FileName", path);
                                        intent.putExtra("ProEditTemp", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } catch (IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        finish();
                                    }
                                });
                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                finish();
                            }
                        });
                    }
                }
            }).start();
        } catch (final Exception ex) {
            // This catch covers only starting the worker; failures inside the thread end through
            // its own hideProgress and finish branches.
            Log.e("ProEditSceneActivity", ex.getMessage());
            hideProgress();
            finish();
        }
	}

	/**
	 * Asks the renderer for its output bitmap through a Handler tied to the calling thread's
	 * looper. The bitmap arrives in msg.obj and is blended and dispatched on a worker thread, as
	 * in saveResult.
	 */
	private void renderAndSave() {
		showProgress();

		renderer.requestResultBitmap(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					final Bitmap resultImage = (Bitmap) msg.obj;
					new Thread(new Runnable() {
						public void run() {
							final Bitmap rst = blendBitmaps(resultImage, sourceBitmap);
							if (rst != null) {
								if( shareMode ){
									runOnUiThread( new Runnable(){
										public void run(){
											shareBitmap( rst );
										}
									});
								}
								else if (!directToSave) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											EditSessionManager.getInstance().commit(new EditSessionManager.OnProcessCompleteListener() {
												@Override
												public void onComplete() {
													setResult(RESULT_OK);
													hideProgress();
                                                    finish();
                                                    overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
												}
											}, rst, ProEditSceneActivity.this);
										}
									});
								}
								else {
									try {
										final String path = BitmapFileSaver.save(AppConstants2.TEMP_DIR, rst);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgress();

												Intent intent = new Intent(ProEditSceneActivity.this, ProEditMainActivity.class);
												intent.putExtra("FileName", path);
												intent.putExtra("ProEditTemp", true);

												startActivity(intent);
												finish();
											}
										});
									} catch (IOException e) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgress();
												finish();
											}
										});
									}
								}
							}
							else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideProgress();
										finish();
									}
								});
							}
						}
					}).start();
				} catch (final Exception ex) {
					Log.e("ProEditSceneActivity", ex.getMessage());
					hideProgress();
					finish();
				}
			}
		});

		// The render is requested only after the result handler is registered, so the readback has
		// a receiver.
		glView.requestRender();
	}

    // draws bm1 over bm2 with the opacity chosen on the seek bar
    private Bitmap blendBitmaps(Bitmap bm1, Bitmap bm2) {
        // Any exception returns the unmodified bm2. For example, progress 100 returns bm1, 0
        // returns bm2, and 50 draws bm1 over a copy of bm2 at paint alpha 127. Both are drawn at
        // the origin without scaling.
        Bitmap rst = bm2;
        try {
            float alpha = opacitySeekBar.getProgress() / 100.0f;
            if (alpha == 1.0f) {
                rst = bm1;
            }
            else if (alpha == 0.0f) {
                rst = bm2;
            }
            else {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4);
                rst = Bitmap.createBitmap(bm2.getWidth(), bm2.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(rst);
                canvas.drawBitmap(bm2, 0.0f, 0.0f, paint);
                paint.setAlpha((int)(255*alpha));
                canvas.drawBitmap(bm1, 0.0f, 0.0f, paint);
            }
        }
        catch (Exception ignored) { }

        return rst;
    }

    /**
     * Non-null exactly while a dialog is shown; this makes showProgress and hideProgress
     * idempotent.
     */
    private ProcessDialogFragment processDialog;

	public void showProgress() {
		try {
			if (processDialog == null) {
				processDialog = ProcessDialogFragment.newInstance(getProcessMessage());
				processDialog.setCancelable(false);
				processDialog.show(getSupportFragmentManager(), "process");
			}
		}
		catch(Exception ignored){}
	}

	public void hideProgress() {
		try {
			if (processDialog != null) {
				// Dismissing with state loss allowed means a worker finishing after
				// onSaveInstanceState does not throw. The message is reset for the next dialog.
				processDialog.dismissAllowingStateLoss();
				setProcessMessage(getResources().getString(R.string.processing_tip));
				processDialog = null;
			}
		}
		catch(Exception ignored){}
	}

	public String getProcessMessage() {
		return processMessage;
	}

	public void setProcessMessage(String msg) {
		processMessage = msg;
	}

	/**
	 * Used by the action bar's cancel and by the back key; it reports RESULT_CANCELED.
	 */
	@Override
	public void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press cancels; repeats are ignored. The event still goes to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			onCancel();

		}

		return super.onKeyDown(keyCode, event);
	}
}
