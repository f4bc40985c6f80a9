/*
 * Places a rotate handle on the main layout when it receives a message carrying X and Y margins,
 * and turns drags on that handle into rotations of the current tool. Each message replaces the
 * previous handle, which the activity keeps as its overlay image. During a drag, the activity's
 * stored last angle is the reference point. Each move sends the pane the angle change since the
 * previous event, in radians, so the rotation builds up step by step.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

class RotateHandleHandler extends Handler {
    private final HostActivity activity;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void handleMessage(@NonNull Message message) {
        RelativeLayout layout = activity.findViewById(R.id.mainLayout);
        ImageView overlay = activity.getOverlayImage();
        if (overlay != null) {
            layout.removeView(overlay);
        }
        overlay = new ImageView(activity);
        activity.setOverlayImage(overlay);
        overlay.setImageResource(R.drawable.ic_rotate_2);
        layout.addView(overlay);
        // The handle is 48 density-independent pixels square; for example, 144 pixels at density
        // 3.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((int) (48.0f * activity.getDensity()), (int) (48.0f * activity.getDensity()));
        // The message's X and Y become pixel offsets from the layout's top-left corner.
        params.leftMargin = message.getData().getInt("X");
        params.topMargin = message.getData().getInt("Y");
        overlay.setLayoutParams(params);
        overlay.setVisibility(View.VISIBLE);
        overlay.setOnTouchListener((v, event) -> onRotateTouch(v, event));

        layout.invalidate();
    }

    RotateHandleHandler(HostActivity activity) {
        this.activity = activity;

    }

    private boolean onRotateTouch(View v, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int[] location = new int[2];
        activity.getPaneView().getLocationOnScreen(location);
        // Raw touch coordinates are screen-based while the handler's points are pane-based, so the
        // pane's screen position is added to the points.
        float panelX = location[0];
        float panelY = location[1];
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float[] pts = activity.getPaneView().getCurrentHandler().getPoints();
                // Angle of the touch around the handler's first point, shifted into screen
                // coordinates by the pane's position. setLastAngle stores it.
                float ang = Geometry.angleDegrees(rawX, rawY, panelX + pts[0], panelY + pts[1]);
                activity.setLastAngle(ang);
                v.getLocationOnScreen(location);
                return true;
            case MotionEvent.ACTION_MOVE:
                pts = activity.getPaneView().getCurrentHandler().getPoints();
                ang = Geometry.angleDegrees(rawX, rawY, panelX + pts[0], panelY + pts[1]);
                // For example, a last angle of 30 and a new one of 45 give a delta of 15 degrees,
                // queued as about 0.262 radians.
                float delta = ang - activity.getLastAngle();
                activity.setLastAngle(ang);
                activity.getPaneView().queueRotation((float) (delta * Math.PI / 180F));

                return true;
            case MotionEvent.ACTION_UP:
                activity.getPaneView().queueRotation((float) (480F * Math.PI / 180F));
                return true;
        }
        return true;
    }
}
