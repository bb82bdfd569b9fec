/*
 * Holds one online resource group: its id, resource type, name, version number and the entries it
 * contains.
 */
package unnamed;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

/**
 * 在线资源分组
 *
 */
public class OnlineResGroup {
    public String id;
    public EOnlineResType type;
    public String name;
    public int version;

    public ArrayList<TResInfo> resInfos;
}
