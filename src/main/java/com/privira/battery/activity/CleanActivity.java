/*
 * Shows the junk list that an earlier scan left in the application object and lets the user tick
 * rows, clean one item through a per-category dialog, or clean everything selected with one
 * button. Single-item cleaning writes that item's JSON through StorageCacheUtil, asks the bound
 * remote service to clean it by section, position and subposition, then removes it from the shared
 * section list and refreshes the adapter. The clean button starts an icon fly-in animation and
 * slides list rows out one by one through handler messages. A background thread then writes all
 * sections as JSON, calls cleanJunks and posts MSG_FINISH back to the main thread, which stores
 * stats and opens the result screen. The service proxy arrives asynchronously after onCreate binds
 * it, so every service call is skipped while it is still null.
 */
package com.privira.battery.activity;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.model.cache.CacheDetail;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.adapter.JunkListAdapter;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PermissionUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.ResultInterstitialUtil;
import com.privira.battery.util.StorageCacheUtil;
import com.privira.battery.view.SubPinnedHeaderListView;
import com.privira.battery.view.dialog.CacheDetailDialog;
import com.privira.battery.view.dialog.EmptyFolderDialog;
import com.privira.battery.view.dialog.JunkCacheDetailDialog;
import com.privira.battery.view.dialog.JunkEmptyFolderDialog;
import com.privira.battery.view.dialog.JunkLogFileDialog;
import com.privira.battery.view.dialog.JunkOtherFolderDialog;
import com.privira.battery.view.dialog.JunkResidualDialog;
import com.privira.battery.view.dialog.ThumbnailCleanDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class CleanActivity extends ThemedActivity implements View.OnClickListener {

    /**
     * Section nodes taken from KgApplication in onCreate; null means there was nothing to show.
     * The clean listeners index into it by section number, so its order must match the adapter's
     * sections, which wraps this same list.
     */
    private ArrayList<JunkSectionItemNode> junkGroups = null;
    private JunkListAdapter junkAdapter = null;
    private SubPinnedHeaderListView junkListView = null;
    /**
     * Header row added above the list; applyTheme writes the selected total into its size and unit
     * text views, so it must be inflated before applyTheme runs.
     */
    private View headerView = null;
    private Button cleanButton = null;
    private ImageView backButton = null;

    //动画效果
    private int screenWidth = 2000;
    private int screenHeight = 2000;
    /**
     * Overlay for the flying icons, made visible only when cleaning starts.
     */
    private RelativeLayout animationLayout;
    /**
     * Built by startCleanAnimation; its size also sets the finish delay in onClick's thread (size
     * * 410 ms), so the animation must be started before that thread reads it, as onClick does.
     */
    private List<Drawable> iconDrawables;


    /**
     * Sums getSelectedJunkSize over every section and shows the total split into a number and a
     * unit. It is called once in onCreate and again after each check change; with no sections the
     * total shown is 0.
     */
    private void applyTheme() {
        TextView sizeTextView = (TextView) headerView.findViewById(R.id.junk_size_text);
        TextView unitTextView = (TextView) headerView.findViewById(R.id.junk_unit_text);

        long junkSize = 0;
        if (junkGroups != null) {
            for (JunkSectionItemNode node : junkGroups) {
                junkSize += node.getSelectedJunkSize();
            }
        }

        sizeTextView.setText(BatteryUtils.formatSize(junkSize));
        unitTextView.setText(BatteryUtils.getUnitString(junkSize));

    }

    /**
     * Moves the view left by the screen width plus 100 px over one second, so it ends fully off
     * screen; only translationX changes, the view keeps its place in the layout. Example: width
     * 1080 gives translationX -1180.
     */
    private void slideOutView(View view) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", -screenWidth - 100);
        anim.setDuration(1000);
        anim.start();
    }

    /**
     * Message codes read by the handler below.
     */
    final int MSG_SCAN_ITEMS = 17;
    final int MSG_ANIMATE_ITEMS = 18;
    final int MSG_FINISH = 19;


    /**
     * Created while the activity is constructed, so it runs on the main thread; the background
     * cleaning thread posts MSG_FINISH here to get back to the UI.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Reads how many rows are on screen now and picks the first row to slide, then
                // starts the per-row chain.
                case MSG_SCAN_ITEMS:
                    Message msg2 = new Message();
                    msg2.what = MSG_ANIMATE_ITEMS;
                    msg2.arg1 = junkListView.getChildCount();
                    try {
                        // When the first visible child has id junk_header_ly, the chain starts at
                        // index 1 so that row stays in place.
                        msg2.arg2 = junkListView.getChildAt(0).getId() == R.id.junk_header_ly ? 1 : 0;
                        handler.sendMessage(msg2);
                    } catch (Exception e) {
                    }
                    break;
                // Each message slides one row and schedules the next one 120 ms later until pos
                // reaches count. Example: count 6, start 1 slides rows 1 to 5 at 0, 120, 240, 360
                // and 480 ms.
                case MSG_ANIMATE_ITEMS:
                    int count = msg.arg1;
                    int pos = msg.arg2;
                    try {
                        slideOutView(junkListView.getChildAt(pos));
                        if (pos + 1 < count) {
                            Message msg3 = new Message();
                            msg3.what = MSG_ANIMATE_ITEMS;
                            msg3.arg1 = count;
                            msg3.arg2 = pos + 1;
                            handler.sendMessageDelayed(msg3, 120);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Resets the stored clean-size stat to 0, records the current time, passes the
                // cleaned size to the result screen and finishes; commit on the second write saves
                // synchronously before the activity leaves.
                case MSG_FINISH:
                    PreferencesProvider.getLocalStatShared(CleanActivity.this).edit().putLong("stat_junk_clean_size", 0).apply();
                    PreferencesProvider.getLocalStatShared(CleanActivity.this).edit().putLong("stat_junk_clean_quit_dialog", System.currentTimeMillis()).commit();
                    // Set by the background thread from a long sum, so it arrives boxed as a Long.
                    Long size = (Long) msg.obj;
                    Intent intent = new Intent(CleanActivity.this, CleanResultActivity.class);
                    intent.putExtra("clean_junk_size", size);
                    startActivity(intent);
                    finish();

                    break;

            }
        }

        ;
    };

    /**
     * Null until onServiceConnected runs; each caller checks it and skips the service call while
     * it is null.
     */
    private IBatteryService remoteService = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Turns the raw binder into the service interface used by the clean calls.
            remoteService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };


    /**
     * The back icon calls onBackPressed, so the same cleaning guard applies to it as to the system
     * back key.
     */
    private void bindViews() {
        animationLayout = (RelativeLayout) findViewById(R.id.rl_clean_animation);
        backButton = (ImageView) findViewById(R.id.JunkClean_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        cleanButton = (Button) findViewById(R.id.clean_button);
        cleanButton.setOnClickListener(this);
    }


    /**
     * Icons come from the first section's items plus two fixed icons; each one flies from a left
     * (even index) or right (odd index) start toward the horizontal center, 400 ms apart. Example
     * with 1080 x 1920: left start 172.8, right start 756, centerY 240; the translation ends at an
     * x offset of (1080 - 58dp in px) / 2 and a y offset of 200dp in px.
     */
    private void startCleanAnimation() {
        if (CleanActivity.this.isFinishing())
            return;
        animationLayout.setVisibility(View.VISIBLE);
        iconDrawables = new ArrayList<Drawable>();
        // Needs junkGroups to have at least one section; items whose icon is null get the platform
        // default app icon below.
        List<JunkItemNode> items = junkGroups.get(0).items;
        for (int i = 0; i < items.size(); i++) {

            Drawable icon = items.get(i).content.icon;
            iconDrawables.add(icon);
        }
        // The two fixed icons are appended after the item icons, so the list always has at least
        // two entries.
        iconDrawables.add(getResources().getDrawable(R.drawable.folder));
        iconDrawables.add(getResources().getDrawable(R.drawable.residual_icon));

        float startIconLeft = screenWidth * 0.8f / 5.0f;
        float startIconRight = screenWidth * 3.5f / 5.0f;
        float centerX = (screenWidth - BatteryUtils.dpToPx(this, 58)) / 2.0f;
        float centerY = screenHeight / 8.0f;
        float showHeight = BatteryUtils.dpToPx(this, 200);
        // Each icon moves for 550 ms while starts are 400 ms apart, so consecutive icons overlap
        // by 150 ms.
        int duration = 550;

        for (int i = 0; i < iconDrawables.size(); i++) {
            // Even indices start from the left offset and odd ones from the right; the two
            // branches are otherwise the same.
            if (i % 2 == 0) {
                final View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.app_crash_layout_for_clean, null);
                ImageView appIcon = (ImageView) v
                        .findViewById(R.id.app_crash_icon);
                if (iconDrawables.get(i) != null) {
                    appIcon.setImageDrawable(iconDrawables.get(i));
                } else {
                    appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
                }
                // Hidden until its animation starts, when the listener makes it visible, and set
                // GONE at the end so it does not reappear at its layout position.
                v.setVisibility(View.INVISIBLE);
                animationLayout.addView(v);
                TranslateAnimation translateAnim = new TranslateAnimation(
                        startIconLeft, centerX, centerY, showHeight);
                ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.4f, 1f, 0.4f);
                AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.4f);

                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        v.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        v.setVisibility(View.GONE);
                    }
                });

                translateAnim.setDuration(duration);
                scaleAnim.setDuration(duration);
                alphaAnim.setDuration(duration);

                final AnimationSet aniSet = new AnimationSet(true);
                aniSet.addAnimation(translateAnim);
                aniSet.addAnimation(alphaAnim);
                // Start delay grows by 400 ms per icon: index 0 at 0 ms, 1 at 400 ms, 5 at 2000
                // ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.startAnimation(aniSet);
                    }
                }, i * 400);


            } else {
                final View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.app_crash_layout_for_clean, null);
                ImageView appIcon = (ImageView) v
                        .findViewById(R.id.app_crash_icon);
                if (iconDrawables.get(i) != null) {
                    appIcon.setImageDrawable(iconDrawables.get(i));
                } else {
                    appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
                }
                v.setVisibility(View.INVISIBLE);

                animationLayout.addView(v);


                TranslateAnimation translateAnim = new TranslateAnimation(
                        startIconRight, centerX, centerY, showHeight);
                ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.4f, 1f, 0.4f);
                AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.4f);

                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        v.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        v.setVisibility(View.GONE);

                    }
                });

                translateAnim.setDuration(duration);
                scaleAnim.setDuration(duration);
                alphaAnim.setDuration(duration);

                final AnimationSet aniSet = new AnimationSet(true);
                aniSet.addAnimation(translateAnim);
                aniSet.addAnimation(alphaAnim);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.startAnimation(aniSet);
                    }
                }, i * 400);

            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, iconDrawables.size() * 410);
    }

    /**
     * Cleaning action is done in the background thread.
     */
    private boolean cleaning = false;

    /**
     * When not cleaning, shows an interstitial, clears the application's junk list and returns to
     * MainActivity; CLEAR_TOP removes activities stacked above an existing MainActivity.
     * super.onBackPressed is not called, so back is ignored while cleaning.
     */
    @Override
    public void onBackPressed() {
        if (!cleaning) {
            ResultInterstitialUtil.getInstance().showInterstitialAd();
            KgApplication app = (KgApplication) getApplication();
            app.setJunks(null);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Only the clean button is handled. The animation and disabling the button happen even when
     * the service is not yet connected; in that case nothing else follows and the button stays
     * unclickable.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_button:
                startCleanAnimation();
                cleanButton.setClickable(false);

                if (remoteService != null) {
                    try {
                        // Blocks back, stops list clicks and starts the row slide-out before any
                        // file or service work begins.
                        cleaning = true;
                        junkListView.setEnabled(false);
                        handler.sendEmptyMessage(MSG_SCAN_ITEMS);

                        final KgApplication app = (KgApplication) getApplication();
                        // The application's copy is cleared here, while the thread keeps using
                        // this activity's junkGroups reference.
                        app.setJunks(null);

                        // File writing and the remote call run off the main thread. The selection
                        // JSON is written before cleanJunks is called, and the size is summed from
                        // the same sections so the result screen shows what was selected.
                        new Thread(new Runnable() {
                            public void run() {
                                JSONArray nodes = new JSONArray();

                                for (JunkSectionItemNode section : junkGroups) {
                                    nodes.put(section.toJson());
                                }

                                StorageCacheUtil.writeCleanJunkFile(CleanActivity.this, nodes.toString());

                                long junkSize = 0;
                                for (JunkSectionItemNode node : junkGroups) {
                                    junkSize += node.getSelectedJunkSize();
                                }
                                try {
                                    remoteService.cleanJunks();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                cleanMessage = new Message();
                                cleanMessage.what = MSG_FINISH;
                                cleanMessage.obj = junkSize;
                                // The delay grows with the icon count so the result screen waits
                                // for the fly-in. Example: 7 icons wait 2870 ms, while the last
                                // icon starts at 2400 ms and ends at 2950 ms.
                                handler.sendMessageDelayed(cleanMessage, iconDrawables.size() * 410);
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Pending finish message, assigned by the background cleaning thread.
     */
    private Message cleanMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);

        KgApplication app = (KgApplication) this.getApplication();
        // Starts each new instance in the non-cleaning state so back works.
        cleaning = false;
        bindViews();

        // With no junks, this skips straight to the result screen with size 0 and finishes. It
        // does not bind the service or read screen metrics.
        junkGroups = app.getJunks();
        if (junkGroups == null) {
            PreferencesProvider.getLocalStatShared(CleanActivity.this).edit().putLong("stat_junk_clean_size", 0).apply();
            PreferencesProvider.getLocalStatShared(CleanActivity.this).edit().putLong("stat_junk_clean_quit_dialog", System.currentTimeMillis()).commit();
            Intent intent = new Intent(this, CleanResultActivity.class);
            intent.putExtra("clean_junk_size", 0);
            startActivity(intent);
            finish();

        } else {
            // The adapter wraps the same list the listeners edit, so removals show after
            // notifyDataSetChanged.
            junkAdapter = new JunkListAdapter(this, junkGroups);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.junk_clean_header, null);
            headerView.setClickable(true);
            // Needs headerView, so it runs only after the header is inflated.
            applyTheme();

            junkListView = (SubPinnedHeaderListView) findViewById(R.id.junk_list);
            junkListView.addHeaderView(headerView);
            junkAdapter.setOnSubViewClickListener(subViewClickListener);
            junkAdapter.setOnCheckChangedListener(checkChangedListener);
            junkAdapter.setListView(junkListView);
            junkListView.setAdapter(junkAdapter);
            junkListView.setOnItemClickListener(itemClickListener);
            Intent intentService = new Intent(this, BatteryRemoteService.class);
            // Binding is asynchronous; remoteService stays null until onServiceConnected, and
            // single-item cleans done earlier only change the list.
            bindService(intentService, serviceConnection, BIND_AUTO_CREATE);
            // Replaces the 2000-pixel defaults used by the animations.
            DisplayMetrics screenMetrics = PermissionUtils.getScreenMetrics(this);
            screenWidth = screenMetrics.widthPixels;
            screenHeight = screenMetrics.heightPixels;
        }
    }


    /**
     * Routes a row click by the item's content type and category to the matching dialog, each
     * wired to a listener below that performs the single clean.
     */
    private SubPinnedHeaderListView.ItemClickListener itemClickListener = new SubPinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            try {
                // Subposition -1 asks the adapter for the item-level node rather than a detail.
                JunkItemNode node = (JunkItemNode) junkAdapter.getItem(section, position, -1);
                if (node != null) {
                    // Items with displayMode 1 toggle their sub-list instead of opening a dialog.
                    if (node.content.displayMode == 1) {
                        if (node.isExpandableStatus()) {
                            node.setExpandableStatus(false);
                        } else {
                            node.setExpandableStatus(true);
                        }
                    } else if (node.getContent().type == 1 || (node.getContent().type == 2)) {
                        if (node.getContent().category == 2) {//empty-folder
                            JunkEmptyFolderDialog dialog = new JunkEmptyFolderDialog(CleanActivity.this, node, section, position);
                            dialog.setListener(emptyFolderCleanListener);
                            if (!CleanActivity.this.isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (node.getContent().category == 3) {//image-thumb
                            ThumbnailCleanDialog dialog = new ThumbnailCleanDialog(CleanActivity.this, node, section, position);
                            dialog.setListener(thumbnailCleanListener);
                            if (!CleanActivity.this.isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (node.getContent().category == 4) {
                            Set<String> deleted = new HashSet<String>();
                            for (String s : node.getContent().cachePaths) {
                                File f = new File(s);
                                if (f.exists() && f.isFile()) {
                                    deleted.add(s);
                                }
                            }
                            JunkOtherFolderDialog dialog = new JunkOtherFolderDialog(CleanActivity.this, node, section, position);
                            dialog.setListener(otherFolderCleanListener);
                            if (!CleanActivity.this.isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (node.getContent().category == 41) {
                            Set<String> deleted = new HashSet<String>();
                            for (String s : node.getContent().cachePaths) {
                                File f = new File(s);
                                if (f.exists()) {
                                    deleted.add(s);
                                }
                            }
                            JunkOtherFolderDialog dialog = new JunkOtherFolderDialog(CleanActivity.this, node, section, position);
                            dialog.setListener(otherFolderCleanListener);
                            if (!CleanActivity.this.isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (node.getContent().category == 5) {//logfile
                            JunkLogFileDialog dialog = new JunkLogFileDialog(CleanActivity.this, node, section, position);
                            dialog.setListener(logFileCleanListener);
                            if (!CleanActivity.this.isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (node.getContent().category == 6) {//temp-file
                            EmptyFolderDialog dialog = new EmptyFolderDialog(CleanActivity.this, node, section, position);
                            dialog.setListener(tempFileCleanListener);
                            if (!CleanActivity.this.isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (node.getContent().type == 3) {//residual-file
                        JunkResidualDialog dialog = new JunkResidualDialog(CleanActivity.this, node, section, position);
                        dialog.setListener(residualCleanListener);
                        if (!CleanActivity.this.isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Refreshes after every handled click so an expand toggle shows at once.
                    junkAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        // Section header click toggles the section between open and closed, then redraws.
        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            try {
                JunkSectionItemNode node = (JunkSectionItemNode) junkAdapter
                        .getItem(section, -1, -1);
                if (node != null) {
                    if (node.isOpenStatus()) {
                        node.close();
                    } else {
                        node.open();
                    }
                    junkAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        // Looks up the parent item with subposition -1 and the detail with the given subposition,
        // then opens a dialog for that one detail.
        @Override
        public void onSubItemClick(AdapterView<?> adapterView, View view, int section, int position, int subposition, long id) {
            try {
                JunkItemNode node = (JunkItemNode) junkAdapter.getItem(section, position, -1);
                CacheDetail detail = (CacheDetail) junkAdapter.getItem(section, position, subposition);
                // Details in list mode get CacheDetailDialog. Others get
                // JunkCacheDetailDialog, which is never shown for items with category 1.
                if (detail.listMode) {
                    CacheDetailDialog dialog = new CacheDetailDialog(CleanActivity.this, node, detail,
                            section, position, subposition);
                    dialog.setListener(cacheDetailSubCleanListener);
                    if (!CleanActivity.this.isFinishing()) {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    JunkCacheDetailDialog dialog = new JunkCacheDetailDialog(CleanActivity.this,
                            node, detail, section, position, subposition);
                    dialog.setListener(cacheDetailCleanListener);
                    if (!CleanActivity.this.isFinishing() && node.getContent().category != 1) {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Section checkbox: checkType 0 or 1 checks the whole section (position -1), any other value
     * unchecks it; the header total is then recomputed.
     */
    SubPinnedHeaderListView.SubItemClickListener subViewClickListener = new SubPinnedHeaderListView.SubItemClickListener() {
        @Override
        public void onSubViewClicked(View view, SubPinnedHeaderListView.SectionedAdapter adapter, int section) {
            JunkListAdapter adapter2 = (JunkListAdapter) adapter;
            JunkSectionItemNode node = (JunkSectionItemNode) adapter2.getItem(section, -1, -1);
            if (node.checkType == 0 || node.checkType == 1) {
                adapter2.check(section, -1);
            } else {
                adapter2.uncheck(section, -1);
            }
            junkAdapter.notifyDataSetChanged();
            applyTheme();
        }
    };

    /**
     * Row checkbox: checks or unchecks the row to match isChecked, then refreshes the list and
     * header total.
     */
    JunkListAdapter.OnCheckChangedListener checkChangedListener = new JunkListAdapter.OnCheckChangedListener() {
        @Override
        public void onCheckChanged(View view, JunkListAdapter adapter, int section, int position, boolean isChecked) {
            if (isChecked) {
                adapter.check(section, position);
            } else {
                adapter.uncheck(section, position);
            }
            adapter.notifyDataSetChanged();
            applyTheme();
        }

        // Decides by the section's checkType, not the row's own state: 0 or 1 checks the given
        // position, any other value unchecks it.
        @Override
        public void onCheckTitleChanged(View view, JunkListAdapter adapter, int section, int position) {
            JunkSectionItemNode node = (JunkSectionItemNode) junkAdapter.getItem(section, -1, -1);
            int checkType = node.checkType;
            if (checkType == 0 || checkType == 1) {
                adapter.check(section, position);
            } else {
                adapter.uncheck(section, position);
            }
            adapter.notifyDataSetChanged();
            applyTheme();
        }
    };

    /**
     * Single-item clean shared by the listeners below: write the node's JSON, ask the service to
     * clean (section, position, -1), then remove the node locally. The local removal happens even
     * when the service is null or the call throws.
     */
    ThumbnailCleanDialog.ThumbnailCleanListener thumbnailCleanListener = new ThumbnailCleanDialog.ThumbnailCleanListener() {
        @Override
        public void onCleanThumbnail(JunkItemNode node, int section, int position) {
            StorageCacheUtil.writeSingleCleanJunkFile(CleanActivity.this, node.toJson());

            if (remoteService != null) {
                try {
                    // Subposition -1 cleans the whole item rather than one detail.
                    remoteService.cleanJunk(section, position, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Section index maps straight into junkGroups, so it relies on the adapter's sections
            // following the list order.
            JunkSectionItemNode sectionNode = junkGroups.get(section);
            sectionNode.remove(node);
            junkAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same single-item clean for log-file items.
     */
    JunkLogFileDialog.LogFileListener logFileCleanListener = new JunkLogFileDialog.LogFileListener() {
        @Override
        public void onCleanLogFile(JunkItemNode node, int section, int position) {
            StorageCacheUtil.writeSingleCleanJunkFile(CleanActivity.this, node.toJson());

            if (remoteService != null) {
                try {
                    remoteService.cleanJunk(section, position, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            JunkSectionItemNode sectionNode = junkGroups.get(section);
            sectionNode.remove(node);
            junkAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same single-item clean for temp-file items, shown through EmptyFolderDialog.
     */
    EmptyFolderDialog.TempFileCleanListener tempFileCleanListener = new EmptyFolderDialog.TempFileCleanListener() {
        @Override
        public void onCleanTempFile(JunkItemNode node, int section, int position) {
            StorageCacheUtil.writeSingleCleanJunkFile(CleanActivity.this, node.toJson());

            if (remoteService != null) {
                try {
                    remoteService.cleanJunk(section, position, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            JunkSectionItemNode sectionNode = junkGroups.get(section);
            sectionNode.remove(node);
            junkAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same single-item clean for empty-folder items.
     */
    JunkEmptyFolderDialog.EmptyFolderListener emptyFolderCleanListener = new JunkEmptyFolderDialog.EmptyFolderListener() {
        @Override
        public void onCleanEmptyFolder(JunkItemNode node, int section, int position) {

            StorageCacheUtil.writeSingleCleanJunkFile(CleanActivity.this, node.toJson());

            if (remoteService != null) {
                try {
                    remoteService.cleanJunk(section, position, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            JunkSectionItemNode sectionNode = junkGroups.get(section);
            sectionNode.remove(node);
            junkAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same single-item clean for categories 4 and 41.
     */
    JunkOtherFolderDialog.OtherFolderListener otherFolderCleanListener = new JunkOtherFolderDialog.OtherFolderListener() {
        @Override
        public void onCleanOtherFolder(JunkItemNode node, int section, int position) {
            StorageCacheUtil.writeSingleCleanJunkFile(CleanActivity.this, node.toJson());

            if (remoteService != null) {
                try {
                    remoteService.cleanJunk(section, position, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            JunkSectionItemNode sectionNode = junkGroups.get(section);
            sectionNode.remove(node);
            junkAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Cleans one cache detail: a temporary item with the same content and only this detail is
     * built, so the written JSON covers just that detail, and the service call carries the
     * subposition.
     */
    JunkCacheDetailDialog.CacheDetailListener cacheDetailCleanListener = new JunkCacheDetailDialog.CacheDetailListener() {
        @Override
        public void onCleanCacheDetail(JunkItemNode node, CacheDetail detail, int section, int position, int subposition) {
            JunkItemNode newNode = new JunkItemNode(1);
            newNode.setContent(node.getContent());
            newNode.add(detail);

            StorageCacheUtil.writeSingleCleanJunkFile(CleanActivity.this, newNode.toJson());

            if (remoteService != null) {
                try {
                    remoteService.cleanJunk(section, position, subposition);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Removes the detail, drops the item once it has no details left, then subtracts the
            // detail size from the section total. Example: section 500 and detail 120 leaves 380.
            node.remove(detail);
            JunkSectionItemNode sectionNode = junkGroups.get(section);
            if (node.getExpandableContent().isEmpty()) {
                sectionNode.remove(node);
            }

            // Subtracted whether or not the item itself was removed.
            sectionNode.getContent().size -= detail.size;
            junkAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same detail clean for details in list mode, reached through CacheDetailDialog.
     */
    CacheDetailDialog.CleanCacheListener cacheDetailSubCleanListener = new CacheDetailDialog.CleanCacheListener() {
        @Override
        public void onCleanCacheDetail(JunkItemNode node, CacheDetail detail, int section, int position, int subposition) {
            JunkItemNode newNode = new JunkItemNode(1);
            newNode.setContent(node.getContent());
            newNode.add(detail);

            StorageCacheUtil.writeSingleCleanJunkFile(CleanActivity.this, newNode.toJson());

            if (remoteService != null) {
                try {
                    remoteService.cleanJunk(section, position, subposition);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            node.remove(detail);
            JunkSectionItemNode sectionNode = junkGroups.get(section);
            if (node.getExpandableContent().isEmpty()) {
                sectionNode.remove(node);
            }
            sectionNode.getContent().size -= detail.size;
            junkAdapter.notifyDataSetChanged();
        }
    };

    JunkResidualDialog.ResidualListener residualCleanListener = new JunkResidualDialog.ResidualListener() {
        @Override
        public void onCleanResidual(JunkItemNode node, int section, int position) {
            StorageCacheUtil.writeSingleCleanJunkFile(CleanActivity.this, node.toJson());

            if (remoteService != null) {
                try {
                    remoteService.cleanJunk(section, position, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            JunkSectionItemNode sectionNode = junkGroups.get(section);
            sectionNode.remove(node);
            junkAdapter.notifyDataSetChanged();
        }
    };



    /**
     * Unbinds the service; in the no-junk path onCreate never bound it, and the exception
     * unbindService throws then is caught here.
     */
    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
        super.onDestroy();


    }


    /**
     * Only delegates to the superclass.
     */
    protected void onStop() {
        super.onStop();
    }
}
