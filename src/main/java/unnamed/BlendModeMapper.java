/*
 * Turns an integer position into a BlendMode, and a BlendMode into the GPU library's
 * GPUImageBeautyBlendMode; gpuBlendModeFromIndex chains the two. Both steps fall back to a normal
 * mode rather than failing. An index with no case gives NORMAL. A mode with no GPU counterpart
 * logs an error and gives BlendModeNormal. The class keeps no state, so the methods can be called
 * in any order and from any thread.
 */
package unnamed;

import android.util.Log;

import com.calmedex.piprender.renderengine.filters.BlendMode;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyBlendMode;

/**
 * A holder of static conversions only; nothing here reads or writes instance fields.
 */
public class BlendModeMapper {
    /**
     * Indices 0 to 28 select 29 constants in a fixed order, and any other value, negatives
     * included, gives NORMAL. For example, 10 gives OVERLAY, while 29 and -1 both give NORMAL.
     */
    public static BlendMode blendModeFromIndex(int index) {
        // The switch has no default branch, so this starting value is what an unmatched index
        // returns.
        BlendMode newMode = BlendMode.NORMAL;
        // find blendMode from index
        switch (index) {
            // These case numbers act as a contract for callers that store or pass indices:
            // renumbering a case changes what an existing index means. toGpuBlendMode does not
            // depend on the numbers.
            case 0:
                newMode = BlendMode.NORMAL;
                break;
            case 1:
                newMode = BlendMode.LIGHTEN;
                break;
            case 2:
                newMode = BlendMode.DARKEN;
                break;
            case 3:
                newMode = BlendMode.MULTIPLY;
                break;
            case 4:
                newMode = BlendMode.AVERAGE;
                break;
            case 5:
                newMode = BlendMode.ADD;
                break;
            case 6:
                newMode = BlendMode.SUBSTRACT;
                break;
            case 7:
                newMode = BlendMode.NEGATION;
                break;
            case 8:
                newMode = BlendMode.EXCLUSION;
                break;
            case 9:
                newMode = BlendMode.SCREEN;
                break;
            case 10:
                newMode = BlendMode.OVERLAY;
                break;
            case 11:
                newMode = BlendMode.SOFTLIGHT;
                break;
            case 12:
                newMode = BlendMode.HARDLIGHT;
                break;
            case 13:
                newMode = BlendMode.COLORDODGE;
                break;
            case 14:
                newMode = BlendMode.COLORBURN;
                break;
            case 15:
                newMode = BlendMode.LINEARDODGE;
                break;
            case 16:
                newMode = BlendMode.LINEARBURN;
                break;
            case 17:
                newMode = BlendMode.LINEARLIGHT;
                break;
            case 18:
                newMode = BlendMode.VIVIDLIGHT;
                break;
            case 19:
                newMode = BlendMode.PINLIGHT;
                break;
            case 20:
                newMode = BlendMode.HARDMIX;
                break;
            case 21:
                newMode = BlendMode.REFLECT;
                break;
            case 22:
                newMode = BlendMode.GLOW;
                break;
            case 23:
                newMode = BlendMode.PHOENIX;
                break;
            case 24:
                newMode = BlendMode.HUE;
                break;
            case 25:
                newMode = BlendMode.SATURATION;
                break;
            case 26:
                newMode = BlendMode.COLOR;
                break;
            case 27:
                newMode = BlendMode.LUMINOSITY;
                break;
            case 28:
                newMode = BlendMode.DIFFERENCE;
                // 28 is the highest index handled; the next value already returns NORMAL.
                break;
        }
        // Never null, since every path leaves newMode set to some constant.
        return newMode;
    }

