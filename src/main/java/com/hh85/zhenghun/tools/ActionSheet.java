/*
 * Builder collects the titles and the listener; its show() puts them into a new ActionSheet and
 * shows it through the given FragmentManager under the tag actionSheet. onCreateDialog then builds
 * one button per other title, followed by the cancel button, from those fields. isCancel starts
 * true, is set false only by an other-button tap just before dismiss, and is read in onDismiss.
 */
package com.hh85.zhenghun.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Sheet of buttons at the bottom of the screen with a cancel button under them. A button calls
 * onOtherButtonClick(sheet, index) and closes the sheet; every close ends with onDismiss, whose
 * isCancel is false only after a button was chosen.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle = "取消";
    private String[] otherTitles = new String[0];
    private ActionSheetListener listener;
    /**
     * Must be set before dismiss() is called, because onDismiss reads it to report how the sheet
     * closed.
     */
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature has to come before setContentView, which is why the title is
        // removed first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(20, 20, 20, 20);
        // Example: titles {"拍照", "相册"} give buttons with index 0 and 1, and the cancel button
        // comes third.
        for (int i = 0; i < otherTitles.length; i++) {
            // The anonymous listener needs a final copy of i to report the right index.
            final int index = i;
            addButton(panel, otherTitles[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = false;
                    if (listener != null) {
                        // The choice is reported while the sheet is still showing;
                        // onDismiss(false) follows once dismiss runs.
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    dismiss();
                }
            });
        }
        addButton(panel, cancelTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves isCancel true, so the listener only receives onDismiss(true).
                dismiss();
            }
        });
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        // Set after setContentView so the window sits at the bottom, fills the width and takes
        // only the buttons' height.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Button addButton(LinearLayout panel, String title) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setTextColor(Color.parseColor("#007AFF"));
        panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs for the back key or a tap outside, when isCancel is still true.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private FragmentManager fragmentManager;
        private String cancelTitle = "取消";
        private String[] otherTitles = new String[0];
        private ActionSheetListener listener;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            // The array is kept by reference and read only when show() builds the sheet.
            otherTitles = titles;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The values go into plain fields, not fragment arguments, so a sheet that the system
         * rebuilds after the activity is recreated starts with the defaults.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.cancelTitle = cancelTitle;
            sheet.otherTitles = otherTitles;
            sheet.listener = listener;
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
