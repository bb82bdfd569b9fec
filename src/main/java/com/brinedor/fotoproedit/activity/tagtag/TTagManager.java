/*
 * Keeps tag templates for seven categories in memory, along with two lists of text entries and a
 * place-history list, and mirrors each of them as a JSON string in an ObjectCache named tagtag.
 * The constructor first restores every list from that cache. It then fills any category that had
 * nothing cached by parsing numbered asset folders, each holding a taginfo.txt, and saves that
 * category back. After that, callers read the live lists through the getters and change them
 * through the add and remove methods, most of which save the affected list right away.
 * requestBasicOnlineArray fetches texts on a worker thread and swaps them into basicOnlineArray on
 * the main thread.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.brinedor.appInfo.FDeviceInfos;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheSerializer;
import unnamed.ObjectCache;
import unnamed.JsonUtils;
import unnamed.MaterialUrls;
import unnamed.DensityUtil;

/**
 * instance() hands out one shared object. Calling the public constructor directly builds another
 * object with its own lists, and that constructor also reassigns the static tagCache that all
 * instances share.
 */
public class TTagManager {
    private static final String TAG = "TTagManager";

    /**
     * Category ids stored in TTagInfo.tagTypeId. Every switch in the class maps these seven values
     * to one list. Any other value falls to modernTagArray, except in getTagInfoByResId, where it
     * yields null.
     */
    public static final int POSITION_TYPE = 200;
    public static final int CLASSIC_TYPE  = 201;
    public static final int COOL_TYPE     = 202;
    public static final int ANIMAL_TYPE   = 203;
    public static final int OBJECT_TYPE   = 204;
    public static final int FOOD_TYPE     = 205;
    public static final int HOLIDAY_TYPE  = 206;

    //  static file
    private final static String kTagPosiInfoFileName = "kTagPosiInfoFileName";
    /**
     * Keys under which each list is stored as a JSON string in the tagtag cache. The constant
     * strings themselves are the keys, so renaming one orphans the data saved under the old key.
     */
    private final static String kTagModernInfoFileName = "kTagModernInfoFileName";
    private final static String kTagAnimalInfoFileName = "kTagAnimalInfoFileName";
    private final static String kTagFoodInfoFileName = "kTagFoodInfoFileName";
    private final static String kTagCoolInfoFileName = "kTagCoolInfoFileName";
    private final static String kTagObjectsInfoFileName = "kTagObjectsInfoFileName";
    private final static String kTagHolidayInfoFileName = "kTagHolidayInfoFileName";
    private final static String kTagBasicHistroyFileName = "kTagBasicHistroyFileName";
    private final static String kTagBasicOnlineFileName = "kTagBasicOnlineFileName";
    private final static String kTagPlaceHistoryFileName = "kTagPlaceHistoryFileName";

    /**
     * Static, so every instance shares it. The constructor assigns it, and getTagFileCache and
     * getAblumCache recreate it lazily if it is null. The save methods use it directly and
     * silently do nothing when it is null.
     */
    private static ObjectCache tagCache;
    /**
     * volatile lets the double-checked locking in instance() publish a fully constructed object to
     * other threads.
     */
    private static volatile TTagManager instance = null;

    /**
     * One live list per category. Each starts null and is replaced in the constructor by the
     * cached copy or a new list, so none of them is null once construction finishes.
     */
    private ArrayList<TTagInfo> modernTagArray = null;
    private ArrayList<TTagInfo> animalTagArray = null;
    private ArrayList<TTagInfo> objectTagArray = null;
    private ArrayList<TTagInfo> foodTagArray = null;
    private ArrayList<TTagInfo> holidayTagArray = null;
    private ArrayList<TTagInfo> positionTagArray = null;
    private ArrayList<TTagInfo> coolTagArray = null;
    /**
     * Scratch list rebuilt by getAllInfos and filtered by checkResInfos. Every caller of
     * getAllInfos receives this same instance, so its contents change on the next call.
     */
    List<TTagInfo> bgArray = new ArrayList<TTagInfo>();

    /**
     * Text history, server-supplied texts, and place history. Unlike the tag categories, these are
     * never seeded from assets: they are only restored from the cache or started empty.
     */
    private ArrayList<TagListItemInfo> basicHistoryArray = null;
    private ArrayList<TagListItemInfo> basicOnlineArray = null;
    private ArrayList<TagPlaceItemInfo> placeHistoryArray = null;

    /**
     * Next id to hand to an asset tag. getTagLocalData numbers parsed tags from here, so ids do
     * not collide across categories within one run. Example: if stylish yields three tags they
     * take 100, 101 and 102, and the pets folder then starts at 103.
     */
    private int resIdCount = 100;

