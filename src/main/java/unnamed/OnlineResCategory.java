/*
 * Holds a named, titled online resource category and its groups.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 在线资源分类
 *
 */
public class OnlineResCategory {
    public String name;
    public String title;
    public ArrayList<OnlineResGroup> groups; //分组列表
}
