/*
 * A horizontal tab strip bound to a ViewPager that paints a small marker under the current tab and
 * highlights that tab's text. Each tab's width is the display width divided by the visible tab
 * count. onFinishInflate sets it for children from XML, and getTabView sets it for tabs added
 * through setTabItems. onSizeChanged sizes the marker and builds its path, dispatchDraw paints it
 * at the offset that scroll keeps updating, and setViewPager connects page changes and tab clicks.
 * Every child is cast to TextView, so tabs must be TextViews and should exist before setViewPager
 * runs.
 */
package com.hh85.zhenghun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;

/**
 * 带滑动红点的ViewPager显示
 */

public class IndicatorViewPager extends LinearLayout {
    private static final int COUNT_SHOW_TAB = 3;
    private ViewPager mViewPager;
    private Path mPath;
    private Paint mPaint;

    private static final float TRIANGLE_WIDTH = 1 / 6f;// 三角形的底边宽度为1/6 tab宽度
    private int mTriangleWidth; // 三角形的底边宽度
    private int mTriangleHeight; // 三角形的高度
    private int mInitTranslationX; // 初始的translationX,为中间位置
    private int mTranslationX; // 新位置的x坐标
    private String highlightColor; // 高亮颜色
    private String normalColor;// 正常颜色
    private int showTabCount; // 显示导航的个数

    public IndicatorViewPager(Context context) {
        this(context, null);
    }

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IndicatorViewPager);
        this.showTabCount = a.getInt(R.styleable.IndicatorViewPager_count_show_tab, COUNT_SHOW_TAB);
        this.highlightColor = a.getString(R.styleable.IndicatorViewPager_color_text_highlight);
        this.normalColor = a.getString(R.styleable.IndicatorViewPager_color_text_normal);
        // Negative counts fall back to three visible tabs.
        if (this.showTabCount < 0) {
            this.showTabCount = COUNT_SHOW_TAB;
        }
        // Colors are kept as strings and passed to Color.parseColor on each use, so they must be
        // in a form parseColor accepts, such as #RRGGBB.
        if (this.highlightColor == null) {
            this.highlightColor = "#DC2F2F";
        }
        if (this.normalColor == null) {
            this.normalColor = "#000000";
        }
        a.recycle();

        // 初始化画笔
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor(this.highlightColor));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int cCount = getChildCount();

        if (cCount == 0)
            return;

        // 设置个tab的宽度
        for (int i = 0; i < cCount; i++) {
            View view = getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            // Weight is zeroed so the fixed width wins over any layout_weight. With a 1080 px
            // display and 3 visible tabs, each tab gets 360 px, and tabs beyond three extend past
            // the right edge until scroll moves the strip.
            lp.weight = 0;
            lp.width = getDisplayWidth() / this.showTabCount;
        }

    }

    /**
     * Uses the full display width, not this view's width, so tabs line up with the marker only
     * when the strip spans the screen.
     */
    private int getDisplayWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    /**
     * Makes a triangle whose base lies on y=0 and whose apex points up by half the base width.
     * After dispatchDraw's translation, the negative y puts it just above the bottom edge.
     */
    private void initTriangle() {

        mTriangleHeight = mTriangleWidth / 2;

        mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(mTriangleWidth, 0);
        mPath.lineTo(mTriangleWidth / 2, -mTriangleHeight);
        mPath.close();
    }
    /**
     * A 10 px radius circle, centred horizontally in the marker box and 20 px above the strip's
     * bottom edge.
     */
    private void initCircular() {

        mPath = new Path();

        mPath.addCircle(mTriangleWidth/2, -20, 10, Path.Direction.CCW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w / showTabCount is integer division, done before the 1/6 factor. With w=1080 and 3
        // tabs: tab 360, marker box 60, initial offset 180 - 30 = 150, which centres the marker
        // under the first tab.
        mTriangleWidth = (int) (w / this.showTabCount * TRIANGLE_WIDTH);
        mInitTranslationX = w / this.showTabCount / 2 - mTriangleWidth / 2;
        initCircular();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the bottom edge, shifted by the centring offset plus the scroll
        // offset, so the path's negative y coordinates fall inside the strip.
        canvas.translate(mInitTranslationX + mTranslationX, getHeight());
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
        // The marker is painted before the children, so tab views draw over it where they overlap.
        super.dispatchDraw(canvas);
    }

    public void scroll(int position, float positionOffset) {
        // 不断改变偏移量，invalidate
        int tabWidth = getWidth() / this.showTabCount;

        // Page plus fraction gives a continuous offset: page 1 at 0.5 with 360 px tabs gives 540
        // px.
        mTranslationX = (int) ((position + positionOffset) * tabWidth);

        // 容器滚动，当移动到倒数最后一个的时候，
        if (position >= (this.showTabCount - 1) && positionOffset > 0
                && getChildCount() > this.showTabCount) {
            scrollTo((position - (this.showTabCount - 1)) * tabWidth + (int) (tabWidth * positionOffset), 0);
        }
        invalidate(); // 重绘
    }

    public void setViewPager(ViewPager viewPager, final int pos) {
        this.mViewPager = viewPager;
        // Replaces any page change listener already set on the pager.
        this.mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Text color follows the selected page, while the marker follows the scroll
                // callbacks.
                highlightTextView(position);
            }
        });
        // pos must be a valid child index, because highlightTextView looks the tab up by it.
        this.mViewPager.setCurrentItem(pos);
        highlightTextView(pos);
        // Listeners go only on the children present now. Tabs added later through setTabItems get
        // none until setViewPager runs again.
        setItemClick();
    }

    /**
     * 改变tab内内容的颜色
     *
     */
    private void clearTextViewColor() {
        TextView view;
        for (int i = 0; i < getChildCount(); i++) {
            view = (TextView) getChildAt(i);
            view.setTextColor(Color.parseColor(this.normalColor));
        }
    }

    private void highlightTextView(int pos) {
        clearTextViewColor();
        TextView view = (TextView) getChildAt(pos);
        view.setTextColor(Color.parseColor(this.highlightColor));
    }

    private void setItemClick() {
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            final int j = i;
            TextView view = (TextView) getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(j);
                }
            });
        }
    }

    /**
     * 设置tab的文字
     *
     */
    public void setTabItems(String[] des) {
        if (des == null || des.length <= 0)
            return;
        // Replaces all existing tabs, including inflated ones. A null or empty array leaves them
        // unchanged.
        this.removeAllViews();
        for (int i = 0; i < des.length; i++) {
            addView(getTabView(des[i]));
        }
    }

    private View getTabView(String des) {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = getDisplayWidth() / this.showTabCount;
        tv.setText(des);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLayoutParams(lp);
        return tv;
    }
}
