/*
 * Builds a place-picker panel: a text field, a close button and a ListView headed by a
 * TagPlaceListHeadView. The list shows one of three sources: nearby POIs, keyword POIs, or the
 * history array from TTagManager. The flags isHistory, hasInputTxt and isSearchByKeyword choose
 * among them, and header callbacks and text changes set those flags. A position comes either from
 * UpdateListData or from LocationFinder, whose onAddressFound stores the position and city and
 * then calls startRequestBusiness. That asks PoiManager for a nearby or keyword search, and
 * onPoiSearched fills the matching list and shows it only if the flags still allow. A chosen name
 * is saved to history and passed to onPlaceSelected.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.poi.FotoPoiItem;
import com.brinedor.poi.FotoPoiUtility;
import com.calmedex.activity.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import unnamed.GeocoderItem;
import unnamed.GeoLocation;
import unnamed.LocationFinder;
import unnamed.PoiManager;

public class TagPlaceListView extends LinearLayout {

    private TagEditText editTextPlace;
    private TextView btnClose;
    private ListView placeListView;
    private TagPlaceListHeadView  mPlaceHeadView;
    private TagPlaceListAdapter placeListAdapter;

    private ArrayList<TagPlaceItemInfo> placeListIteminfos;
    /**
     * This list is cleared and refilled in place on every nearby result. The same instance is
     * handed to the adapter on text clear and on history hide.
     */
    private ArrayList<TagPlaceItemInfo > placeListIteminfoNear;
    private  ArrayList<TagPlaceItemInfo > placeListIteminfoKeyword;

    /**
     * Set only in onAddressFound, after the suffixes are stripped. A keyword search needs it to be
     * non-null.
     */
    private String curCity;
    /**
     * Comes from the image position or from a located address. While it is null, every request
     * path locates first.
     */
    private GeoLocation curGeometry;
    private boolean isHistory = false;
    private boolean isLocating = false;
    private boolean hasInputTxt = false;
    private boolean hasSearchKeyword = false;
    private boolean isSearchByKeyword = false;
    /**
     * The last keyword sent. Keyword results are shown only if the field still equals it. For
     * example, a search for "cafe" followed by an edit to "cafe b" drops the late "cafe" response.
     */
    private String Keyword = "";
    /**
     * Never reset in this class, so later UpdateListData calls keep the first image position
     * taken.
     */
    private boolean hasImageGeo = false;


    private LocationFinder locationManager;
    private PoiManager poiManager;

    private PlaceListListener mListener;
    private Context mContext;

    public TagPlaceListView(Context context) {
        super(context);
        // The lists are allocated before init, so the callbacks it registers never see them as
        // null.
        placeListIteminfos = new ArrayList<>();
        placeListIteminfoNear = new ArrayList<>();
        placeListIteminfoKeyword  = new ArrayList<>();
        this.mContext = context;
        init();
    }

    public TagPlaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeListIteminfos = new ArrayList<>();
        placeListIteminfoNear = new ArrayList<>();
        placeListIteminfoKeyword  = new ArrayList<>();
        this.mContext = context;
        init();
    }

    public interface  PlaceListListener {
        void onPlaceSelected(String placeName);
        void onCloseClicked();
    }
    public void  setListener(PlaceListListener listener){
        this.mListener = listener;
    }

    public void  init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tag_place_list,this, true);

        placeListView = (ListView) findViewById(R.id.tag_history_place_list);
        editTextPlace = (TagEditText) findViewById(R.id.txt_place_input);
        btnClose = (TextView) findViewById(R.id.txt_place_ok);

        mPlaceHeadView = new TagPlaceListHeadView(mContext, null);
        // The header is added before setAdapter, which older ListView versions require.
        placeListView.addHeaderView(mPlaceHeadView);

        placeListAdapter = new TagPlaceListAdapter(mContext);
        placeListView.setAdapter(placeListAdapter);

        placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagPlaceItemInfo iteminfo = placeListAdapter.getDataItem(position);

                // A null item, for which getDataItem returns nothing usable, is ignored.
                if(iteminfo != null){
                    String placeName = "";
                    // typeId 1 marks a history entry from saveToHistory, which holds its text in
                    // inputHisContent. POI rows, typed 0 in onPoiSearched, use basicTitle.
                    if(iteminfo.typeId == 1){
                        placeName = iteminfo.inputHisContent;
                    }else{
                        placeName = iteminfo.basicTitle;
                    }

                    // Picking a history row saves that name again. Whether duplicates merge is up
                    // to addPlaceHistoryToArray.
                    saveToHistory(placeName);
                    if(mListener != null){
                        mListener.onPlaceSelected(placeName);
                    }
                }
            }
        });

        editTextPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputTxt = s.toString();
                // The header is updated first, then isHistory is cleared in both views, because
                // typing leaves history mode.
                mPlaceHeadView.UpdateWhenTxtChanged(inputTxt);
                isHistory = false;
                mPlaceHeadView.setIsHistory(isHistory);

                if(inputTxt.length() > 0){
                    hasInputTxt = true;
                    // While there is text, the list stays empty until a keyword search started
                    // from the header returns.
                    placeListAdapter.setDataList(new ArrayList<TagPlaceItemInfo>());
                }else{
                    hasInputTxt = false;
                    // Clearing the text brings back whatever nearby results are held at that
                    // moment.
                    placeListAdapter.setDataList(placeListIteminfoNear);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editTextPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    returnPlaceData();
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mListener!= null){
                    mListener.onCloseClicked();
                }
            }
        });

        // Both managers exist before the header listener below can call into them.
        initLocationManager();
        initBusinessManager();

        mPlaceHeadView.setListener(new TagPlaceListHeadView.PlaceHeadListener() {
            @Override
            public void onAddPlaceClicked() {
                returnPlaceData();
            }

            @Override
            public void onLocatingRequested(boolean isRequest) {

                isLocating = isRequest;
                // The list is emptied until the next POI result arrives through onAddressFound and
                // startRequestBusiness.
                placeListAdapter.setDataList(new ArrayList<TagPlaceItemInfo>());
                locationManager.locate();
            }

            @Override
            public void onHistoryShown(boolean isRequest) {

                isHistory = isRequest;
                placeListAdapter.setDataList(TTagManager.instance().getPlaceHistoryArray());
            }

            @Override
            public void onHistoryHidden(boolean isRequest) {
                isHistory = isRequest;
                placeListAdapter.setDataList(placeListIteminfoNear);
            }

            @Override
            public void onSearchByKeyword(boolean isRequest) {

                isSearchByKeyword = isRequest;
                // Uses the known position and city if there are any. Otherwise it locates first,
                // and onAddressFound continues the search.
                restartLocation();
            }
        });
    }

    /**
     * Empty input is ignored. With no listener, nothing is saved either.
     */
    private void returnPlaceData(){
        String inputName = editTextPlace.getText().toString();
        if (inputName.length() > 0){
            if(mListener != null){
                saveToHistory(inputName);
                mListener.onPlaceSelected(inputName);
            }
        }
    }

    /**
     * This resets both views, shows the locating spinner and empties the list, then lets
     * startBusiness choose between the given position and locating. The spinner is cleared only
     * when nearby results arrive.
     */
    public void  UpdateListData(GeoLocation geo){
        editTextPlace.setText("");

        mPlaceHeadView.updateListHeadData();

        isHistory = false;
        mPlaceHeadView.setIsHistory(isHistory);

        hasInputTxt = false;

        isLocating = true;
        mPlaceHeadView.setIsLocating(true);

        isSearchByKeyword = false;
        mPlaceHeadView.setIsSearchByKeyword(isSearchByKeyword);

        placeListAdapter.setDataList(new ArrayList<TagPlaceItemInfo>());

        startBusiness(geo);
    }

    private void  saveToHistory(String inputName){
        TagPlaceItemInfo iteminfo = new TagPlaceItemInfo();
        iteminfo.typeId = 1;
        iteminfo.inputHisContent = inputName;

        TTagManager.instance().addPlaceHistoryToArray(iteminfo);
    }

    private void initLocationManager(){

        if(locationManager == null){
            locationManager  = new LocationFinder(new LocationFinder.LocationCallback() {
                @Override
                public void onAddressFound(GeocoderItem geo) {
                    curGeometry = geo.getGeoLocation();
                    curCity  = geo.getCity();

                    // This removes the two suffix strings from the city name before it is used as
                    // the keyword-search city. The longer one goes first because it contains the
                    // shorter one.
                    if(curCity != null){
                        if(curCity.contains("市辖区")){
                            curCity = curCity.replace("市辖区","");
                        }
                        if(curCity.contains("市")){
                            curCity = curCity.replace("市","");
                        }
                    }
                    // Every address fix ends in a POI request, and isSearchByKeyword picks its
                    // type.
                    startRequestBusiness();
                    Log.e("location","location:" + geo.getGeoLocation().getLatitude()+";"+geo.getGeoLocation().getLongitude());
                    Log.e("city", "city:"+ curCity);
                }

                @Override
                public void onLocationFound(GeoLocation geo) {

                    Log.e("location","location:" + geo.getLatitude()+";"+geo.getLongitude());
                }
            });

        }
    }

    private void initBusinessManager(){

        if(poiManager == null){
            poiManager  = new PoiManager(new FotoPoiUtility.PoiSearchListener() {
                @Override
                public void onPoiSearched(Vector<FotoPoiItem> poiVector) {

                    // A null result is ignored, and in that case the locating spinner stays on.
                    if(poiVector != null){
                        // The result type is chosen by the flag at the time of the response, not
                        // at the time of the request.
                        if(isSearchByKeyword){
                            placeListIteminfoKeyword.clear();
                            for(FotoPoiItem item : poiVector){
                                TagPlaceItemInfo iteminfo = new TagPlaceItemInfo();
                                iteminfo.typeId = 0;   //0表示地址poi
                                iteminfo.basicTitle = item.name;
                                iteminfo.detailLocation  = item.address;
                                placeListIteminfoKeyword.add(iteminfo);
                            }
                            // Shown only while text is present and still equals the searched
                            // Keyword.
                            if(hasInputTxt){
                                if(editTextPlace.getText().toString().equals(Keyword)){
                                    placeListAdapter.setDataList(placeListIteminfoKeyword);
                                }
                            }
                        }else{
                            placeListIteminfoNear.clear();
                            for(FotoPoiItem item : poiVector){
                                TagPlaceItemInfo iteminfo = new TagPlaceItemInfo();
                                iteminfo.typeId = 0;   //0表示地址poi
                                iteminfo.basicTitle = item.name;
                                iteminfo.detailLocation  = item.address;
                                placeListIteminfoNear.add(iteminfo);
                            }
                            // Shown only outside history mode and with an empty field. Otherwise
                            // the list is kept for later use.
                            if(!isHistory && !hasInputTxt){
                                placeListAdapter.setDataList(placeListIteminfoNear);
                            }
                            // Only nearby results clear the spinner.
                            isLocating = false ;
                            mPlaceHeadView.setIsLocating(isLocating);
                        }

                    }
                }
            });

        }
    }

    private void  startBusiness(GeoLocation geo){

        // A latitude of 0 counts as no position. Once an image position is taken, the header hides
        // its locate button for good.
        if(geo != null && geo.getLatitude() != 0 && !hasImageGeo){
            hasImageGeo  = true;
            this.curGeometry = geo;

            mPlaceHeadView.setHasImageGeo(hasImageGeo);
        }

        // For example, a null geo with no earlier fix locates first, and onAddressFound then
        // issues the request.
        if (this.curGeometry == null){
            locationManager.locate();
        }else{
            startRequestBusiness();
        }
    }

    private void restartLocation(){
        // A keyword search also needs a city. An image position gives coordinates but no city, so
        // the first keyword search after it locates, and onAddressFound then supplies the city and
        // replaces curGeometry.
        if (this.curGeometry == null || (isSearchByKeyword && curCity == null)){
            locationManager.locate();
        }else{
            startRequestBusiness();
        }
    }

    private void  startRequestBusiness(){
        if(isSearchByKeyword){
            requestPOiByGeometry(curCity, editTextPlace.getText().toString());
        }else{
            requestPOiByGeometry(curGeometry);
        }
    }

    private void requestPOiByGeometry(String city, String keyword){

        // With no city or an empty keyword, nothing is requested and the list stays as it is.
        if (city == null || keyword.length() < 1){
            return;
        }

        this.Keyword  = keyword;
        poiManager.searchByKeyword(city, keyword);

    }

    private void requestPOiByGeometry(GeoLocation geo){

        // A latitude of 0 again means no position. Longitude is passed first, and the country code
        // comes from the default locale.
        if(geo.getLatitude() != 0){
            poiManager.searchNearby(geo.getLongitude(), geo.getLatitude(), Locale.getDefault().getCountry());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Location lookups stop once the panel leaves the window.
        locationManager.stop();
    }

    /**
     * Returning true also stops touches on empty areas from reaching views behind the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume all touch events
        return true;
    }
}
