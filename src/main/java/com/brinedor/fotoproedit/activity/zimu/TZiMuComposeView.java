/*
 * Keeps the captions laid over the photo in an ordered list. It places each new one, paints it
 * with its edited label texts and lets the user move and edit it by touch. addZiMuWithInfo builds
 * a ZiMuItem and makes it current. onDraw and saveDecorationViewAsBmp both paint through drawItem,
 * and only onDraw adds the outline. Touches go down, then move (a drag past the slop), then up; an
 * up without a drag becomes onTap, which sets current and currentLabel. setTextInputFinished and
 * setFontDownloadFinished then act on whatever onTap or addZiMuWithInfo left in those two fields.
 */
package com.brinedor.fotoproedit.activity.zimu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brinedor.fotoproedit.activity.font.FontTextLabelInfo;
import com.brinedor.fotoproedit.manager.TCustomFontManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The captions over the photo. Each caption is its background with its labels' text; a drag moves
 * it, a tap on a label selects it (outlined) and reports it: a label whose font is missing is
 * reported closed, with the font, so the screen can offer the download.
 */
public class TZiMuComposeView extends View {

    /**
     * onTextEditClosed fires for a tap outside every caption. onTextInputVisibilityChanged(true)
     * follows onLabelSelected only when the font is present, and false follows
     * setTextInputFinished.
     */
    public interface ComposeViewListener {
        void onTextEditClosed();

        void onLabelSelected(com.brinedor.fotoproedit.model.FontInfo fontInfo, boolean isLabelClose, String text, int maxCharacterNum);

        void onTextInputVisibilityChanged(boolean isShow);
    }

    /** One caption on the photo: where it is and the text of each label. */
    public static class ZiMuItem {
        public final TZiMuResInfo info;
        public final RectF rect = new RectF();
        /**
         * Starts as each label's textStr and holds the edited text from then on; drawing reads
         * these, not the labels.
         */
        public final String[] texts;
        /**
         * Replaced by setFontDownloadFinished once a missing font arrives.
         */
        public Typeface typeface;
        /**
         * Decoded once here; null when the image cannot be read, and then drawItem draws only the
         * text.
         */
        final Bitmap background;

        ZiMuItem(TZiMuResInfo info) {
            this.info = info;
            texts = new String[info.labels.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = info.labels.get(i).textStr;
            }
            // getFontTypefaceWithFont gives null for a downloadable font whose file is not in the
            // fonts folder yet.
            typeface = info.fontInfo == null ? Typeface.DEFAULT : TCustomFontManager.getInstance().getFontTypefaceWithFont(info.fontInfo);
            background = TZiMuResInfo.decode(info.image);
        }

        /** The label's frame in view coordinates. */
        RectF labelRect(int index) {
            FontTextLabelInfo label = info.labels.get(index);
            // Scale from caption units to view pixels, also used for heights, which relies on rect
            // keeping the caption's aspect ratio. Example: caption width 300, rect 504 wide gives
            // s = 1.68, so a frame left of 30 lands 50.4 px right of rect.left.
            float s = rect.width() / info.width;
            return new RectF(rect.left + label.viewFrame.left * s, rect.top + label.viewFrame.top * s,
                    rect.left + label.viewFrame.right * s, rect.top + label.viewFrame.bottom * s);
        }
    }

    /**
     * Kept in insertion order; drawn first to last, so later captions paint on top.
     */
    private final List<ZiMuItem> items = new ArrayList<ZiMuItem>();
    /**
     * The caption last added or tapped; null until the first one is added.
     */
    private ZiMuItem current;
    /**
     * -1 means no label is selected, so typed text is not stored.
     */
    private int currentLabel = -1;
    private boolean labelLineShown;
    private ComposeViewListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * down* is where the gesture began, used for the slop test; last* is the previous event, used
     * for the step-by-step offset.
     */
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    /**
     * The caption under the finger at ACTION_DOWN; only it is dragged, and it is cleared on
     * ACTION_UP.
     */
    private ZiMuItem touched;

