/*
 * Turns downloaded border packages into TBorderRes objects. loadBorderRes writes the zip bytes
 * into the border cache as border_style_<id>.zip and unpacks them into a folder of the same name.
 * It then reads conf.json from that folder as one string and hands the parsed JSON to
 * parseBorderRes, which copies the id, name, margins, piece image paths and optional store and
 * share fields. Any failed step gives a null result rather than an exception.
 */
package unnamed;

import android.util.Log;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class BorderResParser {

	public static TBorderRes loadBorderRes(byte[] zipData, int styleID) {
		TBorderRes borderRes = null;
		// Ids of zero or less are rejected here. parseBorderRes on its own rejects only zero.
		if(zipData == null || styleID <= 0)
			return borderRes;

		if(!extractBorderZip(zipData, styleID))
			return borderRes;
		String folderPath = FileManager.getInstance().getBorderFileCache().getFolderPath();
		String jsonPath = folderPath+"/"+getBorderFolderName(styleID)+"/conf.json";
		File jsonFile = new File(jsonPath);
		if(jsonFile.exists())
		{
			// A read failure leaves the content empty, so no parse is attempted and null is
			// returned.
			String content = ""; 
			try {
				content = readFileToString(jsonPath);
			} catch (IOException e) {
				e.printStackTrace();
			} //parse json
			JSONObject jo = null;
			if(content != null && content.length() > 0)
			{
				try{
					jo = new JSONObject(content);
				}catch(Exception e){

				}

			}
			if(jo != null)
			{
				borderRes = parseBorderRes(jo, styleID);
			}
		}
		return borderRes;
	}

	private static String getBorderFolderName(int styleID) {
		return String.format("border_style_%d", styleID);
	}

	/**
	 * Exceptions are swallowed after construction, so a failure partway still returns the object
	 * with the fields set so far.
	 */
	public static TBorderRes parseBorderRes(JSONObject jo, int styleID) {
		if((jo==null) || (styleID==0))
			return null;

		TBorderRes borderRes = null;
		if(jo != null)
		{
			try{
				borderRes = new TBorderRes();
				borderRes.folderName = getBorderFolderName(styleID);
				borderRes.resId = JsonUtils.getInt(jo, "id");
				borderRes.name = JsonUtils.getString(jo, "name");
				borderRes.icon = JsonUtils.getString(jo, "iconUrl");

				// Without a margin object, the four inner margins keep whatever values TBorderRes
				// starts with.
				if (jo.has("margin")) {
					JSONObject marginData = JsonUtils.getJSONObject(jo, "margin");
					borderRes.innerPx = JsonUtils.getInt(marginData, "left");
					borderRes.innerPy = JsonUtils.getInt(marginData, "top");
					borderRes.innerPx2 = JsonUtils.getInt(marginData, "right");
					borderRes.innerPy2 = JsonUtils.getInt(marginData, "bottom");
				}

				borderRes.leftTopCornorUri=JsonUtils.getString(jo, "topleftImage");
				borderRes.topUri=JsonUtils.getString(jo, "topImage");
				borderRes.rightTopCornorUri=JsonUtils.getString(jo, "toprightImage");
				borderRes.leftUri=JsonUtils.getString(jo, "leftImage");				
				borderRes.rightUri=JsonUtils.getString(jo, "rightImage");
				borderRes.leftBottomCornorUri=JsonUtils.getString(jo, "bottomleftImage");
				borderRes.bottomUri=JsonUtils.getString(jo, "bottomImage");
				borderRes.rightBottomCornorUri=JsonUtils.getString(jo, "bottomrightImage");
				if (jo.has("previewUrl"))
					borderRes.previewUrl=JsonUtils.getString(jo, "previewUrl");
				if (jo.has("price"))
					borderRes.price=JsonUtils.getInt(jo, "price");
				if(jo.has("imageCount"))
					borderRes.useCount=JsonUtils.getInt(jo, "imageCount");
				if(jo.has("otherAppStoreId"))
					borderRes.otherAppStoreId = JsonUtils.getString(jo, "otherAppStoreId");
				if(jo.has("bRetainFirst"))
					borderRes.bRetainFirst = JsonUtils.getBoolean(jo, "bRetainFirst");
				// The download time is stamped at parse time, not read from the JSON.
				borderRes.downloadTime = System.currentTimeMillis();
				if(jo.has("expiredTime"))
					borderRes.expiredTime=JsonUtils.getInt(jo, "expiredTime");
				if(jo.has("shareTag"))
					borderRes.setShareTag(JsonUtils.getString(jo, "shareTag"));
				// When share info is attached, it is tagged with this border's folder and the
				// BORDER type.
				ShareInfoParser.applyShareInfo(jo,borderRes);
				if(borderRes.shareButtonInfo!=null){
					borderRes.shareButtonInfo.setFolderName(borderRes.folderName);
					borderRes.shareButtonInfo.setEOnlineResType(EOnlineResType.BORDER);
				}
			} catch (Exception e) {

			}

		}

		return borderRes;

	}
	/**
	 * The zip is written to a fixed path per style, so a second load of the same id overwrites it.
	 * The zip is deleted only after a successful unzip.
	 */
	private static boolean extractBorderZip(byte[] zipData, int styleID) {
		String folder = FileManager.getInstance().getBorderFileCache().getFolderPath();
		String folderName = getBorderFolderName(styleID);
		String zipFilePath = folder+"/"+folderName+".zip";
		String folderFilePath = folder+"/"+folderName;
		Log.v("TParseBorderUtils", "TParseBorderUtils zipFilePath:"+zipFilePath+" folderFilePath"+folderFilePath);
		File file = new File(zipFilePath);
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
				return false;
			}
		}
		boolean zipDataOk = ZipUtils.writeBytesToFile(zipData, zipFilePath);
		Log.v("TParseBorderUtils", "TParseBorderUtils zipDatatoFile:"+zipDataOk);
		boolean zipExtOk = zipDataOk;
		if(zipDataOk)
		{
			try{
				ZipUtils.unzip(file, folderFilePath);
			}catch(Exception e)
			{
				zipExtOk = false;
			}

			if(zipExtOk && file.exists())
			{
				file.delete();
			}
		}

		return zipExtOk;
	}
	/**
	 * readLine drops line terminators, so the lines are joined with no separator. This does not
	 * affect JSON, where newlines are only whitespace.
	 */
	public static String readFileToString(String filePath) throws IOException { 

		StringBuffer ret = null;


		FileReader reader = new FileReader(filePath); 
		BufferedReader br = new BufferedReader(reader); 
		String line = null; 

		ret = new StringBuffer(); 
		while ((line = br.readLine()) != null) { 
			ret.append(line); 
		} 
		br.close(); 
		reader.close(); 

		return ret.toString(); 
	} 
}
