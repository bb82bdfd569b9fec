/*
 * Holds, as a lazily created singleton, the brush and mosaic entries used by the mosaic tools: a
 * fixed set of bundled paint brushes, a list of downloaded entries restored from a JSON archive in
 * an object cache, and a separately built list of mosaic patterns. The constructor builds the
 * bundled list and then restores the downloaded one; the object cache it reads is created in a
 * static block, so it exists before any instance. New downloads go to the front of the downloaded
 * list and a copy is written back to the cache on a background task, with a one-permit semaphore
 * keeping writes one at a time.
 */
package com.brinedor.fotoproedit.activity.mosaic;

import com.crashlytics.android.Crashlytics;
import android.os.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TFrameItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import unnamed.FrameItemProvider;
import unnamed.CacheSerializer;
import unnamed.ObjectCache;

public class TMosaicFileManager {

    private static TMosaicFileManager instance = null;
    private ArrayList<TMosaicResInfo> mosaicArray;
    private ArrayList<TMosaicResInfo> mLocalInfoArray;
    private ArrayList<TMosaicResInfo> mOnlineInfoArray;

    private static ObjectCache mMosaicCache;

    public static String ARCHIVEFILENAME = "mosaicarchive";
    public static String defaultPath = "mosaicRes/paintBrush/paintBrush000.png";

    public static TMosaicFileManager getInstance() {
        if (instance == null) {
            instance = new TMosaicFileManager();
        }
        return instance;
    }

    public ObjectCache getMosaicFileCache() {
        return mMosaicCache;
    }

    public ArrayList<TMosaicResInfo> getOnlineInfoArray() {

        return mOnlineInfoArray;
    }

    /**
     * Builds a fresh list on each call: the default normal pen first, then downloaded entries,
     * then bundled ones. Changing the returned list does not touch the stored lists, though the
     * entries themselves are shared.
     */
    public ArrayList<TMosaicResInfo> getTotalInfoArray() {
        TMosaicResInfo normalPenInfo = new TMosaicResInfo();
        normalPenInfo.mPaintMode = TMosaicResInfo.MosaicMode.Paint_Normal;
        normalPenInfo.mSrcPath = "mosaicRes/paintBrush/paintBrush000.png";
        normalPenInfo.icon = "mosaicRes/paintBrush/colorpen.png";

        ArrayList<TMosaicResInfo> mTotalArray = new ArrayList<TMosaicResInfo>();
        mTotalArray.add(normalPenInfo);

        mTotalArray.addAll(mOnlineInfoArray);

        mTotalArray.addAll(mLocalInfoArray);

        return mTotalArray;
    }

    public ArrayList<TMosaicResInfo> getLocalInfoArray() {
        return mLocalInfoArray;
    }

    private TMosaicFileManager()
    {
        mLocalInfoArray = new ArrayList<TMosaicResInfo>();
        mOnlineInfoArray = new ArrayList<TMosaicResInfo>();
        initData();
    }

    private void initData() {

        initLocalArray();
        initOnlineArray();
    }

    private void initLocalArray() {
        // Indices 1 to 14 except 6 give 13 array brushes; the zero padding depends on the digit
        // count, so i = 3 gives res003.png and i = 12 gives res012.png.
        for (int i = 1; i <= 14; ++i) {

            if (i == 6)
                continue;

            TMosaicResInfo mosaicInfo = new TMosaicResInfo();
            mosaicInfo.mPaintMode = TMosaicResInfo.MosaicMode.Paint_Array;

            if (i < 10){
                mosaicInfo.mSrcPath = String.format("mosaicRes/paintBrush/res00%d.png", i);
                mosaicInfo.icon = String.format("mosaicRes/paintBrush/icon00%d.png", i);
            }
            else{
                mosaicInfo.mSrcPath = String.format("mosaicRes/paintBrush/res0%d.png", i);
                mosaicInfo.icon = String.format("mosaicRes/paintBrush/icon0%d.png", i);
            }

            mLocalInfoArray.add(mosaicInfo);

        }

        TMosaicResInfo mosaicInfo = new TMosaicResInfo();
        mosaicInfo.mPaintMode = TMosaicResInfo.MosaicMode.Paint_3D;
        mosaicInfo.mSrcPath = "mosaicRes/paintBrush/paintBrushColor.png";
        mosaicInfo.icon = "mosaicRes/paintBrush/icon_color.png";

        mLocalInfoArray.add(mosaicInfo);



        // Five 3D brushes use the same file for source and icon; with the color brush above, the
        // bundled list ends up with 19 entries.
        for (int i = 1; i <= 5; ++i) {
            TMosaicResInfo mosaicInfo3D = new TMosaicResInfo();
            mosaicInfo3D.mPaintMode = TMosaicResInfo.MosaicMode.Paint_3D;

            mosaicInfo3D.mSrcPath = String.format("mosaicRes/paint3DBrush/3dbrush%d.png", i);
            mosaicInfo3D.icon = String.format("mosaicRes/paint3DBrush/3dbrush%d.png", i);

            mLocalInfoArray.add(mosaicInfo3D);

        }
    }

