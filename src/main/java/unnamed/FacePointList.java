/*
 * An ArrayList of FacePointHolder whose addPoint just appends to the end.
 */
package unnamed;

import java.util.ArrayList;

public class FacePointList extends ArrayList<FacePointHolder> {
    public void addPoint(FacePointHolder point) {
        add(point);
    }
}