    /**
     * Maps each BlendMode to its GPU counterpart by name. Six modes have none (AVERAGE, ADD,
     * NEGATION, REFLECT, GLOW and PHOENIX); for these the result is BlendModeNormal, with an error
     * logged.
     */
    public static GPUImageBeautyBlendMode toGpuBlendMode(BlendMode mode) {
        // Starting value that the unmapped cases below leave in place.
        GPUImageBeautyBlendMode gpuMode = GPUImageBeautyBlendMode.BlendModeNormal;
        // Switching on a null enum value throws NullPointerException before any case runs, so a
        // null mode is not turned into the normal mode.
        switch (mode) {
            case NORMAL:
                gpuMode = GPUImageBeautyBlendMode.BlendModeNormal;
                break;
            case LIGHTEN:
                gpuMode = GPUImageBeautyBlendMode.BlendModeLighten;
                break;
            case DARKEN:
                gpuMode = GPUImageBeautyBlendMode.BlendModeDarken;
                break;
            case MULTIPLY:
                gpuMode = GPUImageBeautyBlendMode.BlendModeMultiply;
                break;
            // Each unmapped case only logs under one tag and breaks, so the caller gets
            // BlendModeNormal with nothing but the log to show the substitution.
            case AVERAGE:
                Log.e("TBlendMode2GPUBeautyMode", "GPUModeFromMode: no gpu blendMode for BlendMode.AVERAGE");
                break;
            case ADD:
                Log.e("TBlendMode2GPUBeautyMode", "GPUModeFromMode: no gpu blendMode for BlendMode.ADD");
                break;
            case SUBSTRACT:
                gpuMode = GPUImageBeautyBlendMode.BlendModeSubtract;
                break;
            case NEGATION:
                Log.e("TBlendMode2GPUBeautyMode", "GPUModeFromMode: no gpu blendMode for BlendMode.NEGATION");
                break;
            case EXCLUSION:
                gpuMode = GPUImageBeautyBlendMode.BlendModeExclusion;
                break;
            case SCREEN:
                gpuMode = GPUImageBeautyBlendMode.BlendModeScreen;
                break;
            case OVERLAY:
                gpuMode = GPUImageBeautyBlendMode.BlendModeOverlay;
                break;
            case SOFTLIGHT:
                gpuMode = GPUImageBeautyBlendMode.BlendModeSoftLight;
                break;
            case HARDLIGHT:
                gpuMode = GPUImageBeautyBlendMode.BlendModeHardLight;
                break;
            case COLORDODGE:
                gpuMode = GPUImageBeautyBlendMode.BlendModeColorDodge;
                break;
            case COLORBURN:
                gpuMode = GPUImageBeautyBlendMode.BlendModeColorBurn;
                break;
            case LINEARDODGE:
                gpuMode = GPUImageBeautyBlendMode.BlendModeLinearDodge;
                break;
            case LINEARBURN:
                gpuMode = GPUImageBeautyBlendMode.BlendModeLinearBurn;
                break;
            case LINEARLIGHT:
                gpuMode = GPUImageBeautyBlendMode.BlendModeLinearLight;
                break;
            case VIVIDLIGHT:
                gpuMode = GPUImageBeautyBlendMode.BlendModeVividLight;
                break;
            case PINLIGHT:
                gpuMode = GPUImageBeautyBlendMode.BlendModePinLight;
                break;
            case HARDMIX:
                gpuMode = GPUImageBeautyBlendMode.BlendModeHardMix;
                break;
            case REFLECT:
                Log.e("TBlendMode2GPUBeautyMode", "GPUModeFromMode: no gpu blendMode for BlendMode.REFLECT");
                break;
            case GLOW:
                Log.e("TBlendMode2GPUBeautyMode", "GPUModeFromMode: no gpu blendMode for BlendMode.GLOW");
                break;
            case PHOENIX:
                Log.e("TBlendMode2GPUBeautyMode", "GPUModeFromMode: no gpu blendMode for BlendMode.PHOENIX");
                break;
            case HUE:
                gpuMode = GPUImageBeautyBlendMode.BlendModeHue;
                break;
            case SATURATION:
                gpuMode = GPUImageBeautyBlendMode.BlendModeSaturation;
                break;
            case COLOR:
                gpuMode = GPUImageBeautyBlendMode.BlendModeColor;
                break;
            case LUMINOSITY:
                gpuMode = GPUImageBeautyBlendMode.BlendModeLuminosity;
                break;
            case DIFFERENCE:
                gpuMode = GPUImageBeautyBlendMode.BlendModeDifference;
                break;
        }
        // A mode with no GPU counterpart and NORMAL itself give the same BlendModeNormal value, so
        // callers cannot tell them apart from the result.
        return gpuMode;
    }

    /**
     * Index to GPU mode in one call. For example, 6 gives SUBSTRACT and then BlendModeSubtract; 22
     * gives GLOW, which logs and yields BlendModeNormal; 40 gives NORMAL and so BlendModeNormal
     * with no log.
     */
    public static GPUImageBeautyBlendMode gpuBlendModeFromIndex(int index) {
        // The index fallback happens first, so an out-of-range index never reaches the logging
        // branches.
        return toGpuBlendMode(blendModeFromIndex(index));
    }
}
