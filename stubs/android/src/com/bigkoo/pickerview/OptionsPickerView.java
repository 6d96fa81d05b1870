package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Stand-in for bigkoo's OptionsPickerView: a small replacement written from the app's callers.
 * A one-column picker shown as a list dialog; choosing an option calls
 * onOptionsSelect(index, 0, 0).
 */
public class OptionsPickerView {
    private final Context context;
    private ArrayList<String> options = new ArrayList<>();
    private String title;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<String> options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** A list dialog does not wrap around, whatever is asked. */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOptionsSelect(which, 0, 0);
                        }
                    }
                })
                .show();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
