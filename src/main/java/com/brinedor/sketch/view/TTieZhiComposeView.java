/*
 * Keeps a map from decoration list id to a one-item TTieZhiListInfo holding the image last chosen
 * from that list, so a new choice from the same list replaces the old one. Each entry is stamped
 * with the MakeUpType selected when it was chosen, and deleteSelected and deleteViewWithType match
 * on that stamp. Callers set the type, keypoints and touch handling; drawInCanvas has an empty
 * body.
 */
package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.sketch.info.TTieZhiInfo;
import com.brinedor.sketch.info.TTieZhiListInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import unnamed.FaceKeyPointsHolder;
import unnamed.MakeUpType;

/**
 * Layer of face-anchored decorations over the photo. It keeps the decorations chosen, one per
 * list; none are bundled, so it draws nothing. Touches reach it only while decorating.
 */
public class TTieZhiComposeView extends View {
    public interface ComposeHandleListener {
        void onTieZhiHandled(TTieZhiInfo info);
    }

    private boolean handleTouch;
    private ComposeHandleListener listener;
    private MakeUpType selectedType;
    private FaceKeyPointsHolder keyPoints;
    /**
     * Insertion-ordered, so getAllViewInfo returns lists in the order they were first chosen;
     * replacing an existing key keeps its original position.
     */
    private final LinkedHashMap<Integer, TTieZhiListInfo> placed = new LinkedHashMap<>();

    public TTieZhiComposeView(Context context) {
        super(context);
    }

    public void changeTouchHandleResult(boolean handle) {
        handleTouch = handle;
    }

    public void setComposeHandleLisener(ComposeHandleListener listener) {
        this.listener = listener;
    }

    public void changeSelectedMakeUpType(MakeUpType type) {
        selectedType = type;
    }

    public void setFaceKeyPoint(FaceKeyPointsHolder holder) {
        keyPoints = holder;
    }

    public void changeCurTieZhiWithInfo(TTieZhiInfo info) {
        TTieZhiListInfo list = new TTieZhiListInfo();
        list.id = info.TZListId;
        // Stored as -1 when no type is selected; such an entry is removed only by
        // deleteViewWithType(-1).
        list.type = selectedType == null ? -1 : selectedType.getValue();
        list.infos.add(info);
        placed.put(info.TZListId, list);
        if (listener != null) {
            listener.onTieZhiHandled(info);
        }
    }

    public Collection<TTieZhiListInfo> getAllViewInfo() {
        // Returns a copy, so callers can keep it while entries are later deleted.
        return new ArrayList<>(placed.values());
    }

    public void deleteViewWithType(int type) {
        // Removes through the iterator, the way to drop entries while iterating values(); every
        // entry of that type goes, not just the first.
        for (java.util.Iterator<TTieZhiListInfo> it = placed.values().iterator(); it.hasNext(); ) {
            if (it.next().type == type) {
                it.remove();
            }
        }
    }

    public void deleteSelected() {
        if (selectedType != null) {
            deleteViewWithType(selectedType.getValue());
        }
    }

    /** Draws the decorations at the given scale; none have images here. */
    public void drawInCanvas(Canvas canvas, float scale, Paint paint) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While not decorating, returns false without calling super, so the touch is not consumed
        // here.
        return handleTouch && super.onTouchEvent(event);
    }
}
