package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed resources of one kind, as FileManager keeps them archived (Gson JSON) under the
 * kind. The managers of the kinds that the online library only asks "is it installed?" read it.
 */
public class InstalledResList {
    private final EOnlineResType type;

    public InstalledResList(EOnlineResType type) {
        this.type = type;
    }

    public List<TResInfo> load() {
        Object archived = FileManager.getInstance().unarchiveFilterManger(type);
        if (archived != null) {
            try {
                List<TResInfo> list = new Gson().fromJson((String) archived, new TypeToken<List<TResInfo>>() {
                }.getType());
                if (list != null) {
                    return list;
                }
            } catch (Exception e) {
                FileManager.getInstance().deleteArchiveFilterManger(type);
            }
        }
        return new ArrayList<TResInfo>();
    }

    public boolean contains(int resId) {
        for (TResInfo info : load()) {
            if (info.resId == resId) {
                return true;
            }
        }
        return false;
    }

    /** Records an installed resource, replacing one with its id. */
    public void add(TResInfo info) {
        List<TResInfo> list = load();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).resId == info.resId) {
                list.remove(i);
                break;
            }
        }
        list.add(info);
        FileManager.getInstance().archiveFilterManger(type, new Gson().toJson(list));
    }
}
