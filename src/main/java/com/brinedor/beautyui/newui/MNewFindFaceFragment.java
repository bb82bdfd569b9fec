package com.brinedor.beautyui.newui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calmedex.activity.R;

/**
 * Manual face: the user drags two eye marks onto the photo's eyes; save hands their positions,
 * in bitmap pixels, to the listener.
 */
public class MNewFindFaceFragment extends Fragment {
    public interface FindFaceListener {
        void onSave(PointF leftEye, PointF rightEye);

        Bitmap getBitmap();

        void onBack();
    }

    private FindFaceListener listener;
    private EyeView eyeView;

    public static MNewFindFaceFragment newInstance() {
        return new MNewFindFaceFragment();
    }

    public void setListener(FindFaceListener listener) {
        this.listener = listener;
    }

    public FindFaceListener getListener() {
        return listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setTag("MNewFindFaceFragment");
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);
        eyeView = new EyeView(getActivity(), listener == null ? null : listener.getBitmap());
        root.addView(eyeView, new FrameLayout.LayoutParams(-1, -1));
        Button back = button(R.id.btnclose, R.string.cancel, Gravity.BOTTOM | Gravity.LEFT);
        Button save = button(R.id.btnsave, R.string.b_ok, Gravity.BOTTOM | Gravity.RIGHT);
        root.addView(back, back.getLayoutParams());
        root.addView(save, save.getLayoutParams());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBack();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSave(eyeView.eyeInBitmap(0), eyeView.eyeInBitmap(1));
            }
        });
        return root;
    }

    private Button button(int id, int text, int gravity) {
        Button b = new Button(getActivity());
        b.setId(id);
        b.setText(text);
        b.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, gravity));
        return b;
    }

    public void handleKey(int code, KeyEvent event) {
        if (listener != null) {
            listener.onBack();
        }
    }

    /** The photo fitted to the view with two draggable eye marks. */
    static class EyeView extends View {
        private final Bitmap bitmap;
        private final Matrix matrix = new Matrix();
        /** Eye marks in bitmap pixels; they start at a third and two thirds across, 40 % down. */
        final PointF[] eyes = new PointF[2];
        private int dragged = -1;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EyeView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            float w = bitmap == null ? 0 : bitmap.getWidth(), h = bitmap == null ? 0 : bitmap.getHeight();
            eyes[0] = new PointF(w / 3, h * 0.4f);
            eyes[1] = new PointF(w * 2 / 3, h * 0.4f);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        PointF eyeInBitmap(int i) {
            return new PointF(eyes[i].x, eyes[i].y);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (bitmap != null) {
                matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            canvas.drawBitmap(bitmap, matrix, null);
            for (PointF e : eyes) {
                float[] p = {e.x, e.y};
                matrix.mapPoints(p);
                canvas.drawCircle(p[0], p[1], 24, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float d0 = (float) Math.hypot(p[0] - eyes[0].x, p[1] - eyes[0].y);
                float d1 = (float) Math.hypot(p[0] - eyes[1].x, p[1] - eyes[1].y);
                dragged = d0 <= d1 ? 0 : 1;
            }
            if (dragged >= 0) {
                eyes[dragged].set(p[0], p[1]);
                invalidate();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dragged = -1;
            }
            return true;
        }
    }
}