    private void initOnlineArray() {

        unarchive();

    }

    private void unarchive() {

        // Reads the archived JSON string and parses it as a list of entries; a null parse result
        // becomes an empty list.
        Object m_DicString = mMosaicCache.get(ARCHIVEFILENAME,
                new CacheSerializer());

        if (m_DicString != null) {
            try {
                String jstring = (String) m_DicString;
                Gson gson = new Gson();// 新建一个gson实例
                try {
                    mOnlineInfoArray = gson.fromJson(jstring, new TypeToken<List<TMosaicResInfo>>() {
                    }.getType());
                    if (mOnlineInfoArray == null) {
                        mOnlineInfoArray = new ArrayList<TMosaicResInfo>();
                    }

                    // Entries with a null or empty icon are collected first and removed
                    // afterwards, since removing inside the index loop would skip the entry after
                    // each removal.
                    List<TMosaicResInfo> needDeleteList = new ArrayList<TMosaicResInfo>();
                    //check if the infos are right. if icon is wrong, delete it.
                    for (int index=0; index<mOnlineInfoArray.size(); ++index) {
                        TMosaicResInfo info = mOnlineInfoArray.get(index);
                        if (info.icon == null || (info.icon!=null&&info.icon.length()==0)) {
                            needDeleteList.add(info);
                        }
                    }

                    if (needDeleteList !=null && needDeleteList.size() > 0) {
                        for (int index=0; index<needDeleteList.size(); ++index) {
                            mOnlineInfoArray.remove(needDeleteList.get(index));
                        }
                    }

                } catch (JsonSyntaxException e) {

                    // A parse failure deletes the archive so the next start does not meet it
                    // again, and leaves the downloaded list as the empty one made in the
                    // constructor.
                    mMosaicCache.removeObject(ARCHIVEFILENAME);
                }

            } catch (Exception e) {

                // Any other failure, such as a cached value that is not a String, also deletes the
                // archive.
                mMosaicCache.removeObject(ARCHIVEFILENAME);
            }
        }

    }

