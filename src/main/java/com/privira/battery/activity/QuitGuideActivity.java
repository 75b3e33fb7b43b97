/*
 * Shows a dialog-style screen whose body is the layout named by the "layout_id" extra. onCreate
 * checks for the extra, and setupDialog inflates that layout into fl_contain, records when it was
 * shown in the local stat preferences and wires its buttons. The choice goes back to the caller as
 * a result code: 1 for the quit button, 2 when the offered action is taken and 3 in one junk-clean
 * case. Closing runs startExitAnimation, which shrinks the container and then finishes. Back
 * presses never close the screen; they play a shake animation that onWindowFocusChanged builds
 * once the window has focus.
 */
package com.privira.battery.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.PreferencesProvider;

public class QuitGuideActivity extends FlurryBaseActivity implements View.OnClickListener {
    /**
     * Set when the exit animation starts; it stops repeated taps from restarting the animation.
     */
    private boolean exitStarted;

    /**
     * A click on rl_parent starts the exit animation, and every case then just returns. Clicks on
     * the inflated body do not get here, because that body has its own empty listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_parent :
                startExitAnimation();
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_guide);
        // Without a layout id there is nothing to inflate, so the activity finishes and returns
        // before setupDialog runs.
        if (getIntent().hasExtra("layout_id")) {
            this.layoutId = getIntent().getIntExtra("layout_id", 0);
        } else {
            finish();
            return;
        }
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("isClickHome")) {
            this.fromClickHome = true;
        }
        setupDialog();
    }

    /**
     * Container looked up in setupDialog; nothing else in this class reads it.
     */
    private View adLayout;

    private boolean fromClickHome;
    /**
     * Resource id of the dialog body; it stays 0 only when onCreate has finished early.
     */
    private int layoutId = 0;
    /**
     * Built on the first call to startExitAnimation and reused afterwards.
     */
    private ScaleAnimation scaleAnimation;
    /**
     * Built on the first gain of window focus; until then back presses do nothing.
     */
    private ObjectAnimator shakeAnimator;

