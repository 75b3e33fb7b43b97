/*
 * A GridView subclass that only passes context and attributes to GridView, so it can be created
 * from layout XML.
 */
package com.privira.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {


    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
