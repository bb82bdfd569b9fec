/*
 * Keeps the app's ordered list of border resources, loads it from a JSON archive through
 * FileManager, merges in a fixed set of bundled asset borders and online placeholders, and saves
 * the list back as JSON after changes. Construction runs unarchive and then repairBorderRes.
 * unarchive may discard the archive on first run, parses it with Gson, runs a one-time cleanup
 * keyed by a preference flag, drops incomplete entries, and calls preInstall when anything
 * changed. repairBorderRes gives six fixed ids a zip URL, removes online entries that still lack
 * one, and archives. Downloads and deletions go through filterDownloadFinished and deleteInfo,
 * which edit the shared borderList, archive it and send a broadcast.
 */
package com.calmedex.ResourceOnlineLibrary.border;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.ResourceOnlineLibrary.border.TBorderRes.LineDrawMode;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.OnlineResTypes;
import unnamed.PreferenceHelper;

/**
 * Every public method reads or edits the one borderList field, so changes made through any of them
 * are what archive later writes to disk.
 */
public class TBorderManager {
	private final static String TAG = "TBorderManager";
	/**
	 * Preference key for the one-time cleanup in unarchive: it defaults to true, meaning the
	 * cleanup is still pending, and both unarchive and preInstall set it to false.
	 */
	private final static String TAG_CHANGELOCALINFO = "TAG_CHANGELOCALINFO";
	/**
	 * Passed on to the borderresItem builders when preInstall creates bundled entries.
	 */
	Context context;
	/**
	 * List order is display order; unarchive replaces this instance wholesale with the list Gson
	 * builds.
	 */
	private List<TBorderRes> borderList = new ArrayList<TBorderRes>();
	/**
	 * Ids of bundled asset borders; during the cleanup, a downloaded NETWORK entry with one of
	 * these ids is deleted, so that preInstall can add the bundled ASSET entry in its place.
	 */
	private int[] addNewInfoIds = {1176, 1142, 1171, 1182 };
	/**
	 * Ids removed from the list during the cleanup whatever their type; no files are deleted for
	 * them.
	 */
	private int[] deleteLocalInfoIds = {4, 14, 18 };
	/**
	 * Ids whose isLocalOnlineRes flag is cleared during the cleanup, or which are removed if the
	 * flag was already false.
	 */
	private int[] deleteLocalOnlineInfoIds = { 12, 5 };

	public TBorderManager(Context context) {
		this.context = context;

		unarchive();

		repairBorderRes();
	}

	/**
	 * ONLINE entries count as usable when zipUrl is non-empty; every other type needs all eight
	 * edge and corner URIs non-empty, and null gives false. Example: an ASSET entry whose topUri
	 * is "" fails at the third check and returns false. The do/while(false) block only gives the
	 * checks a single exit through break.
	 */
	public boolean isAvilable(TBorderRes item) {
		boolean isAvilable = false;

		do {
			if (item == null) {
				break;
			}

			if (item.getResType() == EResType.ONLINE) {
				if (item.zipUrl != null && item.zipUrl.length() > 0) {
					isAvilable = true;
				}
			} else {
				if (item.leftUri == null || item.leftUri.length() <= 0) {
					break;
				}

				if (item.rightUri == null || item.rightUri.length() <= 0) {
					break;
				}

				if (item.topUri == null || item.topUri.length() <= 0) {
					break;
				}

				if (item.bottomUri == null || item.bottomUri.length() <= 0) {
					break;
				}

				if (item.leftTopCornorUri == null || item.leftTopCornorUri.length() <= 0) {
					break;
				}

				if (item.rightTopCornorUri == null || item.rightTopCornorUri.length() <= 0) {
					break;
				}

				if (item.rightBottomCornorUri == null || item.rightBottomCornorUri.length() <= 0) {
					break;
				}

				if (item.leftBottomCornorUri == null || item.leftBottomCornorUri.length() <= 0) {
					break;
				}

				isAvilable = true;
			}

		} while (false);

		return isAvilable;
	}

