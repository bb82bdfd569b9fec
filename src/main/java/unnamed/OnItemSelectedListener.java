package unnamed;

import com.calmedex.model.res.TPhotoFreeFrameLayoutInfo;

/** Told which free-collage layout was tapped in the layout pager. */
public interface OnItemSelectedListener {
    void onItemSelected(TPhotoFreeFrameLayoutInfo info);
}
