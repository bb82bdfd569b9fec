package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Java side of the native face engine (libfotobeautyengine, not rebuilt here).
 * Faces are looked for with Android's FaceDetector; where it can't run (as on the JVM) none is
 * found, and the eyes placed by hand (setEyePoints) give the face. FACE_EDIT applies a skin
 * smoothing on the CPU to the bitmap given to apply. Makeup is a CPU colour blend: each layer
 * (EditState) paints its colour (EditState.color, "#RRGGBB") with its last alpha times the
 * strength over its part's region (an ellipse fixed in proportion to the eye distance);
 * a lip layer's finish (EditState.title) makes it denser or sheerer.
 * Fine-tune drags move a part's region; undo, redo and reset step through those moves.
 * Beauty (setParams level/tone/ratio, then setSourceBitmap): the loaded image is drawn into the
 * bitmap, a blur is mixed in by the soften level, and the skin bar shifts the tone (warmer
 * above 0.5, cooler below).
 */
public class FaceEditEngine {
    private int faceCount;
    private EngineMode mode;
    private float strength = 1f;

    /** Eye centres per face: {leftX, leftY, rightX, rightY}. */
    private final ArrayList<float[]> faces = new ArrayList<>();
    private int selected;
    private Bitmap source;
    private final ArrayList<EditState> layers = new ArrayList<>();
    private final ArrayList<Float> layerAlphas = new ArrayList<>();
    /** Offsets of lip, brow and eye regions: the applied moves and the undone ones. */
    private final ArrayList<float[]> moves = new ArrayList<>();
    private final ArrayList<float[]> undone = new ArrayList<>();
    public boolean canUndo;
    public boolean canRedo;

    public void init(AssetManager assets, Bitmap bitmap) {
        loadImage(assets, bitmap);
    }

    public void loadImage(AssetManager assets, Bitmap bitmap) {
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        faces.clear();
        selected = 0;
        detectFaces(bitmap, faces);
        faceCount = faces.size();
    }

