/*
 * Holds one face-swap entry: a name, image and icon paths, an optional point-config file, a config
 * type and a use (default, gallery or decoration). initWithJson fills the fields from JSON and,
 * when a config path is present, reads that file and parses it into mCfgPoints through
 * parseConfigPoints and getConfigPointsByJson. Paths starting with "assets/" are read from the
 * app's assets with that prefix removed; other paths are read from the file system. Loading the
 * class also tries to load a native library.
 */
package com.brinedor.tiezhicam;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FacePointHolder;
import unnamed.FacePointList;
import unnamed.JsonUtils;

/**
 * 换脸使用的数据结构
 * 
 */
public class VideoStickerSwipeFaceInfo extends TResInfo {

    public String strName = "";
    public String bmppath = "";
    public String iconPath = "";
    public String configFilePath = "";
    public int typeId;
    public boolean needConfig = false;
    /**
     * Stays null until initWithJson runs, and also when the JSON value is neither 0 nor 1.
     */
    public SWAP_CONFIG_TYPE mCfgType;
    /**
     * GALLERY marks the first entry of the swipe-face strip; a tap on it only notifies the
     * listener.
     */
    public INFO_USE mCurInfoUse = INFO_USE.DEFAULT;
    public boolean needMask = true;
    /**
     * Replaced by the parsed list when a config file is given; that result is null if reading or
     * parsing fails.
     */
    public FacePointList mCfgPoints = new FacePointList(); // 配置文件中的点
    public boolean isSelected = false;
    public boolean needLoad = false;
    public boolean isFromGallary = false;
    public List<FaceLiquifyInfo> mLiquifyInfoList = new ArrayList<FaceLiquifyInfo>();
    public boolean mUseLiquify = false;

    // 换脸的配置类
    public enum SWAP_CONFIG_TYPE {
        STATIC, // 静态
        DYNAMIC; // 动态
        /**
         * Maps 0 to STATIC and 1 to DYNAMIC; any other value returns null, whereas INFO_USE falls
         * back to DEFAULT.
         */
        public static SWAP_CONFIG_TYPE fromInteger(int n) {
            SWAP_CONFIG_TYPE message = null;
            switch (n) {     
                case 0:
                    message = STATIC;
                    break;
                case 1:
                    message = DYNAMIC;
                    break;
            }
            return message;
        }
    }

    // 信息的用途
    public enum INFO_USE {
        DEFAULT, //默认
        GALLERY, //相册
        DECORATION; //装饰
        
        /**
         * Maps 0, 1 and 2 to DEFAULT, GALLERY and DECORATION; any other value becomes DEFAULT, so
         * a missing key read as 0 also gives DEFAULT.
         */
        public static INFO_USE fromInteger(int n) {
            INFO_USE type = DEFAULT;
            switch (n) {
                case 0:
                    type = DEFAULT;
                    break;
                case 1:
                    type = GALLERY;
                    break;
                case 2:
                    type = DECORATION;
                    break;
                default:
                    type = DEFAULT;
                    break;
            }

            return type;
        }
    }

