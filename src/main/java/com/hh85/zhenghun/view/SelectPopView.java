/*
 * A LinearLayout whose two constructors pass straight to the superclass; its show method does
 * nothing when called.
 */
package com.hh85.zhenghun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SelectPopView extends LinearLayout {
    public SelectPopView(Context context) {
        super(context);
    }

    public SelectPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {

    }
}
