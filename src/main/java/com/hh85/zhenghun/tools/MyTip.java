/*
 * Builds a custom Toast from the layout_tip layout, with the given icon resource beside the info
 * text, centred on screen; callers still call show() themselves.
 */
package com.hh85.zhenghun.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hh85.zhenghun.R;

/**
 * 显示提示信息的Toast
 */
public class MyTip extends Toast {
    public MyTip(Context context, int iconId, String info) {
        super(context);
        // Inflated with no parent, so layout params on the root of layout_tip are not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_tip, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.tip_icon);
        TextView textView = (TextView) layout.findViewById(R.id.tip_info);
        icon.setImageResource(iconId);
        textView.setText(info);
        setGravity(Gravity.CENTER, 0, 0);
        setView(layout);
    }
}
