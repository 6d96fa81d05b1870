package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for jude's RollPagerView: a small replacement written from the app's callers. A
 * ViewPager that, while on screen, turns to the next page (the last wraps to the first) every
 * setPlayDelay milliseconds.
 */
public class RollPagerView extends FrameLayout {
    /**
     * Only the pager is drawn. jude's RollPagerView also shows a hint row of dots for the pages by
     * default, and this stub has none.
     */
    private final ViewPager viewPager;
    private final Handler handler = new Handler();
    private int delay;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            schedule();
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayDelay(int delay) {
        this.delay = delay;
        schedule();
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        schedule();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void schedule() {
        handler.removeCallbacks(turn);
        if (delay > 0 && isAttachedToWindow()) {
            handler.postDelayed(turn, delay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
