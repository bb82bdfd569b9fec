/*
 * Shows a bitmap taken from a FragmentCallback and lets the user set a smoothing strength on a
 * six-position SoftenChangeView and a skin value on a SeekBar. Each change stores floats in fields
 * and runs doOperation, which pushes levelValue, toneValue and progressRatio into the
 * FaceEditEngine on a worker thread and redraws on the UI thread. setCallback must run before
 * onCreateView; without a callback the activity finishes, and without an engine or bitmap the
 * callback is asked to reopen the FotoBeauty tool. reload initialises the engine, resets and reads
 * back its parameters, then applies the current RubState. The bottom bar's accept sends the shown
 * bitmap through BeautyEngine and then to the callback.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.TBeautyAdjustScrollView;
import com.brinedor.beautyui.secnewui.filter.softenSeekbar.SoftenChangeView;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import unnamed.BeautyEngine;
import unnamed.PageTracker;
import unnamed.EngineMode;
import unnamed.FaceEditEngine;
import unnamed.FragmentCallback;
import unnamed.ParamHolder;
import unnamed.PageTracker;
import unnamed.PreferenceHelper;

/**
 * 美颜页面
 */
public class FotoBeautyCaptureFragment extends Fragment {

	/**
	 * Five presets that setRubState maps to rubLevel1 to rubLevel5.
	 */
	public enum RubState {
		IsRub1, IsRub2, IsRub3, IsRub4, IsRub5
	}

	private final String logTag = "FotoBeautyCaptureFragment";

	/**
	 * Smoothing strengths for RubState, rising by 0.2 from 0.1 to 0.9; each one overwrites
	 * levelValue.
	 */
	private final float rubLevel1 = 0.1f;
	private final float rubLevel2 = 0.3f;
	private final float rubLevel3 = 0.5f;
	private final float rubLevel4 = 0.7f;
	private final float rubLevel5 = 0.9f;

	static {
		// Creating an engine instance up front runs its class initialization once.
		new FaceEditEngine();
	}

	private FrameLayout imageAreaLayout;
	
	private ImageView compareButton;
	private FrameLayout waitingContainer;
	private NewTouchImageView imageView;
	private BottomBarView bottomBar;
	private SoftenChangeView softenChangeView;
	private SeekBar skinColorSeekBar;

	/**
	 * Supplies the engine and bitmap and receives the accept and share results; every use checks
	 * it for null.
	 */
	private FragmentCallback callback;

	public void setCallback(FragmentCallback callback) {
		this.callback = callback;
	}

	public FotoBeautyCaptureFragment() {
	}