	/**
	 * Removes every entry that isAvilable rejects and returns true when at least one was removed,
	 * which makes unarchive run preInstall to restore the bundled entries. A null or empty list
	 * returns false without any change.
	 */
	private boolean checkResInfos() {
		boolean isUpdate = false;

		do {
			if (borderList == null || borderList.size() <= 0) {
				break;
			}

			List<TBorderRes> removeList = new ArrayList<TBorderRes>();

			for (int i = 0; i < borderList.size(); ++i) {
				TBorderRes item = borderList.get(i);

				if (!isAvilable(item)) {
					removeList.add(item);
				}
			}

			if (removeList.size() > 0) {
				try {
					Toast.makeText(CalmedexApplication.appContext, "check pip res", Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}

				borderList.removeAll(removeList);

				isUpdate = true;
			}

		} while (false);

		return isUpdate;
	}

	/**
	 * For the six fixed ids, an ASSET entry is turned into ONLINE, and every matching entry of any
	 * type gets the zip URL and isLocalOnlineRes set; ids that are not in the list are skipped.
	 */
	private void repairBorderRes() {
		do {
			{
				TBorderRes item = getInfoByResId(6);
				if (item != null) {
					if (item.getResType() == EResType.ASSET) {
						item.setResType(EResType.ONLINE);
					}

					// Overwrites any zipUrl the archive held for this id.
					item.zipUrl = "http://cdn.materials.example/materials/d6fabf9c849d09f5288f952fa8bc9296.fzip";

					item.isLocalOnlineRes = true;
				}
			}

			{
				TBorderRes item = getInfoByResId(10);
				if (item != null) {
					if (item.getResType() == EResType.ASSET) {
						item.setResType(EResType.ONLINE);
					}

					item.zipUrl = "http://cdn.materials.example/materials/3101e8b9fa17c85aa8db42e247cfca6d.fzip";

					item.isLocalOnlineRes = true;
				}
			}

			{
				TBorderRes item = getInfoByResId(11);
				if (item != null) {
					if (item.getResType() == EResType.ASSET) {
						item.setResType(EResType.ONLINE);
					}

					item.zipUrl = "http://cdn.materials.example/materials/6d002364c5eff3932a792aefb92f73c7.fzip";

					item.isLocalOnlineRes = true;
				}
			}

			{
				TBorderRes item = getInfoByResId(16);
				if (item != null) {
					if (item.getResType() == EResType.ASSET) {
						item.setResType(EResType.ONLINE);
					}

					item.zipUrl = "http://cdn.materials.example/materials/17d98e92fe8b8e62c8e8648653f656de.fzip";

					item.isLocalOnlineRes = true;
				}
			}

			{
				TBorderRes item = getInfoByResId(17);
				if (item != null) {
					if (item.getResType() == EResType.ASSET) {
						item.setResType(EResType.ONLINE);
					}

					item.zipUrl = "http://cdn.materials.example/materials/0c0f4487167bc8187ddf7582ef0e6c4c.fzip";

					item.isLocalOnlineRes = true;
				}
			}

			{
				TBorderRes item = getInfoByResId(21);
				if (item != null) {
					if (item.getResType() == EResType.ASSET) {
						item.setResType(EResType.ONLINE);
					}

					item.zipUrl = "http://cdn.materials.example/materials/541894e5e605ec59fc076fb527478356.fzip";

					item.isLocalOnlineRes = true;
				}
			}
		} while (false);

		// Second pass: ONLINE entries that still have no zipUrl, such as a placeholder no block
		// above filled in, are collected first and removed after the loop, so removing them does
		// not shift indexes during the scan.
		List<TBorderRes> removeList = new ArrayList<TBorderRes>();

		if (borderList != null && borderList.size() > 0) {

			for (int i = 0; i < borderList.size(); ++i) {
				TBorderRes item = borderList.get(i);
				if (item != null) {
					if (item.getResType() == EResType.ONLINE) {
						if (item.zipUrl == null || item.zipUrl.length() == 0) {
							removeList.add(item);
						}
					}
				}
			}

		}

		if (removeList != null && removeList.size() > 0) {
			for (int i = 0; i < removeList.size(); ++i) {
				TBorderRes item = removeList.get(i);

				borderList.remove(item);
			}
		}

		// Saves on every call, even when nothing changed; archive writes nothing for an empty
		// list.
		archive();
	}

	public int getCount() {
		return borderList.size();
	}

	/**
	 * Returns null past the end; a negative position is passed straight to List.get.
	 */
	public TBorderRes getItem(int position) {
		if (position >= borderList.size()) {
			return null;
		}

		return borderList.get(position);
	}

	/**
	 * An empty list is rebuilt from the bundled set and then repaired, which also archives it. The
	 * returned list is borderList itself, so callers that edit it change the manager's state.
	 */
	public List<TBorderRes> allItem() {
		if (borderList.size() == 0) {
			preInstall();
			repairBorderRes();
		}
		return borderList;
	}

	public void unarchive() {
		// The archive is expected to hold the JSON text written by archive; a wrong type fails the
		// cast below and is handled by the catch.
		Object object = FileManager.getInstance().unarchiveFilterManger(EOnlineResType.BORDER);

		{ // 第1次安装缓存或 BorderManager 的优化 对本地和本地在线的资源 重新排列（第1次升级）需要调用 preInstall()

			// While the "borderOnlineResource1" flag is false, the saved archive is ignored and
			// the flag is set, so the list stays empty until allItem rebuilds it from preInstall.
			if (!isOnlineResource()) {
				object = null;

				editOnlineResource();
			}

		}

		do {

			if (object == null) {
				break;
			}

			try {
				String response = (String) object;

				Gson gson = new Gson();

				TypeToken<List<TBorderRes>> token = new TypeToken<List<TBorderRes>>() {
				};

				// From here on, borderList is the list Gson builds from the archive text.
				borderList = gson.fromJson(response, token.getType());

				// Defaults to true, so the cleanup runs once for an archive saved before this flag
				// existed; the flag is cleared before the cleanup runs, so an exception inside it
				// does not make it run again.
				boolean isCheckLocal =  PreferenceHelper.getBoolean(CalmedexApplication.appContext, TAG_CHANGELOCALINFO, true);
						
				if (isCheckLocal)
				{
					PreferenceHelper.putBoolean(CalmedexApplication.appContext, TAG_CHANGELOCALINFO, false);
					
					// Order matters: NETWORK copies of bundled ids go first through deleteInfo,
					// which also deletes their files, archives and broadcasts for each one; the
					// plain removals and the local-online pass follow.
					checkToDeleteNewLocalInfo();

					checkToDeleteLocalInfo();

					checkToDeleteLocalOnlineInfo();
				}


				boolean isCheck = checkResInfos();

				// After removals or the cleanup, preInstall puts back or refreshes the bundled
				// entries; repairBorderRes, called next by the constructor, then sets the URLs.
				if (isCheck || isCheckLocal) {
					preInstall();
				}
			} catch (Exception e) {
				// On any failure the archive file is deleted, the exception is reported, and
				// preInstall runs on whatever borderList holds at that moment.
				FileManager.getInstance().deleteArchiveFilterManger(EOnlineResType.BORDER);

				Crashlytics.logException(e);

				preInstall();
			}

		} while (false);

	}

	/**
	 * Reads the flag from the private "config" preferences; it stays false until
	 * editOnlineResource has run once.
	 */
	private boolean isOnlineResource() {
		SharedPreferences sharedPre = CalmedexApplication.getInstance().getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		return sharedPre.getBoolean("borderOnlineResource1", false);
	}

	private void editOnlineResource() {
		SharedPreferences.Editor editor = CalmedexApplication.getInstance().getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putBoolean("borderOnlineResource1", true);
		// apply stores the value in memory at once and writes it to disk in the background.
		editor.apply();
	}

	/**
	 * Serializes the whole list as JSON; a null or empty list writes nothing, so any earlier
	 * archive file is left as it was.
	 */
	public void archive() {

		do {
			if (borderList == null || borderList.size() <= 0) {
				break;
			}

			Gson gson = new Gson();
			String jsonString = gson.toJson(borderList);

			FileManager.getInstance().archiveFilterManger(EOnlineResType.BORDER, jsonString);

		} while (false);

	}

	public void filterDownloadFinished(Object item) {
		// The argument must be a TBorderRes, or the cast throws.
		TBorderRes res = (TBorderRes) item;

		installSceneInfo(res);
		// The type is set after installSceneInfo, but the same object is now in the list whether
		// it was inserted or swapped in, so the archived entry is NETWORK.
		res.setResType(EResType.NETWORK);

		Intent intent = new Intent("ACTION_MATERIAL_ADDED");
		intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(EOnlineResType.BORDER));
		intent.putExtra("RESID_MATERIAL", res.resId);
		intent.putExtra("DOWNLOAD_STATE", true);

		CalmedexApplication.getInstance().getContext().sendBroadcast(intent);

		archive();
	}

