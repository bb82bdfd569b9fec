package unnamed;

import java.util.ArrayList;

/** Stand-in (native engine's Java side): the face rectangles the engine found. */
public class FaceRegionList extends ArrayList<FaceRegion> {
}
