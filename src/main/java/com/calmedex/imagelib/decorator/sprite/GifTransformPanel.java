/*
 * Transforms the selected sticker in place from touch events. One pointer shifts its center by the
 * movement since the last event; two or more multiply its scale by the change in distance between
 * pointers 0 and 1 and add the change in their angle to its rotation. The last position, span and
 * angle persist between events, so each gesture phase relies on its DOWN or POINTER_DOWN event to
 * set the baseline. draw outlines the item's bounds with a white 3-pixel stroke.
 */
package com.calmedex.imagelib.decorator.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import unnamed.SelectionListener;
import unnamed.StickerItem;

/**
 * Moves, scales and rotates the selected sticker: one finger drags it, two fingers pinch and
 * turn it. Draws a frame around the selection while drawEnabled.
 */
public class GifTransformPanel {
    public boolean drawEnabled = true;
    private StickerItem selectedItem;
    private SelectionListener listener;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GifTransformPanel() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public StickerItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(StickerItem item) {
        // The listener hears only real changes: selecting the same item again is silent, and null
        // clears the selection.
        if (item != selectedItem) {
            selectedItem = item;
            if (listener != null) listener.onSelectionChanged(item);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With no selection the touch is reported unhandled, so the caller can treat it as
        // unhandled.
        if (selectedItem == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is set only when the second finger lands; a third finger does not
                // reset it.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    // Scale follows the ratio of spans: fingers going from 100 px to 150 px apart
                    // multiply the scale by 1.5. A zero starting span is skipped so there is no
                    // division by zero.
                    if (lastSpan > 0) selectedItem.scale *= span / lastSpan;
                    float angle = angle(event);
                    // Rotation accumulates in degrees, from the change in angle of the line from
                    // pointer 0 to pointer 1.
                    selectedItem.rotation += angle - lastAngle;
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    selectedItem.centerX += event.getX() - lastX;
                    selectedItem.centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    // With two pointers the action index is 0 or 1, so 1 minus it is the finger
                    // that stays. Its position becomes the drag baseline, so the sticker does not
                    // jump when a one-finger drag resumes.
                    int remaining = 1 - event.getActionIndex();
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                }
                break;
            default:
                break;
        }
        // Consumes every event while an item is selected.
        return true;
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    public void draw(Canvas canvas) {
        if (drawEnabled && selectedItem != null) {
            RectF r = selectedItem.getBounds();
            canvas.drawRect(r, framePaint);
        }
    }
}