    /**
     * Order matters. The cache must exist before the unArchive calls read it, and each category is
     * restored before the null check below decides whether to seed it from assets.
     */
    public TTagManager() {

        tagCache = new ObjectCache(CalmedexApplication.appContext,"tagtag");

        // Each unArchive call leaves its field null when the cache has no entry or its content
        // cannot be turned into a list. The checks below treat that case as a first run.
        unArchiveanimalTagArrays();
        unArchivecoolTagArrays();
        unArchivefoodTagArrays();
        unArchiveholidayTagArrays();
        unArchivemodernTagArrays();
        unArchiveobjectTagArrays();
        unArchivepositionTagArrays();
        unArchiveBasicHistoryArray();
        unArchiveBasicOnlineArray();
        unArchivePlaceHistoryArray();

        // Nothing was cached, so the list starts empty, is filled from the bundled stylish folder
        // as CLASSIC_TYPE, and is saved so that later runs restore it from the cache instead.
        if (modernTagArray == null) {
            modernTagArray = new ArrayList<TTagInfo>();
            getTagLocalData("tagRes/stylish",CLASSIC_TYPE);
            savemodernTagArraysToDataFile();
        }else {
            // With a cached list, the assets are parsed again only when checkResInfos reports that
            // it dropped an incomplete entry from bgArray. Tags the list already contains, judged
            // by equals, are not added twice.
            if (checkResInfos()) {
                getTagLocalData("tagRes/stylish",CLASSIC_TYPE);
            }
        }

        // Same restore-or-seed pattern. The asset folder pets feeds ANIMAL_TYPE and
        // animalTagArray.
        if (animalTagArray == null) {
            animalTagArray = new ArrayList<TTagInfo>();
            getTagLocalData("tagRes/pets",ANIMAL_TYPE);
            saveanimalTagArraysToDataFile();
        }else {
            if (checkResInfos()) {
                getTagLocalData("tagRes/pets",ANIMAL_TYPE);
            }
        }

        if (coolTagArray == null) {
            coolTagArray = new ArrayList<TTagInfo>();
            getTagLocalData("tagRes/cool",COOL_TYPE);
            savecoolTagArraysToDataFile();


        }else {
            if (checkResInfos()) {
                getTagLocalData("tagRes/cool",COOL_TYPE);
            }
        }

        if (objectTagArray == null) {
            objectTagArray = new ArrayList<TTagInfo>();
            getTagLocalData("tagRes/objects",OBJECT_TYPE);
            saveobjectTagArraysToDataFile();
        }else {
            if (checkResInfos()) {
                getTagLocalData("tagRes/objects",OBJECT_TYPE);
            }
        }

        if (holidayTagArray == null) {
            holidayTagArray = new ArrayList<TTagInfo>();
            getTagLocalData("tagRes/holidays", HOLIDAY_TYPE);
            saveholidayTagArraysToDataFile();
        }else {
            if (checkResInfos()) {
                getTagLocalData("tagRes/holidays", HOLIDAY_TYPE);
            }
        }

        if (foodTagArray == null) {
            foodTagArray = new ArrayList<TTagInfo>();
            getTagLocalData("tagRes/food",FOOD_TYPE);
            savefoodTagArraysToDataFile();
        }else {
            if (checkResInfos()) {
                getTagLocalData("tagRes/food",FOOD_TYPE);
            }
        }

        // Same pattern again; the position folder is seeded last, so its assets receive the
        // highest ids of this run.
        if (positionTagArray == null) {
            positionTagArray = new ArrayList<TTagInfo>();
            getTagLocalData("tagRes/position",POSITION_TYPE);
            savepositionTagArraysToDataFile();
        }else {
            if (checkResInfos()) {
                getTagLocalData("tagRes/position",POSITION_TYPE);
            }
        }

        // The history lists are cleaned rather than reseeded. Entries that fail isListItemAvilable
        // or isPlaceItemAvilable are dropped in memory only, and the cache keeps the old copy
        // until that list is next saved.
        if (basicHistoryArray == null) {
            basicHistoryArray = new ArrayList<TagListItemInfo> ();

        } else {
            checkListItemResInfos(basicHistoryArray);
        }

        if (basicOnlineArray == null) {
            basicOnlineArray = new ArrayList<TagListItemInfo> ();
        } else {
            checkListItemResInfos(basicOnlineArray);
        }

        if (placeHistoryArray == null) {
            placeHistoryArray = new ArrayList<TagPlaceItemInfo> ();

        } else {
            checkPalceItemResInfos(placeHistoryArray);
        }

    }


    /**
     * Clears and refills the shared bgArray in a fixed order: modern, animal, object, food,
     * holiday, position, cool. Only references are copied, so editing a returned TTagInfo edits
     * the category entry, but adding to or removing from the returned list changes no category.
     */
    public List<TTagInfo> getAllInfos() {
        bgArray.clear();
        bgArray.addAll(modernTagArray);
        bgArray.addAll(animalTagArray);
        bgArray.addAll(objectTagArray);
        bgArray.addAll(foodTagArray);
        bgArray.addAll(holidayTagArray);
        bgArray.addAll(positionTagArray);
        bgArray.addAll(coolTagArray);



        return bgArray;
    }