	/**
	 * A new id is inserted just before the first ASSET or NETWORK entry, which keeps leading
	 * ONLINE entries in front. Example: for [ONLINE 21, ASSET 19, ...] it goes to index 1. An
	 * existing id is replaced in place, with its download flag cleared and isLocalOnlineRes set.
	 */
	public void installSceneInfo(TBorderRes info) {
		// The bundled set goes in first when nothing was loaded yet, so the saved list keeps it
		// and a later delete of this entry is saved too.
		allItem();
		if (!isExistInfoByResId(info.resId)) {
			borderList.add(getFirstLocalInfoIndex(), info);
		} else {
			info.isDownloading = false;
			info.isLocalOnlineRes = true;

			replaceInfo(info);
		}

	}

	/**
	 * Replaces only the first entry with the same resId and keeps its position; with no match, the
	 * list is left unchanged.
	 */
	private void replaceInfo(TBorderRes info) {
		do {
			if (info == null) {
				break;
			}

			if (borderList == null) {
				break;
			}

			for (int i = 0; i < borderList.size(); ++i) {
				TBorderRes item = borderList.get(i);

				if (item.resId == info.resId) {
					borderList.set(i, info);

					break;
				}

			}

		} while (false);
	}

	/**
	 * Returns the first entry with this resId, or null when the list is null or has no match.
	 */
	public TBorderRes getInfoByResId(int resId) {
		do {
			if (borderList == null) {
				break;
			}

			for (int i = 0; i < borderList.size(); ++i) {
				TBorderRes item = borderList.get(i);

				if (item.resId == resId) {
					return item;
				}
			}

		} while (false);

		return null;
	}

