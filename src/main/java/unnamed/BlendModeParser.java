package unnamed;

import com.calmedex.piprender.renderengine.filters.BlendMode;

public class BlendModeParser {

	/**
	 * Matching ignores case, and names are single words such as "colordodge". Any unrecognised
	 * name falls back to NORMAL. A null argument throws NullPointerException.
	 */
	public static BlendMode parseBlendMode(String blendModeString) {
		
		blendModeString = blendModeString.toLowerCase();
		BlendMode blendMode = BlendMode.NORMAL;
		if (blendModeString.equals("normal")) {
			blendMode = BlendMode.NORMAL;	
		} else if (blendModeString.equals("multiply")) {
			blendMode = BlendMode.MULTIPLY;
		} else if (blendModeString.equals("screen")) {
			blendMode = BlendMode.SCREEN;
		} else if (blendModeString.equals("overlay")) {
			blendMode = BlendMode.OVERLAY;
		} else if (blendModeString.equals("darken")) {
			blendMode = BlendMode.DARKEN;
		} else if (blendModeString.equals("lighten")) {
			blendMode = BlendMode.LIGHTEN;
		} else if (blendModeString.equals("colordodge")) {
			blendMode = BlendMode.COLORDODGE;
		} else if (blendModeString.equals("colorburn")) {
			blendMode = BlendMode.COLORBURN;
		} else if (blendModeString.equals("softlight")) {
			blendMode = BlendMode.SOFTLIGHT;
		} else if (blendModeString.equals("difference")) {
			blendMode = BlendMode.DIFFERENCE;
		} else if (blendModeString.equals("hardlight")) {
			blendMode = BlendMode.HARDLIGHT;
		} else if (blendModeString.equals("exclusion")) {
			blendMode = BlendMode.EXCLUSION;
		} else if (blendModeString.equals("hue")) {
			blendMode = BlendMode.HUE;
		} else if (blendModeString.equals("saturation")) {
			blendMode = BlendMode.SATURATION;
		} else if (blendModeString.equals("color")) {
			blendMode = BlendMode.COLOR;
		} else if (blendModeString.equals("luminosity")) {
			blendMode = BlendMode.LUMINOSITY;
		}
		return blendMode;
	}
	
}
