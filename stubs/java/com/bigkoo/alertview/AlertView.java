package com.bigkoo.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Working replacement for the AlertView library (not served by any registry): an overlay added to
 * the activity's content view, centred as an alert or at the bottom as an action sheet. Being a
 * view and not a dialog, it leaves the back key to the activity.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private final ViewGroup decor;
    private final FrameLayout overlay;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        decor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x80000000);
        overlay.setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(24, 24, 24, 24);
        for (String text : new String[]{title, msg}) {
            if (text != null && text.length() > 0) {
                TextView textView = new TextView(context);
                textView.setTextColor(Color.BLACK);
                textView.setText(text);
                box.addView(textView);
            }
        }
        List<String> buttons = new ArrayList<>();
        if (destructive != null) buttons.addAll(Arrays.asList(destructive));
        if (others != null) buttons.addAll(Arrays.asList(others));
        if (cancel != null) buttons.add(cancel);
        for (int i = 0; i < buttons.size(); i++) {
            final int position = cancel != null && i == buttons.size() - 1 ? -1 : i;
            Button button = new Button(context);
            button.setText(buttons.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(AlertView.this, position);
                    }
                }
            });
            box.addView(button);
        }
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM));
    }

    /**
     * Adds the overlay at once, with none of the library's in and out animations; dismiss() also
     * removes it right away.
     */
    public void show() {
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        decor.removeView(overlay);
    }
}