	/**
	 * The callback is not set here, so the caller must call setCallback before the view is
	 * created.
	 */
	public static FotoBeautyCaptureFragment newInstance() {
		FotoBeautyCaptureFragment fragment = new FotoBeautyCaptureFragment();

		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(
				R.layout.fragment_shortcut_fotobeauty, container, false);

		// A clickable root consumes touches, so they do not fall through to views behind the
		// fragment.
		view.setClickable(true);

		Log.e(logTag, "ONCREATEVIEW operation");
		imageAreaLayout = (FrameLayout)view.findViewById(R.id.ly_imgae_area);
		imageView = (NewTouchImageView) view.findViewById(R.id.imageview_touch);
		waitingContainer = (FrameLayout) view
				.findViewById(R.id.waittingcontainer);
		compareButton = (ImageView) view.findViewById(R.id.btncompare);
		skinColorSeekBar = (SeekBar) view.findViewById(R.id.seekbar_skincolor);
		bottomBar = (BottomBarView) view.findViewById(R.id.bottomBarView);

		bottomBar.setOnAcceptListener(new BottomBarView.OnAcceptListener() {
			@Override
			public void onAccept() {
				// Assumes the shown drawable is a BitmapDrawable; this same bitmap goes to
				// BeautyEngine and then to the callback.
				final Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();
				if (bitmap != null) {
					BeautyEngine.getInstance().process(bitmap,
							new BeautyEngine.BitmapCallback() {
								@Override
								public void onFinished() {
									// The result is delivered on the UI thread through
									// runOnUiThread. The activity is checked first because the
									// fragment may have been detached by the time processing ends.
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														if (callback != null) {
															callback.applyBitmap(
																	bitmap,
																	TBeautyAdjustScrollView.MainToolState.FotoBeauty);
														}
													}
												});
									}
								}
							});
				}
				// These events are logged even when no bitmap was available.
				PageTracker.log("SoftenCap_Bottom", "okclicked");
				PageTracker.log("SoftenCap_Bottom_Ok", "soften",
						String.valueOf(softenLevel));
				PageTracker.log("SoftenCap_Bottom_Ok", "skin",
						String.valueOf(progressRatio));
			}

			@Override
			public void onBack() {
				if (getActivity() != null) {
					getActivity().finish();
				}
				PageTracker.log("SoftenCap_Bottom", "backclicked");
			}

			@Override
			public void onShare() {
				if (callback != null) {
					// Shares sourceBitmap, the bitmap doInit and doOperation display.
					callback.shareBitmap(sourceBitmap);
				}
				PageTracker.log("SoftenCap_Bottom", "shareclicked");
				PageTracker.log("SoftenCap_Bottom_Ok", "soften",
						String.valueOf(softenLevel));
			}
		});

		softenChangeView = (SoftenChangeView) view

		.findViewById(R.id.phaseseekbar);
		softenChangeView
				.setDrawable(new int[] {
						io.monsterx.R.attr.divider,
						io.monsterx.R.attr.divider,
						io.monsterx.R.attr.divider,
						io.monsterx.R.attr.divider,
						io.monsterx.R.attr.divider,
						io.monsterx.R.attr.divider });
		// The preference defaults to true. When on, the bar starts at position 3 with levelValue
		// 0.5; when off, at position 0 with 0.1.
		boolean softeneffectIsOn = PreferenceHelper.getBoolean(
				PreferenceHelper.KEY_FOTO_BEAUTY,
				CalmedexApplication.context, true);
		if (softeneffectIsOn) {
			softenChangeView.setPosition(3);
			levelValue = 0.5f;
		} else {
			softenChangeView.setPosition(0);
			levelValue = 0.1f;

		}
		softenChangeView
				.setListener(new SoftenChangeView.OnLevelChangeListener() {
					@Override
					public void onLevelChanged(int level) {
						softenLevel = level;
						PageTracker.log("SoftenCap_clicked", String.valueOf(softenLevel));
						// Maps the bar position to a strength; for example, level 2 gives 0.254.
						// Any other level keeps the old value but still reprocesses.
						switch (level) {
						case 0:
							levelValue = 0.0f;
							break;
						case 1:
							levelValue = 0.1f;
							break;
						case 2:
							levelValue = 0.254f;
							break;
						case 3:
							levelValue = 0.4f;
							break;
						case 4:
							levelValue = 0.55f;
							break;
						case 5:
							levelValue = 0.7f;
							break;
						default:
							break;
						}

						doOperation();
					}
				});

		// Starts at the midpoint to match the initial progressRatio of 0.5; with a max of 100 the
		// progress is 50.
		skinColorSeekBar.setProgress(skinColorSeekBar.getMax() / 2);
		skinColorSeekBar.setOnSeekBarChangeListener(seekBarListener);

		// The image view is not clickable, so touches reach imageAreaLayout's listener.
		imageView.setClickable(false);
		imageAreaLayout.setOnTouchListener(imageTouchListener);
		waitingContainer.setVisibility(View.GONE);
		compareButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down shows BeautyEngine's compare bitmap, but only when the callback has a
				// bitmap. Any action other than down or move restores sourceBitmap after 300 ms.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					FlurryAgent.logEvent("FotoBeauty_BtnCompare_Clicked_Down");
					if (callback != null && callback.getBitmap() != null) {

						Bitmap bitmap = BeautyEngine.getInstance()
								.getCompareBitmap();
						imageView.setImageBitmap(bitmap);
						FlurryAgent.logEvent("CompareClickedfotoBeauty");

					}

					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					FlurryAgent.logEvent("FotoBeauty_Btncompare_Clicked_Up");
					// The Handler binds to the current thread's looper, which is the main thread
					// for touch dispatch.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(sourceBitmap);
						}
					}, 300);
					break;
				}

				return true;
			}
		});

		// This listener runs once: it removes itself on the first layout, choosing the removal
		// method by API level, and then calls setUseMatrix after the view has its size.
		ViewTreeObserver vto = imageView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imageView.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					imageView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

				imageView.setUseMatrix();
			}
		});

		// Only fetches the engine and bitmap here; the engine is initialised later by reload.
		if (callback != null) {
			processor = callback.getProcessor();
			sourceBitmap = callback.getBitmap();
			if (processor == null || sourceBitmap == null) {
				callback.openTool(TBeautyAdjustScrollView.MainToolState.FotoBeauty);
			} else {
				imageView.setImageBitmap(sourceBitmap);
			}
		} else {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

		return view;
	}

	/**
	 * Initialises the engine off the UI thread and shows the waiting overlay until the first
	 * doOperation finishes.
	 */
	public void reload() {
		initProcessor();
	}

	/**
	 * Sets levelValue from the preset and reprocesses; for example, IsRub2 gives 0.3.
	 */
	private void setRubState(RubState rubState) {
		switch (rubState) {
		case IsRub1:

			levelValue = rubLevel1;
			break;
		case IsRub2:

			levelValue = rubLevel2;
			break;
		case IsRub3:

			levelValue = rubLevel3;
			break;
		case IsRub4:

			levelValue = rubLevel4;
			break;
		case IsRub5:

			levelValue = rubLevel5;
			break;
		default:

			break;
		}

		doOperation();
	}

	/**
	 * initProcessor applies this state after init, so the first processed strength is 0.3.
	 */
	private RubState rubState = RubState.IsRub2;

	private Bitmap sourceBitmap;

	private final String basicBeautyKey = "basicbeauty";

	private FaceEditEngine processor = null;
	/**
	 * These three values go to setParams in this order: levelValue, toneValue, progressRatio.
	 */
	private float levelValue = 0.5f;
	private float progressRatio = 0.5f;
	private float toneValue = 0.0f;

	/**
	 * The last SoftenChangeView position; it is only used for analytics.
	 */
	private int softenLevel = 3;

	/**
	 * Dereferences processor without a null check, so it needs an engine. It puts the engine in
	 * RESET mode and then pushes the defaults.
	 */
	public void resetParams() {
		levelValue = 0.5f;
		progressRatio = 0.5f;
		toneValue = 0.5f;
		processor.setMode(EngineMode.RESET, null);
		applyParams();
	}

	private void applyParams() {

		processor.setParams(levelValue, toneValue, progressRatio);
		
	}

	/**
	 * Pulls tone and progress back from the engine, but not the strength, and moves the bar to
	 * progress times max; 0.5 of 100 gives 50. It touches the SeekBar, so it must run on the UI
	 * thread.
	 */
	private void readParams() {
		ParamHolder result = new ParamHolder();
		processor.readParams(result);
		toneValue = result.getTone();
		progressRatio = result.getProgress();
		skinColorSeekBar.setProgress((int) (progressRatio * skinColorSeekBar
				.getMax()));
	}

	/**
	 * On a worker thread it fetches the bitmap if needed, inits the engine with assets, and resets
	 * params. On the UI thread it reads params back, shows the bitmap, and applies rubState, which
	 * calls doOperation. Any exception goes to Crashlytics and falls back to reopening the tool or
	 * finishing.
	 */
	private void initProcessor() {

		Log.e(logTag, "initoperation");
		showWaiting(null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (getActivity() != null) {
						Log.e(logTag, "initoperation1");
						if (sourceBitmap == null && callback != null) {
							sourceBitmap = callback.getBitmap();
						}
						Log.e(logTag, "initoperation2" + (processor == null)
								+ " ,bitmap" + (sourceBitmap == null)
								+ (callback == null));
						if (sourceBitmap != null && processor != null) {
							Log.e(logTag,
									"initoperation3"
											+ (getActivity().getAssets() == null));
							processor.init(
									getActivity().getAssets(), sourceBitmap);
							resetParams();
							Log.e(logTag, "initoperation4");
							if (getActivity() != null) {
								Log.e(logTag, "initoperation5");
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										readParams();
										processor.setSourceBitmap(sourceBitmap);
										imageView.setImageBitmap(sourceBitmap);
										setRubState(rubState);
									}
								});
							}
						} else {
							if (callback != null) {
								callback.openTool(TBeautyAdjustScrollView.MainToolState.FotoBeauty);
							} else if (getActivity() != null) {
								getActivity().finish();
							}
							Log.e(logTag, "initoperation8");
						}
					}
				} catch (Exception e) {
                    Crashlytics.logException(e);
					e.printStackTrace();
					if (callback != null){
						callback.openTool(TBeautyAdjustScrollView.MainToolState.FotoBeauty);
					}else if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		}).start();
	}

	/**
	 * Each call starts its own thread. setParams runs there, while setSourceBitmap and the redraw
	 * run on the UI thread, where the overlay is hidden whether or not they throw.
	 */
	private void doOperation() {
		showWaiting(null);
		Log.e(logTag, "dooperation");
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (processor != null) {
					applyParams();
				}

				if (getActivity() != null) {
					if (sourceBitmap == null && callback != null) {
						sourceBitmap = callback.getBitmap();
					}

					if (sourceBitmap != null && processor != null) {

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									processor.setSourceBitmap(sourceBitmap);
									imageView.setImageBitmap(sourceBitmap);
									hideWaiting();
								} catch (Exception e) {
									hideWaiting();
								}
							}
						});
					} else if (callback != null) {
						callback.openTool(TBeautyAdjustScrollView.MainToolState.FotoBeauty);
					} else if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		});

		workThread.start();

	}

	/**
	 * The null guard makes calls that come before onCreateView do nothing.
	 */
	private void showWaiting(String title) {
		if (waitingContainer != null) {
			waitingContainer.setVisibility(View.VISIBLE);
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Only read when the drag ends, so one drag triggers one reprocess; progress 30 of 100
			// gives 0.3.
			progressRatio = (float) seekBar.getProgress() / seekBar.getMax();
			doOperation();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	/**
	 * Hides the overlay only while a callback is set.
	 */
	private void hideWaiting() {
		if (callback != null) {
			waitingContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		PageTracker.getInstance().track(CalmedexApplication.context, "美颜页面");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the overlay when the fragment is destroyed.
		hideWaiting();
	}

	/**
	 * Acts only on KEYCODE_BACK, where it logs and finishes the activity; other keys are ignored.
	 */
	public void handleBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PageTracker.log("SoftenCap_Bottom", "backclicked_key");
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
	
	/**
	 * Holding the image area shows the callback's bitmap. Release or cancel restores sourceBitmap
	 * immediately, without the compare button's 300 ms delay.
	 */
	private View.OnTouchListener imageTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (callback != null && callback.getBitmap() != null) {
						imageView.setImageBitmap(callback.getBitmap());
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					imageView.setImageBitmap(sourceBitmap);
					break;
			}
			
			return true;
		}
	};
}