    private void setupDialog() {
        this.adLayout = findViewById(R.id.quit_ad_layout);
        
        
        // Inflated with no parent and inserted at index 0, so it is drawn beneath any other
        // children of fl_contain.
        View layoutView = getLayoutInflater().inflate(this.layoutId, null);
        ((ViewGroup) findViewById(R.id.fl_contain)).addView(layoutView, 0);
        findViewById(R.id.rl_parent).setOnClickListener(this);
        // The empty listener makes the body clickable, so taps on it are consumed instead of
        // reaching rl_parent and dismissing the dialog.
        layoutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // The battery-optimization reminder replaces the rl_parent listener with a no-op, so
        // tapping outside does not dismiss it. Since back only shakes, btn_ok is the sole way out:
        // it returns 2, finishes and then asks for the optimization exemption.
        if (this.layoutId == R.layout.dialog_ignore_battery_optimization_remind) {
            // commit writes the show time synchronously before the layout is wired.
            PreferencesProvider.getLocalStatShared(this)
            .edit().putLong("ignore_optimization_remind_time", System.currentTimeMillis()).commit();
            layoutView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.setResult(2);
                    QuitGuideActivity.this.finish();
                    BatteryUtils.ignoreBatteryOptimization(QuitGuideActivity.this);
                }
            });
            findViewById(R.id.rl_parent).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
        } else if (this.layoutId == R.layout.dialog_quit_clear_prompt) {
            PreferencesProvider.getLocalStatShared(this)
            .edit().putLong("stat_clean_quit_dialog_time", System.currentTimeMillis()).commit();
            
            // Without "long_data" the layout keeps its default text. With it, the size message is
            // used only when the junk-clean guide flag is set and the size is positive; otherwise
            // the generic guide text is shown. For example, a size of 0 always gives the generic
            // text.
            if (getIntent().hasExtra("long_data")) {
                long totalSize = getIntent().getLongExtra("long_data", 0);
                TextView textView = (TextView) layoutView.findViewById(R.id.quit_clean_content);
                if (PreferencesProvider.getLocalStatShared(this)
                		.getBoolean("stat_guide_type_junk_clean", false) && totalSize > 0) {
                	textView.setText(Html.fromHtml(getString(R.string.dialog_quit_jink_clean_content, "" + BatteryUtils.formatSize(totalSize) + BatteryUtils.getUnitString(totalSize))));
                } else {
                	textView.setText(getString(R.string.junk_clean_guide_desc));
                }
                
            }
            layoutView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When this check returns false, the click does nothing further and the dialog
                    // stays open.
                    if (DeviceStateUtils.getExternalStoragePermissions(QuitGuideActivity.this)) {
                        // Opened from home, it launches the scan without setting a result, so the
                        // caller sees the default RESULT_CANCELED.
                        if (QuitGuideActivity.this.fromClickHome) {
                            Intent intent = new Intent(QuitGuideActivity.this, ScanJunkActivity.class);
                            intent.putExtra("from", "main_quite_dialog");
                            QuitGuideActivity.this.startActivity(intent);
                        } else {
                        	// Otherwise the guide flag decides: with the flag set, the scan is
                        	// launched and the result is 2; without it, no activity starts and the
                        	// result is 3 for the caller to handle.
                        	if (PreferencesProvider.getLocalStatShared(QuitGuideActivity.this)
                            		.getBoolean("stat_guide_type_junk_clean", false)) {
                        		Intent intent = new Intent(QuitGuideActivity.this, ScanJunkActivity.class);
                                intent.putExtra("from", "main_quite_dialog");
                                QuitGuideActivity.this.startActivity(intent);
                                QuitGuideActivity.this.setResult(2);
                        	} else {
                        		QuitGuideActivity.this.setResult(3);
                        	}
                        }
                        QuitGuideActivity.this.finish();
                    }
                }
            });
            // Quit returns 1 before animating out. Cancel in each layout animates out without
            // setting a result.
            layoutView.findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.setResult(1);
                    QuitGuideActivity.this.startExitAnimation();
                }
            });
            layoutView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.startExitAnimation();
                }
            });
        } else if(layoutId == R.layout.dialog_quit_memory_boost_prompt){
        	PreferencesProvider.getLocalStatShared(this).edit().putLong("stat_memory_boost_quit_result_dialog_time", System.currentTimeMillis()).commit();
            if (getIntent().hasExtra("int_data")) {
                // The integer is shown as a percentage, so 35 becomes "35%".
                int percent = getIntent().getIntExtra("int_data", 0);
                ((TextView) layoutView.findViewById(R.id.quit_boost_content)).setText(
                    Html.fromHtml(getString(R.string.dialog_quit_memory_boost_content, percent + "%")));
                
            }
           
            layoutView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.setResult(2);
                    QuitGuideActivity.this.finish();
                    Intent memory = new Intent(QuitGuideActivity.this, MemoryCleanActivity.class);
                    memory.putExtra("from", "main_quite_dialog");
                    QuitGuideActivity.this.startActivity(memory);
                }
            });
            layoutView.findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.setResult(1);
                    QuitGuideActivity.this.startExitAnimation();
                }
            });
            layoutView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.startExitAnimation();
                }
            });
        } else if (layoutId == R.layout.dialog_quit_cooling_prompt) {
        	PreferencesProvider.getLocalStatShared(this).edit().putLong("battery_cooling_quit_result_dialog_time", System.currentTimeMillis()).commit();
            if (getIntent().hasExtra("int_data")) {
                // The int extra is widened to long. In Celsius mode it is shown as is, so 40 gives
                // "40°C". Otherwise it is converted and truncated to an int before "°F" is added.
                long percent = getIntent().getIntExtra("int_data", 0);
                TextView textView = (TextView) layoutView.findViewById(R.id.quit_cooling_content); 
                KgApplication application = (KgApplication) getApplicationContext();
                textView.setText(Html.fromHtml(getString(R.string.dialog_quit_cool_content, "" +
                (application.isCelsiusLocal() ? (percent + "°C") : ( ((int)DeviceStateUtils.temperatureConvert2Fahrenheit(percent)) + "°F")))));
            }
            layoutView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.setResult(2);
                    QuitGuideActivity.this.finish();
                    // finish is called before startActivity, so this dialog is already closing
                    // when the cooling screen opens.
                    Intent coolIt = new Intent(QuitGuideActivity.this, ClamDownPhoneActivity.class);
                    coolIt.putExtra("from", "overheat");
                    coolIt.putExtra("click_from", "main_quit_dialog");
                    QuitGuideActivity.this.startActivity(coolIt);
                }
            });
            layoutView.findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.setResult(1);
                    QuitGuideActivity.this.startExitAnimation();
                }
            });
            layoutView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuitGuideActivity.this.startExitAnimation();
                }
            });
        }else if(this.layoutId == R.layout.dialog_quit_auto_save_prompt){
        	// Like the other prompts, it stores the show time; btn_ok turns on the auto saver,
        	// then returns 2.
        	PreferencesProvider.getLocalStatShared(this).edit()
            .putLong("quit_dialog_auto_save_open_time", System.currentTimeMillis()).commit();
            layoutView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	BatteryUtils.openAutoSaver(QuitGuideActivity.this);
                    QuitGuideActivity.this.setResult(2);
                    QuitGuideActivity.this.finish();
                }
            });
            layoutView.findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	QuitGuideActivity.this.setResult(1);
                	QuitGuideActivity.this.startExitAnimation();
                }
            });
            layoutView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	QuitGuideActivity.this.startExitAnimation();
                }
            });
        }
    }

    /**
     * Scales fl_contain from full size to zero around its own centre (pivot type 1 is relative to
     * self, at 0.5 and 0.5) over 300 ms. Fill-after keeps it shrunk until finish runs at the end.
     * The zero transition suppresses the window animation, so the shrink is the only visible exit.
     */
    private void startExitAnimation() {
        if (this.scaleAnimation == null) {
            this.scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            this.scaleAnimation.setDuration(300);
            this.scaleAnimation.setFillAfter(true);
            this.scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    QuitGuideActivity.this.exitStarted = true;
                }

                public void onAnimationEnd(Animation animation) {
                    QuitGuideActivity.this.finish();
                    QuitGuideActivity.this.overridePendingTransition(0, 0);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Once the animation has started, later calls do nothing.
        if (!this.exitStarted) {
            findViewById(R.id.fl_contain).startAnimation(this.scaleAnimation);
        }
    }

    @Override
    public void onBackPressed() {

        // Back never closes this screen. It only plays the shake, and only when the animator
        // exists and is not already running.
        if(shakeAnimator != null && !shakeAnimator.isRunning()){
            shakeAnimator.start();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 0 marks "not captured yet". The container's X is read on the first focus gain so the shake
     * always returns to the same place; a real X of 0 is simply read again.
     */
    private float originX = 0;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            final View view = findViewById(R.id.fl_contain);
            if(originX == 0){
                originX = view.getX();
            }
            if(shakeAnimator == null) {
                // Keyframes go origin, 8 dp left, 8 dp right, origin. For example, with originX
                // 100 and 8 dp equal to 16 px, that is 100, 84, 116, 100. Each pass lasts 100 ms,
                // and a repeat count of 3 gives four passes, about 400 ms.
                shakeAnimator = ObjectAnimator.ofFloat(view, "X", originX, originX - BatteryUtils.dpToPx(this, 8), originX + BatteryUtils.dpToPx(this, 8), originX);
                shakeAnimator.setDuration(100);
                shakeAnimator.setRepeatCount(3);
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }
}
