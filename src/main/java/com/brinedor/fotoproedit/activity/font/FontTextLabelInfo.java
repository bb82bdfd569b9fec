/*
 * Holds the style of one text label or image background: frame, spacing, stroke, shadow, colors,
 * texture and the placeholder text, all as public fields that callers read and set directly.
 * Texture images are loaded from the app's assets by name on every getTexture call, with no
 * caching.
 */
package com.brinedor.fotoproedit.activity.font;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.io.IOException;
import java.io.InputStream;

public class FontTextLabelInfo {
	public String imagestr;
	public Rect viewFrame;
	/**
	 * Chooses between an image background and a plain label.
	 */
	public TEXTBGVIEWTYPE viewType;

	public enum TEXTBGVIEWTYPE {
		IMAGEBG, LABEL
	}

	public float lineSpacing = (float) 3.0;

	public float letterSpacing = (float) 0.0;
	public float shadowPVal = (float) 0.0;
	public boolean needShadowGaussVal = false;

	public float strokeSize = (float) 2.0;
	public int strokeColor = Color.BLACK;
	public String textureImageStr = "";

	public int textColor = Color.WHITE;
	/**
	 * Alpha on the 0–255 scale, starting fully opaque.
	 */
	public int textAlpha = 255;

	public String backgrImageStr = "";
	/**
	 * Read from app resources when the instance is built, so CalmedexApplication.context must already
	 * be set.
	 */
	public String textStr = CalmedexApplication.context.getResources().getText(R.string.taptoinput).toString();
	public boolean isImageTexture = false;
	public boolean isLinearImage = false;

	public float textGuassVal = (float) 12.0;

	public int shadowColor = Color.BLACK;

	public boolean isSelected = false;

	public int fontsize = 30;

	public int infoFlag = -1;

	// text efects
	public Bitmap getTexture() {
		return getBitmapByAssert(textureImageStr);
	}

	/**
	 * Decodes the named asset into a new Bitmap and returns null when the asset cannot be opened,
	 * so callers must check the result.
	 */
	private Bitmap getBitmapByAssert(String imageName) {
		Bitmap mBitmap = null;
		try {
			AssetManager am = CalmedexApplication.context.getAssets();
			InputStream is = am.open(imageName);
			mBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}
}
