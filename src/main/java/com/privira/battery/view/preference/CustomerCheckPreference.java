/*
 * A two-state settings row that shows its state with a custom SwitchView and chooses which summary
 * text to show. The constructors read summary-on, summary-off and the disable-dependents flag from
 * the layout attributes. Each time the framework binds the row, onBindView pushes the checked
 * state into the switch and then calls updateSummaryView, which picks the summary text and shows
 * or hides it.
 */
package com.privira.battery.view.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.view.SwitchView;

public class CustomerCheckPreference extends TwoStatePreference {

    /**
     * Kept from the constructor because loadAttributes resolves the styled attributes through it.
     */
    private Context context = null;

    public CustomerCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
    }

    public CustomerCheckPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(attrs);
    }

    /**
     * Reads the styled array by position: slot 0 becomes the checked summary, slot 1 the unchecked
     * summary, and slot 2 the disable-dependents flag (false when absent). With no attributes, all
     * three keep the superclass defaults.
     */
    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, com.android.internal.R.styleable.CheckBoxPreference);
            setSummaryOn(a.getString(0));
            setSummaryOff(a.getString(1));
            setDisableDependentsState(a.getBoolean(2, false));
            a.recycle();
        }
    }

    /**
     * @see #onBindView(View)
     */
    void updateSummaryView(View view) {
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            // Stays true until some text is written. For example, a checked row with an empty
            // summary-on but a general summary of "Off at night" falls through to the general
            // summary, and the row is then shown.
            boolean useDefaultSummary = true;
            if (isChecked() && !TextUtils.isEmpty(getSummaryOn())) {
                summaryView.setText(getSummaryOn());
                useDefaultSummary = false;
            } else if (!isChecked() && !TextUtils.isEmpty(getSummaryOff())) {
                summaryView.setText(getSummaryOff());
                useDefaultSummary = false;
            }
            if (useDefaultSummary) {
                final CharSequence summary = getSummary();
                if (!TextUtils.isEmpty(summary)) {
                    summaryView.setText(summary);
                    useDefaultSummary = false;
                }
            }
            // With no text written, the summary is hidden rather than left blank so it takes no
            // space, and visibility is only touched when it actually changes.
            int newVisibility = View.GONE;
            if (!useDefaultSummary) {
                // Someone has written to it
                newVisibility = View.VISIBLE;
            }
            if (newVisibility != summaryView.getVisibility()) {
                summaryView.setVisibility(newVisibility);
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Only a layout containing the switch_view id gets its switch synced; other layouts are
        // left unchanged.
        SwitchView checkBox = (SwitchView) view.findViewById(R.id.switch_view);
        if (checkBox != null) {
            checkBox.setOpened(isChecked());
        }

        updateSummaryView(view);
    }
}
