/*
 * Holds one DecorateItem per layout entry, wrapping text entries as TextDecorateItem, and draws
 * them in list order so that later items paint over earlier ones. Hit testing walks the list
 * backwards so the topmost item under the finger wins. On finger-up that item becomes the
 * selection that setCurSelectedDecorateText edits. The location, weather and date setters write
 * into every text item of the matching TDecorateInfo type and then redraw. drawLayer is public, so
 * the same drawing can also be sent to another canvas.
 */
package com.obrora.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.calmedex.ResourceOnlineLibrary.compose.TDecorateInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DecorateItem;
import unnamed.DecorateLayoutInfo;
import unnamed.GeocoderItem;
import unnamed.Placemark;
import unnamed.TextDecorateItem;
import unnamed.WeatherInfo;

/**
 * The poster's decoration layer: pictures and texts at their frames (template units scaled by
 * TPhotoComposeInfo.scale). A tap on a decoration selects it and is reported to the listener;
 * the date, place and weather texts are filled in as they become known.
 */
public class TDecorateInfosLayerView extends View {

    public interface TextClickListener {
        void onDecorateClicked(DecorateItem item);
    }

    /**
     * The drawing order: index 0 is at the bottom.
     */
    private final List<DecorateItem> items = new ArrayList<DecorateItem>();
    /**
     * One paint is shared by every item. drawText resets the alignment and shadow after use so
     * that the next item starts from a known state.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private TextClickListener textClickListener;
    /**
     * The last item tapped. Only a text item can take new text through setCurSelectedDecorateText.
     */
    private DecorateItem selected;

    public TDecorateInfosLayerView(Context context) {
        super(context);
    }

    public void setTextClickListener(TextClickListener listener) {
        textClickListener = listener;
    }

    public void configByInfos(List<DecorateLayoutInfo> infos) {
        items.clear();
        // The selection is reset because the old item is no longer in the list.
        selected = null;
        for (DecorateLayoutInfo info : infos) {
            items.add(info.isText ? new TextDecorateItem(info) : new DecorateItem(info));
        }
        invalidate();
    }

    /** The selected text decoration gets the text. */
    public void setCurSelectedDecorateText(String text) {
        if (selected instanceof TextDecorateItem) {
            ((TextDecorateItem) selected).setText(text);
            invalidate();
        }
    }

    /**
     * Returns the text of the first text item of the given type, or null when there is none.
     */
    private String textOfType(int type) {
        for (DecorateItem item : items) {
            if (item instanceof TextDecorateItem && item.getLayoutInfo().type == type) {
                return ((TextDecorateItem) item).getText();
            }
        }
        return null;
    }

    private void setTextOfType(int type, String text) {
        // A null value leaves the items untouched, so a missing city or country keeps whatever
        // text the item already had.
        if (text == null) {
            return;
        }
        for (DecorateItem item : items) {
            if (item instanceof TextDecorateItem && item.getLayoutInfo().type == type) {
                ((TextDecorateItem) item).setText(text);
            }
        }
        invalidate();
    }

    public String getPlaceCity() {
        return textOfType(TDecorateInfo.TYPE_CITY);
    }

    public String getPlaceCountry() {
        return textOfType(TDecorateInfo.TYPE_COUNTRY);
    }

    public void setLocationText(GeocoderItem item) {
        setTextOfType(TDecorateInfo.TYPE_LOCATION, item.getDisplayName());
        setTextOfType(TDecorateInfo.TYPE_CITY, item.getCity());
        setTextOfType(TDecorateInfo.TYPE_COUNTRY, item.getCountry());
    }

    public void setLocationTextByTTCLPlacemark(Placemark placemark) {
        setTextOfType(TDecorateInfo.TYPE_LOCATION, placemark.displayName);
        setTextOfType(TDecorateInfo.TYPE_CITY, placemark.city);
        setTextOfType(TDecorateInfo.TYPE_COUNTRY, placemark.country);
    }

