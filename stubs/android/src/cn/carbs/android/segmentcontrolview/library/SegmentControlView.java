package cn.carbs.android.segmentcontrolview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;

/**
 * Stand-in for carbs' SegmentControlView: a small replacement written from the app's callers. A
 * row of segments whose texts come from app:scv_Texts ("|" between them); the selected one is
 * filled. A tap on another segment, or setSelectedIndex with another index, selects it and calls
 * onSegmentChanged(index).
 */
public class SegmentControlView extends LinearLayout {
    /**
     * Only scv_Texts is read from the attributes, and the colours are fixed. The carbs library's
     * view also takes its colours and its starting index from other scv_ attributes, which this
     * stub ignores.
     */
    private static final int COLOR = Color.parseColor("#F15151");
    private int selectedIndex;
    private OnSegmentChangedListener listener;

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControlView);
        String texts = a.getString(R.styleable.SegmentControlView_scv_Texts);
        a.recycle();
        if (texts == null) {
            return;
        }
        for (String text : texts.split("\\|")) {
            final int index = getChildCount();
            TextView segment = new TextView(context);
            segment.setText(text);
            segment.setGravity(Gravity.CENTER);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setBackgroundColor(i == index ? COLOR : Color.WHITE);
            segment.setTextColor(i == index ? Color.WHITE : COLOR);
        }
        if (changed && listener != null) {
            listener.onSegmentChanged(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int selectedIndex);
    }
}
