/*
 * Stand-in for the blend-mode enum of the bundled GPUImage fork (a GPU renderer that can't run
 * here). Only the constants the app names.
 */
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

public enum GPUImageBeautyBlendMode {
    BlendModeNormal, BlendModeLighten, BlendModeDarken, BlendModeMultiply, BlendModeSubtract,
    BlendModeExclusion, BlendModeScreen, BlendModeOverlay, BlendModeSoftLight, BlendModeHardLight,
    BlendModeColorDodge, BlendModeColorBurn, BlendModeLinearDodge, BlendModeLinearBurn,
    BlendModeLinearLight, BlendModeVividLight, BlendModePinLight, BlendModeHardMix, BlendModeHue,
    BlendModeSaturation, BlendModeColor, BlendModeLuminosity, BlendModeDifference
}
