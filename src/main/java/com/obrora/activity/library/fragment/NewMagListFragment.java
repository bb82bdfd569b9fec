/*
 * Fills a three-column grid with the templates its provider returns for the FRAGMENT_INDEX
 * argument. Each cell is an icon with a progress bar and a download badge on top. Each template is
 * swapped for its installed copy both when bound and when tapped, so cells reflect installation
 * without the list changing. The static helpers are shared with NewMagLibraryFragment, which
 * passes its own refresh as the download callback.
 */
package com.obrora.activity.library.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager;
import com.calmedex.activity.R;
import com.calmedex.activity.photoselector.PhotoSelectorActivity;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.obrora.activity.library.view.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants2;
import unnamed.DensityUtil;
import unnamed.ImageWorker;
import unnamed.MagInfoDownloadTask;
import unnamed.MagInfoDownloader;
import unnamed.ObjectImageLoader;
import unnamed.ResourceManager;

/**
 * A tab of the server's templates (page FRAGMENT_INDEX of the provider): a grid of icons; a
 * template not installed yet downloads on a tap, an installed one opens the photo picker for its
 * photo count and then the compose screen.
 */
public class NewMagListFragment extends Fragment {
    /** The library screen's way to hand the page's templates. */
    public interface InfosProvider {
        ArrayList<TPhotoComposeInfo> getInfos(int position);
    }

    /** The older list screen's way to hand the page's templates. */
    public interface ComposeInfoProvider {
        ArrayList<TPhotoComposeInfo> getComposeInfos(int index);
    }

    /**
     * Set only by newInstance and not saved in the arguments. A fragment the system recreates has
     * no provider and shows an empty grid.
     */
    private InfosProvider provider;
    private final List<TPhotoComposeInfo> infos = new ArrayList<TPhotoComposeInfo>();
    private BaseAdapter adapter;
    private ImageWorker imageWorker;

    public static NewMagListFragment newInstance(InfosProvider provider) {
        NewMagListFragment fragment = new NewMagListFragment();
        fragment.provider = provider;
        return fragment;
    }

