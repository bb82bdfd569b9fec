/*
 * Keeps three parallel lists indexed alike: the bitmaps, their LayerData and their MatrixSets. Any
 * change to photos, layout or style reruns placePhoto to refit the photos it affects. All drawing
 * goes through drawPage in page units; onDraw scales that to fit the view, and render scales it to
 * an output width without the selection frame. Touches map view points back through the same scale
 * and each photo's matrix, so hit testing, dragging and drawing agree.
 */
package com.calmedex.view.compose2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.ResourceOnlineLibrary.freeStyle.TPhotoFreeComposeStyleManager;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TFrameItemInfo;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.model.res.TPhotoFreeFrameLayoutInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.LayerData;
import unnamed.MatrixSet;

/**
 * The free collage: a page (square, or 3:4 for a rect layout) in the background style, the photos
 * placed in the layout's boxes (each one a LayerData whose transform fits the photo into its box,
 * and a MatrixSet holding the drag the user added), and an optional watermark in the bottom right.
 * Page coordinates are PAGE_WIDTH wide whatever the view's size; a tap selects the photo under it,
 * a drag moves the selected photo.
 */
public class FreeComposeView extends View {
    /**
     * The page height follows from this width: the same for a square layout, 4/3 of it for a rect
     * one.
     */
    public static final float PAGE_WIDTH = 1000f;

    public interface OnPhotoSelectedListener {
        /** index of the tapped photo, or -1 when the tap hit none */
        void onPhotoSelected(int index);
    }

    /**
     * photos, layers and matrices are filled and swapped together, so index i in each refers to
     * the same photo.
     */
    private final List<Bitmap> photos = new ArrayList<Bitmap>();
    private final List<LayerData> layers = new ArrayList<LayerData>();
    private final List<MatrixSet> matrices = new ArrayList<MatrixSet>();
    private TPhotoFreeFrameLayoutInfo layoutInfo;
    private TPhotoFreeComposeStyleInfo styleInfo;
    /**
     * backgroundBitmap and foregroundBitmap can be non-null only while styleInfo is non-null,
     * because setStyleInfo sets all three together. drawPage relies on this when it reads
     * isTiledBgImage.
     */
    private Bitmap backgroundBitmap, foregroundBitmap, watermark;
    private OnPhotoSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Bitmaps are drawn opaque whatever colour the shapes were drawn in. */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The point where the current touch went down, in view pixels. Each move is measured from
     * here, not from the previous event.
     */
    private float downX, downY;
    private boolean moved;
    private boolean dragging;

    public FreeComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoSelectedListener(OnPhotoSelectedListener listener) {
        this.listener = listener;
    }