	public boolean isExistInfoByResId(int resId) {
		boolean isExist = false;

		do {
			if (borderList == null) {
				break;
			}

			for (int i = 0; i < borderList.size(); ++i) {
				TBorderRes item = borderList.get(i);

				if (item.resId == resId) {
					isExist = true;

					break;
				}
			}

		} while (false);

		return isExist;
	}

	/**
	 * Returns the first ASSET or NETWORK entry, falls back to element 0 when only ONLINE entries
	 * exist, and returns null for a null or empty list.
	 */
	public TBorderRes getFirstLocalInfo() {
		if (borderList == null) {
			return null;
		}

		if (borderList.size() == 0) {
			return null;
		}

		for (TBorderRes item : borderList) {
			if (item.getResType() == EResType.ASSET || item.getResType() == EResType.NETWORK) {
				return item;
			}
		}

		return borderList.get(0);
	}

	/**
	 * Returns 0 for a null or empty list, for a list with no ASSET or NETWORK entry, and when
	 * element 0 itself matches; callers cannot tell these cases apart.
	 */
	public int getFirstLocalInfoIndex() {
		int count = 0;

		if (borderList == null) {
			return count;
		}

		if (borderList.size() == 0) {
			return count;
		}

		for (int i = 0; i < borderList.size(); ++i) {
			TBorderRes item = borderList.get(i);

			if (item.getResType() == EResType.ASSET || item.getResType() == EResType.NETWORK) {
				return i;
			}
		}

		return count;
	}

	/**
	 * Guards against a negative index and a null or empty list, but an index past the end goes
	 * straight to List.get.
	 */
	public TBorderRes getBorderResByIndex(int index) {
		if (index < 0) {
			return null;
		}

		if (borderList == null) {
			return null;
		}

		if (borderList.size() == 0) {
			return null;
		}

		return borderList.get(index);
	}

