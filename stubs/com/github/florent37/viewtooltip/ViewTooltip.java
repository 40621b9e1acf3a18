// Stand-in for ViewTooltip: a bubble with an arrow shown to the right of a view, hidden after a delay or on a tap.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

public class ViewTooltip {
    public enum ALIGN { CENTER }

    public enum Position { RIGHT }

    private final Activity activity;
    private final View view;
    private boolean autoHide, clickToHide;
    private long duration;
    private String text;
    private int textColor = 0xFF000000, color = 0xFFFFFFFF, corner, arrowWidth, arrowHeight, distance;

    private ViewTooltip(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public static ViewTooltip on(Fragment fragment, View view) {
        return new ViewTooltip(fragment.requireActivity(), view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    /**
     * The alignment is ignored and the bubble is always centred vertically on the view, whereas
     * ViewTooltip also offers start and end alignment.
     */
    public ViewTooltip align(ALIGN align) {
        return this;
    }

    /**
     * The position is ignored and the bubble always goes to the right of the view, whereas
     * ViewTooltip can also place it on the left, top or bottom.
     */
    public ViewTooltip position(Position position) {
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip arrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
        return this;
    }

    public ViewTooltip arrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        return this;
    }

    public ViewTooltip distanceWithView(int distance) {
        this.distance = distance;
        return this;
    }

    /** Places the bubble at the view's right edge plus the distance, centred on the view. */
    public void show() {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final Bubble bubble = new Bubble(activity);
        int[] at = new int[2], rootAt = new int[2];
        view.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        int x = Math.max(0, at[0] - rootAt[0] + view.getWidth() + distance);
        bubble.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, root.getWidth() - x), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = Math.max(0, at[1] - rootAt[1] + (view.getHeight() - bubble.getMeasuredHeight()) / 2);
        root.addView(bubble, lp);
        Runnable hide = () -> root.removeView(bubble);
        if (autoHide) bubble.postDelayed(hide, duration);
        if (clickToHide) bubble.setOnClickListener(v -> hide.run());
    }

    private class Bubble extends TextView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Bubble(Context context) {
            super(context);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            setPadding(arrowHeight + pad, pad, pad, pad);
            setText(text);
            setTextColor(textColor);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = getHeight() / 2f;
            path.reset();
            path.addRoundRect(new RectF(arrowHeight, 0, getWidth(), getHeight()), corner, corner, Path.Direction.CW);
            path.moveTo(arrowHeight, h - arrowWidth / 2f);
            path.lineTo(0, h);
            path.lineTo(arrowHeight, h + arrowWidth / 2f);
            path.close();
            canvas.drawPath(path, paint);
            super.onDraw(canvas);
        }
    }
}
