package unnamed;

/** One tab of a TTiezhiTabBar. */
public class TabBarItem {
    public String title;
    public Object tag;

    public TabBarItem(String title, Object tag) {
        this.title = title;
        this.tag = tag;
    }
}
