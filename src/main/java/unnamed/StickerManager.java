/*
 * Keeps an ordered list of stickers over a frame-indexed background and serves as the draw and
 * size listener of a canvas view. Each draw paints the background, then the stickers in list
 * order, then the transform panel. A touch-down picks a sticker for the panel, and the panel,
 * which holds the selection used by the remove, duplicate and flag methods, receives every event.
 * Exports render each background frame with the stickers into a full-size bitmap stored in the
 * bitmap cache. setBackground and setTransformPanel are needed before most calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.calmedex.imagelib.decorator.sprite.CanvasSurfaceView;
import com.calmedex.imagelib.decorator.sprite.GifTransformPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StickerManager implements CanvasSurfaceView.DrawListener {
    private BackgroundRenderer background;
    private List<StickerItem> items = new LinkedList<>();
    private SelectionListener selectionListener;
    private GifTransformPanel transformPanel;

    public void addSticker(StickerItem item) {
        // The newest sticker goes to index 0 and takes the frame index that is current when it is
        // added.
        synchronized (this.items) {
            item.setFrameIndex(this.background.getIndex());
            ((LinkedList<StickerItem>) this.items).addFirst(item);
            return;
        }

    }

    public int getItemCount() {
        return this.items.size();
    }

    public void setBackground(BackgroundRenderer renderer) {
        this.background = renderer;
    }

    public void setTransformPanel(GifTransformPanel panel) {
        this.transformPanel = panel;
    }

    /**
     * Every sticker is told about the new frame right after the renderer switches, so both agree
     * before the next draw.
     */
    public void setBackgroundIndex(int index) {
        this.background.setIndex(index);
        for (StickerItem item : this.items) {
            item.onFrameChanged(index);
        }
    }

    /**
     * Searches from index 0 upward and returns the first touchable hit only when a selection
     * listener is set. Without a listener, each later hit is also swapped to the front, and the
     * method returns null.
     */
    public StickerItem findItemAt(float x, float y) {
        StickerItem item = null;
        for (int i = 0; i < this.items.size(); ++i) {
            item = this.items.get(i);
            if (item.touchable && item.contains(x, y)) {
                // Move the hit item to the front of the list
                if (i != 0) {
                    Collections.swap(this.items, 0, i);
                }
                if (this.selectionListener != null) {
                    return item;
                }
            }
        }
        return null;
    }

    public void removeSelected() {
        StickerItem item = this.transformPanel.getSelectedItem();
        if (item != null) {
            // The lock is the same one draw holds while it walks the list.
            synchronized (this.items) {
                this.items.remove(item);
            }
            this.transformPanel.setSelectedItem(null);
        }
    }

    public void refreshSelected() {
        StickerItem item = this.transformPanel.getSelectedItem();
        if (item != null)
            item.applyToFrame(this.background.getIndex());
    }

    public void duplicateSelected() {
        StickerItem item = this.transformPanel.getSelectedItem();
        if (item != null) {
            StickerItem to = null;
            try {
                to = item.copy();

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            addSticker(to);
            this.transformPanel.setSelectedItem(to);
        }
    }

    public void setSelectedFlag(boolean flag) {
        StickerItem item = this.transformPanel.getSelectedItem();
        if (item != null)
            item.setFlag(flag);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN can change the selection, and a miss keeps the current one; the panel
        // still receives every event, including the down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            StickerItem item = findItemAt(event.getX(), event.getY());
            if (item != null) {
                this.transformPanel.setSelectedItem(item);

            }
        }
        return this.transformPanel.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.background != null) {
            this.background.draw(canvas);
        }
        // Index order is paint order, so the sticker at index 0 is painted first and ends up under
        // the rest.
        synchronized (this.items) {
            if (this.items != null)
                for (int i = 0; i < this.items.size(); ++i) {
                    this.items.get(i).draw(canvas);
                }
        }
        if (this.transformPanel != null) {
            this.transformPanel.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The view size becomes the background's target area and the divisor for export scaling.
        this.background.setWidth(width);
        this.background.setHeight(height);
    }

    public List<String> exportPreviews() {
        // Panel drawing is off during the loop and turned back on afterwards, and the frame shown
        // before the export is restored. The keys are preview0, preview1 and so on, one per
        // background frame.
        this.transformPanel.drawEnabled = false;
        List list = new ArrayList();
        int prevIndex = this.background.getIndex();
        for (int i = 0; i < this.background.getCount(); ++i) {
            Bitmap bitmap = renderBitmap(i);
            String key = String.format("preview%d", new Object[]{Integer.valueOf(i)});
            BitmapCache.getInstance().putBitmap(key, bitmap);
            bitmap.recycle();
            list.add(key);
        }
        setBackgroundIndex(prevIndex);
        this.transformPanel.drawEnabled = true;
        return list;
    }

    public List<String> exportSources(int index) {
        this.transformPanel.drawEnabled = false;
        List keys = new ArrayList();
        int prevIndex = this.background.getIndex();
        for (int i = 0; i < this.background.getCount(); ++i) {
            Bitmap bitmap = renderBitmap(i);
            // Keys join the given index and the frame number: index 2 and frame 0 give 2src0.
            String key = String.format("%dsrc%d", new Object[]{Integer.valueOf(index), Integer.valueOf(i)});
            BitmapCache.getInstance().putBitmap(key, bitmap);
            bitmap.recycle();
            keys.add(key);
        }
        setBackgroundIndex(prevIndex);
        this.transformPanel.drawEnabled = true;
        return keys;
    }

    private Bitmap renderBitmap(int index) {
        // The output size is that of the last background bitmap drawn, read before switching to
        // the requested frame, so a draw must have succeeded first or createBitmap gets a zero
        // size and throws. Drawing at view coordinates is scaled up: a 1080x1920 bitmap in a
        // 540x960 view gives a scale of 2 on both axes.
        int bitmapWidth = this.background.getBitmapWidth();
        int bitmapHeight = this.background.getBitmapHeight();
        float scaleNum = (float) bitmapWidth / this.background.getWidth();
        float scaleDen = (float) bitmapHeight / this.background.getHeight();
        Bitmap retval = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        setBackgroundIndex(index);
        Canvas canvas = new Canvas(retval);
        canvas.scale(scaleNum, scaleDen);
        draw(canvas);
        return retval;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }
}
