package unnamed;

/** One switch row of the settings list: its title, its state and the preference key it writes. */
public class SettingInfo {
    public String title;
    public boolean state;
    public String key;

    public SettingInfo(String title, boolean state, String key) {
        this.title = title;
        this.state = state;
        this.key = key;
    }
}