    /** Loads the bitmap again, keeping the faces found. */
    public void reloadImage(AssetManager assets, Bitmap bitmap) {
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public boolean hasFace() {
        return faceCount > 0;
    }

    public boolean hasFaces() {
        return hasFace();
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void selectFace(int index) {
        selected = index;
    }

    public void setFastMode(boolean fast) {
    }

    /** Two eyes placed by hand make the one face. */
    public void setEyePoints(FacePointHolder left, FacePointHolder right) {
        faces.clear();
        faces.add(new float[]{left.getX(), left.getY(), right.getX(), right.getY()});
        faceCount = 1;
        selected = 0;
    }

    public void setMode(EngineMode mode, Object param) {
        this.mode = mode;
    }

    public void process(EngineMode mode, Object param) {
        this.mode = mode;
    }

    public void setParams(float strength, int p1, int p2) {
        this.strength = strength;
    }

    private float beautyLevel = 0.5f, beautyTone = 0.5f, beautyRatio = 0.5f;

    public void setParams(float level, float tone, float ratio) {
        beautyLevel = level;
        beautyTone = tone;
        beautyRatio = ratio;
    }

    public void readParams(ParamHolder holder) {
        holder.setTone(beautyTone);
        holder.setProgress(beautyRatio);
    }

    /** Draws the loaded image with the beauty parameters into the bitmap, in place. */
    public void setSourceBitmap(Bitmap bitmap) {
        if (source == null || !bitmap.isMutable()) {
            return;
        }
        new Canvas(bitmap).drawBitmap(source, null, new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        ImageBeautyEngine.smooth(bitmap, beautyLevel);
        int shift = Math.round((beautyRatio - 0.5f) * 60);
        if (shift != 0) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            for (int i = 0; i < px.length; i++) {
                int c = px[i];
                px[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + shift), clamp(Color.green(c) + shift / 3), clamp(Color.blue(c) - shift));
            }
            bitmap.setPixels(px, 0, w, 0, 0, w, h);
        }
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    public void apply(Bitmap bitmap) {
        if (mode == EngineMode.FACE_EDIT) {
            ImageBeautyEngine.smooth(bitmap, 0.5f * strength);
        }
    }

    public void getFaceRegions(FaceRegionList regions) {
        for (float[] f : faces) {
            float d = eyeDistance(f), cx = (f[0] + f[2]) / 2, cy = (f[1] + f[3]) / 2;
            regions.add(new FaceRegion(cx - d, cy - 0.9f * d, 2 * d, 2.4f * d));
        }
    }

    public void getFaceKeyPoints(FaceKeyPoints points, int face) {
        if (face < 0 || face >= faces.size()) {
            return;
        }
        float[] f = faces.get(face);
        float d = eyeDistance(f);
        float[] o = offsets();
        points.lips = region(f, 0.5f, 1.1f, 0.8f * d, 0.32f * d, o[0], o[1]);
        points.leftBrow = region(f, 0, -0.4f, 0.6f * d, 0.16f * d, o[2], o[3]);
        points.rightBrow = region(f, 1, -0.4f, 0.6f * d, 0.16f * d, o[2], o[3]);
        points.leftEye = region(f, 0, 0, 0.5f * d, 0.24f * d, o[4], o[5]);
        points.rightEye = region(f, 1, 0, 0.5f * d, 0.24f * d, o[4], o[5]);
    }

    public void loadKeyPoints(FaceKeyPoints points, int face) {
        getFaceKeyPoints(points, face);
    }

    /** Centre at (eye t along the eye line, dy eye distances below it), given size. */
    private static FaceRegion region(float[] f, float t, float dy, float w, float h, float ox, float oy) {
        float d = eyeDistance(f);
        float cx = f[0] + t * (f[2] - f[0]) + ox, cy = f[1] + t * (f[3] - f[1]) + dy * d + oy;
        return new FaceRegion(cx - w / 2, cy - h / 2, w, h);
    }

    private static float eyeDistance(float[] f) {
        return Math.max(1f, (float) Math.hypot(f[2] - f[0], f[3] - f[1]));
    }

    // ---- makeup layers ----

    public void applyLook(List<EditState> states, float strength, boolean on, float scale) {
        layers.clear();
        layerAlphas.clear();
        if (states != null) {
            for (EditState s : states) {
                applyLayer(s, strength, on, scale);
            }
        }
    }

    public void updateLook(List<EditState> states, float strength, boolean on, float scale) {
        applyLook(states, strength, on, scale);
    }

    /** Adds the layer, in place of one of its type. */
    public void applyLayer(EditState state, float strength, boolean on, float scale) {
        if (state == null) {
            return;
        }
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i) == state || layers.get(i).style == state.style) {
                layers.remove(i);
                layerAlphas.remove(i);
            }
        }
        layers.add(state);
        layerAlphas.add(strength);
    }

    public void updateLayer(EditState state, float strength, boolean on, float scale) {
        applyLayer(state, strength, on, scale);
    }

    public void removeLayer(EditState state) {
        int i = layers.indexOf(state);
        if (i >= 0) {
            layers.remove(i);
            layerAlphas.remove(i);
        }
    }

    public void resetMakeup() {
        layers.clear();
        layerAlphas.clear();
    }

    /** Paints the layers onto the bitmap (a copy of the unedited image). */
    public void renderTo(Bitmap bitmap) {
        if (faces.isEmpty() || selected >= faces.size()) {
            return;
        }
        float[] f = faces.get(selected);
        float d = eyeDistance(f);
        float[] o = offsets();
        for (int i = 0; i < layers.size(); i++) {
            EditState s = layers.get(i);
            if (s.style == null || s.color == null || s.color.isEmpty()) {
                continue;
            }
            float a = layerAlphas.get(i) * (s.values.isEmpty() ? 1f : s.values.get(s.values.size() - 1));
            int c = Color.parseColor(s.color);
            switch (s.style) {
                case LIP:
                    // finish in title: 0 gloss, 1 lacquer (denser), 2 sheer (half)
                    a *= "1".equals(s.title) ? 1.3f : "2".equals(s.title) ? 0.5f : 1f;
                    blend(bitmap, region(f, 0.5f, 1.1f, 0.8f * d, 0.32f * d, o[0], o[1]), c, a);
                    break;
                case EYEBROW:
                    blend(bitmap, region(f, 0, -0.4f, 0.6f * d, 0.16f * d, o[2], o[3]), c, a);
                    blend(bitmap, region(f, 1, -0.4f, 0.6f * d, 0.16f * d, o[2], o[3]), c, a);
                    break;
                case EYESHADOW:
                case DOUBLE_EYELID:
                case GLITTER:
                    blend(bitmap, region(f, 0, -0.18f, 0.55f * d, 0.2f * d, o[4], o[5]), c, a);
                    blend(bitmap, region(f, 1, -0.18f, 0.55f * d, 0.2f * d, o[4], o[5]), c, a);
                    break;
                case EYELINER:
                case EYELASH:
                    blend(bitmap, region(f, 0, -0.08f, 0.5f * d, 0.06f * d, o[4], o[5]), c, a);
                    blend(bitmap, region(f, 1, -0.08f, 0.5f * d, 0.06f * d, o[4], o[5]), c, a);
                    break;
                case COSMETIC:
                    blend(bitmap, region(f, 0, 0, 0.14f * d, 0.14f * d, o[4], o[5]), c, a);
                    blend(bitmap, region(f, 1, 0, 0.14f * d, 0.14f * d, o[4], o[5]), c, a);
                    break;
                case BLUSHER:
                    blend(bitmap, region(f, -0.1f, 0.6f, 0.5f * d, 0.35f * d, 0, 0), c, a);
                    blend(bitmap, region(f, 1.1f, 0.6f, 0.5f * d, 0.35f * d, 0, 0), c, a);
                    break;
                case FOUNDATION:
                    blend(bitmap, region(f, 0.5f, 0.35f, 1.9f * d, 2.3f * d, 0, 0), c, a * 0.5f);
                    break;
                default:
                    break;
            }
        }
    }

    /** Blends colour c into the ellipse of r, full at the centre, fading to the edge. */
    private static void blend(Bitmap bitmap, FaceRegion r, int c, float alpha) {
        int x0 = Math.max(0, (int) r.getLeft()), y0 = Math.max(0, (int) r.getTop());
        int x1 = Math.min(bitmap.getWidth(), (int) Math.ceil(r.getLeft() + r.getWidth()));
        int y1 = Math.min(bitmap.getHeight(), (int) Math.ceil(r.getTop() + r.getHeight()));
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        float cx = r.getLeft() + r.getWidth() / 2, cy = r.getTop() + r.getHeight() / 2;
        float rx = r.getWidth() / 2, ry = r.getHeight() / 2;
        int w = x1 - x0, h = y1 - y0;
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, x0, y0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x0 + x + 0.5f - cx) / rx, dy = (y0 + y + 0.5f - cy) / ry;
                float e = dx * dx + dy * dy;
                if (e >= 1f) {
                    continue;
                }
                float k = Math.max(0f, Math.min(1f, alpha)) * Math.min(1f, 2f * (1f - e));
                int p = px[y * w + x];
                px[y * w + x] = Color.argb(Color.alpha(p),
                        Math.round(Color.red(p) + (Color.red(c) - Color.red(p)) * k),
                        Math.round(Color.green(p) + (Color.green(c) - Color.green(p)) * k),
                        Math.round(Color.blue(p) + (Color.blue(c) - Color.blue(p)) * k));
            }
        }
        bitmap.setPixels(px, 0, w, x0, y0, w, h);
    }

    // ---- fine-tune ----

    private float[] offsets() {
        float[] o = new float[6];
        for (float[] m : moves) {
            for (int i = 0; i < 6; i++) {
                o[i] += m[i];
            }
        }
        return o;
    }

    /** Takes the session's layers; each one already here keeps its strength, a new one takes the scale. */
    private void useLayers(ArrayList<EditState> states, float scale) {
        if (states != null) {
            ArrayList<EditState> had = new ArrayList<>(layers);
            ArrayList<Float> alphas = new ArrayList<>(layerAlphas);
            resetMakeup();
            for (EditState s : states) {
                int i = had.indexOf(s);
                applyLayer(s, i >= 0 ? alphas.get(i) : scale, true, scale);
            }
        }
    }

    /** Moves the part's region by the drag from one bitmap point to another. */
    public void adjust(ArrayList<EditState> states, float scale, Point from, Point to, MakeUpPart part) {
        useLayers(states, scale);
        int slot = part == MakeUpPart.LIP ? 0 : part == MakeUpPart.BROW ? 2 : part == MakeUpPart.EYE ? 4 : -1;
        if (slot < 0) {
            return;
        }
        float[] m = new float[6];
        m[slot] = to.x - from.x;
        m[slot + 1] = to.y - from.y;
        moves.add(m);
        undone.clear();
        canUndo = true;
        canRedo = false;
    }

    public void undo(ArrayList<EditState> states, float scale) {
        useLayers(states, scale);
        if (!moves.isEmpty()) {
            undone.add(moves.remove(moves.size() - 1));
        }
        canUndo = !moves.isEmpty();
        canRedo = !undone.isEmpty();
    }

    public void redo(ArrayList<EditState> states, float scale) {
        useLayers(states, scale);
        if (!undone.isEmpty()) {
            moves.add(undone.remove(undone.size() - 1));
        }
        canUndo = !moves.isEmpty();
        canRedo = !undone.isEmpty();
    }

    public void reset(ArrayList<EditState> states, float scale) {
        useLayers(states, scale);
        moves.clear();
        undone.clear();
        canUndo = canRedo = false;
    }

    /** Keeps the moves made; the history starts again from here. */
    public void save(ArrayList<EditState> states, float scale) {
        useLayers(states, scale);
        undone.clear();
        canUndo = canRedo = false;
    }

    /** Draws the unedited image with the layers onto the bitmap. */
    public void drawTo(Bitmap bitmap) {
        if (source != null) {
            new Canvas(bitmap).drawBitmap(source, 0, 0, null);
        }
        renderTo(bitmap);
    }

    public void release() {
        faceCount = 0;
        faces.clear();
        layers.clear();
        layerAlphas.clear();
        moves.clear();
        undone.clear();
    }

    private static void detectFaces(Bitmap bitmap, List<float[]> out) {
        if (bitmap == null || bitmap.getWidth() < 2) {
            return;
        }
        try {
            // FaceDetector takes an RGB_565 bitmap of even width
            Bitmap rgb = Bitmap.createBitmap(bitmap.getWidth() & ~1, bitmap.getHeight(), Bitmap.Config.RGB_565);
            new Canvas(rgb).drawBitmap(bitmap, 0, 0, null);
            FaceDetector.Face[] found = new FaceDetector.Face[4];
            int n = new FaceDetector(rgb.getWidth(), rgb.getHeight(), found.length).findFaces(rgb, found);
            PointF mid = new PointF();
            for (int i = 0; i < n; i++) {
                found[i].getMidPoint(mid);
                float d = found[i].eyesDistance() / 2;
                out.add(new float[]{mid.x - d, mid.y, mid.x + d, mid.y});
            }
        } catch (Throwable t) {
            out.clear();
        }
    }

    // ---- the cross-dress editors' names and styles ----

    private int crossStyle;

    public int detectFaceCount() {
        return getFaceCount();
    }

    public void setManualPoints(FacePointHolder left, FacePointHolder right) {
        setEyePoints(left, right);
    }

    public void setManualFacePoints(FacePointHolder left, FacePointHolder right) {
        setEyePoints(left, right);
    }

    public void setEngineMode(EngineMode mode, Object param) {
        process(mode, param);
    }

    public void analyzeFace(EngineMode mode, Object param) {
        process(mode, param);
    }

    /** A look's layers: foundation takes the face strength, the other parts the makeup strength. */
    public void applyEffects(ArrayList<EditState> states, float strength, boolean on, float faceStrength) {
        resetMakeup();
        for (EditState s : states) {
            applyLayer(s, s.style == MakeUpType.FOUNDATION ? faceStrength : strength, on, 1f);
        }
    }

    public void updateEffects(ArrayList<EditState> states, float strength, boolean on, float faceStrength) {
        applyEffects(states, strength, on, faceStrength);
    }

    /** Paints the layers onto the bitmap (a copy of the unedited image). */
    public void applyToBitmap(Bitmap bitmap) {
        renderTo(bitmap);
    }

    public void setParam(CrossDressParam param) {
        crossStyle = param.getStyle();
    }

    /**
     * Paints the cross-dress style onto the bitmap (a copy of the unedited image): a skin tint over
     * the face and a brow and lip colour, each taken from the style index; style 0 leaves it as is.
     */
    public void render(Bitmap bitmap) {
        if (crossStyle == 0 || faces.isEmpty() || selected >= faces.size()) {
            return;
        }
        float[] f = faces.get(selected);
        float d = eyeDistance(f);
        int k = crossStyle;
        blend(bitmap, region(f, 0.5f, 0.35f, 1.9f * d, 2.3f * d, 0, 0),
                Color.rgb(150 + (k * 53) % 100, 110 + (k * 31) % 100, 90 + (k * 71) % 100), 0.4f);
        int brow = Color.rgb((k * 29) % 90, (k * 17) % 70, (k * 13) % 60);
        blend(bitmap, region(f, 0, -0.4f, 0.6f * d, 0.2f * d, 0, 0), brow, 0.8f);
        blend(bitmap, region(f, 1, -0.4f, 0.6f * d, 0.2f * d, 0, 0), brow, 0.8f);
        blend(bitmap, region(f, 0.5f, 1.1f, 0.8f * d, 0.32f * d, 0, 0),
                Color.rgb(120 + (k * 41) % 130, 40 + (k * 23) % 60, 60 + (k * 37) % 90), 0.6f);
    }
}