    /**
     * Double-checked locking. The unsynchronized check skips the lock once the object exists, and
     * the second check inside the lock stops two threads that both saw null from constructing
     * twice.
     */
    public static TTagManager instance() {
        if (instance == null) {
            synchronized (TTagManager.class) {
                if (instance == null) {
                    instance = new TTagManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same lazy creation as getAblumCache; both return the one static tagCache under the name
     * tagtag.
     */
    public ObjectCache getTagFileCache() {
        if (tagCache == null) {
            tagCache = new ObjectCache(CalmedexApplication.appContext,"tagtag");
        }
        return tagCache;
    }


    /**
     * A tag counts as usable only when icon and previewImg are non-empty, both basicViewInfoArray
     * and outViewInfoArray hold at least one view, and every view in both has a non-empty
     * imageName. Example: two basic views with image names plus an empty outViewInfoArray gives
     * false. Every early return yields false.
     */
    public boolean isAvilable(TTagInfo tagInfo){

        boolean result = false;

        if(tagInfo == null ) return result ;

        if ( tagInfo.icon != null && tagInfo.icon.length() > 0 && tagInfo.previewImg != null && tagInfo.previewImg.length() > 0 ){

            if(tagInfo.basicViewInfoArray ==null || tagInfo.basicViewInfoArray.size() == 0 ) return result ;

            int basicViewNum =tagInfo.basicViewInfoArray.size();

            for (int i = 0 ; i < basicViewNum; i++)
            {
                TagViewInfo tagViewInfo = tagInfo.basicViewInfoArray.get(i);
                // One view without an image name rejects the whole tag, even if every other view
                // is complete.
                if (tagViewInfo.imageName == null || tagViewInfo.imageName.length()<=0)
                    return result;
            }
            if(tagInfo.outViewInfoArray ==null || tagInfo.outViewInfoArray.size() == 0 ) return result ;

            int outViewNum =tagInfo.outViewInfoArray.size();
            for (int i = 0 ; i < outViewNum; i++)
            {
                TagViewInfo tagViewInfo = tagInfo.outViewInfoArray.get(i);
                if (tagViewInfo.imageName == null || tagViewInfo.imageName.length()<=0)
                    return result;
            }
            result = true;
        }

        return result;
    }

    /**
     * A text entry counts only when its content is non-empty; both null and "" fail.
     */
    public boolean isListItemAvilable(TagListItemInfo listItemInfo) {
        boolean result = false;
        if (listItemInfo == null) return result;
        if (listItemInfo.content != null && listItemInfo.content.length()>0) {
            result = true;
        }

        return result;
    }

    /**
     * Only a null inputHisContent fails; an empty string still passes.
     */
    public boolean isPlaceItemAvilable(TagPlaceItemInfo listItemInfo) {
        boolean result = false;
        if (listItemInfo == null) return result;
        if (listItemInfo.inputHisContent != null ) {
            result = true;
        }

        return result;
    }


    /**
     * Removes each entry of bgArray that fails isAvilable and returns true when at least one was
     * removed. Only bgArray is touched, not the category lists that getAllInfos copies from, and
     * an empty bgArray returns false at once.
     */
    private boolean checkResInfos() {

        boolean result = false;

        if(bgArray != null && bgArray.size() > 0 )
        {
            // Failing entries are collected first and removed afterwards, so the index loop never
            // sees the list shrink while it is walking it.
            List<TTagInfo> deleteArray = new ArrayList<TTagInfo>();


            for (int i = 0; i < bgArray.size(); i++)
            {
                TTagInfo tagInfo = bgArray.get(i);
                if (!isAvilable(tagInfo) )
                {
                    deleteArray.add(tagInfo);
                }

            }

            if (deleteArray.size() > 0) {
                // removeAll drops every element equal to a collected one, so duplicates of a
                // failing entry are removed as well.
                bgArray.removeAll(deleteArray);
                result = true;
            }

        }

        return result;
    }

    /**
     * Same collect-then-remove filter, applied in place to the list passed in. It returns true
     * when it removed anything; a null or empty list returns false.
     */
    private boolean checkListItemResInfos(ArrayList<TagListItemInfo> inputListItemInfo) {

        boolean result = false;

        if(inputListItemInfo != null && inputListItemInfo.size() > 0 )
        {
            List<TagListItemInfo> deleteArray = new ArrayList<TagListItemInfo>();


            for (int i = 0; i < inputListItemInfo.size(); i++)
            {
                TagListItemInfo listItemInfo = inputListItemInfo.get(i);
                if (!isListItemAvilable(listItemInfo) )
                {
                    deleteArray.add(listItemInfo);
                }

            }

            if (deleteArray.size() > 0) {
                inputListItemInfo.removeAll(deleteArray);
                result = true;
            }

        }

        return result;
    }


    /**
     * Place-history version of the same filter, using isPlaceItemAvilable.
     */
    private boolean checkPalceItemResInfos(ArrayList<TagPlaceItemInfo> inputPlaceItemInfo) {

        boolean result = false;

        if(inputPlaceItemInfo != null && inputPlaceItemInfo.size() > 0 )
        {
            List<TagPlaceItemInfo> deleteArray = new ArrayList<TagPlaceItemInfo>();


            for (int i = 0; i < inputPlaceItemInfo.size(); i++)
            {
                TagPlaceItemInfo placeItemInfo = inputPlaceItemInfo.get(i);
                if (!isPlaceItemAvilable(placeItemInfo) )
                {
                    deleteArray.add(placeItemInfo);
                }

            }

            if (deleteArray.size() > 0) {
                inputPlaceItemInfo.removeAll(deleteArray);
                result = true;
            }

        }

        return result;
    }






    /**
     * Loads one category from assets. It counts the entries listed under path and parses
     * subfolders named 1, 2 and so on up to that count, each through parseLocalFile. A folder that
     * yields no JSON is skipped without using up an id. An IOException from listing is printed and
     * logged to Crashlytics, and the list is left unchanged.
     */
    private void getTagLocalData(String path, int typeId) {
        String[] fileList = null;
        try {
            fileList = CalmedexApplication.appContext.getAssets().list(path);
            // 由于我们得到的是文件列表，所以循环加载下来即可
            int fileCount = fileList.length;
            // The local counter and the field rise together, so the field carries the next free id
            // into the next category's call.
            int resId = resIdCount;
            for (int j = 1; j <= fileCount; j++)
            {
                // Folders are addressed by number, not by the listed names. With four entries
                // under tagRes/pets, the paths tried are tagRes/pets/1 through tagRes/pets/4.
                String subPath  = String.format("%s/%s",path,j);
                TTagInfo tagInfo = parseLocalFile(subPath, true);
                if(tagInfo != null)
                {
                    // These three assignments override the rid, typeId and local flag that
                    // parseLocalFile read. Each asset therefore gets a fresh counter id and the
                    // category of the folder it came from.
                    tagInfo.resId = resId;
                    tagInfo.isLocal = true;
                    resId++;
                    resIdCount ++;
                    tagInfo.tagTypeId = typeId;

                    // Whether a re-read asset counts as already present depends on TTagInfo's
                    // equals. An unrecognized typeId lands in modernTagArray.
                    switch (typeId){
                        case POSITION_TYPE:
                            if(!positionTagArray.contains(tagInfo))
                                positionTagArray.add(tagInfo);
                            break;
                        case CLASSIC_TYPE:
                            if(!modernTagArray.contains(tagInfo))
                                modernTagArray.add(tagInfo);
                            break;
                        case COOL_TYPE:
                            if(!coolTagArray.contains(tagInfo))
                                coolTagArray.add(tagInfo);
                            break;
                        case ANIMAL_TYPE:
                            if(!animalTagArray.contains(tagInfo))
                                animalTagArray.add(tagInfo);
                            break;
                        case OBJECT_TYPE:
                            if(!objectTagArray.contains(tagInfo))
                                objectTagArray.add(tagInfo);
                            break;
                        case FOOD_TYPE:
                            if(!foodTagArray.contains(tagInfo))
                                foodTagArray.add(tagInfo);
                            break;
                        case HOLIDAY_TYPE:
                            if(!holidayTagArray.contains(tagInfo))
                                holidayTagArray.add(tagInfo);
                            break;
                        default:
                            if(!modernTagArray.contains(tagInfo))
                                modernTagArray.add(tagInfo);
                            break;
                    }

                }
            }
        } catch (IOException e) {
            // Failing to list a folder is logged but does not stop the constructor; the category
            // simply keeps whatever it already had.
            e.printStackTrace();
            Crashlytics.log("TagManager: " + path + " " + e.toString());
        }
    }

    /**
     * Returns the live category list, not a copy. Any unknown id yields modernTagArray.
     */
    public ArrayList<TTagInfo> getTagInfosById(int typeId){
        ArrayList<TTagInfo> infos = null;
        switch (typeId){
            case POSITION_TYPE:
                infos = positionTagArray;
                break;
            case CLASSIC_TYPE:
                infos = modernTagArray;
                break;
            case COOL_TYPE:
                infos = coolTagArray;
                break;
            case ANIMAL_TYPE:
                infos = animalTagArray;
                break;
            case OBJECT_TYPE:
                infos = objectTagArray;
                break;
            case FOOD_TYPE:
                infos = foodTagArray;
                break;
            case HOLIDAY_TYPE:
                infos = holidayTagArray;
                break;
            default:
                infos = modernTagArray;
                break;
        }
        return infos;
    }

    /**
     * Inserts the tag at the front of the category named by getTagTypeId() but does not save it;
     * the matching public save method persists the change. tagInfo must not be null.
     */
    public void  addTagInfoByTypeId(TTagInfo tagInfo){
        switch (tagInfo.getTagTypeId()){
            case POSITION_TYPE:
                positionTagArray.add(0, tagInfo);
                break;
            case CLASSIC_TYPE:
                modernTagArray.add(0, tagInfo);
                break;
            case COOL_TYPE:
                coolTagArray.add(0, tagInfo);
                break;
            case ANIMAL_TYPE:
                animalTagArray.add(0, tagInfo);
                break;
            case OBJECT_TYPE:
                objectTagArray.add(0, tagInfo);
                break;
            case FOOD_TYPE:
                foodTagArray.add(0, tagInfo);
                break;
            case HOLIDAY_TYPE:
                holidayTagArray.add(0, tagInfo);
                break;
            default:
                modernTagArray.add(0, tagInfo);
                break;
        }
    }

    /**
     * Removes the tag, by equals, from its own category and rewrites that category in the cache. A
     * null tag returns at once.
     */
    public void removeTagInfoByTypeId(TTagInfo tagInfo){
        if(null == tagInfo){
            return;
        }
        switch (tagInfo.getTagTypeId()){
            case POSITION_TYPE:
                positionTagArray.remove(tagInfo);
                savepositionTagArraysToDataFile();
                break;
            case CLASSIC_TYPE:
                modernTagArray.remove(tagInfo);
                savemodernTagArraysToDataFile();
                break;
            case COOL_TYPE:
                coolTagArray.remove(tagInfo);
                savecoolTagArraysToDataFile();
                break;
            case ANIMAL_TYPE:
                animalTagArray.remove(tagInfo);
                saveanimalTagArraysToDataFile();
                break;
            case OBJECT_TYPE:
                objectTagArray.remove(tagInfo);
                saveobjectTagArraysToDataFile();
                break;
            case FOOD_TYPE:
                foodTagArray.remove(tagInfo);
                savefoodTagArraysToDataFile();
                break;
            case HOLIDAY_TYPE:
                holidayTagArray.remove(tagInfo);
                saveholidayTagArraysToDataFile();
                break;
            default:
                modernTagArray.remove(tagInfo);
                savemodernTagArraysToDataFile();
                break;
        }
    }

    /**
     * Searches one category for the first tag with a matching resId. An unknown typeId returns
     * null instead of searching modernTagArray. Example: resId 101 with ANIMAL_TYPE finds nothing
     * if 101 went to a stylish asset.
     */
    public TTagInfo getTagInfoByResId(int resId,int typeId){
        switch (typeId){
            case POSITION_TYPE:
                for (int j = 0; j < positionTagArray.size(); j++) {
                    TTagInfo tagInfo = positionTagArray.get(j);
                    if (tagInfo.resId == resId) {
                        return tagInfo;
                    }
                }
                break;
            case CLASSIC_TYPE:
                for (int j = 0; j < modernTagArray.size(); j++) {
                    TTagInfo tagInfo = modernTagArray.get(j);
                    if (tagInfo.resId == resId) {
                        return tagInfo;
                    }
                }
                break;
            case COOL_TYPE:
                for (int j = 0; j < coolTagArray.size(); j++) {
                    TTagInfo tagInfo = coolTagArray.get(j);
                    if (tagInfo.resId == resId) {
                        return tagInfo;
                    }
                }
                break;
            case ANIMAL_TYPE:
                for (int j = 0; j < animalTagArray.size(); j++) {
                    TTagInfo tagInfo = animalTagArray.get(j);
                    if (tagInfo.resId == resId) {
                        return tagInfo;
                    }
                }
                break;
            case OBJECT_TYPE:
                for (int j = 0; j < objectTagArray.size(); j++) {
                    TTagInfo tagInfo = objectTagArray.get(j);
                    if (tagInfo.resId == resId) {
                        return tagInfo;
                    }
                }
                break;
            case FOOD_TYPE:
                for (int j = 0; j < foodTagArray.size(); j++) {
                    TTagInfo tagInfo = foodTagArray.get(j);
                    if (tagInfo.resId == resId) {
                        return tagInfo;
                    }
                }
                break;
            case HOLIDAY_TYPE:
                for (int j = 0; j < holidayTagArray.size(); j++) {
                    TTagInfo tagInfo = holidayTagArray.get(j);
                    if (tagInfo.resId == resId) {
                        return tagInfo;
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Overwritten by every parseLocalFile call with the folder that call parsed, so getTagFilePath
     * reports the most recent parse made by any caller or thread.
     */
    private String tagFilePath;
    public String getTagFilePath () {
        return tagFilePath;
    }

    /**
     * Builds one TTagInfo from path/taginfo.txt. When isLocal is true, the path is relative to
     * assets and is read by readXMLinJson. Otherwise it is a filesystem path read by
     * loadTextByFilePath, and an IOException from that read is printed and treated as no data. A
     * missing, unparsable or empty JSON object returns null.
     */
    public TTagInfo parseLocalFile(String path,boolean isLocal ) {

        tagFilePath = path;

        JSONObject jsonObject = null;

        if (isLocal) {
            jsonObject = readXMLinJson(path + "/taginfo.txt", CalmedexApplication.appContext);
        } else {
            try {
                jsonObject = loadTextByFilePath(path + "/taginfo.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject == null || jsonObject.length() <= 0) {
            return null;
        }

        TTagInfo anInfo = new TTagInfo();
        anInfo.isLocal = isLocal;
        anInfo.resId = JsonUtils.getInt(jsonObject, "rid");
        anInfo.tagTypeId = JsonUtils.getInt(jsonObject, "typeId");

        // Image names are stored prefixed with the folder, so they can be opened later without
        // knowing where the tag came from. Example: folder tagRes/cool/2 with previewImg p.png
        // gives tagRes/cool/2/p.png.
        anInfo.previewImg = path + "/" + JsonUtils.getString(jsonObject, "previewImg");
        anInfo.centerX = JsonUtils.getInt(jsonObject, "centerX");
        anInfo.centerY = JsonUtils.getInt(jsonObject, "centerY");
        anInfo.width = JsonUtils.getInt(jsonObject, "width");
        anInfo.height = JsonUtils.getInt(jsonObject, "height");
        anInfo.oriention = JsonUtils.getInt(jsonObject, "oriention");

        // Only the basicView array is read here. Each non-empty element becomes one TagViewInfo,
        // appended in array order; empty or missing elements are skipped.
        JSONArray basicViewArray = JsonUtils.getJsonArray(jsonObject, "basicView");

        if (basicViewArray != null && basicViewArray.length() > 0) {

            for (int k = 0; k < basicViewArray.length(); k++) {
                JSONObject basicViewJson = JsonUtils.getJsonObjectAt(basicViewArray, k);

                if (basicViewJson == null || basicViewJson.length() <= 0)
                    continue;

                TagViewInfo tagViewInfo = new TagViewInfo();
                tagViewInfo.viewNum = JsonUtils.getInt(basicViewJson, "viewNum");
                // JSON keys differ from the field names: viewtype, w, h, x and y feed viewType,
                // width, height, posX and posY.
                tagViewInfo.viewType = JsonUtils.getInt(basicViewJson, "viewtype");

                JSONObject textColorInfoJson = JsonUtils.getJsonObject(basicViewJson,"textColor");

                // Colour channels are set only when a textColor object is present; otherwise they
                // keep whatever TagViewInfo starts with.
                if (textColorInfoJson != null ) {
                    tagViewInfo.R = JsonUtils.getInt(textColorInfoJson,"R");
                    tagViewInfo.G = JsonUtils.getInt(textColorInfoJson,"G");
                    tagViewInfo.B = JsonUtils.getInt(textColorInfoJson,"B");
                    tagViewInfo.A = JsonUtils.getInt(textColorInfoJson,"A");
                }

                tagViewInfo.isBold = JsonUtils.getBoolean(basicViewJson, "isBold");
                tagViewInfo.isShadow = JsonUtils.getBoolean(basicViewJson, "isShadow");
                tagViewInfo.fontSize = JsonUtils.getInt(basicViewJson, "fontSize");
                tagViewInfo.textLines = JsonUtils.getInt(basicViewJson, "textLines");
                tagViewInfo.width = JsonUtils.getInt(basicViewJson, "w");
                tagViewInfo.height = JsonUtils.getInt(basicViewJson, "h");
                tagViewInfo.posX = JsonUtils.getInt(basicViewJson, "x");
                tagViewInfo.posY = JsonUtils.getInt(basicViewJson, "y");
                // Each view image is prefixed with the folder path in the same way as previewImg.
                tagViewInfo.imageName = path + "/" + JsonUtils.getString(basicViewJson, "imageName");
                tagViewInfo.isContentView = JsonUtils.getBoolean(basicViewJson,"isContentView") ;

                anInfo.basicViewInfoArray.add(tagViewInfo);
            }
        }

        return anInfo;

    }

    /**
     * 根据assets相对路径来解析
     * @param jFile json配置文件路径
     * @param ctx
     * @return json配置文件信息
     */
    private JSONObject readXMLinJson(String jFile, Context ctx) {
        // Reads the whole asset into one byte array sized by available(), decodes it with the
        // platform default charset, and parses it as a JSON object. Any failure, including a
        // missing asset or bad JSON, is reported to Crashlytics and yields null.
        JSONObject rootJson = null;
        try {
            InputStream is = ctx.getAssets().open(jFile);
            int len = is.available();
            byte[] buf = new byte[len];
            is.read(buf);
            is.close();
            String json = new String(buf);
            rootJson = new JSONObject(json);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return rootJson;
    }

    /**
     * 根据绝对路径来解析
     * @param filePath
     * @return
     * @throws IOException
     */
    public JSONObject loadTextByFilePath(String filePath) throws IOException {
        // Lines are joined without separators. JSON accepts this because line breaks can only
        // appear between tokens. An empty file or malformed JSON returns null, while a missing or
        // unreadable file throws IOException to the caller.
        String jsonTString = null;
        JSONObject jsonObject = null;
        FileReader fr = null;
        StringBuffer buffer = null;
        String rowStr = null;
        BufferedReader bufferedReader = null;
        fr = new FileReader(filePath);
        bufferedReader = new BufferedReader(fr);
        buffer = new StringBuffer();
        while ((rowStr = bufferedReader.readLine()) != null) {
            buffer.append(rowStr);
        }
        bufferedReader.close();
        fr.close();
        jsonTString = buffer.toString();
        if (jsonTString != null && jsonTString.length() > 0) {
            try {
                jsonObject = new JSONObject(jsonTString);
            } catch (Exception e) {
                jsonObject = null;
            }
        }

        return jsonObject;
    }

    /**
     * Reads an asset through CacheSerializer and returns whatever object it produces. It returns
     * null for an empty name, a missing asset, or a deserialization error; only a failure to open
     * the asset is sent to Crashlytics.
     */
    private Object deserializeAssetObject(String fileName) {
        Object resultObject = null;
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        CacheSerializer deserializer = new CacheSerializer();
        try {
            InputStream is = CalmedexApplication.appContext.getResources().getAssets().open(fileName);
            try {
                BufferedInputStream aBufferedInputStream = new BufferedInputStream(
                        is);
                resultObject = deserializer.deserialize(aBufferedInputStream);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return resultObject;
    }

    /**
     * Reads a cached object by key. It returns null for an empty key, a null tagCache, or any
     * exception, which is swallowed, so callers cannot tell a missing entry from a failed read.
     */
    private Object deserializeTagCacheObject(String fileName) {
        Object resultObject = null;
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        try {
            if (tagCache != null) {
                resultObject = (Object) getAblumCache().readObject(fileName,
                        new CacheSerializer());
            }
        } catch (Exception e) {
        }
        return resultObject;
    }

    /*移除Ablum文件*/
    private void removeTagCacheObject(String fileName) {
        // Empty keys are ignored and any exception from the cache is swallowed, so removal is best
        // effort.
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        try {
            getAblumCache().removeObject(fileName);
        } catch (Exception e) {
        }
    }

    /**
     * Lazily recreates the static tagCache under the same tagtag name the constructor uses.
     */
    public ObjectCache getAblumCache() {
        if (tagCache == null) {
            tagCache = new ObjectCache(CalmedexApplication.appContext, "tagtag");
        }
        return tagCache;
    }

    /**
     * Serializes the list with Gson and stores the resulting JSON string under its fixed key. An
     * empty list is not written, so the stored entry keeps its previous content. This holds for
     * every save method in the class.
     */
    public void savecoolTagArraysToDataFile()
    {



        if( tagCache != null && coolTagArray != null && coolTagArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(coolTagArray);
            tagCache.writeObject(kTagCoolInfoFileName,json ,new CacheSerializer());

        }
    }

    /**
     * Animal counterpart of savecoolTagArraysToDataFile, stored under kTagAnimalInfoFileName.
     */
    public void saveanimalTagArraysToDataFile()
    {



        if( tagCache != null && animalTagArray != null && animalTagArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(animalTagArray);
            tagCache.writeObject(kTagAnimalInfoFileName,json ,new CacheSerializer());

        }
    }

    public void saveobjectTagArraysToDataFile()
    {



        if( tagCache != null && objectTagArray != null && objectTagArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(objectTagArray);
            tagCache.writeObject(kTagObjectsInfoFileName,json ,new CacheSerializer());

        }
    }

    /**
     * Writes the stylish list, whose assets are typed CLASSIC_TYPE, under the modern key. It is
     * also the save used for unknown type ids in removeTagInfoByTypeId.
     */
    public void savemodernTagArraysToDataFile()
    {



        if( tagCache != null && modernTagArray != null && modernTagArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(modernTagArray);
            tagCache.writeObject(kTagModernInfoFileName,json ,new CacheSerializer());

        }
    }

    public void savefoodTagArraysToDataFile()
    {



        if( tagCache != null && foodTagArray != null && foodTagArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(foodTagArray);
            tagCache.writeObject(kTagFoodInfoFileName,json ,new CacheSerializer());

        }
    }

    /**
     * Position counterpart, stored under kTagPosiInfoFileName.
     */
    public void savepositionTagArraysToDataFile()
    {



        if( tagCache != null && positionTagArray != null && positionTagArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(positionTagArray);
            tagCache.writeObject(kTagPosiInfoFileName,json ,new CacheSerializer());

        }
    }

    public void saveholidayTagArraysToDataFile()
    {



        if( tagCache != null && holidayTagArray != null && holidayTagArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(holidayTagArray);
            tagCache.writeObject(kTagHolidayInfoFileName,json ,new CacheSerializer());

        }
    }

    /**
     * Restores animalTagArray from the cached JSON string. A JsonSyntaxException is logged and
     * leaves both the field and the stored entry as they were. Any other exception, such as a
     * ClassCastException when the cached object is not a String, removes the entry. In either case
     * the field stays null, so the constructor seeds it from assets.
     */
    private void unArchiveanimalTagArrays(){

        Object tagInfoObj = deserializeTagCacheObject(kTagAnimalInfoFileName);
        if (tagInfoObj != null)
        {
            try
            {
                try
                {
                    String json = (String)tagInfoObj;

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<TTagInfo>>() {}.getType();


                    // Gson builds an ArrayList for a List target type, which is what lets the raw
                    // ArrayList cast succeed.
                    animalTagArray = (ArrayList)gson.fromJson(json,listType);

                } catch (JsonSyntaxException e) {
                    Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                            + e.toString());
                    Crashlytics.log("TTagManager unArchiveTagAnimalInfos"
                            + e.toString());
                }
            } catch (Exception e) {
                removeTagCacheObject(kTagAnimalInfoFileName);
            }
        }

    }

    /**
     * Same two-level handling as unArchiveanimalTagArrays, for the cool list and its key.
     */
    private void unArchivecoolTagArrays(){

        Object tagInfoObj = deserializeTagCacheObject(kTagCoolInfoFileName);
        if (tagInfoObj != null)
        {
            try {
                try {
                    String json = (String)tagInfoObj;

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<TTagInfo>>() {}.getType();

                    coolTagArray = (ArrayList)gson.fromJson(json,listType);

                } catch (JsonSyntaxException e) {
                    Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                            + e.toString());
                    Crashlytics.log("TTagManager unArchiveTagCoolInfos"
                            + e.toString());
                }
            } catch (Exception e) {
                removeTagCacheObject(kTagCoolInfoFileName);
            }
        }

    }

    private void unArchiveholidayTagArrays(){

        Object tagInfoObj = deserializeTagCacheObject(kTagHolidayInfoFileName);
        if (tagInfoObj != null)
        {
            try {
                try {
                    String json = (String)tagInfoObj;

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<TTagInfo>>() {}.getType();

                    holidayTagArray = (ArrayList)gson.fromJson(json,listType);

                } catch (JsonSyntaxException e) {
                    Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                            + e.toString());
                    Crashlytics.log("TTagManager unArchiveTagHolidayInfos"
                            + e.toString());
                }
            } catch (Exception e) {
                removeTagCacheObject(kTagHolidayInfoFileName);
            }
        }

    }

    /**
     * Same handling for the stylish list, stored under the modern key.
     */
    private void unArchivemodernTagArrays(){

        Object tagInfoObj = deserializeTagCacheObject(kTagModernInfoFileName);
        if (tagInfoObj != null)
        {
            try {
                try {
                    String json = (String)tagInfoObj;

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<TTagInfo>>() {}.getType();

                    modernTagArray = (ArrayList)gson.fromJson(json,listType);

                } catch (JsonSyntaxException e) {
                    Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                            + e.toString());
                    Crashlytics.log("TTagManager unArchiveTagModernInfos"
                            + e.toString());
                }
            } catch (Exception e) {
                removeTagCacheObject(kTagModernInfoFileName);
            }
        }

    }

    private void unArchivepositionTagArrays(){

        Object tagInfoObj = deserializeTagCacheObject(kTagPosiInfoFileName);
        if (tagInfoObj != null)
        {
            try {
                try {
                    String json = (String)tagInfoObj;

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<TTagInfo>>() {}.getType();

                    positionTagArray = (ArrayList)gson.fromJson(json,listType);

                } catch (JsonSyntaxException e) {
                    Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                            + e.toString());
                    Crashlytics.log("TTagManager unArchiveTagPositionInfos"
                            + e.toString());
                }
            } catch (Exception e) {
                removeTagCacheObject(kTagPosiInfoFileName);
            }
        }

    }

    private void unArchivefoodTagArrays(){

        Object tagInfoObj = deserializeTagCacheObject(kTagFoodInfoFileName);
        if (tagInfoObj != null)
        {
            try {
                try {
                    String json = (String)tagInfoObj;

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<TTagInfo>>() {}.getType();

                    foodTagArray = (ArrayList)gson.fromJson(json,listType);

                } catch (JsonSyntaxException e) {
                    Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                            + e.toString());
                    Crashlytics.log("TTagManager unArchiveTagFoodInfos"
                            + e.toString());
                }
            } catch (Exception e) {
                removeTagCacheObject(kTagFoodInfoFileName);
            }
        }

    }

    private void unArchiveobjectTagArrays(){

        Object tagInfoObj = deserializeTagCacheObject(kTagObjectsInfoFileName);
        if (tagInfoObj != null)
        {
            try {
                try {
                    String json = (String)tagInfoObj;

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<TTagInfo>>() {}.getType();

                    objectTagArray = (ArrayList)gson.fromJson(json,listType);

                } catch (JsonSyntaxException e) {
                    Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                            + e.toString());
                    Crashlytics.log("TTagManager unArchiveTagObjectInfos"
                            + e.toString());
                }
            } catch (Exception e) {
                removeTagCacheObject(kTagObjectsInfoFileName);
            }
        }

    }

    /**
     * The getters return the live lists, not copies. Changes made through them are not stored
     * until the matching save method runs.
     */
    public ArrayList<TTagInfo> getmodernTagArrays (){

        return this.modernTagArray;

    }
    public ArrayList<TTagInfo> getanimalTagArrays (){
        return this.animalTagArray;

    }
    public ArrayList<TTagInfo> getobjectTagArrays (){
        return this.objectTagArray;

    }
    public ArrayList<TTagInfo> getfoodTagArrays (){
        return this.foodTagArray;
    }
    public ArrayList<TTagInfo> getholidayTagArrays (){
        return this.holidayTagArray;
    }
    public ArrayList<TTagInfo> getpositionTagArrays (){
        return this.positionTagArray;
    }
    public ArrayList<TTagInfo> getcoolTagArrays (){
        return this.coolTagArray;
    }





    /**
     * Returns at once; the request, the read and the parse all run on a new thread. The host
     * depends on whether the default locale's country is CN, and the query carries the app id,
     * os=android, the country code and the language.
     */
    public void requestBasicOnlineArray() {

        String urlPostfix = "http://cdn.api.photoapp.example";
        if (Locale.getDefault().getCountry().equals("CN")){
            urlPostfix = "http://cdn.api.photoapp-cn.example";
        }

        String prelang= Locale.getDefault().getLanguage();
        String countryStr= Locale.getDefault().getCountry();

        String urlString = String.format("%s/home/FotorusTags/getTags/?appid=%s&os=android&countrycode=%s&prelang=%s",
                urlPostfix,
                FDeviceInfos.getAppId(CalmedexApplication.appContext),
                countryStr,
                prelang
        );

        // The materials server setting (MaterialUrls) can point the request at this machine.
        final String url = MaterialUrls.atServer(urlString);


        // Nothing is returned to the caller. Success shows up later only as a changed
        // basicOnlineArray and cache entry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {


                    HttpGet getRequest = new HttpGet(url);

                    HttpResponse response = httpClient.execute(getRequest);

                    StringBuffer sb = new StringBuffer();
                    // The body is read line by line and joined without separators before being
                    // parsed as one JSON object. Any network, read or JSON error lands in the
                    // catch below and leaves basicOnlineArray unchanged.
                    BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    String str = in.readLine();
                    while(str != null)
                    {
                        sb.append(str);
                        str = in.readLine();
                    }
                    in.close();

                    String jsonArr = sb.toString();
                    JSONObject jsonObject = new JSONObject(jsonArr);
                    // Only a non-empty object is handed on for flattening.
                    if ((jsonObject != null) && (jsonObject.length() > 0)) {
                        HandleBasicOnlineJson(jsonObject);
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                    Crashlytics.logException(e);
                } finally {
                    // Shutting down the connection manager in finally releases the client's
                    // connections after both success and failure.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * Flattens the "data" array into basicOnlineArray: one title row (third argument 0), followed
     * by that title's non-empty content rows (third argument 1). Example:
     * [{"title":"A","contents":["x","","y"]}] gives A, x, y. The response is parsed on the request
     * thread and basicOnlineArray is updated on the main thread.
     */
    private void HandleBasicOnlineJson(JSONObject inputJson) throws JSONException {

        try
        {
            String dataStr = "data";
            JSONArray jsonArray = JsonUtils.getJsonArray(inputJson, dataStr);
            // A missing or empty data array leaves the current list and its cache entry untouched.
            if (jsonArray != null && jsonArray.length() > 0) {

                final ArrayList<TagListItemInfo> newArray = new ArrayList<TagListItemInfo>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                    if (jsonObject == null || jsonObject.length() <= 0)
                        continue;

                    String titleStr = JsonUtils.getString(jsonObject,"title");

                    // An empty title drops the whole group, its contents included.
                    if (!titleStr.equals(""))
                    {
                        TagListItemInfo titleTagInfo= new TagListItemInfo(titleStr,"",0,false);
                        newArray.add(titleTagInfo);
                        String contentStr = "contents";
                        JSONArray contentsArray = JsonUtils.getJsonArray(jsonObject, contentStr);


                        // A group without a contents array still adds its title row on its own.
                        for (int j = 0; contentsArray != null && j < contentsArray.length(); j++) {
                            String contentText =contentsArray.getString(j);

                            if (!contentText.equals(""))
                            {
                                TagListItemInfo contentTagInfo= new TagListItemInfo("",contentText,1,false);
                                newArray.add(contentTagInfo);
                            }
                        }
                    }
                }

                // newArray is final so the posted Runnable can capture it. The list is cleared and
                // refilled in place, so references already taken through getBasicOnlineArray see
                // the new rows, and the result is then saved.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        basicOnlineArray.clear();
                        basicOnlineArray.addAll(newArray);
                        saveBasicOnlineArrayToDataFile();
                    }
                });

            }


        } finally {
        }

    }

    /**
     * Unlike the tag lists, a JsonSyntaxException here is only logged and the stored entry is
     * kept. The field stays null, and the constructor then starts an empty list.
     */
    private void unArchiveBasicHistoryArray() {

        Object tagInfoObj = deserializeTagCacheObject(kTagBasicHistroyFileName);
        if (tagInfoObj != null)
        {
            try {
                String json = (String)tagInfoObj;

                Gson gson = new Gson();

                Type listType = new TypeToken<List<TagListItemInfo>>() {}.getType();

                basicHistoryArray = (ArrayList<TagListItemInfo>)gson.fromJson(json, listType);

            } catch (JsonSyntaxException e) {
                Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                        + e.toString());
                Crashlytics.log("TTagManager unArchiveBasicHistoryArray"
                        + e.toString());
            }
        }

    }

    /**
     * Writes the text history only when it has entries. The caller that empties it removes the
     * entry instead of saving.
     */
    private void saveBasicHistoryArrayToDataFile() {

        if( tagCache != null && basicHistoryArray != null && basicHistoryArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(basicHistoryArray);
            tagCache.writeObject(kTagBasicHistroyFileName, json, new CacheSerializer());
        }

    }

    /**
     * A JsonSyntaxException here also removes the stored entry, so the unreadable JSON is not read
     * again on the next start.
     */
    private void unArchiveBasicOnlineArray() {
        Object tagInfoObj = deserializeTagCacheObject(kTagBasicOnlineFileName);
        if (tagInfoObj != null)
        {
            try {
                String json = (String)tagInfoObj;

                Gson gson = new Gson();

                Type listType = new TypeToken<List<TagListItemInfo>>() {}.getType();

                basicOnlineArray = (ArrayList<TagListItemInfo> )gson.fromJson(json,listType);

            } catch (JsonSyntaxException e) {
                Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                        + e.toString());
                removeTagCacheObject(kTagBasicOnlineFileName);
                Crashlytics.log("TTagManager unArchiveBasicOnlineArray"
                        + e.toString());
            }
        }

    }

    private void saveBasicOnlineArrayToDataFile() {

        if( tagCache != null && basicOnlineArray != null && basicOnlineArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(basicOnlineArray);
            tagCache.writeObject(kTagBasicOnlineFileName, json, new CacheSerializer());
        }

    }

    /**
     * Same handling as unArchiveBasicOnlineArray, for the place history.
     */
    private void unArchivePlaceHistoryArray() {
        Object tagInfoObj = deserializeTagCacheObject(kTagPlaceHistoryFileName);
        if (tagInfoObj != null)
        {
            try {
                String json = (String)tagInfoObj;

                Gson gson = new Gson();

                Type listType = new TypeToken<List<TagPlaceItemInfo>>() {}.getType();

                placeHistoryArray = (ArrayList<TagPlaceItemInfo> )gson.fromJson(json,listType);

            } catch (JsonSyntaxException e) {
                Log.v( "TTagManager" ,                        "TTagManagerunarchive error:"
                        + e.toString());
                removeTagCacheObject(kTagPlaceHistoryFileName);
                Crashlytics.log("TTagManager unArchivePlaceHistoryArray"
                        + e.toString());
            }
        }
    }

    /**
     * Called after each add and after each successful remove on the place history.
     */
    private void savePlaceHistoryArrayToDataFile() {

        if( tagCache != null && placeHistoryArray != null && placeHistoryArray.size()>0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(placeHistoryArray);
            tagCache.writeObject(kTagPlaceHistoryFileName, json, new CacheSerializer());
        }

    }

    /**
     * Live list, not a copy; the add and remove methods below are what save it.
     */
    public ArrayList<TagListItemInfo> getBasicHistoryArray() {

        return basicHistoryArray;
    }


    public ArrayList<TagListItemInfo> getBasicOnlineArray() {

        return basicOnlineArray;
    }

    public ArrayList<TagPlaceItemInfo> getPlaceHistoryArray() {

        return placeHistoryArray;
    }


    /**
     * Moves an entry to the front. An earlier entry with the same inputHisContent is removed
     * first, then the new item is inserted at index 0 and the list is saved. Example: [b, a] plus
     * a gives [a, b]. The list has no length limit, and inputItemInfo must not be null.
     */
    public void addPlaceHistoryToArray(TagPlaceItemInfo inputItemInfo) {

        for (TagPlaceItemInfo tempItemInfo: placeHistoryArray
             ) {
            if ( tempItemInfo.inputHisContent.equals(inputItemInfo.inputHisContent)) {
                // The break is required: continuing a for-each after removing from the same list
                // can throw ConcurrentModificationException. At most one earlier duplicate is
                // removed.
                placeHistoryArray.remove(tempItemInfo);
                break;
            }
        }

        placeHistoryArray.add(0,inputItemInfo);
        savePlaceHistoryArrayToDataFile();
    }



    /**
     * Saves only when an equal element was actually removed; otherwise nothing changes.
     */
    public void removeItemFromPlaceHistroyArray(TagPlaceItemInfo inputItemInfo) {


        if (placeHistoryArray.remove(inputItemInfo)) {
            savePlaceHistoryArrayToDataFile();
        }
        //don't save
    }



    /**
     * Same move-to-front as addPlaceHistoryToArray, matched on content. Example: [x, y] plus y
     * gives [y, x]. Every stored entry needs non-null content, because equals is called on it.
     */
    public void addBasicHistoryToArray(TagListItemInfo inputItemInfo) {

        for (TagListItemInfo tempItemInfo: basicHistoryArray
             ) {
            if ( tempItemInfo.content.equals(inputItemInfo.content)) {
                basicHistoryArray.remove(tempItemInfo);
                break;
            }
        }

        basicHistoryArray.add(0,inputItemInfo);
        saveBasicHistoryArrayToDataFile();
    }

    /**
     * Saves only when the item was found by equality. If the list becomes empty, its cached entry
     * is removed.
     */
    public void removeItemFromHistroyArray(TagListItemInfo inputItemInfo) {

        if (basicHistoryArray.remove(inputItemInfo)) {
            // The entry has to be removed explicitly because the save methods skip empty lists.
            // Without this, the last removed item would be restored at the next start.
            if (basicHistoryArray.isEmpty()) {
                removeTagCacheObject(kTagBasicHistroyFileName);
            } else {
                saveBasicHistoryArrayToDataFile();
            }
        }
        //don't save
    }

    /**
     * Returns the tags not loaded from assets, across all categories and in getAllInfos order.
     * Calling it also rebuilds bgArray.
     */
    public List<?> netMaterials()
    {
        List<TTagInfo> list=getAllInfos();
        List<TTagInfo> result=new ArrayList<TTagInfo>();
        for(TTagInfo obj:list)
        {
            if(!obj.isLocal)
                result.add(obj);
        }

        return result;
    }

    /**
     * Deletes the downloaded folder of a non-local tag, located under the FileManager tag cache
     * path by folderName. Local tags and tags without a folderName are left alone. fInfo must not
     * be null.
     */
    public void removeResByTagInfo(TTagInfo fInfo)
    {
        if((!fInfo.isLocal)&&(fInfo.folderName!=null)&&(fInfo.folderName.length()>0))
        {
            String path=FileManager.getInstance().getTagFileCache().getCachePath()+"/"+fInfo.folderName;
            File f=new File(path);
            if(f.exists())
            {
                DensityUtil.deleteFile(f);
            }
        }
    }

    /**
     * First drops the tag from its category list and saves that list, then deletes its files. The
     * argument must be a TTagInfo, otherwise the cast throws ClassCastException.
     */
    public void deleteInfo(TResInfo TResInfo)
    {
        removeTagInfoByTypeId((TTagInfo) TResInfo);
        removeResByTagInfo((TTagInfo) TResInfo);
    }

    /**
     * Checks resId only within modernTagArray, so ids that exist only in other categories return
     * false.
     */
    public boolean isExitById(int id){
        for (TTagInfo item : modernTagArray) {
            if(item.resId == id){
                return true;
            } 
        }
        return false;
    }
}
