/*
 * Text over the photo. TextComposeView holds the photo, a FontTextLabelInfo and the label's frame
 * as fractions of the photo. The style bar, bubble bar, background views and text input only
 * change its fields and invalidate it. With direct-to-save and a KIMAGEURL, the photo is decoded
 * by BatchImageProcessor; otherwise it comes from EditSessionManager. Accept renders at the
 * photo's full size on the UI thread and then saves on a worker thread. isSaving blocks a second
 * accept until the share path or a failure clears it.
 */
package com.brinedor.fotoproedit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinedor.fotoproedit.activity.font.FontOnlineInfo;
import com.brinedor.fotoproedit.activity.font.FontTBgGridView;
import com.brinedor.fotoproedit.activity.font.FontTLocalBgView;
import com.brinedor.fotoproedit.activity.font.FontTOnlineBgView;
import com.brinedor.fotoproedit.activity.font.FontTextLabelInfo;
import com.brinedor.fotoproedit.model.FontInfo;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.fotoproedit.view.ui.scroll.BubbleItemView;
import com.brinedor.fotoproedit.view.ui.scroll.StyleItemView;
import com.brinedor.global.TCustomTextInputView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConstants2;
import unnamed.BatchImageProcessor;
import unnamed.BitmapFileSaver;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.ImageWorker;
import unnamed.MaterialUrls;

/**
 * Styled text over the photo: a text label (FontTextLabelInfo) that the user types, colours
 * (style items), puts in a bubble with its font (bubble items) and on a text background (local
 * backgrounds, more from the online library). Accept shares, saves for the editor hub, or commits
 * to the edit session, as the other editors do.
 */
public class ProEditFontActivity extends FullscreenActivity {

    /**
     * When this intent flag is true, accept saves the render to a file and opens the share screen.
     */
    public static String directShareExtra = "DIRECT_SHARE";

    /** The style items' text colours, in the order of their icons. */
    private static final int[] STYLE_COLORS = { Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW };
    /**
     * Each icon is paired by index with a colour, and the style loop runs for STYLE_COLORS.length,
     * so this array must be at least as long.
     */
    private static final int[] STYLE_ICONS = { R.drawable.font_style_white, R.drawable.font_style_black,
            R.drawable.font_style_red, R.drawable.font_style_yellow };
    /**
     * Each bubble icon is paired by index with the font family in BUBBLE_FONTS, and the bubble
     * loop runs for this array's length.
     */
    private static final int[] BUBBLE_ICONS = { R.drawable.font_bubble_round, R.drawable.font_bubble_square };
    private static final String[] BUBBLE_FONTS = { "serif", "monospace" };

