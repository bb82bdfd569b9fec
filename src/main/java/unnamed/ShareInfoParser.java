/*
 * Copies optional sharing settings from a JSON object onto a TResInfo: a share tag, a share-button
 * block, and eight per-platform blocks of one shape. For each platform key that holds a non-null
 * value, a new info object is built, its shareTag, backUrl, alertText, okText, cancelText and
 * expiredTime are copied where those keys exist, backUrlID is set from dst.resId, and the object
 * is then attached to dst. All blocks run inside one try, so the first exception stops every later
 * block, while fields already set on dst stay set. dst.resId should be set before the call,
 * because every platform object copies it.
 */
package unnamed;

import com.calmedex.model.res.FacebookShareInfo;
import com.calmedex.model.res.InstagramShareInfo;
import com.calmedex.model.res.QQShareInfo;
import com.calmedex.model.res.ShareButtonInfo;
import com.calmedex.model.res.SinaweiboShareInfo;
import com.calmedex.model.res.TResInfo;
import com.calmedex.model.res.TencentweiboShareInfo;
import com.calmedex.model.res.TwitterShareInfo;
import com.calmedex.model.res.WXMomentsShareInfo;
import com.calmedex.model.res.WechatShareInfo;

import org.json.JSONObject;

public class ShareInfoParser {

