package unnamed;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import java.util.ArrayList;

/** A tab of the server's magazine library: its titles and its templates. */
public class LibraryTab {
    public int tabId;
    public String primaryTitle;
    public String secondaryTitle;
    public String defaultTitle;
    public boolean pinToFront;
    public boolean valid;
    public ArrayList<TPhotoComposeInfo> infos = new ArrayList<TPhotoComposeInfo>();
}
