/*
 * Removes an installed magazine compose resource through the mag compose manager, then broadcasts
 * the removal with the type's string form under TYPE_MATERIAL.
 */
package unnamed;

import android.content.Intent;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

/** Deletes an installed resource from a library list and tells the screens (ACTION_MATERIAL_REMOVE). */
public class ComposeInfoRemover {

    public static void remove(TResInfo info, EOnlineResType type) {
        // Any other pairing, such as a compose info under another type, does nothing: no deletion
        // and no broadcast.
        if (info instanceof TPhotoComposeInfo && type == EOnlineResType.MAG_MASK_INFO) {
            ResourceManager.getInstance().getMagComposeManager().deleteInfo((TPhotoComposeInfo) info);
            Intent intent = new Intent("ACTION_MATERIAL_REMOVE");
            intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(type));
            CalmedexApplication.appContext.sendBroadcast(intent);
        }
    }
}
