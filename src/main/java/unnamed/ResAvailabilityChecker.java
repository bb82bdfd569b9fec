package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.calmedex.model.res.TResInfo;

/**
 * The gate in front of a download. It answers true when the item is held back and must not be
 * downloaded now: it belongs to another app that isn't installed (the store page opens), it is
 * rate-to-unlock and the app hasn't been rated (the rate dialog shows), or it is share-to-unlock
 * and hasn't been shared (the WeChat share starts, or a tip says WeChat is needed). check,
 * isAvailable, needsDownload, handleUnavailable, checkAvailability and isLocked are one question
 * under the callers' names.
 */
public class ResAvailabilityChecker {
    private final Context context;
    private final TResInfo info;

    public ResAvailabilityChecker(Context context, TResInfo info) {
        this.context = context;
        this.info = info;
    }

    public boolean check() {
        if (info == null) {
            return true;
        }
        if (info.otherAppStoreId != null && info.otherAppStoreId.length() > 0
                && !DensityUtil.isAppInstalled(context, info.otherAppStoreId)) {
            openStore(info.otherAppStoreId);
            return true;
        }
        if (info.needReviewing && !RateUnlockHelper.isRated()) {
            showRateDialog();
            return true;
        }
        if (info.needSharing && !PreferenceHelper.hasShared(info)) {
            WeChatShareAssistant weChat = new WeChatShareAssistant(context);
            if (weChat.isShareAvailable()) {
                weChat.shareToUnlock(info);
            } else {
                Toast.makeText(context, context.getString(com.calmedex.activity.R.string.share_to_unlock_need_wechat), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }

    public boolean isAvailable() {
        return check();
    }

    public boolean needsDownload() {
        return check();
    }

    public boolean handleUnavailable() {
        return check();
    }

    public boolean checkAvailability() {
        return check();
    }

    public boolean isLocked() {
        return check();
    }

    private void openStore(String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Toast.makeText(context, packageName, Toast.LENGTH_SHORT).show();
        }
    }

    /** Rating opens the app's store page; the item unlocks once the user went there to rate. */
    private void showRateDialog() {
        new AlertDialog.Builder(context)
                .setMessage(com.calmedex.activity.R.string.rate_to_unlock)
                .setNegativeButton(com.calmedex.activity.R.string.cancel, null)
                .setPositiveButton(com.calmedex.activity.R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            RateUnlockHelper.markRated();
                        } catch (Exception e) {
                            Toast.makeText(context, com.calmedex.activity.R.string.rate_to_unlock, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
    }

}
