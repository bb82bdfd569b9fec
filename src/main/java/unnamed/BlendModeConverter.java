/*
 * Translates a CGBlendMode value into the render engine's BlendMode, pairing each of the sixteen
 * handled constants with the BlendMode of the matching name.
 */
package unnamed;

import com.calmedex.ResourceOnlineLibrary.CGBlendMode;
import com.calmedex.piprender.renderengine.filters.BlendMode;

public class BlendModeConverter {
	public static BlendMode toBlendMode(CGBlendMode type) {
		// Starts as NORMAL so that any CGBlendMode constant without its own case goes through
		// default and comes back as NORMAL.
		BlendMode filterType = BlendMode.NORMAL;
		// A null type throws NullPointerException here, because a switch on an enum dereferences
		// it, so callers must pass a real constant.
		switch (type) {
		case kCGBlendModeNormal:
			filterType = BlendMode.NORMAL;
			break;
		case kCGBlendModeMultiply:
			filterType = BlendMode.MULTIPLY;
			break;
		case kCGBlendModeScreen:
			filterType = BlendMode.SCREEN;
			break;
		case kCGBlendModeOverlay:
			filterType = BlendMode.OVERLAY;
			break;
		case kCGBlendModeDarken:
			filterType = BlendMode.DARKEN;
			break;
		case kCGBlendModeLighten:
			filterType = BlendMode.LIGHTEN;
			break;
		case kCGBlendModeColorDodge:
			filterType = BlendMode.COLORDODGE;
			break;
		case kCGBlendModeColorBurn:
			filterType = BlendMode.COLORBURN;
			break;
		case kCGBlendModeSoftLight:
			filterType = BlendMode.SOFTLIGHT;
			break;
		case kCGBlendModeHardLight:
			filterType = BlendMode.HARDLIGHT;
			break;
		case kCGBlendModeDifference:
			filterType = BlendMode.DIFFERENCE;
			break;
		case kCGBlendModeExclusion:
			filterType = BlendMode.EXCLUSION;
			break;
		case kCGBlendModeHue:
			filterType = BlendMode.HUE;
			break;
		case kCGBlendModeSaturation:
			filterType = BlendMode.SATURATION;
			break;
		case kCGBlendModeColor:
			filterType = BlendMode.COLOR;
			break;
		case kCGBlendModeLuminosity:
			filterType = BlendMode.LUMINOSITY;
			break;
		default:
			break;
		}

		return filterType;
	}
	
}
