/*
 * Restyles a preference category header on each bind. The background takes the theme's main_color,
 * falling back to battery_green_light. When the header is a TextView, it gets a wrap-content
 * width, a height from category_height, 16 dp side padding, 14 dp text and the black_text_level0
 * color.
 */
package com.privira.battery.view.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;

public class SettingsPreferenceCategory extends PreferenceCategory {
    public SettingsPreferenceCategory(Context context) {
        super(context);
    }

    public SettingsPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Resources resources = getContext().getResources();
        int color = resources.getColor(R.color.battery_green_light);
        // The theme attribute wins when present; otherwise getColor returns the resource color
        // passed as the fallback.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.main_color});
        color = a.getColor(0, color);
        a.recycle();
        view.setBackgroundColor(color);
        // Text styling applies only when the bound view itself is a TextView; any other header
        // view just gets the background.
        if (view instanceof TextView) {
            TextView headerView = (TextView) view;
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = (int) getContext().getResources().getDimension(R.dimen.category_height);
            headerView.setPadding(BatteryUtils.dpToPx(getContext(), 16), 0, BatteryUtils.dpToPx(getContext(), 16), 0);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            headerView.setTextColor(getContext().getResources().getColor(R.color.black_text_level0));
            // The edited layout params are set back on the view so the new width and height take
            // effect.
            headerView.setLayoutParams(lp);
        }

    }
}
