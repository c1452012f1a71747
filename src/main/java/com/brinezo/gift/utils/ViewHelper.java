/*
 * Gathers UI shortcuts: error toasts, progress dialogs, a NumberPicker divider recolor and typed
 * findViewById casts. checkError and toast use the shared Context from ContextHelper, so they need
 * no Activity but do need that Context set.
 */
package com.brinezo.gift.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.brinezo.gift.client.models.DCError;

import java.lang.reflect.Field;

public class ViewHelper {

    /**
     * Returns true when there is no error, so callers can write if (!checkError(error)) return.
     * Otherwise it shows the error's detail, or its code, as a long toast.
     */
    public static boolean checkError(DCError error) {
        if (error != null) {
            toast(error.displayString());
            return false;
        }
        return true;
    }

    public static void toast(String content) {
        // Null content is skipped rather than shown.
        if (content != null) {
            Toast.makeText(ContextHelper.sharedContext, content, Toast.LENGTH_LONG).show();
        }
    }

    public static ProgressDialog showDialog(Activity activity, String message, Boolean cancelable) {
        // The returned dialog is indeterminate and already showing; the caller keeps it in order
        // to dismiss it later.
        return ProgressDialog.show(activity, null, message, true, cancelable);
    }

    public static void setPickerDividerColor(NumberPicker numberPicker,int color) {
        // Uses reflection to replace NumberPicker's private mSelectionDivider drawable with a
        // solid color. If no such field exists the loop ends with no change, and access failures
        // are only printed.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(numberPicker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops at the first match, since a field name occurs only once among a class's
                // declared fields.
                break;
            }
        }
    }

    /**
     * These helpers cast without checks, so a view of another type throws ClassCastException, and
     * an id not found yields null.
     */
    public static TextView findTextViewById(int id,Activity activity) {
        return (TextView) activity.findViewById(id);
    }

    public static Button findButtonById(int id,Activity activity) {
        return (Button) activity.findViewById(id);
    }

    public static ListView findListViewById(int id,Activity activity) {
        return (ListView) activity.findViewById(id);
    }

    public static ImageView findImageViewById(int id,Activity activity) {
        return (ImageView) activity.findViewById(id);
    }
    /**
     * These overloads search inside a given view, such as an inflated layout, rather than the
     * Activity's content.
     */
    public static TextView findTextViewById(int id, View view) {
        return (TextView) view.findViewById(id);
    }

    public static Button findButtonById(int id,View view) {
        return (Button) view.findViewById(id);
    }

    public static ListView findListViewById(int id,View view) {
        return (ListView) view.findViewById(id);
    }

    public static ImageView findImageViewById(int id,View view) {
        return (ImageView) view.findViewById(id);
    }

}
