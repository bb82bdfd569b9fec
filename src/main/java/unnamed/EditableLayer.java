package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** What an editor hands the makeup fine-tune screen. */
public interface EditableLayer {
    /** Look name, for analytics. */
    String getName();

    Bitmap getBitmap();

    FaceEditEngine getFilter();

    ViewFlags getOptions();

    /** Index of the face being edited. */
    int getType();

    ArrayList<EditState> getLayers();

    /** The part being edited; null for a whole look. */
    MakeUpType getBlendMode();

    /** Makeup strength. */
    float getScale();

    /** Leaves without keeping the fine-tune. */
    void release();

    /** Takes the fine-tuned bitmap. */
    void setBitmap(Bitmap bitmap);
}
