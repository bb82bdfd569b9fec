package unnamed;

import android.view.View;

/** Told which home pager item was tapped, by its item name (insta_mag, collage, pip, ...). */
public interface HomeItemClickListener {
    void onItemClicked(View view, String itemStr);
}
