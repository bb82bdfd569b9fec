/*
 * Keeps a registry of filters by name, each a list of FilterStep, and applies one to a bitmap on
 * the CPU. processImage looks the name up and hands the steps to applySteps. applySteps copies the
 * pixels into an int array, passes that array through applyStep once per step in list order, and
 * writes the final array to a new ARGB_8888 bitmap. The source bitmap is only read. The registry
 * is a static map locked by synchronising on itself, and the static block seeds it with a blur and
 * four scene filters.
 */
package com.calmedex.piprender.renderengine.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BlendModeMapper;
import unnamed.FilterStep;

/**
 * Builds the render operations of a named filter and runs them on a bitmap. The operations are
 * done on the CPU, in their plainest form, one FilterStep after the other.
 */
public class ImageFilterFactory {
    private static final String TAG = "ImageFilterFactory";
    /** Paths with this prefix are read from the app's assets. */
    public static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * SIMPLE and ABAO fall to applyStep's default branch and leave the pixels unchanged.
     */
    public enum TYPE {
        COLORLOOKUP, COLORCURVE, EXBLEND, SIMPLE, BLOOM, GAUSSIANBLUR, ABAO, ERODE, LEVELCONTROL
    }

    /** Named filters by lower-case name. A name without an entry is the original image. */
    private static final Map<String, List<FilterStep>> namedFilters = new HashMap<String, List<FilterStep>>();

    static {
        // A single blur with sigma 12, which gaussianBlur turns into a radius of 30 pixels.
        FilterStep blur = new FilterStep();
        blur.type = TYPE.GAUSSIANBLUR;
        blur.params.put("blurSize", 12.0f);
        List<FilterStep> steps = new ArrayList<FilterStep>();
        steps.add(blur);
        registerFilter("gaussianblur", steps);

        // the scene editor's filters, under the names it passes (its scene labels)
        String[] sceneNames = {"hdr", "food", "firework", "enhance"};
        // Each row is minInput, maxInput and gamma; e.g. hdr maps input 0.04..0.85 to 0..1 and
        // then applies the exponent 1/1.3.
        float[][] sceneLevels = {{0.04f, 0.85f, 1.3f}, {0f, 0.9f, 1.15f}, {0.1f, 1f, 0.85f}, {0.03f, 0.95f, 1.1f}};
        for (int i = 0; i < sceneNames.length; i++) {
            FilterStep level = new FilterStep();
            level.type = TYPE.LEVELCONTROL;
            level.params.put("minInput", sceneLevels[i][0]);
            level.params.put("maxInput", sceneLevels[i][1]);
            level.params.put("gamma", sceneLevels[i][2]);
            List<FilterStep> sceneSteps = new ArrayList<FilterStep>();
            sceneSteps.add(level);
            if (i % 2 == 0) {
                // hdr and firework glow
                FilterStep bloom = new FilterStep();
                bloom.type = TYPE.BLOOM;
                sceneSteps.add(bloom);
            }
            registerFilter(sceneNames[i], sceneSteps);
        }
    }

    /**
     * Names are stored in lower case, so lookups ignore case; registering a name again replaces
     * its steps, and a null name throws.
     */
    public static void registerFilter(String filterName, List<FilterStep> steps) {
        synchronized (namedFilters) {
            namedFilters.put(filterName.toLowerCase(), steps);
        }
    }

    /**
     * A null name gives null, which applySteps treats as no steps.
     */
    public static List<FilterStep> stepsForFilter(String filterName) {
        if (filterName == null) {
            return null;
        }
        synchronized (namedFilters) {
            return namedFilters.get(filterName.toLowerCase());
        }
    }

    /**
     * Returns a new bitmap: the source run through the named filter, or a plain copy when the
     * name has no steps. A null source gives null.
     */
    public static Bitmap processImage(Context context, Bitmap source, String filterName) {
        return applySteps(context, source, stepsForFilter(filterName));
    }