	/**
	 * Builds 17 bundled ASSET borders in a fixed order: new ids are appended, and existing ids are
	 * replaced in place with fresh objects, so saved fields such as the type or isLocalOnlineRes
	 * are reset to the bundled values. It then adds 6 ONLINE placeholders, but only when their id
	 * is missing.
	 */
	private void preInstall() {
		// Clearing the flag here means a list rebuilt through allItem also skips the later
		// one-time cleanup.
		PreferenceHelper.putBoolean(CalmedexApplication.appContext, TAG_CHANGELOCALINFO, false);
		
		{
			// 19
			TBorderRes info = borderresItem(context, 19, "19", "border/border19/icon.png", "border/border19/l.png", "border/border19/r.png",
					"border/border19/t.png", "border/border19/b.png", "border/border19/l-t.png", "border/border19/r-t.png", "border/border19/l-b.png",
					"border/border19/r-b.png",36, 36, 36, 36);
			// Each block picks a draw mode, and the four trailing numbers go to innerPx, innerPy,
			// innerPx2 and innerPy2 through the longest borderresItem overload.
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 8
			TBorderRes info = borderresItem(context, 8, "8", "border/border08/icon.png", "border/border08/l.png", "border/border08/r.png",
					"border/border08/t.png", "border/border08/b.png", "border/border08/l-t.png", "border/border08/r-t.png", "border/border08/l-b.png",
					"border/border08/r-b.png",80, 80, 80, 80);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 2
			TBorderRes info = borderresItem(context, 2, "2", "border/border02/icon.png", "border/border02/l.png", "border/border02/r.png",
					"border/border02/t.png", "border/border02/b.png", "border/border02/l-t.png", "border/border02/r-t.png", "border/border02/l-b.png",
					"border/border02/r-b.png",60, 60, 60, 60);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 7
			TBorderRes info = borderresItem(context, 7, "7", "border/border07/icon.png", "border/border07/l.png", "border/border07/r.png",
					"border/border07/t.png", "border/border07/b.png", "border/border07/l-t.png", "border/border07/r-t.png", "border/border07/l-b.png",
					"border/border07/r-b.png",100, 100, 100, 100);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 1
			TBorderRes info = borderresItem(context, 1, "1", "border/border01/icon.png", "border/border01/l.png", "border/border01/r.png",
					"border/border01/t.png", "border/border01/b.png", "border/border01/l-t.png", "border/border01/r-t.png", "border/border01/l-b.png",
					"border/border01/r-b.png",60, 60, 60, 60);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 13
			TBorderRes info = borderresItem(context, 13, "13", "border/border13/icon.png", "border/border13/l.png", "border/border13/r.png",
					"border/border13/t.png", "border/border13/b.png", "border/border13/l-t.png", "border/border13/r-t.png", "border/border13/l-b.png",
					"border/border13/r-b.png",38, 38, 38, 38);
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 20
			TBorderRes info = borderresItem(context, 20, "20", "border/border20/icon.png", "border/border20/l.png", "border/border20/r.png",
					"border/border20/t.png", "border/border20/b.png", "border/border20/l-t.png", "border/border20/r-t.png", "border/border20/l-b.png",
					"border/border20/r-b.png",50, 74, 50, 174);
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 27
			TBorderRes info = borderresItem(context, 27, "27", "border/border27/icon.png", "border/border27/l.png", "border/border27/r.png",
					"border/border27/t.png", "border/border27/b.png", "border/border27/l-t.png", "border/border27/r-t.png", "border/border27/l-b.png",
					"border/border27/r-b.png",20, 20, 20, 20);
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 22
			TBorderRes info = borderresItem(context, 22, "22", "border/border22/icon.png", "border/border22/l.png", "border/border22/r.png",
					"border/border22/t.png", "border/border22/b.png", "border/border22/l-t.png", "border/border22/r-t.png", "border/border22/l-b.png",
					"border/border22/r-b.png",38, 38, 38, 38);
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 24
			TBorderRes info = borderresItem(context, 24, "24", "border/border24/icon.png", "border/border24/l.png", "border/border24/r.png",
					"border/border24/t.png", "border/border24/b.png", "border/border24/l-t.png", "border/border24/r-t.png", "border/border24/l-b.png",
					"border/border24/r-b.png",40, 50, 54, 54);
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 9
			TBorderRes info = borderresItem(context, 9, "9", "border/border09/icon.png", "border/border09/l.png", "border/border09/r.png",
					"border/border09/t.png", "border/border09/b.png", "border/border09/l-t.png", "border/border09/r-t.png", "border/border09/l-b.png",
					"border/border09/r-b.png", 7, 198, 7, 198);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 28
			TBorderRes info = borderresItem(context, 28, "28", "border/border28/icon.png", "border/border28/l.png", "border/border28/r.png",
					"border/border28/t.png", "border/border28/b.png", "border/border28/l-t.png", "border/border28/r-t.png", "border/border28/l-b.png",
					"border/border28/r-b.png",39, 44, 32, 36);
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}

		}

