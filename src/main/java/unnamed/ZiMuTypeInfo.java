package unnamed;

import com.brinedor.fotoproedit.activity.zimu.TZiMuResInfo;

import java.util.ArrayList;

/** One group of the caption library: its title and its captions (installed or online). */
public class ZiMuTypeInfo {
    public String title;
    public boolean isLocal;
    public ArrayList<TZiMuResInfo> infos = new ArrayList<TZiMuResInfo>();
}
