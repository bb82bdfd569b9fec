package unnamed;

import android.content.Context;
import android.content.Intent;

import com.calmedex.model.res.TResInfo;

/**
 * Shares to WeChat Moments to unlock an item. Sharing needs the WeChat app; the share's result
 * comes back as the ACTION_MAG_MATERIAL_SHARETOWECHAT broadcast (extra sharesucceed).
 */
public class WeChatShareAssistant {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private final Context context;

    public WeChatShareAssistant(Context context) {
        this.context = context;
    }

    public boolean isShareAvailable() {
        return DensityUtil.isAppInstalled(context, WECHAT_PACKAGE);
    }

    /** Hands the item's share text and page to WeChat. */
    public void shareToUnlock(TResInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WECHAT_PACKAGE);
        intent.setType("text/plain");
        String text = info.wxdlShareInfo != null ? info.wxdlShareInfo.message + " " + info.wxdlShareInfo.webpageUrl : info.name;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