		{
			// 3
			TBorderRes info = borderresItem(context, 3, "3", "border/border03/icon.png", "border/border03/l.png", "border/border03/r.png",
					"border/border03/t.png", "border/border03/b.png", "border/border03/l-t.png", "border/border03/r-t.png", "border/border03/l-b.png",
					"border/border03/r-b.png",66, 66, 66, 66);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}
		}
		
		{
			// 1176
			TBorderRes info = borderresItem(context, 1176, "1176", "border/border1176/icon.png", "border/border1176/lrtb.png", "border/border1176/lrtb.png", "border/border1176/lrtb.png",
					"border/border1176/lrtb.png", "border/border1176/lt.png", "border/border1176/rt.png", "border/border1176/lb.png",
					"border/border1176/rb.png", 0, 0, 0 , 0);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}
		}
		
		{
			// 1142
			TBorderRes info = borderresItem(context, 1142, "1142", "border/border1142/icon.png", "border/border1142/lrtb.png", "border/border1142/lrtb.png", "border/border1142/t.png",
					"border/border1142/b.png", "border/border1142/lrtb.png", "border/border1142/lrtb.png", "border/border1142/lrtb.png",
					"border/border1142/lrtb.png", 0, 0, 0 , 0);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}
		}
		
		{
			// 1171
			TBorderRes info = borderresItem(context, 1171, "1171", "border/border1171/icon.png", "border/border1171/l.png", "border/border1171/r.png", "border/border1171/t.png",
					"border/border1171/b.png", "border/border1171/lt.png", "border/border1171/rt.png", "border/border1171/lb.png",
					"border/border1171/rb.png", 20, 10, 20, 20);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}
		}
		
		
		{
			// 1182
			TBorderRes info = borderresItem(context, 1182, "1182", "border/border1182/icon.png", "border/border1182/l.png", "border/border1182/r.png", "border/border1182/t.png",
					"border/border1182/b.png", "border/border1182/lt.png", "border/border1182/rt.png", "border/border1182/lb.png",
					"border/border1182/rb.png", 234, 202, 234, 202);
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ASSET);

			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			} else {
				replaceInfo(info);
			}
		}
		

		{
			// 21
			TBorderRes info = borderresItem(context, 21, "21", "border/border21/icon.png");
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ONLINE);
			// An existing entry for this id is left untouched, so its saved zipUrl, type and flags
			// survive.
			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			}

		}

		{
			// 16
			TBorderRes info = borderresItem(context, 16, "16", "border/border16/icon.png");
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ONLINE);
			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			}

		}

		{
			// 11
			TBorderRes info = borderresItem(context, 11, "11", "border/border11/icon.png");
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ONLINE);
			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			}

		}

		{
			// 17
			TBorderRes info = borderresItem(context, 17, "17", "border/border17/icon.png");
			info.setLineDrawMode(LineDrawMode.TILE);
			info.setResType(EResType.ONLINE);
			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			}

		}

		{
			// 6
			TBorderRes info = borderresItem(context, 6, "6", "border/border06/icon.png");
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ONLINE);
			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			}

		}

		{
			// 10
			TBorderRes info = borderresItem(context, 10, "10", "border/border10/icon.png");
			info.setLineDrawMode(LineDrawMode.SCALE);
			info.setResType(EResType.ONLINE);
			if (!isExistInfoByResId(info.resId)) {
				borderList.add(info);
			}

		}

	}

	/**
	 * Each NETWORK match goes through deleteInfo, so its downloaded files are removed and a
	 * separate archive and broadcast happen for each id.
	 */
	private void checkToDeleteNewLocalInfo() {

		for (int i = 0; i < addNewInfoIds.length; ++i)
		{
			TBorderRes info = getInfoByResId(addNewInfoIds[i]);

			if (info != null)
			{
				if (info.getResType() == EResType.NETWORK)
				{
					deleteInfo(info);

				}

			}

		}



	}

	/**
	 * Removes each listed id whatever its type, without deleting any files.
	 */
	private void checkToDeleteLocalInfo() {

		for (int i = 0; i < deleteLocalInfoIds.length; ++i)
		{
			TBorderRes info = getInfoByResId(deleteLocalInfoIds[i]);

			if (info != null)
			{
				borderList.remove(info);
			}

		}



	}

	/**
	 * An entry flagged isLocalOnlineRes only loses the flag on this pass; an entry that already
	 * lacked it is removed.
	 */
	private void checkToDeleteLocalOnlineInfo() {

		for (int i = 0; i < deleteLocalOnlineInfoIds.length; ++i)
		{
			TBorderRes info = getInfoByResId(deleteLocalOnlineInfoIds[i]);


			if (info != null)
			{
				if (info.isLocalOnlineRes)
				{
					info.isLocalOnlineRes = false;
				}
				else {

					borderList.remove(info);

				}
			}

		}


	}

	/**
	 * Short builder: sets resId, type ASSET, name and icon, and leaves the edge and corner URIs
	 * unset.
	 */
	public TBorderRes borderresItem(Context context, int resId, String name, String icon) {
		TBorderRes info = new TBorderRes();
		info.resId = resId;
		info.setResType(EResType.ASSET);
		info.setName(name);
		info.setIcon(icon);

		return info;
	}

	/**
	 * Builder with all eight edge and corner URIs plus innerPx and innerPy, typed as ASSET.
	 */
	public TBorderRes borderresItem(Context context, int resId, String name, String icon, String leftUri, String rightUri, String topUri,
			String bottomUri, String leftTopCornorUri, String rightTopCornorUri, String leftBottomCornorUri, String rightBottomCornorUri, int innerPx,
			int innerPy) {
		TBorderRes info = new TBorderRes();
		info.resId = resId;
		info.setResType(EResType.ASSET);
		info.setName(name);
		info.setIcon(icon);

		info.setLeftUri(leftUri);
		info.setRightUri(rightUri);
		info.setTopUri(topUri);
		info.setBottomUri(bottomUri);
		info.setLeftTopCornorUri(leftTopCornorUri);
		info.setLeftBottomCornorUri(leftBottomCornorUri);
		info.setRightTopCornorUri(rightTopCornorUri);
		info.setRightBottomCornorUri(rightBottomCornorUri);
		info.setInnerPx(innerPx);
		info.setInnerPy(innerPy);

		return info;
	}

	/**
	 * Same as the builder above, plus innerPx2 and innerPy2.
	 */
	public TBorderRes borderresItem(Context context, int resId, String name, String icon, String leftUri, String rightUri, String topUri,
			String bottomUri, String leftTopCornorUri, String rightTopCornorUri, String leftBottomCornorUri, String rightBottomCornorUri, int innerPx,
			int innerPy, int innerPx2, int innerPy2) {
		TBorderRes info = new TBorderRes();
		info.setResType(EResType.ASSET);
		info.resId = resId;
		info.setName(name);
		info.setIcon(icon);

		info.setLeftUri(leftUri);
		info.setRightUri(rightUri);
		info.setTopUri(topUri);
		info.setBottomUri(bottomUri);
		info.setLeftTopCornorUri(leftTopCornorUri);
		info.setLeftBottomCornorUri(leftBottomCornorUri);
		info.setRightTopCornorUri(rightTopCornorUri);
		info.setRightBottomCornorUri(rightBottomCornorUri);
		info.setInnerPx(innerPx);
		info.setInnerPy(innerPy);
		info.setInnerPx2(innerPx2);
		info.setInnerPy2(innerPy2);

		return info;
	}

	/**
	 * Same result as allItem, including the rebuild of an empty list, typed as List<?>.
	 */
	public List<?> AllInfos() {
		return allItem();
	}

	/**
	 * Collects into a new list the downloaded NETWORK entries that are neither local-online nor
	 * marked isShouldFirst; going through allItem may first rebuild and archive an empty list.
	 */
	public List<?> netMaterials() {
		List<TBorderRes> all = allItem();
		List<TBorderRes> infos = new ArrayList<TBorderRes>();
		for (TBorderRes info : all) {
			if (!info.isShouldFirst() && !info.isLocalOnlineRes && info.getResType() == EResType.NETWORK)
				infos.add(info);
		}
		return infos;
	}

	/**
	 * Finds the first NETWORK entry whose resId matches, removes it, and deletes its files using
	 * the fields of the argument rather than of the list entry. A non-empty folderName deletes
	 * that folder under the border cache; otherwise nine files are deleted by name. Then the list
	 * is archived and a removal broadcast is sent.
	 */
	public void deleteInfo(TResInfo info) {
		List<TBorderRes> list = allItem();
		for (int x = 0; x < list.size(); x++) {
			TBorderRes tInfo = list.get(x);
			if (tInfo.getResType() == EResType.NETWORK && tInfo.resId == info.resId) {
				list.remove(tInfo);

				// This cast runs only after a match, so a non-TBorderRes argument fails only when
				// its id matches a NETWORK entry.
				TBorderRes borderRes = (TBorderRes) info;

				if (info.folderName != null && info.folderName.length() > 0) {
					String folderPath = FileManager.getInstance().getBorderFileCache().getPath() + "/" + info.folderName;

					File file = new File(folderPath);

					if (file.exists()) {
						DensityUtil.deleteFile(file);
					}

				} else {

					{
						// icon
						int sub = borderRes.icon.lastIndexOf("/");
						// The file name is the text after the last "/": "a/b/l.png" gives
						// lastIndexOf 3 and "l.png". With no "/", -1 + 1 gives the whole string.
						String path = borderRes.icon.substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

					{
						// left
						int sub = borderRes.getLeftUri().lastIndexOf("/");
						String path = borderRes.getLeftUri().substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

					{
						// RightUri
						int sub = borderRes.getRightUri().lastIndexOf("/");
						String path = borderRes.getRightUri().substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

					{
						// TopUri
						int sub = borderRes.getTopUri().lastIndexOf("/");
						String path = borderRes.getTopUri().substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

					{
						// BottomUri
						int sub = borderRes.getBottomUri().lastIndexOf("/");
						String path = borderRes.getBottomUri().substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

					{
						// RightBottomCornorUri
						int sub = borderRes.getRightBottomCornorUri().lastIndexOf("/");
						String path = borderRes.getRightBottomCornorUri().substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

					{
						// LeftBottomCornorUri
						int sub = borderRes.getLeftBottomCornorUri().lastIndexOf("/");
						String path = borderRes.getLeftBottomCornorUri().substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

					{
						// LeftTopCornorUri
						int sub = borderRes.getLeftTopCornorUri().lastIndexOf("/");
						String path = borderRes.getLeftTopCornorUri().substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

					{
						// RightTopCornorUri
						int sub = borderRes.getRightTopCornorUri().lastIndexOf("/");
						String path = borderRes.getRightTopCornorUri().substring(sub + 1);
						FileManager.getInstance().deleteOnlineBitmapRes(EOnlineResType.BORDER, path);
					}

				}

				archive();

				Intent intent = new Intent("ACTION_MATERIAL_REMOVE");
				intent.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(EOnlineResType.BORDER));

				CalmedexApplication.getInstance().getContext().sendBroadcast(intent);

				// Stops after the first match, because the list was just shortened inside this
				// indexed loop.
				break;
			}
		}
	}

}
