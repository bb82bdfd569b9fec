/*
 * Turns a downloaded free-rect collage style zip into a TPhotoFreeComposeStyleInfo.
 * parseFreeRectStyle first has saveStyleZip write the bytes to free_rect_style_<id>.zip in the
 * free-rect style file cache and unpack them into a folder of the same name. It then reads that
 * folder's conf.json with readFileToString and hands the parsed JSON object to
 * parseFreeRectStyleInfo. parseFreeRectStyleInfo can also be called directly with a JSON object;
 * it fills required fields, copies optional keys only when present and stamps the download time. A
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

public class ParseFreeRectStyleUtils {
	
	/**
	 * Returns null when data is null or styleid is not positive, and also when any of the saving,
	 * reading or parsing steps fails. For example, styleid 7 reads
	 * <cache>/free_rect_style_7/conf.json.
	 */
	public static TPhotoFreeComposeStyleInfo parseFreeRectStyle(byte[] data,int styleid ){
		 TPhotoFreeComposeStyleInfo parseInfo = null;
		 if (data!=null && styleid>0 && saveStyleZip(data, styleid))
		 {
            String   folderUrl = FileManager.getInstance().getFreeRectStyleFileCache().getDirectoryPath();
      	    String folderName = String.format("free_rect_style_%d", styleid);
          	// Built with the same folder format as saveStyleZip, so this path points inside the
          	// folder that was just unpacked.
          	String zipfilePath = folderUrl +"/"+  folderName +"/"+ "conf.json";
      	    File file = new File(zipfilePath);
      		if (file.exists())
            {
      			String jsonString=null;
      			// A read IOException is only printed, which leaves jsonString null, so the method
      			// goes on to return null.
      			try {
      				jsonString = readFileToString(zipfilePath);
      			} catch (IOException e) {
      				e.printStackTrace();
      			}
      			JSONObject jsonObject = null;
      			if (jsonString!=null && jsonString.length()>0)
                {
                    try 
                    {
						// Malformed JSON is swallowed here. jsonObject then stays null and no
						// style is returned.
						jsonObject=new JSONObject(jsonString);
					} catch (Exception e) {
					}
      			}
      			
      			if (jsonObject!=null)
                {
      				parseInfo = parseFreeRectStyleInfo(jsonObject, styleid);
     			}
      		}
		 }
		 return parseInfo;
	}
	
	
	/**
	 * A styleID of zero returns null; negative IDs pass here even though parseFreeRectStyle
	 * rejects them. folderName comes from styleID, while resId comes from the JSON "id", so the
	 * two can differ.
	 */
	public static TPhotoFreeComposeStyleInfo parseFreeRectStyleInfo(JSONObject jsonObject,int styleID){
		TPhotoFreeComposeStyleInfo parseInfo = null;
		if (jsonObject!=null && styleID!=0 && jsonObject!=null)
		{
			parseInfo = new TPhotoFreeComposeStyleInfo();
			parseInfo.setResType(EResType.NETWORK);
			// 解析folderName
			parseInfo.folderName = String.format("free_rect_style_%d", styleID);
			
			// id
			parseInfo.resId = JsonUtils.getInt(jsonObject , "id");
			
			// name
			parseInfo.name = JsonUtils.getString(jsonObject, "name");
			
			// iconUrl
			parseInfo.icon = JsonUtils.getString(jsonObject, "iconUrl");
			// The icon URL doubles as the frame image URL. isRectBoolean is set to true for every
			// style this parser builds.
			parseInfo.photoFrameImageURL = parseInfo.icon;
			parseInfo.isRectBoolean = true;
			
			// Optional keys that are absent leave the field at whatever the new object holds by
			// default.
			if (jsonObject.has("previewUrl"))
            {
                parseInfo.previewUrl = JsonUtils.getString(jsonObject, "previewUrl");
			}
			
			if (jsonObject.has("price"))
            {
                parseInfo.price = JsonUtils.getInt(jsonObject, "price");
			}
			
			if (jsonObject.has("bgurl"))
            {
				String urlStrin = JsonUtils.getString(jsonObject, "bgurl");
						
				// Empty strings are skipped, so an empty bgurl never overwrites the field with "".
				if (urlStrin != null && !urlStrin.equalsIgnoreCase(""))
				{
					parseInfo.backgroundImageURL = urlStrin;
				}
			}
			
			if (jsonObject.has("fgurl"))
            {
                String urlStrin = JsonUtils.getString(jsonObject, "fgurl");
								
				if (urlStrin != null && !urlStrin.equalsIgnoreCase("")) 
				{
					parseInfo.forgroundFrameurl = urlStrin;
				}
			}
			
			if (jsonObject.has("margin"))
            {
                JSONObject margin = JsonUtils.getJSONObject(jsonObject, "margin");
                
                int left      = JsonUtils.getInt(margin, "left");
                int top       = JsonUtils.getInt(margin, "top");
                int bottom    = JsonUtils.getInt(margin, "bottom");
                int right     = JsonUtils.getInt(margin, "right");
                
				
                // RectF takes left, top, right, bottom, which is not the order the values were
                // read in. For example, left 10, top 20, bottom 30, right 40 gives RectF(10, 20,
                // 40, 30).
                parseInfo.margin = new RectF(left,top,right,bottom);
				
			}
			
			if (jsonObject.has("bgcolor")) {
                
				JSONObject bgcolor = JsonUtils.getJSONObject(jsonObject, "bgcolor");
                int BGColorR = JsonUtils.getInt(bgcolor, "R");
                int BGColorG = JsonUtils.getInt(bgcolor, "G");
                int BGColorB = JsonUtils.getInt(bgcolor, "B");
                int rgbA = JsonUtils.getInt(bgcolor, "A");
				
                // Color.argb takes alpha first and packs the values as 0xAARRGGBB. For example, A
                // 255, R 255, G 0, B 0 gives 0xFFFF0000.
                parseInfo.backgroundColor = Color.argb(rgbA, BGColorR, BGColorG, BGColorB);
			}
			

			if (jsonObject.has("otherAppStoreId"))
            {
                parseInfo.otherAppStoreId = JsonUtils.getString(jsonObject, "otherAppStoreId");
			}
			
			if (jsonObject.has("bRetainFirst"))
            {
                parseInfo.bRetainFirst = JsonUtils.getBoolean(jsonObject, "bRetainFirst");
			}
			// The download time is stamped in milliseconds when parsing runs, not when the bytes
			// arrived.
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
			
			// If share parsing left a shareButtonInfo, it is pointed at this style's folder and
			// tagged as a free-rect collage style.
			if (parseInfo.shareButtonInfo != null) {				
				parseInfo.shareButtonInfo.setFolderName(parseInfo.folderName);
				parseInfo.shareButtonInfo.setEOnlineResType(EOnlineResType.FREE_RECT_COLLAGE_STYLE);
			}
		}
		return parseInfo;
	}
	
	//转化 zip数据为文件并解压
		private static boolean saveStyleZip(byte[] data,int styleid )
		{
			// Writes the bytes to <cache>/free_rect_style_<id>.zip, unzips them into the sibling
			// folder <cache>/free_rect_style_<id>, and deletes the zip only when both steps
			// worked. It returns false if the file cannot be created, the bytes cannot be saved or
			// the unzip throws.
			String   folderUrl = FileManager.getInstance().getFreeRectStyleFileCache().getDirectoryPath();
			String folderName = String.format("free_rect_style_%d", styleid);
		  	String zipfilePath = folderUrl +"/"+ folderName+".zip";
		  	String folderPath = folderUrl +"/"+ folderName;
		  	Log.v("TParseFreeRectStyleUtils", "TParseFreeRectStyleUtils zipFilePath:" +zipfilePath + " folderFilePath" +folderPath);
		  	File file = new File(zipfilePath);
		  	// An empty file is created first when none exists; if that throws, the method gives up
		  	// before writing anything.
		  	if (!file.exists()){
		  		try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
		  	} 
		  	boolean succ=ZipUtils.saveBytesToFile(data, zipfilePath);  
		  	Log.v("TParseFreeRectStyleUtils", "TParseFreeRectStyleUtils zipDatatoFile:" +succ);
			if(succ){
				try{
					//upzip
					ZipUtils.unzip(file, folderPath);
				}catch (Exception e) {
					// After a failed unzip the zip file is left on disk and false is returned.
					succ=false;
				}
				//删除zip文件
				if(succ && file.exists()){
					file.delete();
				}
			}
			return succ;
		}
		
		/**
		 * Lines are joined with their line terminators removed, so "a\nb" comes back as "ab".
		 */
		public static String  readFileToString(String uurl) throws IOException {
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