    private TextComposeView composeView;
    private TCustomTextInputView textInputView;
    private FontTLocalBgView localBgView;
    private FontTOnlineBgView onlineBgView;
    private final ArrayList<StyleItemView> styleItems = new ArrayList<StyleItemView>();
    private final ArrayList<BubbleItemView> bubbleItems = new ArrayList<BubbleItemView>();
    private BatchImageProcessor batchImageProcessor;
    private boolean isDirectShare;
    private boolean directToSave;
    /**
     * Set when accept starts. It is cleared only on a share or on a failure, because the other two
     * endings finish the activity.
     */
    private boolean isSaving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_font);

        composeView = new TextComposeView(this);
        ((FrameLayout) findViewById(R.id.font_container)).addView(composeView);

        textInputView = (TCustomTextInputView) findViewById(R.id.custom_text_input_view);
        textInputView.setTCustomTextInputLisener(new TCustomTextInputView.TextInputListener() {
            @Override
            public void onInputFinished(String input) {
                // The typed input replaces the whole label text, and the input panel is then
                // hidden.
                composeView.label.textStr = input;
                composeView.invalidate();
                textInputView.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout styleBar = (LinearLayout) findViewById(R.id.font_style_bar);
        for (int i = 0; i < STYLE_COLORS.length; i++) {
            // The index is copied into a final local so each click listener keeps its own
            // position.
            final int index = i;
            StyleItemView item = new StyleItemView(this, null);
            item.setIconResouce(STYLE_ICONS[i]);
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectStyle(index);
                }
            });
            styleBar.addView(item);
            styleItems.add(item);
        }

        LinearLayout bubbleBar = (LinearLayout) findViewById(R.id.font_bubble_bar);
        for (int i = 0; i < BUBBLE_ICONS.length; i++) {
            final int index = i;
            BubbleItemView item = new BubbleItemView(this, null);
            item.setIconRes(BUBBLE_ICONS[i]);
            // Each item holds its font, and selectBubble later reads the typeface from it.
            item.setFont(new FontInfo(BUBBLE_FONTS[i], BUBBLE_FONTS[i]));
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectBubble(index);
                }
            });
            bubbleBar.addView(item);
            bubbleItems.add(item);
        }

        localBgView = (FontTLocalBgView) findViewById(R.id.font_local_bg);
        onlineBgView = (FontTOnlineBgView) findViewById(R.id.font_online_bg);
        onlineBgView.setImageWorker(new ImageWorker(this, 100));
        localBgView.setListener(new FontTBgGridView.Listener() {
            public void onMoreClick() {
                localBgView.setVisibility(View.GONE);
                onlineBgView.setVisibility(View.VISIBLE);
                // The online grid is shown in place of the local one and is asked to load its
                // items.
                onlineBgView.requestOnline();
            }

            public void onItemClick(FontOnlineInfo info) {
                // An empty string clears the background, because drawLabel skips a null or empty
                // path.
                composeView.label.backgrImageStr = info.hasBg && info.bgImage != null ? info.bgImage : "";
                composeView.invalidate();
            }
        });
        onlineBgView.setListener(new FontTOnlineBgView.BackClickListener() {
            public void onBack() {
                onlineBgView.setVisibility(View.GONE);
                localBgView.setVisibility(View.VISIBLE);
                // The local grid is refreshed each time the user comes back from the online view.
                localBgView.refreshLocalData();
            }
        });

        ProEidtActionBarView actionBarView = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView);
        actionBarView.setActionBarTitle("");
        actionBarView.setOnAcceptListener(new ProEidtActionBarView.ActionBarAcceptListener() {
            @Override
            public void onAccept() {
                accept();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        isDirectShare = intent.getBooleanExtra(directShareExtra, false);
        directToSave = intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);
        String imageUriString = intent.getStringExtra("KIMAGEURL");
        // The image is decoded only when direct-to-save is set and a URI was passed; any other
        // case uses the session's bitmap.
        if (directToSave && imageUriString != null) {
            ArrayList<Uri> images = new ArrayList<Uri>();
            images.add(Uri.parse(imageUriString));
            batchImageProcessor = new BatchImageProcessor();
            batchImageProcessor.setCropListener(new BatchImageProcessor.CropImagesListener() {
                public void StartProcessing(int numPhotos) {
                }

                public void DidProcessed(ArrayList<Bitmap> resources, int numPhotos) {
                    // A null first result shows the crop error and closes the editor.
                    if (resources.get(0) == null) {
                        Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    composeView.setPhoto(resources.get(0));
                }
            });
            batchImageProcessor.setMaxSize(MaterialUrls.getImageQualitySetting());
            batchImageProcessor.execute(new ArrayList[] { images });
        } else {
            // If this bitmap is null, onDraw draws nothing and accept returns at once.
            composeView.setPhoto(EditSessionManager.getInstance().getSourceBitmap());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (batchImageProcessor != null) {
            // The listener is detached so a late result can't call back into the destroyed
            // activity.
            batchImageProcessor.setCropListener((BatchImageProcessor.CropImagesListener) null);
        }
    }

    private void selectStyle(int index) {
        for (int i = 0; i < styleItems.size(); i++) {
            styleItems.get(i).setSelected(i == index);
        }
        // A style sets only the text colour; the stroke and alpha stay as they are.
        composeView.label.textColor = STYLE_COLORS[index];
        composeView.invalidate();
    }

    private void selectBubble(int index) {
        for (int i = 0; i < bubbleItems.size(); i++) {
            bubbleItems.get(i).setSelected(i == index);
        }
        // The bubble icon is stretched over the label frame, and the text switches to that
        // bubble's font.
        composeView.bubble = getResources().getDrawable(BUBBLE_ICONS[index]);
        composeView.typeface = bubbleItems.get(index).getFont().getNormalFontTypeface();
        composeView.invalidate();
    }

    /** The three endings of the editors: share, save for the hub, or commit to the session. */
    private void accept() {
        // With no photo, or a save already running, accept does nothing.
        if (isSaving || composeView.photo == null) {
            return;
        }
        isSaving = true;
        // Rendering happens here, on the UI thread, so the view's state is read there, and only
        // the file work moves to the worker thread.
        final Bitmap result = composeView.render();
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (isDirectShare) {
                        final File file = FileSaver.saveBitmap(result);
                        if (file == null) {
                            // A null file is turned into an exception, so the catch below shows
                            // the failure and clears isSaving.
                            throw new java.io.IOException("not saved");
                        }
                        FileSaver.registerSavedFile(file.getAbsolutePath(), ProEditFontActivity.this);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Intent it = new Intent(ProEditFontActivity.this, NewPhotoShareActivity.class);
                                it.putExtra("PhotoShareActivity_ToShareImageUri", Uri.fromFile(file).toString());
                                startActivity(it);
                                // After sharing, the activity stays open, so isSaving is cleared
                                // to allow another accept.
                                isSaving = false;
                            }
                        });
                    } else if (directToSave) {
                        // The saved file name is handed to the editor hub with the ProEditTemp
                        // flag, and this activity then finishes.
                        final String fileName = BitmapFileSaver.saveBitmap(AppConstants2.TEMP_IMAGE_DIR, result);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(ProEditFontActivity.this, ProEditMainActivity.class);
                                intent.putExtra("FileName", fileName);
                                intent.putExtra("ProEditTemp", true);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // saveEditedBitmap is called from the UI thread, and the activity
                                // ends with RESULT_OK when it reports completion.
                                EditSessionManager.getInstance().saveEditedBitmap(new EditSessionManager.OnProcessCompleteListener() {
                                    public void onProcessComplete() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, result, ProEditFontActivity.this);
                            }
                        });
                    }
                } catch (final Exception e) {
                    // A failure on any of the three paths shows the save-failed message and allows
                    // accept again.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ProEditFontActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                            isSaving = false;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The photo fitted into the view, with the label over it. The label's frame is kept as
     * fractions of the photo, so render() draws it at the photo's size.
     */
    class TextComposeView extends View {
        Bitmap photo;
        final FontTextLabelInfo label = new FontTextLabelInfo();
        /**
         * The frame covers 15%..85% of the width and 35%..60% of the height. On a 1000x800 photo
         * that is 150,280 to 850,480.
         */
        final RectF labelFrame = new RectF(0.15f, 0.35f, 0.85f, 0.6f);
        Drawable bubble;
        Typeface typeface = Typeface.DEFAULT;
        private final RectF photoRect = new RectF();

        TextComposeView(Context context) {
            super(context);
            label.viewType = FontTextLabelInfo.TEXTBGVIEWTYPE.LABEL;
        }

        void setPhoto(Bitmap photo) {
            this.photo = photo;
            invalidate();
        }

        Bitmap render() {
            // The copy is mutable so a Canvas can draw on it, and the photo shown in the view is
            // left unchanged.
            Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(out);
            drawLabel(canvas, frameIn(new RectF(0, 0, out.getWidth(), out.getHeight())),
                    photoRect.width() > 0 ? out.getWidth() / photoRect.width() : 1f);
            return out;
        }

        private RectF frameIn(RectF area) {
            return new RectF(area.left + labelFrame.left * area.width(), area.top + labelFrame.top * area.height(),
                    area.left + labelFrame.right * area.width(), area.top + labelFrame.bottom * area.height());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (photo == null) {
                return;
            }
            // The photo is fitted and centred with one scale. photoRect is saved for render and
            // onTouchEvent to use.
            float s = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
            float w = photo.getWidth() * s, h = photo.getHeight() * s;
            photoRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.drawBitmap(photo, null, photoRect, new Paint(Paint.FILTER_BITMAP_FLAG));
            drawLabel(canvas, frameIn(photoRect), 1f);
        }

        /** Background image, then the bubble, then the text with its stroke, fitted to the frame. */
        private void drawLabel(Canvas canvas, RectF frame, float scale) {
            if (label.backgrImageStr != null && label.backgrImageStr.length() > 0) {
                // The background file is decoded again on every draw and every render.
                Bitmap bg = BitmapFactory.decodeFile(label.backgrImageStr);
                if (bg != null) {
                    canvas.drawBitmap(bg, null, frame, new Paint(Paint.FILTER_BITMAP_FLAG));
                }
            }
            if (bubble != null) {
                Rect bounds = new Rect();
                frame.round(bounds);
                bubble.setBounds(bounds);
                bubble.draw(canvas);
            }
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setTypeface(typeface);
            // The size is fontsize in dp, times density and the render scale, capped at 70% of the
            // frame's height.
            text.setTextSize(Math.min(label.fontsize * getResources().getDisplayMetrics().density * scale, frame.height() * 0.7f));
            float width = text.measureText(label.textStr);
            // Text wider than 90% of the frame is shrunk in proportion. A width of 1000 in an 800
            // frame has a limit of 720, so the size is multiplied by 0.72.
            if (width > frame.width() * 0.9f) {
                text.setTextSize(text.getTextSize() * frame.width() * 0.9f / width);
                width = text.measureText(label.textStr);
            }
            float x = frame.centerX() - width / 2;
            // ascent is negative, so subtracting half of descent plus ascent puts the middle of
            // the glyphs on the frame's centre line.
            float y = frame.centerY() - (text.descent() + text.ascent()) / 2;
            // The stroke is drawn first and the fill over it, so only the outer half of the stroke
            // stays visible.
            text.setStyle(Paint.Style.STROKE);
            text.setStrokeWidth(label.strokeSize * scale);
            text.setColor(label.strokeColor);
            canvas.drawText(label.textStr, x, y, text);
            text.setStyle(Paint.Style.FILL);
            text.setColor(label.textColor);
            // The alpha is set after the colour because setColor replaces the paint's alpha.
            text.setAlpha(label.textAlpha);
            canvas.drawText(label.textStr, x, y, text);
        }

        /** A tap on the label opens the text input on its text. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A tap is tested against the label frame on screen. Returning true keeps the view
            // receiving the whole gesture.
            if (event.getAction() == MotionEvent.ACTION_UP && frameIn(photoRect).contains(event.getX(), event.getY())) {
                textInputView.setVisibility(View.VISIBLE);
                textInputView.setDisplayText(label.textStr);
                textInputView.getEditText().requestFocus();
            }
            return true;
        }
    }
}
