/*
 * Builds the header row of a place-picking list. It offers a history toggle and a locate button,
 * and once text is typed it shows "add" and "search" rows that echo the keyword. Each click
 * changes visibility here first and then reports to the single PlaceHeadListener given to
 * setListener. The host drives the other direction through setIsHistory, setIsLocating,
 * setHasImageGeo, updateListHeadData and UpdateWhenTxtChanged. The isHistory and hasImageGeo flags
 * are shared between the click handlers and those setters. Both constructors run init, which the
 * setters rely on because they touch the inflated child views.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmedex.activity.R;

public class TagPlaceListHeadView extends FrameLayout {

    private FrameLayout btnHisContainer;
    private TextView btnHistory;
    private TextView btnCancelHistory;
    private FrameLayout btnLocContainer;
    private ImageView imgLocation;
    private TextView txtLocation;
    private ProgressBar locatingProgressBar;
    private LinearLayout PlaceAddContainer;
    private TextView txtPlaceAdd;
    private LinearLayout  PlaceSearchContainer;
    private TextView txtPlaceSearch;

    /**
     * True while history is shown. The history click acts only when this is false, and the cancel
     * click acts only when it is true, so each callback fires once per switch.
     */
    private boolean isHistory = false;
    private boolean isLocating = false;
    private boolean hasInputTxt = false;
    private boolean hasSearchKeyword = false;
    private boolean isSearchByKeyword = false;
    /**
     * Once true, the cancel-history path and the empty-text path no longer bring the location
     * container back.
     */
    private boolean hasImageGeo = false;

    /**
     * This may be null, and every callback call below is guarded.
     */
    private PlaceHeadListener mListener;
    private Context mContext;

    public TagPlaceListHeadView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TagPlaceListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * The boolean argument carries the new state: true for shown, locating and keyword search, and
     * false for hidden.
     */
    public interface PlaceHeadListener {
        void onAddPlaceClicked();
        void onLocatingRequested(boolean z);
        void onHistoryShown(boolean z);
        void onHistoryHidden(boolean z);
        void onSearchByKeyword(boolean z);
    }

    /**
     * This only syncs the flag and does not change any visibility.
     */
    public void setIsHistory(boolean isHistory){
        this.isHistory  = isHistory;
    }

    public void setIsSearchByKeyword(boolean isSearchByKeyword){
        this.isSearchByKeyword  = isSearchByKeyword;
    }
    /**
     * This hides the location container whatever value is passed. The flag then decides whether
     * the later restore paths show it again.
     */
    public void setHasImageGeo(boolean  hasImageGeo){
        this.hasImageGeo  = hasImageGeo;
        btnLocContainer.setVisibility(View.GONE);
    }

    public void setListener(PlaceHeadListener  listener){
        this.mListener = listener;
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // the findViewById calls below can reach them.
        inflater.inflate(R.layout.view_tag_place_list_head, this, true);

        btnHisContainer = (FrameLayout) findViewById(R.id.history_container);
        btnLocContainer = (FrameLayout) findViewById(R.id.location_container);
        btnHistory = (TextView) findViewById(R.id.txt_history);

        PlaceAddContainer = (LinearLayout) findViewById(R.id.add_place_container);
        txtPlaceAdd = (TextView) findViewById(R.id.txt_place_add);

        PlaceSearchContainer = (LinearLayout) findViewById(R.id.search_place_container);
        txtPlaceSearch = (TextView) findViewById(R.id.txt_place_search);

        btnCancelHistory = (TextView) findViewById(R.id.history_cancel);
        imgLocation = (ImageView) findViewById(R.id.image_location);
        txtLocation = (TextView) findViewById(R.id.txt_location);
        locatingProgressBar = (ProgressBar) findViewById(R.id.locationing_progressBar);

        btnHisContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!isHistory){
                    btnCancelHistory.setVisibility(View.VISIBLE);
                    // The locate button is hidden while history is shown, so the two modes never
                    // appear together.
                    btnLocContainer.setVisibility(View.GONE);


                    isHistory = true;
                    if(mListener != null){
                        mListener.onHistoryShown(isHistory);
                    }
                }
            }
        });

        btnCancelHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isHistory){
                    isHistory = false;
                    // INVISIBLE rather than GONE, so the cancel label keeps its space in the
                    // layout.
                    btnCancelHistory.setVisibility(View.INVISIBLE);
                    if(!hasImageGeo){
                        btnLocContainer.setVisibility(View.VISIBLE);
                    }

                    if(mListener != null){
                        mListener.onHistoryHidden(isHistory);
                    }
                }
            }
        });

        btnLocContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // There is no guard here, so each click starts another locate request and puts the
                // row into its spinner state.
                isLocating = true;
                setIsLocating(true);

                if(mListener != null){
                    mListener.onLocatingRequested(isLocating);
                }
            }
        });

        PlaceAddContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mListener != null){
                    mListener.onAddPlaceClicked();
                }

            }
        });

        PlaceSearchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The search row stays hidden until the next non-empty UpdateWhenTxtChanged call
                // shows it again.
                PlaceSearchContainer.setVisibility(View.GONE);

                isSearchByKeyword = true;
                if(mListener != null){
                    mListener.onSearchByKeyword(isSearchByKeyword);
                }
            }
        });
    }

    /**
     * This swaps between the spinner and the icon, and sets the label text from a string resource.
     */
    public  void setIsLocating(boolean isloating){
        this.isLocating = isloating;
        if(isloating){
            locatingProgressBar.setVisibility(View.VISIBLE);
            imgLocation.setVisibility(View.INVISIBLE);
            txtLocation.setText(R.string.tag_isLocating);
        }else{
            locatingProgressBar.setVisibility(View.INVISIBLE);
            imgLocation.setVisibility(View.VISIBLE);
            txtLocation.setText(R.string.tag_updateLoc);
        }
    }

    /**
     * This resets the layout to its idle look: the add and search rows are emptied and hidden,
     * cancel is hidden, and both toggles are shown. None of the flags are changed.
     */
    public void updateListHeadData(){
        txtPlaceAdd.setText("");
        txtPlaceAdd.setText("");
        txtPlaceSearch.setText("");
        PlaceAddContainer.setVisibility(View.GONE);
        PlaceSearchContainer.setVisibility(View.GONE);

        btnCancelHistory.setVisibility(View.INVISIBLE);

        btnHisContainer.setVisibility(View.VISIBLE);
        btnLocContainer.setVisibility(View.VISIBLE);
    }

    /**
     * keyword must be non-null. For example, "park" shows the add row as the tag_add text followed
     * by "park" and the search row as the tag_search text followed by "park", and it hides both
     * toggles. Empty text restores the toggles instead.
     */
    public void UpdateWhenTxtChanged(String keyword){
        if(keyword.length() > 0){
            String addStr =  getResources().getString(R.string.tag_add) + keyword;
            PlaceAddContainer.setVisibility(View.VISIBLE);
            txtPlaceAdd.setText(addStr);

            PlaceSearchContainer.setVisibility(View.VISIBLE);
            String txtsearch = getResources().getString(R.string.tag_search) + keyword;
            txtPlaceSearch.setText(txtsearch);

            btnHisContainer.setVisibility(View.GONE);
            btnLocContainer.setVisibility(View.GONE);

        }else{
            txtPlaceAdd.setText("");
            PlaceAddContainer.setVisibility(View.GONE);

            txtPlaceSearch.setText("");
            PlaceSearchContainer.setVisibility(View.GONE);

            btnCancelHistory.setVisibility(View.INVISIBLE);
            // This must be cleared. The cancel label is now hidden, and if isHistory stayed true,
            // the guard would make the history click do nothing, with no way back out.
            isHistory = false;
            btnHisContainer.setVisibility(View.VISIBLE);
            if(!hasImageGeo){
                btnLocContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
