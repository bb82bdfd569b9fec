/*
 * Builds a rating dialog whose header image gets rounded top corners and whose star row plays a
 * looping animation until a button is pressed. Builder.create inflates the layout, wires the rate
 * and close buttons only for listeners that were set, grabs the five star views and the hand
 * image, then starts the animation on the star row. The animation is a chain of listener
 * callbacks: each finished animation advances the shared starIndex and schedules the next step,
 * guarded by isAnimating. A button click clears isAnimating through endAnimation before calling
 * its listener and dismissing, so a callback still pending ends the chain.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;


public class RatingDialog extends Dialog {

	public RatingDialog(Context context, int theme) {
		super(context, theme);
	}

	public RatingDialog(Context context) {
		super(context);
	}

	/**
	 * 创建上方圆角位图
	 * 
	 * @param context
	 * @param resId
	 * @param roundPixel
	 * @return the rounded bitmap, or null on failure
	 */
	private static Bitmap createUpRoundConerImage(Context context, int resId, float roundPixel) {
		Bitmap resultBitmap = null;
		try {
			Bitmap bm = BitmapConfigHelper.decodeResource(context.getResources(), resId);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			resultBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			// The path covers the whole bitmap except the two top corners, which are cut by
			// quadratic curves of radius roundPixel; it runs one pixel past the left and right
			// edges so the fill reaches fully across both sides.
			Path path = new Path();
			path.moveTo(-1, 0 + roundPixel);
			path.quadTo(-1, 0, 0 + roundPixel, 0);
			path.lineTo(bm.getWidth() - roundPixel, 0);
			path.quadTo(bm.getWidth() + 1, 0, bm.getWidth() + 1, 0 + roundPixel);
			path.lineTo(bm.getWidth() + 1, bm.getHeight());
			path.lineTo(-1, bm.getHeight());
			path.lineTo(-1, 0 + roundPixel);
			path.close();
			canvas.drawPath(path, paint);
			// With SRC_IN the bitmap is kept only where the path already painted, taking that
			// alpha, so everything outside the rounded shape stays transparent; the path must be
			// drawn before the bitmap for this to work.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bm, 0, 0, paint);

		} catch (Exception | Error e) {
			resultBitmap = null;
		}
		return resultBitmap;
	}

	public static class Builder {
		private Context context;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Only the listener is stored by each button setter; a listener left null means create
		 * attaches no click or touch handler to that button.
		 */
		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {

			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {

			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public RatingDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final RatingDialog dialog = new RatingDialog(context, R.style.FotoAlertDialog);
			View layout = inflater.inflate(R.layout.five_rate_fotoalert, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			ImageView imgrate = (ImageView) layout.findViewById(R.id.color_bg_img);

			// The corner radius is 5 dp converted to pixels, so the rounding scales with screen
			// density.
			Bitmap bg = createUpRoundConerImage(context, R.drawable.dialog_rating_bg, DensityUtil.dpToPx(context, 5.0F));
			imgrate.setImageBitmap(bg);
			if (positiveButtonClickListener != null) {

				final FrameLayout btnRate = (FrameLayout) layout.findViewById(R.id.btn_rate);
				btnRate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// endAnimation runs first so any animation callback still pending stops at
						// its isAnimating guard rather than continuing the loop after dismissal.
						endAnimation();
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						dialog.dismiss();
					}
				});
				btnRate.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// While pressed or dragged the same orange is shown with alpha 0x7A
						// instead of 0xFF; every other action restores it, and returning false
						// leaves the event unconsumed so the click listener still fires.
						if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
							btnRate.setBackgroundColor(0x7AFF7A00);
						} else {
							btnRate.setBackgroundColor(0xFFFF7A00);
						}
						return false;
					}
				});
			}

			if (negativeButtonClickListener != null) {

				final View btnClose = layout.findViewById(R.id.btn_close);
				btnClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						endAnimation();
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						dialog.dismiss();
					}
				});

				btnClose.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Same pressed-state swap as the rate button, using drawables instead of
						// colors.
						if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
							btnClose.setBackgroundResource(R.drawable.rate_dialog_close_dn);
						} else {
							btnClose.setBackgroundResource(R.drawable.rate_dialog_close);
						}
						return false;
					}
				});
			}
			// image data
			LinearLayout ratingBarlayout = (LinearLayout) layout.findViewById(R.id.ratingbar);

			star1 = (ImageView) layout.findViewById(R.id.img_star1);
			star2 = (ImageView) layout.findViewById(R.id.img_star2);
			star3 = (ImageView) layout.findViewById(R.id.img_star3);
			star4 = (ImageView) layout.findViewById(R.id.img_star4);
			star5 = (ImageView) layout.findViewById(R.id.img_star5);

			ImageView handimageview = (ImageView) layout.findViewById(R.id.img_hand);

			// Kept in a field for animationHand, which does nothing while imgHand is null.
			imgHand = handimageview;
			handimageview.setVisibility(View.INVISIBLE);

			dialog.setContentView(layout);
			// The loop starts inside create, before the dialog is shown; it runs on the star row
			// view, which only serves as the host for the timing animations.
			startAnimation(ratingBarlayout);
			return dialog;
		}

		public RatingDialog show() {
			RatingDialog dialog = create();
			dialog.show();

			return dialog;
		}

		/**
		 * Lights the first aSelect stars gold and the rest gray, e.g. 3 gives stars 1 to 3 gold
		 * and 4 to 5 gray; 0 leaves all gray and anything above 5 all gold.
		 */
		private void setStartSelected(int aSelect) {
			if (aSelect >= 1) {
				star1.setBackgroundResource(R.drawable.star_gold);
			} else {
				star1.setBackgroundResource(R.drawable.star_gray);
			}

			if (aSelect >= 2) {
				star2.setBackgroundResource(R.drawable.star_gold);
			} else {
				star2.setBackgroundResource(R.drawable.star_gray);
			}
			if (aSelect >= 3) {
				star3.setBackgroundResource(R.drawable.star_gold);
			} else {
				star3.setBackgroundResource(R.drawable.star_gray);
			}
			if (aSelect >= 4) {
				star4.setBackgroundResource(R.drawable.star_gold);
			} else {
				star4.setBackgroundResource(R.drawable.star_gray);
			}
			if (aSelect >= 5) {
				star5.setBackgroundResource(R.drawable.star_gold);
			} else {
				star5.setBackgroundResource(R.drawable.star_gray);
			}
		}

		// 星级动画,手弹的动画
		private ImageView star1;
		private ImageView star2;
		private ImageView star3;
		private ImageView star4;
		private ImageView star5;

		private ImageView imgHand;

		/**
		 * Shared by every animation callback; once false, each step returns at its guard, which is
		 * what ends the loop.
		 */
		boolean isAnimating = false;
		/**
		 * Current step of the loop: 0 is the hand step, 1 to 5 are lit star counts, 6 triggers the
		 * pause.
		 */
		int starIndex = 0;

		/**
		 * Resets the step so a restart always begins with all stars gray and the hand sliding in.
		 */
		public void startAnimation(View aview) {
			isAnimating = true;
			starIndex = 0;
			animationStar(aview);
		}

		private void endAnimation() {
			isAnimating = false;
			starIndex = 0;
		}

		// 星级动画
		private void animationStar(final View aview) {
			try {
				if (aview == null || !isAnimating) {
					return;
				}
				// Trace: 0 hand in (300 ms), then 1 through 5 at 200 ms each, then 6 skips
				// setStartSelected so all five stars stay gold during the 1 s pause.
				if (starIndex > 5) {
					animationHandle(aview);
					return;
				}

				setStartSelected(starIndex);

				// Step 0 is timed by the hand slide-in, whose end callback advances to step 1.
				if (starIndex == 0) {
					animationHand(true, aview);
				} else {

					// A zero-distance translate moves nothing; it is only a 200 ms timer whose end
					// callback lights the next star.
					Animation animation = new TranslateAnimation(0, 0, 0, 0);
					animation.setDuration(200);
					animation.setInterpolator(new DecelerateInterpolator());
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							starIndex++;
							animationStar(aview);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
					});
					aview.startAnimation(animation);
				}

			} catch (Exception e) {
			}

		}

		// pause after all stars are lit, then restart the star animation
		private void animationHandle(final View aview) {
			if (aview == null || !isAnimating) {
				return;
			}
			try {

				Animation animation = new TranslateAnimation(0, 0, 0, 0);
				// One-second timer; its end resets starIndex to 0, which turns all stars gray
				// again and restarts the hand.
				animation.setDuration(1000);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						starIndex = 0;
						animationStar(aview);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
				});
				aview.startAnimation(animation);

			} catch (Exception e) {
			}
		}

		// 手弹开的动画
		private void animationHand(final boolean start, final View aview) {
			try {

				if (imgHand == null || !isAnimating) {
					return;
				}

				// start selects slide-in versus slide-out; the XML duration is overridden to 300
				// ms.
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.hand_slide_in);
				if (!start) {
					animation = AnimationUtils.loadAnimation(context, R.anim.hand_slide_out);
				}

				animation.setDuration(300);
				animation.setInterpolator(new DecelerateInterpolator());

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Only the slide-in end advances the loop: it lights star 1 and starts the
						// slide-out in parallel, while the slide-out end does nothing.
						if (start) {
							starIndex++;
							animationStar(aview);
							animationHand(false, aview);
						}
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
				});
				imgHand.startAnimation(animation);
			} catch (Exception e) {
			}
		}

	}

	/** The same builder under the name the cross-dress editors use. */
	public static class RatingDialogBuilder extends Builder {
		public RatingDialogBuilder(Context context) {
			super(context);
		}
	}
}