    public void setWeather(WeatherInfo info) {
        if (info != null) {
            // For example, condition "Sunny" and temperature 21 give "Sunny 21°".
            setTextOfType(TDecorateInfo.TYPE_WEATHER, info.condition + " " + info.temperature + "°");
        }
    }

    public void setDateText(Date date) {
        // The US locale keeps the digits ASCII. Month and day are zero-padded to two digits, with
        // the year first.
        setTextOfType(TDecorateInfo.TYPE_TIME, new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(date));
    }

    /** Draws every decoration; the canvas is in this layer's pixels. */
    public void drawLayer(Canvas canvas) {
        for (DecorateItem item : items) {
            DecorateLayoutInfo info = item.getLayoutInfo();
            if (info.frame == null) {
                continue;
            }
            RectF rect = TPhotoComposeInfo.getScaledRect(info.frame);
            // save and restore confine the translation and the matrix to this item.
            canvas.save();
            canvas.translate(rect.left, rect.top);
            // The matrix is applied after the translation, so it acts about the frame's top-left
            // corner in item-local coordinates.
            if (info.matrix != null) {
                canvas.concat(info.matrix);
            }
            if (info.backgroundAlpha > 0) {
                paint.setColor(info.backgroundColor);
                // backgroundAlpha is read as a fraction capped at 1; for example, 0.5 gives
                // round(127.5) = 128.
                paint.setAlpha(Math.round(255 * Math.min(1f, info.backgroundAlpha)));
                canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
            }
            Bitmap image = info.imageBitmap;
            if (image != null && !image.isRecycled()) {
                // The alpha is reset to opaque because the background step may have left it lower.
                paint.setAlpha(255);
                canvas.drawBitmap(image, null, new RectF(0, 0, rect.width(), rect.height()), paint);
            }
            if (item instanceof TextDecorateItem) {
                drawText(canvas, ((TextDecorateItem) item).getText(), info, rect.width(), rect.height());
            }
            canvas.restore();
        }
    }

    private void drawText(Canvas canvas, String text, DecorateLayoutInfo info, float w, float h) {
        paint.setColor(info.textColor);
        paint.setAlpha(Color.alpha(info.textColor));
        paint.setTextSize(TPhotoComposeInfo.getScaledValue(info.fontSize));
        int style = (info.isBold ? Typeface.BOLD : 0) | (info.isItalic ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(info.fontFamily, style));
        if (info.isShadow) {
            paint.setShadowLayer(2, 1, 1, Color.argb(128, 0, 0, 0));
        } else {
            paint.clearShadowLayer();
        }
        // A textAlignment of 1 centres the text, 2 right-aligns it, and any other value
        // left-aligns it.
        Paint.Align align = info.textAlignment == 1 ? Paint.Align.CENTER
                : info.textAlignment == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT;
        paint.setTextAlign(align);
        // The x anchor matches the alignment: the frame's centre, its right edge, or its left
        // edge.
        float x = align == Paint.Align.CENTER ? w / 2 : align == Paint.Align.RIGHT ? w : 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text's height in the frame. ascent is negative, so with h = 100, ascent =
        // -40 and descent = 10 the baseline is (100 - 50) / 2 + 40 = 65.
        float y = (h - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.clearShadowLayer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLayer(canvas);
    }

    private DecorateItem itemAt(float x, float y) {
        // Walks backwards so that, where frames overlap, the item drawn last wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            DecorateLayoutInfo info = items.get(i).getLayoutInfo();
            // Only the frame's scaled rect is tested, not info.matrix, so a transformed item is
            // hit within its untransformed box.
            if (info.frame != null && TPhotoComposeInfo.getScaledRect(info.frame).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DecorateItem item = itemAt(event.getX(), event.getY());
        // Returning false on empty space lets touches there reach views below.
        if (item == null) {
            return false;
        }
        // Down and move events over an item are consumed, but only the up event selects it and
        // notifies the listener. An up lifted outside every item selects nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selected = item;
            if (textClickListener != null) {
                textClickListener.onDecorateClicked(item);
            }
        }
        return true;
    }
}