    /**
     * Returns without touching dst when either argument is null.
     */
    public static void applyShareInfo(JSONObject src, TResInfo dst) {
        if (src == null || dst == null) {
            return;
        }

        try {
            // Checked with has, so a key whose value is JSON null still reaches
            // JsonUtils.getString.
            if (src.has("shareTag")) {
                dst.setShareTag(JsonUtils.getString(src, "shareTag"));
            }
            // isNull is true both for a missing key and for a JSON null, so either skips the
            // block.
            if (!src.isNull("shareButtonInfo")) {
                // A fresh object is assigned before any field is read, so fields missing from the
                // JSON keep ShareButtonInfo's defaults rather than values already on dst.
                dst.shareButtonInfo = new ShareButtonInfo();
                JSONObject jsonShareButtonInfo = JsonUtils.getJSONObject(src, "shareButtonInfo");
                if (!jsonShareButtonInfo.isNull("adUrl")) {
                    dst.shareButtonInfo.adUrl = JsonUtils.getString(jsonShareButtonInfo,"adUrl");
                }

                if (!jsonShareButtonInfo.isNull("imgUrl")) {
                    dst.shareButtonInfo.imgUrl = JsonUtils.getString(jsonShareButtonInfo,"imgUrl");
                }

                if (!jsonShareButtonInfo.isNull("expiredTime")) {
                    // Read as an int here, while each platform block below reads expiredTime as a
                    // long.
                    dst.shareButtonInfo.expiredTime = JsonUtils.getInt(jsonShareButtonInfo,"expiredTime");
                }
            }

            // Every platform block from here down follows the same steps; they differ only in the
            // JSON key and the class built.
            if (!src.isNull("tencentweiboShareInfo")) {
                JSONObject jsonTencentweiboShareInfo = JsonUtils.getJSONObject(src, "tencentweiboShareInfo");
                TencentweiboShareInfo tencentweiboShareInfo = new TencentweiboShareInfo();

                // Inner fields use has rather than isNull, so a field missing from the JSON keeps
                // the new object's default.
                if (jsonTencentweiboShareInfo.has("shareTag")) {
                    tencentweiboShareInfo.shareTag = JsonUtils.getString(jsonTencentweiboShareInfo, "shareTag");
                }

                if (jsonTencentweiboShareInfo.has("backUrl")) {
                    tencentweiboShareInfo.backUrl = JsonUtils.getString(jsonTencentweiboShareInfo, "backUrl");
                }

                if (jsonTencentweiboShareInfo.has("alertText")) {
                    tencentweiboShareInfo.alertText = JsonUtils.getString(jsonTencentweiboShareInfo,
                            "alertText");
                }

                if (jsonTencentweiboShareInfo.has("okText")) {
                    tencentweiboShareInfo.okText = JsonUtils.getString(jsonTencentweiboShareInfo, "okText");
                }

                if (jsonTencentweiboShareInfo.has("cancelText")) {
                    tencentweiboShareInfo.cancelText = JsonUtils.getString(jsonTencentweiboShareInfo,
                            "cancelText");
                }

                if (jsonTencentweiboShareInfo.has("expiredTime")) {
                    tencentweiboShareInfo.expiredTime = JsonUtils.getLong(jsonTencentweiboShareInfo,
                            "expiredTime");
                }

                // Links the platform object to the resource by copying dst.resId at the time of
                // the call.
                tencentweiboShareInfo.backUrlID = dst.resId;
                // Attached only after every field has been read; if a read throws, this block's
                // object is never attached and the later blocks are skipped.
                dst.tencentweiboShareInfo = tencentweiboShareInfo;
            }

            // Same steps as the block above, for the "sinaweiboShareInfo" key.
            if (!src.isNull("sinaweiboShareInfo")) {
                JSONObject jsonObj = JsonUtils.getJSONObject(src, "sinaweiboShareInfo");
                SinaweiboShareInfo info = new SinaweiboShareInfo();

                if (jsonObj.has("shareTag")) {
                    info.shareTag = JsonUtils.getString(jsonObj, "shareTag");
                }

                if (jsonObj.has("backUrl")) {
                    info.backUrl = JsonUtils.getString(jsonObj, "backUrl");
                }

                if (jsonObj.has("alertText")) {
                    info.alertText = JsonUtils.getString(jsonObj, "alertText");
                }

                if (jsonObj.has("okText")) {
                    info.okText = JsonUtils.getString(jsonObj, "okText");
                }

                if (jsonObj.has("cancelText")) {
                    info.cancelText = JsonUtils.getString(jsonObj, "cancelText");
                }

                if (jsonObj.has("expiredTime")) {
                    info.expiredTime = JsonUtils.getLong(jsonObj, "expiredTime");
                }

                // As in every block, the id comes from dst, not from the JSON.
                info.backUrlID = dst.resId;
                dst.sinaweiboShareInfo = info;
            }

            // Same steps for "wechatShareInfo"; reached only when no earlier block threw.
            if (!src.isNull("wechatShareInfo")) {
                JSONObject jsonObj = JsonUtils.getJSONObject(src, "wechatShareInfo");
                WechatShareInfo info = new WechatShareInfo();

                if (jsonObj.has("shareTag")) {
                    info.shareTag = JsonUtils.getString(jsonObj, "shareTag");
                }

                if (jsonObj.has("backUrl")) {
                    info.backUrl = JsonUtils.getString(jsonObj, "backUrl");
                }

                if (jsonObj.has("alertText")) {
                    info.alertText = JsonUtils.getString(jsonObj, "alertText");
                }

                if (jsonObj.has("okText")) {
                    info.okText = JsonUtils.getString(jsonObj, "okText");
                }

                if (jsonObj.has("cancelText")) {
                    info.cancelText = JsonUtils.getString(jsonObj, "cancelText");
                }

                if (jsonObj.has("expiredTime")) {
                    info.expiredTime = JsonUtils.getLong(jsonObj, "expiredTime");
                }

                info.backUrlID = dst.resId;
                dst.wechatShareInfo = info;
            }

            // Same steps for "wxMomentsShareInfo", a block separate from the wechat one above.
            if (!src.isNull("wxMomentsShareInfo")) {
                JSONObject jsonObj = JsonUtils.getJSONObject(src, "wxMomentsShareInfo");
                WXMomentsShareInfo info = new WXMomentsShareInfo();

                if (jsonObj.has("shareTag")) {
                    info.shareTag = JsonUtils.getString(jsonObj, "shareTag");
                }

                if (jsonObj.has("backUrl")) {
                    info.backUrl = JsonUtils.getString(jsonObj, "backUrl");
                }

                if (jsonObj.has("alertText")) {
                    info.alertText = JsonUtils.getString(jsonObj, "alertText");
                }

                if (jsonObj.has("okText")) {
                    info.okText = JsonUtils.getString(jsonObj, "okText");
                }

                if (jsonObj.has("cancelText")) {
                    info.cancelText = JsonUtils.getString(jsonObj, "cancelText");
                }

                if (jsonObj.has("expiredTime")) {
                    info.expiredTime = JsonUtils.getLong(jsonObj, "expiredTime");
                }

                // Example: with dst.resId equal to 42, this object's backUrlID becomes 42 whatever
                // the JSON holds.
                info.backUrlID = dst.resId;
                dst.wxMomentsShareInfo = info;
            }

            // Same steps for "facebookShareInfo".
            if (!src.isNull("facebookShareInfo")) {
                JSONObject jsonObj = JsonUtils.getJSONObject(src, "facebookShareInfo");
                FacebookShareInfo info = new FacebookShareInfo();

                if (jsonObj.has("shareTag")) {
                    info.shareTag = JsonUtils.getString(jsonObj, "shareTag");
                }

                if (jsonObj.has("backUrl")) {
                    info.backUrl = JsonUtils.getString(jsonObj, "backUrl");
                }

                if (jsonObj.has("alertText")) {
                    info.alertText = JsonUtils.getString(jsonObj, "alertText");
                }

                if (jsonObj.has("okText")) {
                    info.okText = JsonUtils.getString(jsonObj, "okText");
                }

                if (jsonObj.has("cancelText")) {
                    info.cancelText = JsonUtils.getString(jsonObj, "cancelText");
                }

                // The long value is copied as given; no expiry check happens here.
                if (jsonObj.has("expiredTime")) {
                    info.expiredTime = JsonUtils.getLong(jsonObj, "expiredTime");
                }

                info.backUrlID = dst.resId;
                dst.facebookShareInfo = info;
            }

            // Same steps for "twitterShareInfo".
            if (!src.isNull("twitterShareInfo")) {
                JSONObject jsonObj = JsonUtils.getJSONObject(src, "twitterShareInfo");
                TwitterShareInfo info = new TwitterShareInfo();

                if (jsonObj.has("shareTag")) {
                    info.shareTag = JsonUtils.getString(jsonObj, "shareTag");
                }

                if (jsonObj.has("backUrl")) {
                    info.backUrl = JsonUtils.getString(jsonObj, "backUrl");
                }

                if (jsonObj.has("alertText")) {
                    info.alertText = JsonUtils.getString(jsonObj, "alertText");
                }

                if (jsonObj.has("okText")) {
                    info.okText = JsonUtils.getString(jsonObj, "okText");
                }

                if (jsonObj.has("cancelText")) {
                    info.cancelText = JsonUtils.getString(jsonObj, "cancelText");
                }

                if (jsonObj.has("expiredTime")) {
                    info.expiredTime = JsonUtils.getLong(jsonObj, "expiredTime");
                }

                // A block given as an empty object still yields an attached object holding only
                // backUrlID.
                info.backUrlID = dst.resId;
                dst.twitterShareInfo = info;
            }

            // Same steps for "qqShareInfo".
            if (!src.isNull("qqShareInfo")) {
                JSONObject jsonObj = JsonUtils.getJSONObject(src, "qqShareInfo");
                QQShareInfo info = new QQShareInfo();

                if (jsonObj.has("shareTag")) {
                    info.shareTag = JsonUtils.getString(jsonObj, "shareTag");
                }

                if (jsonObj.has("backUrl")) {
                    info.backUrl = JsonUtils.getString(jsonObj, "backUrl");
                }

                if (jsonObj.has("alertText")) {
                    info.alertText = JsonUtils.getString(jsonObj, "alertText");
                }

                if (jsonObj.has("okText")) {
                    info.okText = JsonUtils.getString(jsonObj, "okText");
                }

                if (jsonObj.has("cancelText")) {
                    info.cancelText = JsonUtils.getString(jsonObj, "cancelText");
                }

                if (jsonObj.has("expiredTime")) {
                    info.expiredTime = JsonUtils.getLong(jsonObj, "expiredTime");
                }

                // Attaching replaces any object dst already had for this platform, but a platform
                // whose key is absent leaves dst's existing object in place.
                info.backUrlID = dst.resId;
                dst.qqShareInfo = info;
            }

            // Same steps for "instagramShareInfo", the last block; an exception in any earlier
            // block means this one never runs.
            if (!src.isNull("instagramShareInfo")) {
                JSONObject jsonObj = JsonUtils.getJSONObject(src, "instagramShareInfo");
                InstagramShareInfo info = new InstagramShareInfo();

                if (jsonObj.has("shareTag")) {
                    info.shareTag = JsonUtils.getString(jsonObj, "shareTag");
                }

                if (jsonObj.has("backUrl")) {
                    info.backUrl = JsonUtils.getString(jsonObj, "backUrl");
                }

                if (jsonObj.has("alertText")) {
                    info.alertText = JsonUtils.getString(jsonObj, "alertText");
                }

                if (jsonObj.has("okText")) {
                    info.okText = JsonUtils.getString(jsonObj, "okText");
                }

                if (jsonObj.has("cancelText")) {
                    info.cancelText = JsonUtils.getString(jsonObj, "cancelText");
                }

                if (jsonObj.has("expiredTime")) {
                    info.expiredTime = JsonUtils.getLong(jsonObj, "expiredTime");
                }

                info.backUrlID = dst.resId;
                // Exceptions are swallowed without logging, so callers cannot tell a partial copy
                // from a complete one.
                dst.instagramShareInfo = info;
            }

        } catch (Exception e) {

        }
    }

}
