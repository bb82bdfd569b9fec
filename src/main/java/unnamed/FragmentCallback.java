package unnamed;

import android.graphics.Bitmap;

import com.brinedor.beautyui.TBeautyAdjustScrollView;

/** What the beauty screen's tool fragments ask of their host. */
public interface FragmentCallback {
    FaceEditEngine getProcessor();

    /** The photo before this tool. */
    Bitmap getBitmap();

    void applyBitmap(Bitmap bitmap, TBeautyAdjustScrollView.MainToolState tool);

    void shareBitmap(Bitmap bitmap);

    void openTool(TBeautyAdjustScrollView.MainToolState tool);
}
