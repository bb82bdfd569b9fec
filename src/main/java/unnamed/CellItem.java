package unnamed;

import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;
import java.util.List;

/** One row of a library grid: up to three resources. */
public class CellItem {
    public List<TResInfo> items = new ArrayList<TResInfo>();
}
