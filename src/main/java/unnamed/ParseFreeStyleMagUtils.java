/*
 * Turns a downloaded free-collage style zip into a TPhotoFreeComposeStyleInfo, using the same
 * steps as the free-rect parser but with the free style file cache and free_style_<id> names.
 * parseFreeStyle has saveStyleZip store and unpack the bytes, then reads conf.json with
 * readFileToString and passes the JSON object to parseFreeStyleInfo. That method fills the style
 * from the JSON, stamps the download time and tags any share button as a free collage style. A
 * failed save or unzip, a missing or unreadable conf.json, or malformed JSON all yield null.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class ParseFreeStyleMagUtils {

	/**
	 * Returns null when data is null, styleid is not positive, or any file or JSON step fails. For
	 * example, styleid 3 reads <free style cache>/free_style_3/conf.json.
	 */
	public static TPhotoFreeComposeStyleInfo parseFreeStyle(byte[] data,
			int styleid) {
		TPhotoFreeComposeStyleInfo parseInfo = null;
		if (data != null && styleid > 0 && saveStyleZip(data, styleid)) {
			
			String folderUrl = FileManager.getInstance().getFreeStyleFileCache().getDirectoryPath();
			String folderName = String.format("free_style_%d", styleid);
			// Uses the same folder format as saveStyleZip, so the path lands inside the unpacked
			// folder.
			String zipfilePath = folderUrl + "/" + folderName + "/" + "conf.json";
			File file = new File(zipfilePath);
			if (file.exists()) {
				String jsonString = null;
				try {
					jsonString = readFileToString(zipfilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				JSONObject jsonObject = null;
				if (jsonString != null && jsonString.length() > 0) {
					try {
						// Parse errors are swallowed; jsonObject then stays null and the method
						// returns null.
						jsonObject = new JSONObject(jsonString);
					} catch (Exception e) {
					}
				}

				if (jsonObject != null) {
					parseInfo = parseFreeStyleInfo(jsonObject, styleid);
				}
			}
		}
		return parseInfo;
	}

	/**
	 * A styleID of zero gives null. folderName is built from styleID, while resId is read from the
	 * JSON "id".
	 */
	public static TPhotoFreeComposeStyleInfo parseFreeStyleInfo(
			JSONObject jsonObject, int styleID) {
		TPhotoFreeComposeStyleInfo parseInfo = null;
		if (jsonObject != null && styleID != 0 && jsonObject != null) {
			parseInfo = new TPhotoFreeComposeStyleInfo();
			// 解析folderName
			parseInfo.folderName = String.format("free_style_%d", styleID);
			// id
			parseInfo.resId = JsonUtils.getInt(jsonObject, "id");

			// name
			parseInfo.name = JsonUtils.getString(jsonObject, "name");

			// iconUrl
			parseInfo.icon = JsonUtils.getString(jsonObject, "iconUrl");

			if (jsonObject.has("previewUrl")) {
				parseInfo.previewUrl = JsonUtils.getString(jsonObject, "previewUrl");
			}

			if (jsonObject.has("price")) {
				parseInfo.price = JsonUtils.getInt(jsonObject, "price");
			}

			// bgurl and fgurl are stored whenever the key exists, including empty strings.
			if (jsonObject.has("bgurl")) {
				parseInfo.backgroundImageURL = JsonUtils
						.getString(jsonObject, "bgurl");
			}
			if (jsonObject.has("fgurl")) {
				parseInfo.forgroundFrameurl = JsonUtils
						.getString(jsonObject, "fgurl");
			}

			if (jsonObject.has("margin")) {

				JSONObject margin = JsonUtils.getJSONObject(jsonObject, "margin");

				int left = JsonUtils.getInt(margin, "left");
				int top = JsonUtils.getInt(margin, "top");
				int bottom = JsonUtils.getInt(margin, "bottom");
				int right = JsonUtils.getInt(margin, "right");

				// RectF expects left, top, right, bottom. For example, left 5, top 6, bottom 7,
				// right 8 gives RectF(5, 6, 8, 7).
				parseInfo.margin = new RectF(left, top, right, bottom);

			}

			if (jsonObject.has("bgcolor")) {

				JSONObject bgcolor = JsonUtils.getJSONObject(jsonObject, "bgcolor");
				int BGColorR = JsonUtils.getInt(bgcolor, "R");
				int BGColorG = JsonUtils.getInt(bgcolor, "G");
				int BGColorB = JsonUtils.getInt(bgcolor, "B");
				int rgbA = JsonUtils.getInt(bgcolor, "A");

				// Alpha goes first; A 128, R 0, G 0, B 255 packs to 0x800000FF.
				parseInfo.backgroundColor = Color.argb(rgbA, BGColorR,
						BGColorG, BGColorB);
			}
			
            // Every style this parser builds is marked as a network resource.
            parseInfo.setResType(EResType.NETWORK);
			
			if (jsonObject.has("otherAppStoreId")) {
				parseInfo.otherAppStoreId = JsonUtils.getString(jsonObject,"otherAppStoreId");
			}

			if (jsonObject.has("bRetainFirst")) {
				parseInfo.bRetainFirst = JsonUtils.getBoolean(
						jsonObject, "bRetainFirst");
			}
			
			parseInfo.downloadTime = System.currentTimeMillis();
			if(jsonObject.has("expiredTime"))
			{
				parseInfo.expiredTime = JsonUtils.getInt(jsonObject , "expiredTime");
			}
			if(jsonObject.has("shareTag"))
			{    
				parseInfo.setShareTag(JsonUtils.getString(jsonObject, "shareTag"));
			}
			
			// 解析分享相关的字段
			ShareInfoParser.applyShareInfo(jsonObject, parseInfo);
			
			// If share parsing left a shareButtonInfo, it gets this style's folder and the free
			// collage type.
			if (parseInfo.shareButtonInfo != null) {				
				parseInfo.shareButtonInfo.setFolderName(parseInfo.folderName);
				parseInfo.shareButtonInfo.setEOnlineResType(EOnlineResType.FREE_COLLAGE_STYLE);
			}
		}
		return parseInfo;
	}

	// 转化 zip数据为文件并解压
	private static boolean saveStyleZip(byte[] data, int styleid) {
		// Saves the bytes as <cache>/free_style_<id>.zip and unzips them into
		// <cache>/free_style_<id>. The zip is deleted only after both steps succeed, and the
		// result is false if creating, saving or unzipping fails.
		String folderUrl = FileManager.getInstance().getFreeStyleFileCache().getDirectoryPath();
		String folderName = String.format("free_style_%d", styleid);
		String zipfilePath = folderUrl + "/" + folderName + ".zip";
		String folderPath = folderUrl + "/" + folderName;
		Log.v("TParseFreeStyleMagUtils", "TParseFreeStyleMagUtils zipFilePath:"
				+ zipfilePath + " folderFilePath" + folderPath);
		File file = new File(zipfilePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		boolean succ = ZipUtils.saveBytesToFile(data, zipfilePath);
		Log.v("TParseFreeStyleMagUtils", "TParseFreeStyleMagUtils zipDatatoFile:" + succ);
		if (succ) {
			try {
				// upzip
				ZipUtils.unzip(file, folderPath);
			} catch (Exception e) {
				// On an unzip error the zip stays on disk and false is returned.
				succ = false;
			}
			// 删除zip文件
			if (succ && file.exists()) {
				file.delete();
			}
		}
		return succ;
	}

	/**
	 * Concatenates the lines with their terminators dropped.
	 */
	public static String readFileToString(String uurl) throws IOException {
		String read = null;
		StringBuffer sb = new StringBuffer();
		FileReader fr = new FileReader(uurl);
		BufferedReader br = new BufferedReader(fr);

		while ((read = br.readLine()) != null) {
			sb.append(read);
		}
		br.close();
		fr.close();
		return sb.toString();

	}
	
}