    /**
     * Wraps the older provider so both provider kinds feed the same path.
     */
    public static NewMagListFragment newInstance(final ComposeInfoProvider provider) {
        return newInstance(new InfosProvider() {
            @Override
            public ArrayList<TPhotoComposeInfo> getInfos(int position) {
                return provider.getComposeInfos(position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subtracts four spacings from the screen width, then divides by three. Example: a width
        // of 1080 with a spacing of 12 gives (1080 - 48) / 3 = 344 px.
        final int cellSize = (getResources().getDisplayMetrics().widthPixels - DensityUtil.getSpacing() * 4) / 3;
        imageWorker = new ImageWorker(getActivity(), cellSize);
        // With no provider, no arguments, or a null list, the grid stays empty.
        if (provider != null && getArguments() != null) {
            List<TPhotoComposeInfo> list = provider.getInfos(getArguments().getInt("FRAGMENT_INDEX"));
            if (list != null) {
                infos.addAll(list);
            }
        }
        GridView grid = new GridView(getActivity());
        grid.setId(R.id.res_gridView);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(DensityUtil.getSpacing());
        grid.setVerticalSpacing(DensityUtil.getSpacing());
        adapter = new BaseAdapter() {
            public int getCount() {
                return infos.size();
            }

            public Object getItem(int position) {
                return infos.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // The child order is fixed: 0 is the icon, 1 the progress bar, 2 the badge. The
                // code below reads the children by these indexes.
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(getActivity());
                    cell.addView(new ImageView(getActivity()), new FrameLayout.LayoutParams(cellSize, cellSize));
                    NumberProgressBar progress = new NumberProgressBar(getActivity());
                    cell.addView(progress, new FrameLayout.LayoutParams(cellSize, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                    ImageView badge = new ImageView(getActivity());
                    badge.setImageResource(R.drawable.gr_download);
                    cell.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
                }
                // Resolved on every bind, so a template installed since the list was filled shows
                // as installed.
                TPhotoComposeInfo info = installedOrServer(infos.get(position));
                ImageView icon = (ImageView) cell.getChildAt(0);
                // NETWORK icons load by URL through the shared loader at cell size; all others go
                // through this fragment's worker.
                if (info.getResType() == EResType.NETWORK) {
                    ObjectImageLoader.getInstance().load(getActivity(), info.icon, icon, cellSize, cellSize);
                } else {
                    imageWorker.loadImage(info, icon);
                }
                // Only visibility is set here. The bar shows while a download runs, and the badge
                // shows for online templates that are not downloading.
                cell.getChildAt(1).setVisibility(info.isDownloading ? View.VISIBLE : View.INVISIBLE);
                cell.getChildAt(2).setVisibility(info.isOnline && !info.isDownloading ? View.VISIBLE : View.INVISIBLE);
                cell.setTag(info);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resolved again at tap time, so a tap after installation opens the template
                // instead of downloading it.
                TPhotoComposeInfo info = installedOrServer(infos.get(position));
                if (info.isOnline) {
                    download(getActivity(), info, new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Rebinds at once. The callback rebinds again when the download finishes or
                    // fails.
                    adapter.notifyDataSetChanged();
                } else {
                    openTemplate(getActivity(), info);
                }
            }
        });
        return grid;
    }

    /** The installed copy of a server template, or the server's entry while it isn't installed. */
    static TPhotoComposeInfo installedOrServer(TPhotoComposeInfo info) {
        // Matches the installed template by resId.
        TPhotoComposeInfo installed = ResourceManager.getInstance().getMagComposeManager().getComposeInfoByResId(info.resId);
        return installed != null ? installed : info;
    }

    /**
     * An installed template: the picker for its photo count, which opens the compose screen. The
     * partner app's ad tile (resId 120) opens that app's store page.
     */
    static void openTemplate(Activity activity, TPhotoComposeInfo info) {
        // resId 120 never reaches the photo picker.
        if (info.resId == 120) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + AppConstants2.PACKAGE_NAME_INSTABEAUTY)));
            return;
        }
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        // The picker is capped at the template's photo count and is given the destination and
        // resId to pass on.
        intent.putExtra("PhotoMaxCount", info.imageCount);
        intent.putExtra("desActicityName", PhotoSelectorActivity.MAG_DESTINATION);
        intent.putExtra("SelectedComposeInfoResId", info.resId);
        activity.startActivity(intent);
    }

    /**
     * Downloads a server template (unless it is locked), registers it with the template manager,
     * saves the manager's list and announces it (ACTION_MATERIAL_ADDED with OBRORA_RESID and
     * OBRORA_IMAGE_COUNT).
     */
    static void download(final Activity activity, TPhotoComposeInfo info, final Runnable changed) {
        // A template that is already downloading, or is locked, returns without running changed,
        // so the caller gets no callback.
        if (info.isDownloading || new MagInfoDownloadTask(activity, info).isLocked()) {
            return;
        }
        MagInfoDownloader.getInstance().download(info, new MagInfoDownloader.MagDownloadListener() {
            // Start and progress are not reported; callers hear only the end.
            public void downloadStart(TPhotoComposeInfo info) {
            }

            public void downloadProgress(TPhotoComposeInfo info, float progress) {
            }

            public void downloadFinished(TPhotoComposeInfo installed) {
                TPhotoMagComposeManager manager = ResourceManager.getInstance().getMagComposeManager();
                // Registering before the broadcast lets receivers that rebuild find the installed
                // copy through installedOrServer.
                manager.MagInfoDownloadFinished(installed);
                manager.asynArchive();
                Intent intent = new Intent("ACTION_MATERIAL_ADDED");
                intent.putExtra("TYPE_MATERIAL", "MAG_MASK_INFO");
                intent.putExtra("RESID_MATERIAL", installed.resId);
                intent.putExtra("OBRORA_RESID", installed.resId);
                intent.putExtra("OBRORA_IMAGE_COUNT", installed.imageCount);
                // Sent through the application context, so it goes out even if the activity has
                // finished.
                CalmedexApplication.appContext.sendBroadcast(intent);
                // changed runs after both success and failure, so the caller can redraw its cells
                // either way.
                changed.run();
            }

            public void downloadFailed(TPhotoComposeInfo info) {
                // The toast is skipped once the screen is finishing.
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
                changed.run();
            }
        });
    }
}
