/*
 * Turns a downloaded lighting-filter zip into a TImageFilterInfo. parseLightingFilter has
 * saveLightingZip store the bytes as light_style_<id>.zip in the light file cache and unpack them
 * into a folder of the same name. It then reads conf.json with readFileToString and passes the
 * parsed object to parseLightingFilterInfo. That method fills names and icons, walks the "process"
 * task array for frame URL, opacity and blend mode, and converts blend modes through
 * BlendModeConverter. A failed save or unzip, an unreadable conf.json or malformed JSON yield
 * null.
 */
package unnamed;

import android.util.Log;

import com.calmedex.ResourceOnlineLibrary.CGBlendMode;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.piprender.renderengine.filters.BlendMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseLightingFilterUtils {

	/**
	 * Returns null when data is null, styleid is not positive, or any save, read or parse step
	 * fails. For example, styleid 12 reads <light cache>/light_style_12/conf.json.
	 */
	public static TImageFilterInfo parseLightingFilter(byte[] data,int styleid) {

		TImageFilterInfo parseInfo = null;
		
		if (data != null && styleid > 0 && saveLightingZip(data, styleid)) {
			
			String folderUrl = FileManager.getInstance().getLightFileCache().getDirectoryPath();
			String folderName = String.format("light_style_%d", styleid);
			String zipfilePath = folderUrl + "/" + folderName + "/" + "conf.json";
			File file = new File(zipfilePath);
			if (file.exists()) {
				String jsonString = null;
				try {
					jsonString = readFileToString(zipfilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Logs the full conf.json text, or null when the read failed.
				Log.v("TParseLightingFilterUtils", "TParseLightingFilterUtilsparseinfoWithData jsonString" + jsonString);
				JSONObject jsonObject = null;
				if (jsonString != null && jsonString.length() > 0) {
					try {
						jsonObject = new JSONObject(jsonString);
					} catch (Exception e) {
					}
				}

				if (jsonObject != null) {
					parseInfo = parseLightingFilterInfo(jsonObject, styleid);
				}
			}
		}
		return parseInfo;
	}

	/**
	 * A productIdx of zero gives null. All parsing sits in one try, so an exception after the
	 * object is created is swallowed and the partly filled info is still returned.
	 */
	public static TImageFilterInfo parseLightingFilterInfo(JSONObject parentJSON,
			int productIdx) {

		TImageFilterInfo info = null;

		if ((parentJSON != null) && (productIdx != 0)) {

			if (parentJSON != null) {
				try {
					info = new TImageFilterInfo();
					info.folderName = String.format("light_style_%d", productIdx);
					info.resId = JsonUtils.getInt(parentJSON, "id");

					String lightingName;
					if (parentJSON.has("name")) 
					{
						lightingName = JsonUtils.getString(parentJSON, "name");
					} else 
					{
						// Without a "name" key, the name is the LIGHT_FILTER type string joined to
						// resId, for example "<type>_12" when resId is 12.
						lightingName = OnlineResTypes.typeToString(EOnlineResType.LIGHT_FILTER) + "_" + info.resId;
					}
					info.name = lightingName;
					info.filterName = lightingName;

					String iconUrl = JsonUtils.getString(parentJSON, "iconUrl");
					info.icon = iconUrl;
					// The same icon URL fills icon, filterIconName and frameIconUrl.
					info.filterIconName = iconUrl;
					info.frameIconUrl = iconUrl;
				
					if (parentJSON.has("stretch")) 
					{
						info.stretch = JsonUtils.getBoolean(parentJSON, "stretch");
					}

					JSONArray processArray;
					if (parentJSON.has("process")) 
					{
						processArray = JsonUtils.getJSONArray(parentJSON, "process");
						// Elements without "type" are skipped. For the rest, url and alpha apply
						// whatever the type is, so a later task overwrites an earlier frameUrl or
						// opacity. An element that is not an object throws JSONException, which
						// ends the parsing through the outer catch.
						for (int i = 0; i < processArray.length(); i++) 
						{
							JSONObject taskObject = processArray
									.getJSONObject(i);
							if (!taskObject.has("type")) 
							{
								continue;
							}
							
							String typeString = JsonUtils.getString(taskObject, "type");

							if (taskObject.has("url")) 
							{
								String frameUrl = JsonUtils.getString(taskObject, "url");
								if (frameUrl != null && frameUrl.length() > 0) 
								{
									info.frameUrl = frameUrl;
								}
							}

							if (taskObject.has("alpha")) 
							{
								float alphaVal = JsonUtils.getFloat(taskObject, "alpha");
								info.opacity = alphaVal;
							}

							if (typeString.compareTo("setBlendMode") == 0) 
							{
								if (taskObject.has("blendMode")) 
								{
									int blendMode = JsonUtils.getInt(taskObject, "blendMode");
									// The integer is read as a CGBlendMode ordinal. Values at or
									// past the enum's size leave BlendMode unchanged.
									if (blendMode < CGBlendMode.values().length) 
									{
										CGBlendMode mode = CGBlendMode.values()[blendMode];
										BlendMode filterType = BlendModeConverter.toBlendMode(mode);
										// Stores the ordinal of the converted BlendMode, so the
										// stored number follows BlendMode's declaration order.
										info.BlendMode = filterType.ordinal();
									}
								}
							}
						}
					}
					if (parentJSON.has("otherAppStoreId")) 
					{
						info.otherAppStoreId = JsonUtils.getString(parentJSON, "otherAppStoreId");
					}
					if (parentJSON.has("bRetainFirst")) 
					{
						info.bRetainFirst = JsonUtils.getBoolean(parentJSON, "bRetainFirst");
					}
					// The download time is taken in milliseconds at parse time.
					info.downloadTime = System.currentTimeMillis();
					if(parentJSON.has("expiredTime"))
					{
						info.expiredTime = JsonUtils.getInt(parentJSON , "expiredTime");
					}
					if(parentJSON.has("shareTag"))
					{    
						info.setShareTag(JsonUtils.getString(parentJSON, "shareTag"));
					}
					
					// 解析分享相关的字段
					ShareInfoParser.applyShareInfo(parentJSON, info);
					
					// If share parsing left a shareButtonInfo, it gets this filter's folder and
					// the LIGHT_FILTER type.
					if (info.shareButtonInfo != null) {				
						info.shareButtonInfo.setFolderName(info.folderName);
						info.shareButtonInfo.setEOnlineResType(EOnlineResType.LIGHT_FILTER);
					}
				} catch (Exception e) {

				}
			}
		}
		return info;
	}

	/**
	 * Writes the bytes to <light cache>/light_style_<id>.zip and unzips them into the matching
	 * folder. The zip is deleted only after both steps succeed, and false is returned when
	 * creating, saving or unzipping fails.
	 */
	private static boolean saveLightingZip(byte[] data, int styleid) {
		
		String folderUrl = FileManager.getInstance().getLightFileCache().getDirectoryPath();
		String folderName = String.format("light_style_%d", styleid);
		String zipfilePath = folderUrl + "/" + folderName + ".zip";
		String folderPath = folderUrl + "/" + folderName;
		Log.v("TParseLightingFilterUtils", "TParseLightingFilterUtils zipFilePath:"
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
		
		Log.v("TParseLightingFilterUtils", "TParseLightingFilterUtils zipDatatoFile:" + succ);

		if (succ) {
			try {
				// upzip
				ZipUtils.unzip(file, folderPath);
			} catch (Exception e) {
				// An unzip exception leaves the zip on disk and makes the method return false.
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
	 * Reads the file line by line and joins the lines without terminators.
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
