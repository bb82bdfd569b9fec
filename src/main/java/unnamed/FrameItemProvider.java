package unnamed;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TFrameItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bundled frame items: for each file of assets/frameItems/icon, the image of the same name in
 * assets/frameItems/image. None are bundled now, so the list is empty.
 */
public class FrameItemProvider {
    private static final String DIR = "frameItems";

    public List<TFrameItemInfo> getItems() {
        List<TFrameItemInfo> items = new ArrayList<TFrameItemInfo>();
        try {
            String[] names = CalmedexApplication.appContext.getAssets().list(DIR + "/icon");
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    TFrameItemInfo item = new TFrameItemInfo();
                    item.icon = DIR + "/icon/" + name;
                    item.imageURL = DIR + "/image/" + name;
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // no bundled frame items
        }
        return items;
    }
}