    /**
     * Unlike asynArchive, this hands the JSON to FileManager on the calling thread instead of
     * writing the object cache directly, and does nothing when the downloaded list is empty.
     */
    public void archive() {

        ArrayList<TMosaicResInfo> mData = getOnlineInfoArray();

        if (mData !=null && mData.size() > 0) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(mData);

            FileManager.getInstance().archiveFilterManger(EOnlineResType.MOSAIC, jsonString);
        }
    }

    /**
     * Searches the combined list, so bundled entries and the default pen are matched too, whereas
     * getInfoByResId looks only at downloaded entries.
     */
    public boolean isExistInfoByResId(int resId) {
        boolean exit = false;

        ArrayList<TMosaicResInfo> mArray = getTotalInfoArray();
        for (int i=0; i<mArray.size(); ++i) {
            TMosaicResInfo info = mArray.get(i);
            if (info.resId == resId) {
                exit = true;
                break;
            }
        }

        return exit;
    }

    public TMosaicResInfo getInfoByResId(int resId) {
        TMosaicResInfo mInfo = null;

        for (int i=0; i<mOnlineInfoArray.size(); ++i) {
            TMosaicResInfo info = mOnlineInfoArray.get(i);
            if (info.resId == resId) {
                mInfo = info;
                break;
            }
        }

        return mInfo;
    }

    public ArrayList<TMosaicResInfo>  mosaicArray() {
        // The pattern list is built on first use and reused afterwards.
        if (mosaicArray==null)
        {
            initMosaicBrush();
        }
        return mosaicArray;
    }

    private void initMosaicBrush()
    {
        mosaicArray = new ArrayList<TMosaicResInfo>();

        TMosaicResInfo maoboliInfo = new TMosaicResInfo();
        maoboliInfo.mPaintMode = TMosaicResInfo.MosaicMode.Mosaic_Maoboli;
        maoboliInfo.icon = "mosaicRes/mosaicBrushIcon/maoboli.jpg";

        mosaicArray.add(maoboliInfo);

        TMosaicResInfo normalInfo = new TMosaicResInfo();
        normalInfo.mPaintMode = TMosaicResInfo.MosaicMode.Mosaic_Normal;
        normalInfo.icon = "mosaicRes/mosaicBrushIcon/mosaic.jpg";

        mosaicArray.add(normalInfo);

        // init 11 images
        for(int i=1; i<=11; ++i)
        {
            TMosaicResInfo youhuaInfo = new TMosaicResInfo();
            youhuaInfo.mPaintMode = TMosaicResInfo.MosaicMode.Mosaic_Youhua;
            youhuaInfo.mSrcPath = String.format("mosaicRes/mosaicBrush/%d.png", i);
            youhuaInfo.icon = String.format("mosaicRes/mosaicBrushIcon/n%d.jpg",i);
            mosaicArray.add(youhuaInfo);
        }

        FrameItemProvider frameItemProvider = new FrameItemProvider();
        List<TFrameItemInfo> frameItemArrayAll = frameItemProvider.getItems();
        // The last 10 frame items are left out and items with an empty icon are skipped; with
        // fewer than 10 items the bound is negative and none are added.
        for(int i=0; i<frameItemArrayAll.size() - 10; i++){
            TFrameItemInfo frameItemInfo =frameItemArrayAll.get(i);
            if(!frameItemInfo.icon.equals("")){
                TMosaicResInfo mosaicInfo = new TMosaicResInfo();
                mosaicInfo.mPaintMode = TMosaicResInfo.MosaicMode.Mosaic_Image;
                mosaicInfo.mSrcPath = frameItemInfo.imageURL;
                mosaicInfo.icon = frameItemInfo.icon;

                mosaicArray.add(mosaicInfo);

            }

        }

    }


    public void addNewInfo(TMosaicResInfo info) {

        // A null entry, or one whose resId is already in the combined list, is ignored, so a
        // repeated download is not added twice.
        if (info!=null && !TMosaicFileManager.getInstance().isExistInfoByResId(info.resId)) {
            synchronized (mOnlineInfoArray) {
                mOnlineInfoArray.add(0, info);
            }

            // A copy is archived, so the background write is not affected by later additions to
            // the live list.
            asynArchive(new ArrayList<TMosaicResInfo>(mOnlineInfoArray));

        }
    }

    static {

        mMosaicCache = new ObjectCache(CalmedexApplication.appContext, "mosaic");
    }

    public void asynArchive(List<TMosaicResInfo> archiveList) {

        synchronized (ArchiveTask.class) {
            // AsyncTask requires execute to be called on the main thread.
            new TMosaicFileManager.ArchiveTask(archiveList).execute();
        }

    }

    /**
     * One permit, so concurrent archive tasks write the cache one at a time.
     */
    private static Semaphore semp = new Semaphore(1);

    class ArchiveTask extends AsyncTask<Void, Void, Void> {
        private List<TMosaicResInfo> archiveList = null;

        public ArchiveTask(List<TMosaicResInfo> archiveList) {
            this.archiveList = archiveList;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return writeArchive(arg0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            finishArchive(result);
        }

        protected Void writeArchive(Void... arg0) {

            // An empty list writes nothing, so this task never overwrites the archive with an
            // empty list.
            if (archiveList != null && archiveList.size() > 0) {
                String jsonString = new Gson().toJson(archiveList);
                try {
                    // Write errors are logged to Crashlytics and caught inside, so the permit is
                    // still released; an interrupt while waiting skips the write.
                    semp.acquire();
                    try {
                        mMosaicCache.writeObject(ARCHIVEFILENAME, jsonString,new CacheSerializer());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    semp.release();
                } catch (InterruptedException e) {
                }

            }
            return null;
        }

        protected void finishArchive(Void result) {
            super.onPostExecute(result);

        }

    }

}