    /**
     * A null or recycled source gives null; a null or empty list gives a copy of the same size.
     */
    public static Bitmap applySteps(Context context, Bitmap source, List<FilterStep> steps) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // Packed ARGB ints, row by row with stride w; every step reads and writes this layout.
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        if (steps != null) {
            for (FilterStep step : steps) {
                // Each step gets the previous step's output, so the list order is the order of the
                // effects.
                px = applyStep(context, px, w, h, step);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int[] applyStep(Context context, int[] px, int w, int h, FilterStep step) {
        if (step == null || step.type == null) {
            return px;
        }
        switch (step.type) {
            case COLORLOOKUP: {
                Bitmap lut = loadImage(context, (String) step.params.get("mapImageStoragePath"));
                // A table image that can't be read leaves the pixels as they were instead of
                // failing the chain.
                return lut == null ? px : lookup(px, lut);
            }
            case COLORCURVE: {
                Bitmap curve = loadImage(context, (String) step.params.get("mapImageStoragePath"));
                return curve == null ? px : curve(px, curve);
            }
            case EXBLEND:
                return blend(context, px, w, h, step.params);
            case GAUSSIANBLUR:
                // blurSize is the sigma; a missing or unreadable value falls back to 2.
                return gaussianBlur(px, w, h, number(step.params.get("blurSize"), 2f));
            case BLOOM: {
                // Bloom is a sigma-4 blur screened back over the pixels at half strength, which
                // brightens and spreads the highlights.
                int[] glow = gaussianBlur(px, w, h, 4f);
                int[] out = new int[px.length];
                for (int i = 0; i < px.length; i++) {
                    out[i] = mixPixel(px[i], glow[i], BlendMode.SCREEN, 0.5f);
                }
                return out;
            }
            case ERODE:
                return erode(px, w, h, (int) number(step.params.get("kSize"), 3f));
            case LEVELCONTROL:
                return levels(px, step.params);
            default:
                // SIMPLE draws the source as it is; ABAO has no CPU form here and leaves it too.
                return px;
        }
    }

    /**
     * Params may hold numbers or strings, so both are read; null, any other type or an unparsable
     * string gives the fallback.
     */
    private static float number(Object value, float fallback) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException ignore) {
            }
        }
        return fallback;
    }

    private static Bitmap loadImage(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            InputStream in = path.startsWith(ASSET_PREFIX)
                    ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                    : new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "can't read " + path, e);
            return null;
        }
    }

    /**
     * Lookup table laid out as square tiles, one per blue level, left to right and top to bottom
     * (512x512 holds 64 levels in 8 columns; 64x64 holds 16 levels in 4 columns).
     */
    private static int[] lookup(int[] px, Bitmap lut) {
        int lw = lut.getWidth();
        int lh = lut.getHeight();
        // The tile side is the cube root of the pixel count: 512*512 = 262144 gives 64, and 64*64
        // = 4096 gives 16.
        int levels = (int) Math.round(Math.cbrt((double) lw * lh));
        int cols = lw / levels;
        int[] table = new int[lw * lh];
        lut.getPixels(table, 0, lw, 0, 0, lw, lh);
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Integer division scales each channel to 0..levels-1 and takes the lower cell with no
            // interpolation; e.g. with 64 levels, red 200 gives 200*63/255 = 49.
            int r = ((c >> 16) & 0xff) * (levels - 1) / 255;
            int g = ((c >> 8) & 0xff) * (levels - 1) / 255;
            int b = (c & 0xff) * (levels - 1) / 255;
            // Blue picks the tile and red and green pick the cell inside it; e.g. with 64 levels
            // and b = 10, the tile is column 2, row 1, so x = 128 + r and y = 64 + g.
            int x = (b % cols) * levels + r;
            int y = (b / cols) * levels + g;
            out[i] = (c & 0xff000000) | (table[y * lw + x] & 0x00ffffff);
        }
        return out;
    }

    /** Tone curve from the first row of an image: each channel value looks up its own channel. */
    private static int[] curve(int[] px, Bitmap curve) {
        int cw = curve.getWidth();
        int[] row = new int[cw];
        curve.getPixels(row, 0, cw, 0, 0, cw, 1);
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Each channel value is scaled to a column of the row; width 256 keeps the value as it
            // is, and width 64 turns 255 into column 63. Red reads that column's red, green its
            // green and blue its blue.
            int r = (row[((c >> 16) & 0xff) * (cw - 1) / 255] >> 16) & 0xff;
            int g = (row[((c >> 8) & 0xff) * (cw - 1) / 255] >> 8) & 0xff;
            int b = row[(c & 0xff) * (cw - 1) / 255] & 0xff;
            out[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return out;
    }

    /** Blends an image (stretched over the picture) or a fill colour onto it by a blend mode. */
    private static int[] blend(Context context, int[] px, int w, int h, Map<String, Object> params) {
        // blendModeStr holds the mode's index for BlendModeMapper, not its name; a missing value
        // gives index 0.
        BlendMode mode = BlendModeMapper.blendModeFromIndex((int) number(params.get("blendModeStr"), 0));
        float opacity = number(params.get("opacityStr"), 1f);
        int[] overlay;
        Bitmap image = loadImage(context, (String) params.get("blendImageStoragePath"));
        // An image takes precedence over a colour; it is stretched to w x h with filtering, so its
        // aspect ratio is not kept.
        if (image != null) {
            Bitmap scaled = Bitmap.createScaledBitmap(image, w, h, true);
            overlay = new int[w * h];
            scaled.getPixels(overlay, 0, w, 0, 0, w, h);
        } else if (params.get("blendColorStr") != null) {
            overlay = new int[w * h];
            // The colour is parsed as a long and cut to an int, so a decimal ARGB value above
            // Integer.MAX_VALUE, such as one with alpha 255, still gives its 32 bits.
            java.util.Arrays.fill(overlay, (int) Long.parseLong(params.get("blendColorStr").toString()));
        } else {
            return px;
        }
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            // The overlay's alpha times the opacity is the mix weight; e.g. alpha 128 and opacity
            // 0.5 give about 0.25.
            float alpha = ((overlay[i] >>> 24) / 255f) * opacity;
            out[i] = mixPixel(px[i], overlay[i], mode, alpha);
        }
        return out;
    }

    /** base blended with overlay by mode, then mixed back over base by alpha. */
    static int mixPixel(int base, int overlay, BlendMode mode, float alpha) {
        // Channels become 0..1 floats; the base's alpha is kept, and the overlay's alpha counts
        // only through the alpha argument.
        float[] a = {((base >> 16) & 0xff) / 255f, ((base >> 8) & 0xff) / 255f, (base & 0xff) / 255f};
        float[] b = {((overlay >> 16) & 0xff) / 255f, ((overlay >> 8) & 0xff) / 255f, (overlay & 0xff) / 255f};
        float[] c;
        switch (mode) {
            // The four non-separable modes work on the whole colour through lum, sat, setLum and
            // setSat; every other mode goes channel by channel.
            case HUE:
                c = setLum(setSat(b, sat(a)), lum(a));
                break;
            case SATURATION:
                c = setLum(setSat(a, sat(b)), lum(a));
                break;
            case COLOR:
                c = setLum(b, lum(a));
                break;
            case LUMINOSITY:
                c = setLum(a, lum(b));
                break;
            default:
                c = new float[3];
                for (int k = 0; k < 3; k++) {
                    c[k] = channel(mode, a[k], b[k]);
                }
        }
        int out = base & 0xff000000;
        for (int k = 0; k < 3; k++) {
            // The blend result is clamped to 0..1 and then mixed linearly, so alpha 0 keeps the
            // base and alpha 1 takes the blend; e.g. base 0.2, blend 0.8 and alpha 0.5 give 0.5,
            // which is stored as 128.
            float v = a[k] + (Math.min(1f, Math.max(0f, c[k])) - a[k]) * alpha;
            out |= Math.round(v * 255f) << (16 - 8 * k);
        }
        return out;
    }

    /**
     * a is the base channel and b the overlay channel, both 0..1; modes not listed, NORMAL among
     * them, return the overlay.
     */
    private static float channel(BlendMode mode, float a, float b) {
        switch (mode) {
            case LIGHTEN: return Math.max(a, b);
            case DARKEN: return Math.min(a, b);
            case MULTIPLY: return a * b;
            case AVERAGE: return (a + b) / 2f;
            case ADD:
            case LINEARDODGE: return Math.min(1f, a + b);
            case SUBSTRACT: return Math.max(0f, a - b);
            case NEGATION: return 1f - Math.abs(1f - a - b);
            case EXCLUSION: return a + b - 2f * a * b;
            case SCREEN: return 1f - (1f - a) * (1f - b);
            case OVERLAY: return a < 0.5f ? 2f * a * b : 1f - 2f * (1f - a) * (1f - b);
            case SOFTLIGHT: return (1f - 2f * b) * a * a + 2f * b * a;
            case HARDLIGHT: return b < 0.5f ? 2f * a * b : 1f - 2f * (1f - a) * (1f - b);
            case COLORDODGE: return b >= 1f ? 1f : Math.min(1f, a / (1f - b));
            case COLORBURN: return b <= 0f ? 0f : Math.max(0f, 1f - (1f - a) / b);
            case LINEARBURN: return Math.max(0f, a + b - 1f);
            case LINEARLIGHT: return Math.min(1f, Math.max(0f, a + 2f * b - 1f));
            // Vivid light splits the overlay at 0.5 and reuses colour burn or colour dodge with
            // the overlay doubled; e.g. b = 0.75 dodges with 0.5.
            case VIVIDLIGHT: return b < 0.5f ? channel(BlendMode.COLORBURN, a, 2f * b)
                    : channel(BlendMode.COLORDODGE, a, 2f * (b - 0.5f));
            case PINLIGHT: return b < 0.5f ? Math.min(a, 2f * b) : Math.max(a, 2f * (b - 0.5f));
            // Hard mix thresholds the vivid-light result, so each channel ends at 0 or 1.
            case HARDMIX: return channel(BlendMode.VIVIDLIGHT, a, b) < 0.5f ? 0f : 1f;
            case REFLECT: return b >= 1f ? 1f : Math.min(1f, a * a / (1f - b));
            case GLOW: return a >= 1f ? 1f : Math.min(1f, b * b / (1f - a));
            case PHOENIX: return Math.min(a, b) - Math.max(a, b) + 1f;
            case DIFFERENCE: return Math.abs(a - b);
            default: return b;
        }
    }

    private static float lum(float[] c) {
        return 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2];
    }

    private static float sat(float[] c) {
        return Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2]));
    }

    /**
     * Shifts every channel by the luminance difference, then pulls them toward the luminance when
     * one leaves 0..1, so the range fits and the luminance stays.
     */
    private static float[] setLum(float[] c, float l) {
        float d = l - lum(c);
        float[] o = {c[0] + d, c[1] + d, c[2] + d};
        float lo = lum(o);
        float n = Math.min(o[0], Math.min(o[1], o[2]));
        float x = Math.max(o[0], Math.max(o[1], o[2]));
        for (int k = 0; k < 3; k++) {
            if (n < 0f) o[k] = lo + (o[k] - lo) * lo / (lo - n);
            if (x > 1f) o[k] = lo + (o[k] - lo) * (1f - lo) / (x - lo);
        }
        return o;
    }

    /**
     * Stretches the channels so that max - min equals s and min is 0, and a grey colour becomes
     * black; e.g. (0.2, 0.5, 0.8) with s = 0.3 gives (0, 0.15, 0.3).
     */
    private static float[] setSat(float[] c, float s) {
        float max = Math.max(c[0], Math.max(c[1], c[2]));
        float min = Math.min(c[0], Math.min(c[1], c[2]));
        float[] o = new float[3];
        for (int k = 0; k < 3; k++) {
            o[k] = max > min ? (c[k] - min) * s / (max - min) : 0f;
        }
        return o;
    }

    /** Separable gaussian blur with sigma = blurSize, edges clamped; alpha is kept. */
    private static int[] gaussianBlur(int[] px, int w, int h, float sigma) {
        if (sigma <= 0f) {
            return px;
        }
        // The kernel reaches 2.5 sigma on each side; e.g. sigma 4 gives radius 10 and 21 taps.
        int radius = (int) Math.ceil(sigma * 2.5f);
        float[] kernel = new float[2 * radius + 1];
        float sum = 0f;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += kernel[i + radius];
        }
        // Normalising the weights to a sum of 1 keeps flat areas at their brightness.
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] tmp = new int[px.length];
        int[] out = new int[px.length];
        // A horizontal pass into tmp, then a vertical pass into out, gives the 2-D blur with 2r+1
        // taps per pass instead of (2r+1) squared.
        convolve(px, tmp, w, h, kernel, radius, true);
        convolve(tmp, out, w, h, kernel, radius, false);
        return out;
    }

    private static void convolve(int[] src, int[] dst, int w, int h, float[] kernel, int radius, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0f, g = 0f, b = 0f;
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int c = src[sy * w + sx];
                    float f = kernel[k + radius];
                    r += ((c >> 16) & 0xff) * f;
                    g += ((c >> 8) & 0xff) * f;
                    b += (c & 0xff) * f;
                }
                // Alpha is taken from the centre pixel and is not blurred.
                dst[y * w + x] = (src[y * w + x] & 0xff000000) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }

    /** Each channel takes its minimum over a kSize x kSize window. */
    private static int[] erode(int[] px, int w, int h, int kSize) {
        // kSize 3 gives radius 1 (3x3), kSize 4 and 5 give radius 2 (5x5), and 1 or less gives
        // radius 0, which only copies the pixels.
        int r = Math.max(1, kSize) / 2;
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int mr = 255, mg = 255, mb = 255;
                for (int dy = -r; dy <= r; dy++) {
                    int sy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -r; dx <= r; dx++) {
                        int c = px[sy * w + Math.min(w - 1, Math.max(0, x + dx))];
                        mr = Math.min(mr, (c >> 16) & 0xff);
                        mg = Math.min(mg, (c >> 8) & 0xff);
                        mb = Math.min(mb, c & 0xff);
                    }
                }
                out[y * w + x] = (px[y * w + x] & 0xff000000) | (mr << 16) | (mg << 8) | mb;
            }
        }
        return out;
    }

    /** Photoshop-style levels; limits above 1 are read on the 0..255 scale. */
    private static int[] levels(int[] px, Map<String, Object> params) {
        // Each limit goes through unit, so 0.9 and 230 both mean about 0.9.
        float minIn = unit(number(params.get("minInput"), 0f));
        float maxIn = unit(number(params.get("maxInput"), 1f));
        float minOut = unit(number(params.get("minOutput"), 0f));
        float maxOut = unit(number(params.get("maxOutput"), 1f));
        float gamma = number(params.get("gamma"), 1f);
        int[] map = new int[256];
        for (int v = 0; v < 256; v++) {
            // An empty or inverted input range sends every value to t = 0, that is to minOut.
            float t = maxIn > minIn ? Math.min(1f, Math.max(0f, (v / 255f - minIn) / (maxIn - minIn))) : 0f;
            // With hdr's 0.04..0.85 and gamma 1.3, input 128 gives t of about 0.570, then about
            // 0.649 after the exponent, which is stored as 166.
            t = (float) Math.pow(t, gamma > 0f ? 1f / gamma : 1f);
            map[v] = Math.round((minOut + t * (maxOut - minOut)) * 255f);
        }
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // The 256-entry table is built once per step and used for red, green and blue alike.
            out[i] = (c & 0xff000000) | (map[(c >> 16) & 0xff] << 16) | (map[(c >> 8) & 0xff] << 8) | map[c & 0xff];
        }
        return out;
    }

    private static float unit(float v) {
        return v > 1f ? v / 255f : v;
    }
}