    /** The photos, each with the uri it came from as its layer's item. */
    public void setPhotos(List<Bitmap> bitmaps, List<String> uris) {
        photos.clear();
        layers.clear();
        matrices.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            photos.add(bitmaps.get(i));
            LayerData layer = new LayerData();
            // Each layer's item list holds its photo's uri, or null when uris is shorter than
            // bitmaps.
            layer.items = new ArrayList<String>(Collections.singletonList(i < uris.size() ? uris.get(i) : null));
            layer.selected = false;
            layer.transform = new Matrix();
            layers.add(layer);
            matrices.add(new MatrixSet());
        }
        placePhotos();
    }

    public int getPhotoCount() {
        return photos.size();
    }

    public Bitmap getPhoto(int index) {
        return photos.get(index);
    }

    public LayerData getLayer(int index) {
        return layers.get(index);
    }

    /** The index of the selected photo, or -1. */
    public int getSelectedIndex() {
        for (int i = 0; i < layers.size(); i++) {
            if (Boolean.TRUE.equals(layers.get(i).selected)) return i;
        }
        return -1;
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < layers.size(); i++) {
            // An index that matches no photo, such as -1, leaves every layer unselected.
            layers.get(i).selected = i == index;
        }
        invalidate();
    }

    /** Replaces one photo (an editor's result); it is fitted into the same box and keeps its drag. */
    public void replacePhoto(int index, Bitmap bitmap) {
        photos.set(index, bitmap);
        // Only the fit is redone; the photo's MatrixSet is untouched, so its drag stays.
        placePhoto(index);
        invalidate();
    }

    /** Exchanges two photos' places. */
    public void swapPhotos(int a, int b) {
        Collections.swap(photos, a, b);
        // All three lists swap, so each photo takes its selection and drag along; placePhoto then
        // refits each one into the box of its new index.
        Collections.swap(layers, a, b);
        Collections.swap(matrices, a, b);
        placePhoto(a);
        placePhoto(b);
        invalidate();
    }

    public TPhotoFreeFrameLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    /** Moves the photos into the layout's boxes; their drags are dropped. */
    public void setLayoutInfo(TPhotoFreeFrameLayoutInfo info) {
        layoutInfo = info;
        for (MatrixSet set : matrices) {
            set.drawMatrix.reset();
        }
        placePhotos();
        // Layout is requested on top of the redraw placePhotos asks for, since isRect can change
        // the page's shape.
        requestLayout();
    }

    public TPhotoFreeComposeStyleInfo getStyleInfo() {
        return styleInfo;
    }

    public void setStyleInfo(TPhotoFreeComposeStyleInfo info) {
        styleInfo = info;
        // Both files are loaded here on the calling thread; a file that is missing or fails to
        // decode leaves its bitmap null.
        backgroundBitmap = info != null ? loadStyleBitmap(getContext(), info, info.backgroundImageURL) : null;
        foregroundBitmap = info != null ? loadStyleBitmap(getContext(), info, info.forgroundFrameurl) : null;
        placePhotos();
    }

    public Bitmap getWatermark() {
        return watermark;
    }

    public void setWatermark(Bitmap bitmap) {
        watermark = bitmap;
        invalidate();
    }

    public float getPageHeight() {
        return layoutInfo != null && layoutInfo.isRect ? PAGE_WIDTH * 4 / 3 : PAGE_WIDTH;
    }

    private void placePhotos() {
        for (int i = 0; i < photos.size(); i++) {
            placePhoto(i);
        }
        invalidate();
    }

    /** Fits photo i (whole) into box i of the layout, turned by the box's angle about its centre. */
    private void placePhoto(int i) {
        Matrix transform = layers.get(i).transform;
        // The transform is reset first, so a photo with no box, no bitmap or no layout keeps the
        // identity fit.
        transform.reset();
        Bitmap bitmap = photos.get(i);
        if (layoutInfo == null || i >= layoutInfo.frameItems.size() || bitmap == null) return;
        TFrameItemInfo item = layoutInfo.frameItems.get(i);
        // frame holds fractions of the page: on a square page, left 0.5 and right 1 give x from
        // 500 to 1000.
        RectF box = new RectF(item.frame.left * PAGE_WIDTH, item.frame.top * getPageHeight(),
                item.frame.right * PAGE_WIDTH, item.frame.bottom * getPageHeight());
        float border = borderWidth();
        box.inset(border, border);
        // The smaller ratio fits the whole photo inside the box. For example, a 2000 by 1000 photo
        // in a 476 unit box scales by 0.238 to 476 by 238; centring then puts its top at 131 in a
        // box running from 12 to 488.
        float scale = Math.min(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
        transform.postScale(scale, scale);
        transform.postTranslate(box.centerX() - bitmap.getWidth() * scale / 2, box.centerY() - bitmap.getHeight() * scale / 2);
        transform.postRotate(item.rotation, box.centerX(), box.centerY());
    }

    private float borderWidth() {
        // The border is the style's left margin times four, or 12 page units when there is no
        // style or margin. Each box is inset by it on every side.
        return styleInfo != null && styleInfo.margin != null ? styleInfo.margin.left * 4 : 12;
    }

    /** Photo i's matrix from its pixels to the page: the fit, then the user's drag. */
    private Matrix pageMatrix(int i) {
        MatrixSet set = matrices.get(i);
        // mapMatrix is overwritten on each call and returned as is, so a caller must finish with
        // it before calling pageMatrix again for the same photo.
        set.mapMatrix.set(layers.get(i).transform);
        // postConcat applies the drag after the fit, so the drag is measured in page units, not
        // photo pixels.
        set.mapMatrix.postConcat(set.drawMatrix);
        return set.mapMatrix;
    }

    /** View pixels per page unit, and where the page starts in the view. */
    private float viewScale() {
        // The whole page is fitted into the view. A 500 by 800 view with a square page gives 0.5,
        // and pageOrigin then centres the page at 0, 150.
        return Math.min(getWidth() / PAGE_WIDTH, getHeight() / getPageHeight());
    }

    private float[] pageOrigin() {
        float s = viewScale();
        return new float[]{(getWidth() - PAGE_WIDTH * s) / 2, (getHeight() - getPageHeight() * s) / 2};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] origin = pageOrigin();
        canvas.save();
        canvas.translate(origin[0], origin[1]);
        canvas.scale(viewScale(), viewScale());
        drawPage(canvas, true);
        canvas.restore();
    }

    /** The page drawn at the given width: what is saved. */
    public Bitmap render(int width) {
        float scale = width / PAGE_WIDTH;
        // The height follows the page's shape: width 1080 on a rect page gives scale 1.08 and
        // height round(1333.33 × 1.08) = 1440.
        Bitmap result = Bitmap.createBitmap(width, Math.round(getPageHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        drawPage(canvas, false);
        return result;
    }

    private void drawPage(Canvas canvas, boolean showSelection) {
        RectF page = new RectF(0, 0, PAGE_WIDTH, getPageHeight());
        // paint is shared by every step and by both onDraw and render, so its shader, style and
        // colour are set again before each use.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(styleInfo != null ? styleInfo.backgroundColor : Color.WHITE);
        canvas.drawRect(page, paint);
        if (backgroundBitmap != null) {
            // A tiled background repeats at its own pixel size from the page's corner; otherwise
            // it is stretched over the whole page.
            if (styleInfo.isTiledBgImage) {
                paint.setShader(new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(page, paint);
                paint.setShader(null);
            } else {
                canvas.drawBitmap(backgroundBitmap, null, page, bitmapPaint);
            }
        }
        for (int i = 0; i < photos.size(); i++) {
            Bitmap bitmap = photos.get(i);
            if (bitmap == null) continue;
            canvas.save();
            canvas.concat(pageMatrix(i));
            // The canvas works in photo pixels here, so the page-unit border is divided by the
            // fit's scale: at scale 0.238 a 12 unit border is about 50 photo pixels. The tiny
            // floor keeps a zero scale from dividing by zero.
            float border = borderWidth() / Math.max(0.0001f, layers.get(i).transform.mapRadius(1f));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(styleInfo != null ? styleInfo.photoBackgroundColor : Color.WHITE);
            canvas.drawRect(-border, -border, bitmap.getWidth() + border, bitmap.getHeight() + border, paint);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            if (showSelection && Boolean.TRUE.equals(layers.get(i).selected)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(border);
                paint.setColor(0xff007aff);
                canvas.drawRect(-border, -border, bitmap.getWidth() + border, bitmap.getHeight() + border, paint);
            }
            canvas.restore();
        }
        paint.setStyle(Paint.Style.FILL);
        if (foregroundBitmap != null) {
            canvas.drawBitmap(foregroundBitmap, null, page, bitmapPaint);
        }
        if (watermark != null) {
            // The watermark is a quarter of the page wide, keeps its shape and sits 10 units from
            // the bottom right. A 200 by 100 watermark on a square page fills 740,865 to 990,990.
            float w = PAGE_WIDTH / 4, h = w * watermark.getHeight() / watermark.getWidth();
            canvas.drawBitmap(watermark, null, new RectF(page.right - w - 10, page.bottom - h - 10, page.right - 10, page.bottom - 10), bitmapPaint);
        }
    }

    /** The topmost photo under the view point, or -1. */
    public int photoAt(float x, float y) {
        float[] origin = pageOrigin();
        float s = viewScale();
        // The search starts from the last photo, the one drawn on top, so overlapping photos
        // resolve to what the user sees.
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (photos.get(i) == null) continue;
            MatrixSet set = matrices.get(i);
            pageMatrix(i).invert(set.inverseMatrix);
            // The view point is first taken into page units through the same origin and scale
            // onDraw uses. The inverse matrix then takes it into the photo's pixels. The border
            // around a photo does not count as a hit.
            float[] p = {(x - origin[0]) / s, (y - origin[1]) / s};
            set.inverseMatrix.mapPoints(p);
            if (p[0] >= 0 && p[1] >= 0 && p[0] <= photos.get(i).getWidth() && p[1] <= photos.get(i).getHeight()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int selected = getSelectedIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // A drag needs the press to land on the photo that is already selected; a press
                // anywhere else can only end as a tap.
                dragging = selected >= 0 && photoAt(downX, downY) == selected;
                if (selected >= 0) {
                    // The drag so far is saved so that each MOVE can rebuild it from here plus the
                    // total offset.
                    matrices.get(selected).savedMatrix.set(matrices.get(selected).drawMatrix);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                // Once more than 8 view pixels of combined x and y travel occur, the gesture
                // counts as a move for good, and its UP is not a tap.
                if (Math.abs(dx) + Math.abs(dy) > 8) moved = true;
                if (moved && selected >= 0 && dragging) {
                    MatrixSet set = matrices.get(selected);
                    set.drawMatrix.set(set.savedMatrix);
                    // The offset since the press, in view pixels, is divided by viewScale into
                    // page units. Rebuilding from savedMatrix keeps successive moves from adding
                    // up twice.
                    set.drawMatrix.postTranslate(dx / viewScale(), dy / viewScale());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A tap on empty page gives -1, which clears the selection and is still passed
                    // to the listener.
                    int index = photoAt(event.getX(), event.getY());
                    setSelectedIndex(index);
                    if (listener != null) listener.onPhotoSelected(index);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** A file of a background style: bundled ones from assets, downloaded ones from their folder. */
    public static Bitmap loadStyleBitmap(Context context, TPhotoFreeComposeStyleInfo info, String name) {
        // A null info, folder name or file name, or an empty file name, gives null without
        // touching storage.
        if (info == null || name == null || name.length() == 0 || info.folderName == null) return null;
        try {
            if (info.getResType() == EResType.ASSET) {
                InputStream in = context.getAssets().open(TPhotoFreeComposeStyleManager.BUNDLED_DIR + "/" + info.folderName + "/" + name);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            // Downloaded rect and square styles sit in separate file caches, and isRectBoolean
            // picks between them.
            FileManager.FileCache cache = info.isRectBoolean ? FileManager.getInstance().getFreeRectStyleFileCache()
                    : FileManager.getInstance().getFreeStyleFileCache();
            return BitmapFactory.decodeFile(cache.getDirectoryPath() + "/" + info.folderName + "/" + name);
        } catch (Exception e) {
            return null;
        }
    }
}