    public TZiMuComposeView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);
        // A stroke 2 dp wide, converted to pixels.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setComposeViewLisener(ComposeViewListener listener) {
        this.listener = listener;
    }

    public List<ZiMuItem> getItems() {
        return items;
    }

    /** Adds the caption 70% as wide as the view, centred, each new one a step lower. */
    public void addZiMuWithInfo(final TZiMuResInfo info, final boolean animate) {
        if (info == null) {
            return;
        }
        // Before layout the size is 0, so the call is posted to run again after layout.
        if (getWidth() == 0) {
            // not laid out yet: place it once the view has its size
            post(new Runnable() {
                public void run() {
                    addZiMuWithInfo(info, animate);
                }
            });
            return;
        }
        ZiMuItem item = new ZiMuItem(info);
        float w = getWidth() * 0.7f;
        float h = w * info.height / info.width;
        // Example: a 720x1280 view and a 300x100 caption give w = 504 and h = 168. The first top
        // is min(192, 1112) = 192, the second 512, the third 832, and the fourth wraps back to
        // 192. min keeps the bottom inside the view, and max(0) keeps the top inside when the
        // caption is taller than the view.
        float top = Math.min(getHeight() * (0.15f + 0.25f * (items.size() % 3)), getHeight() - h);
        item.rect.set((getWidth() - w) / 2, Math.max(0, top), (getWidth() + w) / 2, Math.max(0, top) + h);
        items.add(item);
        current = item;
        // Cleared so the next typed text does not go to a label of the previous caption.
        currentLabel = -1;
        if (animate) {
            // Fades the whole view, so the captions already there flash with the new one.
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
        invalidate();
    }

    /** The text typed for the selected label. */
    public void setTextInputFinished(String text) {
        // Text that arrives with no label selected is dropped, but the input is still reported
        // hidden.
        if (current != null && currentLabel >= 0) {
            current.texts[currentLabel] = text;
        }
        labelLineShown = false;
        invalidate();
        if (listener != null) {
            listener.onTextInputVisibilityChanged(false);
        }
    }

    /** The selected caption's font has arrived. */
    public void setFontDownloadFinished(Typeface typeface) {
        if (current != null && typeface != null) {
            current.typeface = typeface;
        }
        invalidate();
    }

    public void setLabelLineHidden() {
        labelLineShown = false;
        invalidate();
    }

    /** Space between the selected caption's bottom and the view's bottom. */
    public int getCurZiMuViewBottom() {
        // Can be negative once a caption has been dragged below the view's bottom.
        return current == null ? 0 : (int) (getHeight() - current.rect.bottom);
    }

    /** The captions alone, scale times the view's size, on a transparent bitmap. */
    public Bitmap saveDecorationViewAsBmp(float scale) {
        // Example: a 720x1280 view at scale 1.5 gives a 1080x1920 bitmap. canvas.scale lets
        // drawItem keep working in view coordinates.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(getWidth() * scale), Math.round(getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        for (ZiMuItem item : items) {
            drawItem(canvas, item, false);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ZiMuItem item : items) {
            drawItem(canvas, item, labelLineShown && item == current);
        }
    }

    private void drawItem(Canvas canvas, ZiMuItem item, boolean withLine) {
        if (item.background != null) {
            canvas.drawBitmap(item.background, null, item.rect, paint);
        }
        // The same caption-to-view scale as in labelRect, applied here to the stroke width and
        // font size.
        float s = item.rect.width() / item.info.width;
        for (int i = 0; i < item.texts.length; i++) {
            FontTextLabelInfo label = item.info.labels.get(i);
            RectF r = item.labelRect(i);
            // A fresh Paint for each label, because size, style and colours change per label
            // within one pass.
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setTypeface(item.typeface);
            // Font size is capped at 80% of the label frame's height.
            text.setTextSize(Math.min(label.fontsize * s, r.height() * 0.8f));
            String str = item.texts[i] == null ? "" : item.texts[i];
            float width = text.measureText(str);
            // Shrinks text that is wider than the frame in proportion, e.g. 300 px of text in a
            // 200 px frame gets 2/3 of the size. Empty text measures 0 and is skipped.
            if (width > r.width() && width > 0) {
                text.setTextSize(text.getTextSize() * r.width() / width);
                width = text.measureText(str);
            }
            float x = r.centerX() - width / 2;
            // Puts the baseline so the text's middle sits on the frame's centre. With ascent -28
            // and descent 8, y = centerY + 10.
            float y = r.centerY() - (text.descent() + text.ascent()) / 2;
            text.setStyle(Paint.Style.STROKE);
            text.setStrokeWidth(label.strokeSize * s);
            text.setColor(label.strokeColor);
            canvas.drawText(str, x, y, text);
            // The fill is painted over the stroke, so the stroke shows as an outline around the
            // glyphs.
            text.setStyle(Paint.Style.FILL);
            text.setColor(label.textColor);
            // Set after setColor, because setColor replaces the alpha too.
            text.setAlpha(label.textAlpha);
            canvas.drawText(str, x, y, text);
            if (withLine && i == currentLabel) {
                canvas.drawRect(r, linePaint);
            }
        }
    }

    private ZiMuItem itemAt(float x, float y) {
        // Searched from the end, so the caption painted on top wins where captions overlap.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).rect.contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is what makes the later move and up events
                // arrive here.
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                touched = itemAt(downX, downY);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag starts once the finger is more than the touch slop from the down point.
                // From then on dragging stays true, and each move shifts the caption by the travel
                // since the previous event.
                if (touched != null && (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    dragging = true;
                    touched.rect.offset(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                // Updated on every move, so after the slop is passed the caption follows only the
                // travel from then on, not the travel from the down point.
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Runs even when no caption was touched at the down event, so a tap on empty
                    // space closes editing.
                    onTap(event.getX(), event.getY());
                }
                touched = null;
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        ZiMuItem item = itemAt(x, y);
        if (item == null) {
            if (listener != null) {
                listener.onTextEditClosed();
            }
            return;
        }
        current = item;
        currentLabel = -1;
        // No break, so where label frames overlap the last matching label wins.
        for (int i = 0; i < item.texts.length; i++) {
            if (item.labelRect(i).contains(x, y)) {
                currentLabel = i;
            }
        }
        // A tap on a caption but outside its labels only makes it current; nothing is reported.
        if (currentLabel < 0 || listener == null) {
            invalidate();
            return;
        }
        // Only a caption with a font can have it missing; a caption without fontInfo is drawn with
        // the default face.
        boolean fontMissing = item.info.fontInfo != null && !TCustomFontManager.getInstance().isFontExsitByFontInfo(item.info.fontInfo);
        labelLineShown = true;
        invalidate();
        listener.onLabelSelected(item.info.fontInfo, fontMissing, item.texts[currentLabel], item.info.maxLength);
        // With the font missing, the input stays hidden so the screen can fetch the font first.
        if (!fontMissing) {
            listener.onTextInputVisibilityChanged(true);
        }
    }
}
