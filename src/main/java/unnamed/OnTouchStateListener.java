package unnamed;

import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;

/** Told which background style was tapped in the style pager, and when a touch on it begins and ends. */
public interface OnTouchStateListener {
    void onItemSelected(TPhotoFreeComposeStyleInfo item);

    void TouchBegin();

    void TouchEnd();
}
