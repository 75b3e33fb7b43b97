/*
 * A settings row whose value is picked from a list in a dialog, in single-choice or
 * multiple-choice mode. Layout attributes supply the mode, labels, subtitles, stored values and
 * title. A tap opens a new SingleChoiceDialog or MultipleChoiceDialog seeded from the current
 * value. On dismissal, onDismiss turns the selection back into a value string for setValue, which
 * persists it, notifies the change listener and, in single mode, updates the summary. In multiple
 * mode the value is the chosen entryValues joined by commas.
 */
package com.privira.battery.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.privira.battery.AppStyles;
import com.privira.battery.event.EmptyBean;

import java.util.ArrayList;
import java.util.List;

public class SettingsDialogPreference extends Preference implements
        DialogInterface.OnDismissListener {
    private int dialogMode = 0; //0:single choice, 1:multiple choice
    private CharSequence[] entrySummaries = null; //subtitles for dialogue selection
    private CharSequence[] entries = null; //the elements on the list
    /**
     * Stored strings parallel to entries; the value and every index lookup are matched against
     * these.
     */
    private CharSequence[] entryValues = null;
    private String dialogTitle = null;
    private Dialog dialog;
    private String value = null;
    private boolean valueInitialized;
    private int summaryArrayResId = 0;
    private Context context;

    public SettingsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
    }

    public SettingsDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadAttributes(attrs);
    }

    private int getCurrentIndex() {
        return findIndexOfValue(value);
    }

    /**
     * Reads the styled array by slot: 0 is the mode (default 0), 1 the title, 2 the stored values,
     * 3 the labels, 4 the subtitles and 5 an array resource id (default 0).
     */
    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyles.StyleableRes.SettingsDialogPreference);
            dialogMode = a.getInt(0, 0);
            entries = a.getTextArray(3);
            entrySummaries = a.getTextArray(4);
            dialogTitle = a.getString(1);
            entryValues = a.getTextArray(2);
            summaryArrayResId = a.getResourceId(
                    5, 0);
            a.recycle();
        }
    }

    /**
     * Splits a comma-joined value into entry indexes, so "a,c" over values [a, b, c] gives [0, 2].
     * An unknown part gives -1, and a null value gives an empty list.
     */
    private List<Integer> getValueIndexes() {
        List<Integer> indexes = new ArrayList<>();
        if (value != null) {
            String[] values = value.split(",");
            for (String v : values) {
                indexes.add(findIndexOfValue(v));
            }
        }
        return indexes;
    }

    /**
     * Scans from the end, so with duplicate values the last match wins; a null input or no values
     * gives -1.
     */
    public int findIndexOfValue(String value) {
        if (value != null && entryValues != null) {
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onClick() {
        // A second tap while the dialog is open is ignored, so two dialogs cannot stack.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        showDialog(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parameter hides the field; it is the dialog just dismissed, and it is cast according
        // to the current mode.
        if (dialogMode == 0) {
            SingleChoiceDialog singleDialog = (SingleChoiceDialog) dialog;
            int checkedIndex = singleDialog.getCheckedIndex();
            // No selection falls back to the first entry, so single mode always ends with a value.
            // The EmptyBean event is posted after every dismissal in this mode, whether or not the
            // value changed.
            if (checkedIndex == -1) {
                checkedIndex = 0;
            }
            setValue(entryValues[checkedIndex].toString());
            de.greenrobot.event.EventBus.getDefault().post(new EmptyBean());
        } else {
            MultipleChoiceDialog multipleDialog = (MultipleChoiceDialog) dialog;
            List<Integer> checkedIndexes = multipleDialog.getCheckedIndexes();
            String result = "";
            // Joins in ascending index order with commas between, so indexes [0, 2] over values
            // [a, b, c] give "a,c"; with nothing checked the result is "".
            for (int i = 0; i < checkedIndexes.size(); i++) {
                result += entryValues[checkedIndexes.get(i)].toString();
                if (i < checkedIndexes.size() - 1) {
                    result += ",";
                }
            }
            setValue(result);
        }

        // Cleared so the next tap builds a fresh dialog from the current value.
        this.dialog = null;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue,
                                     Object defaultValue) {
        // Restores the persisted string with the current value as the fallback, or else takes the
        // XML default as a string.
        setValue(restorePersistedValue ? getPersistedString(value)
                : (String) defaultValue);
    }

    public void setValue(String value) {
        // The first call always persists, even when nothing changed, so the initial value gets
        // written; the listener only hears real changes.
        final boolean changed = !TextUtils.equals(this.value, value);
        if (changed || !valueInitialized) {
            this.value = value;
            valueInitialized = true;
            persistString(value);
            if (changed) {
                OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                if (listener != null) {
                    listener.onPreferenceChange(this, value);
                }
            }
        }

        // In single mode the summary shows the label matching the value, or the first label when
        // the value matches nothing.
        if (dialogMode == 0) {
            int index = findIndexOfValue(value);
            CharSequence summary = null;
            if (index == -1) {
                setSummary(null);
                summary = entries[0];
            } else {
                summary = summaryArrayResId == 0 ? entries[index]
                        : entries[index];
            }
            setSummary(summary);
        }
    }

    /**
     * Requires an Activity context. Mode 0 seeds the dialog with the current index, mode 1 with
     * every index parsed from the comma-joined value, and any other mode throws. The dismiss
     * listener is attached before showing, so every close reaches onDismiss.
     */
    protected void showDialog(Bundle state) {
        Activity a = (Activity) this.getContext();
        if (dialogMode == 0) {
            dialog = new SingleChoiceDialog(a, entries, entrySummaries, getCurrentIndex(), dialogTitle);
        } else if (dialogMode == 1) {
            dialog = new MultipleChoiceDialog(a, entries, entrySummaries, getValueIndexes(), dialogTitle);
        } else {
            throw new RuntimeException("Choice mode is invalid.");
        }
        dialog.setOnDismissListener(this);
        if (!a.isFinishing()) {
            try {
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
