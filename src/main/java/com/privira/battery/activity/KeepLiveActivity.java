/*
 * Shows a full-screen layout that keeps bringing itself back until the user touches it. A touch
 * sets the static touched flag and the application's initialized flag, then finishes. While
 * touched is still false, onPause starts this activity again in a new task. started and touched
 * are static, so their values outlive a single instance within the process.
 */
package com.privira.battery.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.privira.battery.KgApplication;
import com.privira.battery.R;

public class KeepLiveActivity extends Activity {
    public static boolean started = false;
    public static boolean touched = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CurrentDevModel","Acstarted");
        setContentView(R.layout.activity_keep_live);
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.mancontext);

        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch event counts, not only a press. Returning false leaves the event
                // unconsumed.
                if(motionEvent != null){
                    touched = true;
                    KgApplication.getInstance().initialized = true;
                    finish();
                }
                return false;
            }
        });
        started = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because touched is set before finish() in the touch handler, the onPause that follows a
        // touch does not relaunch.
        if(!touched){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName(this.getPackageName(),"com.privira.battery.activity.KeepLiveActivity");
            intent.setComponent(componentName);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
