/*
 * Fragment that only inflates blank_layout without attaching it to the container, so the container
 * does not supply its layout parameters.
 */
package com.privira.battery.activity.center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privira.battery.R;

public class BlankFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blank_layout, null);
    }

}
