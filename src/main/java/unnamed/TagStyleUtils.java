/*
 * Turns a zipped tag style held in memory into parsed tag info. The bytes are written to
 * tag_style_<id>.zip in the tag file cache and unzipped into the tag_style_<id> folder beside it.
 * The zip is then deleted, and the folder is parsed by TTagManager. loadTagStyle returns null for
 * null data, an id of 0 or less, a failed write or unzip, or a missing folder.
 */
package unnamed;

import android.util.Log;

import com.brinedor.fotoproedit.activity.tagtag.TTagInfo;
import com.brinedor.fotoproedit.activity.tagtag.TTagManager;

import java.io.File;
import java.io.IOException;

public class TagStyleUtils {
	public static TTagInfo loadTagStyle(final byte[] datas, final int styleId)
    {
        TTagInfo resultInfo = null;
        if (datas != null && styleId > 0) 
        {
            boolean unpackSucc = unpackTagStyle(datas, styleId);
            if(unpackSucc)
            {
                // Must match folderFilePath in unpackTagStyle; id 7 gives <cache>/tag_style_7.
                String folderPath =TTagManager.instance().getTagFileCache().getCachePath() + "/" + String.format("tag_style_%d", styleId);
                File file = new File(folderPath);
                if ( file.exists())
                {
                    resultInfo = TTagManager.instance().parseLocalFile(folderPath, false);
                }
            }
            
        }
        
        return resultInfo;
    }
	
	private static boolean unpackTagStyle(final byte[] datas, final int styleId)
    {
        boolean unpackSucc = false;
        String rootPath = TTagManager.instance().getTagFileCache().getCachePath();
        String fileName = String.format("tag_style_%d", styleId);
        String zipFilePath = rootPath + "/" + fileName + ".zip";
        String folderFilePath = rootPath + "/" + fileName;
        
        Log.v("TParseTagUtils", "TParseTagUtils zipFilePath:"+zipFilePath+" folderFilePath"+folderFilePath);
        File zipFile = new File(zipFilePath);
        
        // The empty file is created before writing. If creation fails, the method reports failure
        // at once.
        if (!zipFile.exists())
        {
        	
            try {
            	
				zipFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
            
        }
        
        
		unpackSucc = ZipUtils.writeBytesToFile(datas ,zipFilePath);
		Log.v("TParseTagUtils", "TParseTagUtils zipDatatoFile:"+unpackSucc);
        if (unpackSucc)
        {
            //zipFilePath 是zip文件
            //folderFilepath 是解压后的文件夹
            try {
        		// Any exception from unzipping marks the unpack as failed and leaves the zip on
        		// disk.
        		ZipUtils.unzip(zipFile, folderFilePath);
        	} catch (Exception e) {
        		unpackSucc = false;
        	}
            // The zip is removed only after a successful unzip.
            if(unpackSucc && zipFile.exists())
            {
                zipFile.delete();
            }
            
        }
        
        return unpackSucc;
    }
}
