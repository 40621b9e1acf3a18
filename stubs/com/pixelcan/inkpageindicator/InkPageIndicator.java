// Stand-in for InkPageIndicator: one dot per ViewPager page, the current one filled in as the pager moves.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class InkPageIndicator extends View {
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG), selected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius, gap;
    private ViewPager pager;
    private float position;

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot size, gap and colours are fixed here, and the attributes go unread, whereas the
        // library takes them from the layout and animates the selected dot between pages.
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 12 * density;
        dot.setColor(0x80FFFFFF);
        selected.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                position = page + offset;
                invalidate();
            }
        });
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                position = pager.getCurrentItem();
                requestLayout();
                invalidate();
            }
        });
        requestLayout();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        int width = (int) Math.ceil(n == 0 ? 0 : n * 2 * radius + (n - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float step = 2 * radius + gap;
        float left = (getWidth() - (n * step - gap)) / 2 + radius, y = getHeight() / 2f;
        for (int i = 0; i < n; i++) canvas.drawCircle(left + i * step, y, radius, dot);
        if (n > 0) canvas.drawCircle(left + Math.min(position, n - 1) * step, y, radius, selected);
    }
}