    static {
        // Runs once when the class loads; a load failure is only logged, so the class still
        // initialises.
        try {
            System.loadLibrary("fotobeautyengine");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Missing keys fall back to resId 0 and empty strings, and an empty configFilePath means no
     * config is read. Otherwise the file is parsed against mCfgType, which defaults to 0 (STATIC).
     * Example: with mCfgType 1, the points are kept only if the file's own type is also 1;
     * otherwise mCfgPoints becomes null. needLoad is always cleared.
     */
    public void initWithJson(JSONObject json) {
        resId = JsonUtils.getInt(json, "resId", 0);
        strName = JsonUtils.getString(json, "strName", "");
        bmppath = JsonUtils.getString(json, "bmppath", "");
        iconPath = JsonUtils.getString(json, "iconPath", "");
        configFilePath = JsonUtils.getString(json, "configFilePath", "");
        
        if (configFilePath.equals("")) {
            needConfig = false;
        } else {
            needConfig = true;
        }
        mCfgType = SWAP_CONFIG_TYPE.fromInteger(JsonUtils.getInt(json, "mCfgType", 0));
        mCurInfoUse = INFO_USE.fromInteger(JsonUtils.getInt(json, "mCurInfoUse", 0));
        
        if (needConfig == true) {
            mCfgPoints = parseConfigPoints(configFilePath, mCfgType);
        }
        
        needLoad = false;

    }

    public Bitmap getSrcImage() {
        return getImageByPath(bmppath);
    }

    public Bitmap getIconImage() {
        return getImageByPath(iconPath);
    }

    /**
     * Returns null when the asset cannot be opened or decoding fails. The asset stream is closed
     * in the finally block even if decoding throws. A null path throws before any try block.
     */
    public static Bitmap getImageByPath(String path) {
        
        if (path.startsWith("assets/")) {
            String iconPath = path.substring("assets/".length());
            AssetManager assetManager = CalmedexApplication.appContext.getAssets();
            try {
                InputStream is = assetManager.open(iconPath);
                try {
                    Bitmap b = BitmapFactory.decodeStream(is);
                    if (b != null) {
                        return b;
                    }
                } finally {
                    is.close();
                }
                
            } catch (Throwable e) {
                e.printStackTrace();
            }
          
        } else {
            Bitmap b = BitmapFactory.decodeFile(path);
            if (b != null) {
                return b;
            }
        }
        return null;
        
    }
    
    /**
     * 根据路径和类型，解析json
     */
    public static FacePointList parseConfigPoints(String configPath, SWAP_CONFIG_TYPE type) {
        // Returns null if reading throws, if the text is empty or not valid JSON (parse errors are
        // swallowed), if the types differ, or if the point count does not match.
        FacePointList listRet = null;
        String strJsInfo = null;

        try {
            strJsInfo = readFileString(configPath);
        } catch (IOException e1) {
            e1.printStackTrace();
            return listRet; //null
        }

        JSONObject jsonObj = null;
        if (strJsInfo != null && strJsInfo.length() > 0) {
            try {
                jsonObj = new JSONObject(strJsInfo);
            } catch (Exception e) {
            }
        }

        if (jsonObj != null) {
            try {
                listRet = getConfigPointsByJson(jsonObj, type);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listRet;
    }

    /**
     * A missing "type" reads as -1 and maps to null, so it matches only a null cfgtype. "pts" is a
     * flat list of x,y integer pairs and must hold exactly 2*n values. Example: n 3 with pts
     * [10,20,30,40,50,60] gives (10,20), (30,40), (50,60), while five values give null.
     */
    public static FacePointList getConfigPointsByJson(JSONObject json, SWAP_CONFIG_TYPE cfgtype) throws JSONException {
        FacePointList listRet = null;

        int type = JsonUtils.getInt(json, "type", -1);
        SWAP_CONFIG_TYPE stype = SWAP_CONFIG_TYPE.fromInteger(type);
        if (stype == cfgtype) {
            int nPtsCnt = JsonUtils.getInt(json, "n", -1);
            JSONArray arryPts = JsonUtils.getJSONArray(json, "pts");
            if (arryPts != null && arryPts.length() == nPtsCnt * 2) {
                listRet = new FacePointList();
                for (int i = 0; i < arryPts.length(); i += 2) {
                    FacePointHolder facePtHolder = new FacePointHolder();

                    facePtHolder.setX(arryPts.getInt(i));
                    facePtHolder.setY(arryPts.getInt(i + 1));
                    listRet.addPoint(facePtHolder);
                }
            }
        }

        return listRet;
    }

    
     /**
     * 根据路径读取文本信息
     */
    public static String loadTextByFilePath(String filePath) throws IOException {

        // Handles plain file paths only, without the assets prefix, and joins lines with their
        // line breaks dropped.
        StringBuffer sb = new StringBuffer();
        FileReader fr = new FileReader(filePath);
        BufferedReader reader = new BufferedReader(fr);
        while (true) {
            String bufReadLine = reader.readLine();
            if (bufReadLine == null) {
                break;
            }
            sb.append(bufReadLine);
        }
        reader.close();
        fr.close();

        return sb.toString();
    }
    
     /**
     * 根据路径，读文本信息
     */
    public static String readFileString(String filepath) throws IOException {

        // Both branches catch every Throwable, so any failure returns whatever text was built so
        // far, at least an empty string, and never null. Assets are decoded as UTF-8 with line
        // breaks dropped. Files are read in a single call sized by available() and decoded with
        // the platform default charset, keeping line breaks.
        String confText = "";

        StringBuilder stringBuilder = new StringBuilder();
        if (filepath.startsWith("assets/")) {

            String realpath = filepath.substring("assets/".length());
            try {
                AssetManager assetManager = CalmedexApplication.appContext.getAssets();

                InputStream inputStream = assetManager.open(realpath);
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }

                bf.close();

                confText = stringBuilder.toString();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                File file = new File(filepath);
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();

                confText = new String(buffer);
            } catch (Throwable e2) {
            }
        }

        return confText;
    }
}
