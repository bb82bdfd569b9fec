/*
 * Shows one ad fetched through FApiWallHelpr inside this FrameLayout and reports what happens to
 * it to a SecondWallLisenter. A request from requestSecondAd or reloadAD ends in one of two
 * callbacks. OnApiWallLoaded parses the JSON into curWallData, and resetViewLayout then builds,
 * fills and places a SecondWallView. OnApiWallFalied removes any view already shown. curPosition
 * picks both that view's layout and its gravity. Impressions and clicks are read from the view's
 * current item: they log analytics events, post tracking URLs, and pass a clicked ad's URL to the
 * listener instead of opening it here.
 */
package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinedor.common.TCommonDB;
import com.brinedor.homewall.AdHomeWall;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondWallContainer extends FrameLayout implements FApiWallHelpr.FApiWallLisenter{

    /**
     * onSecondWallLoaded can arrive more than once for one ad: once after the layout succeeds, and
     * again each time the view decodes an image, whether the main image or the icon.
     */
    public interface SecondWallLisenter{
        void onSecondWallLoaded(boolean isLoad);
        void onSecondWallFailed();
        void onSecondWallClicke(String url);
    }

    /**
     * Created lazily by resetViewLayout. It is dropped whenever a new ad arrives or loading fails.
     */
    private SecondWallView secondWallView = null;

    /**
     * Last parsed ad, or null after a failure. changeToPosition re-lays out the view only while
     * this is set.
     */
    private AdHomeWall curWallData = null;

    /**
     * 1 centres the view and uses the home layout. 2 pins it to the top centre and uses the save
     * layout. Any other value gets top-centre gravity with the home layout.
     */
    private int curPosition = 1;

    public SecondWallLisenter lisenter = null;

    public void setSecondWallLisenter(SecondWallLisenter lisenter){
        this.lisenter = lisenter;
    }

    public SecondWallContainer(Context context) {
        super(context);
    }

    public void requestSecondAd(Context context){
        loadApiWall(context);
    }

    /**
     * In the ApplicationState._isGoogleApk build this does nothing, and no callback fires. When
     * config turns the API wall off, it goes through the failure path, so the listener still hears
     * onSecondWallFailed.
     */
    private void loadApiWall(Context context){
        try {
            if(!ApplicationState._isGoogleApk) {
                if (FAdConfigHelpr.getInstance(getContext()).needApiWall()){
                    FApiWallHelpr.shareInstance().requestAd(context,this);
                } else {
                    OnApiWallFalied();
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Re-lays out only when the position changes and an ad is held; otherwise the new position
     * applies on the next load. The outcome is not reported to the listener.
     */
    public void changeToPosition(int position,Activity currentActivity){
        try{
            if(curPosition != position){
                curPosition = position;
                if(curWallData != null){
                    resetViewLayout();
                }
            }
        }catch (Throwable e){}
    }

    public void reloadAD(Context context){
        try{
            // Needs needApiWallRefresh here and needApiWall inside loadApiWall. When this check
            // fails, nothing fires.
            if(FAdConfigHelpr.getInstance(context).needApiWallRefresh()){
                loadApiWall(context);
            }
        }catch (Throwable e){

        }
    }

    /**
     * Counts an impression as "show" only when the view holds an item. The public
     * handleApiImpression() logs "show_extra" instead.
     */
    public void showInMainView(){
        try{
            if(secondWallView != null && secondWallView.getWallItem() != null){
                handleApiImpression(true);
            }
        }catch (Throwable e){
        }
    }
    @Override
    public void OnApiWallLoaded(String jsonString) {
        try {

            // The old view is detached before parsing, so a failure leaves nothing of the previous
            // ad on screen.
            curWallData = null;
            if (secondWallView != null) {
                ViewGroup vp = (ViewGroup) secondWallView.getParent();
                if (vp != null) {
                    vp.removeView(secondWallView);
                }
                secondWallView = null;
            }
            curWallData = infoWithApiValue(jsonString);
            if(curWallData != null) {
                // The listener's outcome follows resetViewLayout's return value, so an image-only
                // ad ends in the failure branch even though it parsed.
                if(resetViewLayout()){
                    if(lisenter != null){
                        lisenter.onSecondWallLoaded(true);
                    }
                }else{
                    if(lisenter != null){
                        lisenter.onSecondWallFailed();
                    }
                }
            }else{
                if(lisenter != null){
                    lisenter.onSecondWallFailed();
                }
            }
        }catch (Throwable e){
            // This also catches an exception thrown by onSecondWallLoaded, so the listener can
            // receive both callbacks.
            if(lisenter != null){
                lisenter.onSecondWallFailed();
            }
        }
    }

    @Override
    public void OnApiWallFalied() {
        try{
            curWallData = null;
            if(secondWallView != null){
                ViewGroup vp = (ViewGroup)secondWallView.getParent();
                if(vp != null){
                    vp.removeView(secondWallView);
                }
                secondWallView = null;
            }
            if(lisenter != null){
                lisenter.onSecondWallFailed();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Every key is optional; a missing or JSON-null key leaves that field unset. Any error, such
     * as invalid JSON, a wrong value type or a non-object URL entry, discards the whole ad and
     * returns null. Example: {"title":"A","showPostUrls":[]} gives an ad titled A with two empty
     * URL lists.
     */
    private AdHomeWall infoWithApiValue(String apiCache){
        AdHomeWall cd = null;
        try{
            JSONObject adUnitJson = new JSONObject(apiCache);
            cd = new AdHomeWall();
            if(!adUnitJson.isNull("apiName")){
                cd.setApiName(adUnitJson.getString("apiName"));
            }
            if(!adUnitJson.isNull("url")){
                cd.setAdUrl(adUnitJson.getString("url"));
            }
            if(!adUnitJson.isNull("imageUrl")){
                cd.setImgUrl(adUnitJson.getString("imageUrl"));
            }
            if(!adUnitJson.isNull("iconUrl")){
                cd.iconUrl = adUnitJson.getString("iconUrl");
            }
            if(!adUnitJson.isNull("desc")){
                cd.setDesc(adUnitJson.getString("desc"));
            }
            if(!adUnitJson.isNull("title")){
                cd.setTitle(adUnitJson.getString("title"));
            }
            if(!adUnitJson.isNull("action")){
                cd.action = adUnitJson.getString("action");
            }
            if(!adUnitJson.isNull("needFilter")){
                cd.needFilter = adUnitJson.getBoolean("needFilter");
            }
            // Each parsed ad starts eligible to fire its show URLs. When needFilter is true,
            // handleApiImpression clears this after the first impression.
            cd.setNeedPostShow(true);
            // Both lists are always set, possibly empty. They hold only FAdUrl objects; entries
            // for which fromJsonObject returns null are skipped.
            List<Object> clicks = new ArrayList<>();
            if(!adUnitJson.isNull("clickPostUrls")){
                JSONArray jsonArray = adUnitJson.getJSONArray("clickPostUrls");
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int i=0;i<jsonArray.length();++i){
                        FAdUrl u = FAdUrl.fromJsonObject(jsonArray.getJSONObject(i));
                        if(u != null){
                            clicks.add(u);
                        }
                    }
                }
            }
            cd.clickPostUrls = clicks;
            List<Object> shows = new ArrayList<>();
            if(!adUnitJson.isNull("showPostUrls")){
                JSONArray jsonArray = adUnitJson.getJSONArray("showPostUrls");
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int i=0;i<jsonArray.length();++i){
                        FAdUrl u = FAdUrl.fromJsonObject(jsonArray.getJSONObject(i));
                        if(u != null){
                            shows.add(u);
                        }
                    }
                }
            }
            cd.showPostUrls = shows;
        }catch (Throwable e){
            cd = null;
        }
        return  cd;
    }

    /**
     * Returns changeData's result, or false on any exception.
     */
    private boolean resetViewLayout(){
        boolean isSucc = false;
        try{

            if(secondWallView == null){
                secondWallView = new SecondWallView(getContext());
                secondWallView.setLisenter(new SecondWallView.SecondWallViewLisenter() {
                    @Override
                    public void onImageLoad() {
                        if(lisenter != null){
                            lisenter.onSecondWallLoaded(true);
                        }
                    }
                });
                // Reads the item at click time, so it follows later changeData calls on the same
                // view.
                secondWallView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            AdHomeWall ad = secondWallView.getWallItem();
                            if(ad != null){
                                clickedByWall(ad);
                            }
                        }catch (Throwable e){}
                    }
                });
            }
            // The view is detached first, even from this container, because addView throws for a
            // child that still has a parent.
            if(secondWallView != null){
                ViewGroup vp = (ViewGroup)secondWallView.getParent();
                if(vp != null){
                    vp.removeView(secondWallView);
                }
            }
            isSucc = secondWallView.changeData(curWallData,curPosition==2);
            // Each layout in changeData first sets FrameLayout params on the view; only their
            // gravity is replaced here.
            LayoutParams layoutParams = (LayoutParams) secondWallView.getLayoutParams();
            if(curPosition == 1){
                layoutParams.gravity = Gravity.CENTER;
            }else{
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }
            addView(secondWallView, layoutParams);
        }catch (Throwable e){
            isSucc = false;
        }
        return isSucc;
    }

    // 用户点击了广告
    private void clickedByWall(AdHomeWall wallItem){
        try{
            if(wallItem != null){
                // Records the click time in config before handling the click, which is logged as
                // "click".
                FAdConfigHelpr.getInstance(getContext()).recAdClickedTime(getContext());
                handleApiClick(true);
            }
        }catch (Throwable e){
        }
    }
    public void handleApiImpression(){
        handleApiImpression(false);
    }
    /**
     * Show URLs fire only while needPostShow is set. With needFilter they fire on the first
     * impression of a parsed ad; without it they fire on every call.
     */
    private void handleApiImpression(boolean isMain){
        try {
            if(!ApplicationState._isGoogleApk) {
                    if(secondWallView != null){
                        AdHomeWall item = secondWallView.getWallItem();
                        // This is logged before the needPostShow check, so it counts filtered
                        // repeats too.
                        StaticFlurryEvent.logFabricEvent("FAPIWall_nofilter",item.getApiName(),"show_nofilter");
                        if(item != null && item.isNeedPostShow()){
                            StaticFlurryEvent.logFabricEvent("FAPIWall_nofilter",item.getApiName(),"show");
                            StaticFlurryEvent.logFabricEvent("FAPIWall",item.getApiName(),isMain?"show":"show_extra");
                            if (item.needFilter){
                                item.setNeedPostShow(false);
                            }
                            postUrls(item.showPostUrls);
                        }
                    }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * Logs "click_extra" instead of "click".
     */
    public void handleApiClick(){
        handleApiClick(false);
    }
    /**
     * Click URLs are posted on every click. Each FAdUrl.KTIMETAG in the ad URL is replaced with
     * the current time in milliseconds before the URL reaches the listener. Without an ad URL,
     * tracking still fires but the listener hears nothing.
     */
    private void handleApiClick(boolean isMain){
        try {
            if(!ApplicationState._isGoogleApk) {
                if(secondWallView != null){
                    AdHomeWall i = secondWallView.getWallItem();
                    if(i != null){
                        StaticFlurryEvent.logFabricEvent("FAPIWall",i.getApiName(),isMain?"click":"click_extra");
                        postUrls(i.clickPostUrls);
                        if(i.getAdUrl() != null){
                            String url = i.getAdUrl();
                            try{
                                long currentTimeL = (new Date()).getTime();
                                url = url.replace(FAdUrl.KTIMETAG,""+currentTimeL);
                            }catch (Throwable e){e.printStackTrace();}
                            if(lisenter != null){
                                lisenter.onSecondWallClicke(url);
                            }
                        }

                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();

        }
    }
    /**
     * FAdUrl entries run excute and String entries go to TCommonDB.asyncPostUrl; other types are
     * ignored. An exception stops the remaining entries.
     */
    private void postUrls(List<Object> urls){
        try{
            if(urls != null && urls.size() >0){
                for(Object obj: urls){
                    if(obj instanceof  FAdUrl) {
                        FAdUrl u = (FAdUrl)obj;
                        u.excute();
                    }else if(obj instanceof String){
                        String u = (String)obj;
                        TCommonDB.asyncPostUrl(u, null, false, null);
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }


    }
}
