/*
 * Runs the junk-scan screen: it binds to BatteryRemoteService, starts a scan there, and shows a
 * live total size, a progress bar and an animated "scanning" label. Service callbacks arrive off
 * the main thread and are passed as messages to ScanHandler, which updates the sizes and reads the
 * saved results once the scan ends. Two flags must both be true before the screen moves on:
 * scanComplete, set when the results are loaded, and animationDone, set after a fixed number of
 * one-second wait ticks. When both hold, the bar runs to 100 and handleJumpClean opens the
 * cleaning screen or the empty-result screen.
 */
package com.privira.battery.activity;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.JunkScanCallback;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.model.JunkSize;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.ResultInterstitialUtil;
import com.privira.battery.util.StorageCacheUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScanJunkActivity extends ThemedActivity implements View.OnClickListener {
	/**
	 * Stays null until the scan-finished message makes ScanHandler rebuild it on a background
	 * thread from the saved scan file.
	 */
	private ArrayList<JunkSectionItemNode> junks = null;
	private long cacheSize = 0;
	private long adSize = 0;
	private long residueSize = 0;
	/**
	 * Always recomputed as cacheSize + adSize + residueSize whenever one of those three arrives,
	 * so the callbacks may come in any order.
	 */
	private long totalSize = 0;
	private TextView junkSizeText = null;
	private TextView junkUnitText = null;
	private TextView scanText = null;
	private ImageView backImage = null;
	private ProgressBar progressBar;
	private ScanHandler handler = null;
	private ValueAnimator progressAnimator;
	/**
	 * scanComplete and animationDone are each set by their own handler message, and each message
	 * checks the other flag, so executeLastAnimator runs only once both are true, whichever comes
	 * last.
	 */
	private boolean scanComplete = false;
	private int dotCount = 0;
	/**
	 * Counts the one-second messages of type 15; when it reaches maxWaitTicks, animationDone is
	 * set. With the default of 5, the first tick at 1s and increments at 1s to 5s, animationDone
	 * becomes true at about 6s.
	 */
	private int waitTicks = 0;
	private boolean animationDone = false;
	private boolean junkValid = false;
	private int maxWaitTicks = 5;
	private boolean jumpAfterScan = false;

	private void applyTheme() {
		progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		backImage = (ImageView) findViewById(R.id.img_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		junkSizeText = (TextView) findViewById(R.id.junk_size_text);
		junkUnitText = (TextView) findViewById(R.id.junk_unit_text);
		scanText = (TextView) findViewById(R.id.scan_text);
	}

	/**
	 * Runs when a non-final segment reaches its end and chains another segment 18 points further,
	 * capped at 100, each 1.5 times longer than the last. Starting from the first 10→60 segment of
	 * 2500 ms, the steps are 60→78 in 3750 ms, 78→96 in 5625 ms, then 96→100 in 8437 ms. It needs
	 * progressAnimator to exist already.
	 */
	public void executeContinueAnimator(int time) {
		float start = (float) progressAnimator.getAnimatedValue();
		float stop = start + 18;

		if (stop >= 100)
			stop = 100;

		progressAnimator.cancel();
		setProgressAnimator(start, stop, (int) (time * 1.5));
	}

	/**
	 * Runs the bar from its current value to 100 in 500 ms. If the bar is already at 100, no
	 * further update would fire, so scanFinish is called directly.
	 */
	public void executeLastAnimator() {
		float start = (float) progressAnimator.getAnimatedValue();
		float stop = 100;
		progressAnimator.cancel();

		if (start == stop)
			scanFinish();
		else
			setProgressAnimator(start, stop, 500);
	}

	/**
	 * Decides where to go after the scan. A null junks list, or one whose sections are all empty,
	 * counts as no junk.
	 */
	public void handleJumpClean() {
		try {
			boolean flag = false;

			if (junks != null) {
				for (JunkSectionItemNode node : junks) {
					if (node.getItems().size() > 0) {
						flag = true;
						break;
					}
				}
			}

			// no junk found
			if (flag == false) {
				// With no junk, the stored clean size is reset to 0 before the result screen
				// opens.
				PreferencesProvider.getLocalStatShared(this).edit().putLong("stat_junk_clean_size", 0)
						.apply();

				PreferencesProvider.getLocalStatShared(this).edit()
						.putLong("stat_junk_clean_quit_dialog", System.currentTimeMillis()).apply();

				Intent intent = new Intent(this, CleanResultActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Only sections marked open have their items copied into their display lists, so
				// they show up already expanded on the next screen.
				for (int i = 0; i < junks.size(); i++) {
					if (junks.get(i).isOpenStatus()) {
						List<JunkItemNode> itemNodes = junks.get(i).getItems();
						if (itemNodes != null && itemNodes.size() > 0) {
							junks.get(i).getDisplayItems().addAll(itemNodes);
						}
					}
				}
				((KgApplication) getApplication()).setJunks(junks);
				// The list is handed over through the Application object and not through the
				// Intent.
				Intent intent = new Intent(this, CleanActivity.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			// Any failure here is only logged, and the activity stays on screen.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always shows the interstitial ad and returns to the existing MainActivity;
		// CLEAR_TOP removes the activities above it.
		ResultInterstitialUtil.getInstance().showInterstitialAd();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		PreferencesProvider.getLocalStatShared(this).edit()
				.putBoolean("stat_guide_type_junk_clean", true).apply();
		PreferencesProvider.getLocalStatShared(this).edit()
				.putLong("stat_junk_clean_quit_dialog", System.currentTimeMillis()).apply();
		// Both gates start closed, so the result screen cannot open until a new scan and the wait
		// ticks have both completed.
		scanComplete = false;
		animationDone = false;
		junkValid = getIntent().getBooleanExtra("junk_valid", false);
		applyTheme();
		// Two handler loops start here. Message 14 redraws the dots every second, and message 15
		// counts the wait ticks.
		handler = new ScanHandler(this);
		// 14: update the scanning text, 15: wait for the progress animation
		handler.sendEmptyMessageDelayed(14, 500);
		handler.sendEmptyMessageDelayed(15, 1000);
		// The scan itself starts only in onServiceConnected, after this bind succeeds.
		bindService(new Intent(this, BatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(123);

        // request ad
        ResultInterstitialUtil.getInstance().requestAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// If the service never connected, junkService is null and the resulting exception is
			// caught, so unbinding is still attempted.
			junkService.unregisterJunkScanCallback(scanCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Registers the callback before the scan starts, so no progress report is missed. The
			// label first shows the size the service already holds, and the callbacks then replace
			// it.
			junkService = IBatteryService.BatteryServiceStub.asInterface(service);

            if(junkValid){
                maxWaitTicks = 5;
            }
			try {
				junkService.registerJunkScanCallback(scanCallback);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			try {
				JunkSize size = junkService.getJunkSize();
				junkSizeText.setText(BatteryUtils.formatSize(size.total));
				junkUnitText.setText(BatteryUtils.getUnitString(size.total));

				// startJunkScan is a binder call that may take a long time, so it runs on its own
				// thread and does not block the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							junkService.startJunkScan();
						} catch (Exception e) {
						}
					}
				}).start();
			} catch (Exception e) {
			}
			// The first segment runs 10→60 over maxWaitTicks × 500 ms, which is 2500 ms for the
			// default of 5.
			setProgressAnimator(10.0f, 60.0f, maxWaitTicks * 500);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private IBatteryService junkService = null;

	public JunkScanCallback scanCallback = new JunkScanCallback.Stub() {
		@Override
		public void apkScanCallback(long asize) throws RemoteException {
		}

		@Override
		public void residuleScanCallback(long rsize) throws RemoteException {
			// These methods run on a binder thread, so they post the size to the main-thread
			// handler and do not touch views. What codes 1, 2 and 3 mean is set by the handler's
			// switch.
			Message message = new Message();
			message.what = 3;
			message.obj = rsize;
			handler.sendMessage(message);
		}

		@Override
		public void cacheScanCallback(long csize) throws RemoteException {
			Message message = new Message();
			message.what = 1;
			message.obj = csize;
			handler.sendMessage(message);
		}

		@Override
		public void adScanCallback(long adsize) throws RemoteException {
			Message message = new Message();
			message.what = 2;
			message.obj = adsize;
			handler.sendMessage(message);
		}

		@Override
		public void scanFinishCallback() throws RemoteException {
			// Code 16 makes the handler load the saved results file.
			handler.sendEmptyMessage(16);
		}

		@Override
		public void scanPathCallback(String path) throws RemoteException {
		}

	};

	/**
	 * Returns early once the activity is finishing, so that repeated calls from the animator or
	 * from executeLastAnimator cannot start a second navigation.
	 */
	public void scanFinish() {
		if (isFinishing()) {
			return;
		}

		jumpAfterScan = true;
		handleJumpClean();
	}

	public void setProgressAnimator(float start, final float stop, final int time) {
		progressAnimator = ValueAnimator.ofFloat(start, stop);
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();

				// The segment's end is found by comparing the value with stop. Ending at 100
				// finishes the scan only when both gates are open, and any other end chains the
				// next segment.
				if (value == stop) {
					if (stop == 100) {
						if (scanComplete && animationDone)
							scanFinish();
					} else {
						ScanJunkActivity.this.executeContinueAnimator(time);
					}
				}

				progressBar.setProgress((int) value);
			}
		});
		progressAnimator.setDuration(time);
		progressAnimator.start();
	}

	/**
	 * dotCount cycles 1, 2, 3, 0, so the label shows the scan text followed by one, two, three and
	 * then no dots.
	 */
	public void updateProgress() {
		String temp = getString(R.string.junk_scan);

		dotCount++;

		if (dotCount > 3)
			dotCount = 0;

		for (int i = 0; i < dotCount; i++) {
			temp += ".";
		}

		scanText.setText(temp);
	}

	/**
	 * Holds the activity only through a WeakReference, so that delayed messages still queued do
	 * not keep a destroyed activity alive. Each case returns early once the reference is cleared.
	 */
	public static class ScanHandler extends Handler {
		private WeakReference<ScanJunkActivity> activityRef = null;

		public ScanHandler(ScanJunkActivity context) {
			activityRef = new WeakReference<ScanJunkActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // ad junk size
				if (activityRef == null || activityRef.get() == null)
					return;
				activityRef.get().adSize = (long) msg.obj;
				activityRef.get().totalSize = activityRef.get().cacheSize + activityRef.get().adSize
						+ activityRef.get().residueSize;
				if (activityRef.get().junkSizeText != null && activityRef.get().junkUnitText != null) {
					activityRef.get().junkSizeText.setText(BatteryUtils.formatSize(activityRef.get().totalSize));
					activityRef.get().junkUnitText.setText(BatteryUtils.getUnitString(activityRef.get().totalSize));
				}

				break;
			case 1: // cache junk size
				if (activityRef == null || activityRef.get() == null)
					return;
				activityRef.get().cacheSize = (long) msg.obj;
				activityRef.get().totalSize = activityRef.get().cacheSize + activityRef.get().adSize
						+ activityRef.get().residueSize;
				if (activityRef.get().junkSizeText != null && activityRef.get().junkUnitText != null) {
					activityRef.get().junkSizeText.setText(BatteryUtils.formatSize(activityRef.get().totalSize));
					activityRef.get().junkUnitText.setText(BatteryUtils.getUnitString(activityRef.get().totalSize));
				}
				break;
			case 3: // residual junk size
				if (activityRef == null || activityRef.get() == null)
					return;
				activityRef.get().residueSize = (long) msg.obj;
				activityRef.get().totalSize = activityRef.get().cacheSize + activityRef.get().adSize
						+ activityRef.get().residueSize;
				if (activityRef.get().junkSizeText != null && activityRef.get().junkUnitText != null) {
					activityRef.get().junkSizeText.setText(BatteryUtils.formatSize(activityRef.get().totalSize));
					activityRef.get().junkUnitText.setText(BatteryUtils.getUnitString(activityRef.get().totalSize));
				}
				break;
			case 10: // scan results loaded
				if (activityRef == null || activityRef.get() == null)
					return;
				// Whichever of codes 10 and 15 arrives second is the one that starts the final
				// animation.
				activityRef.get().scanComplete = true;

				if (!activityRef.get().animationDone)
					return;

				activityRef.get().executeLastAnimator();

				break;
			case 14: // update the scanning text
				if (activityRef == null || activityRef.get() == null)
					return;
				activityRef.get().updateProgress();
				// The loop keeps re-posting itself each second until the activity is finishing.
				if (!activityRef.get().isFinishing()) {
					this.sendEmptyMessageDelayed(14, 1000);
				}
				break;

			case 15: // wait for the progress animation
				if (activityRef == null || activityRef.get() == null)
					return;

				if (activityRef.get().waitTicks < activityRef.get().maxWaitTicks) {
					activityRef.get().waitTicks++;
					this.sendEmptyMessageDelayed(15, 1000);
				} else {
					activityRef.get().animationDone = true;

					if (activityRef.get().scanComplete)
						activityRef.get().executeLastAnimator();
				}

				break;
            case 16: // scan finished, load the saved results
                if (activityRef == null || activityRef.get() == null)
                    return;

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs off the main thread. A read or parse failure is swallowed, which
                        // leaves junks empty or partly filled, and handleJumpClean then takes the
                        // no-junk path if nothing was added.
                        activityRef.get().junks = new ArrayList<JunkSectionItemNode>();
                        String json_array = StorageCacheUtil.readScanJunkFile(activityRef.get());
                        try {
                            JSONArray array = new JSONArray(json_array);
                            for (int i = 0; i < array.length(); i++) {
                                JunkSectionItemNode node = new JunkSectionItemNode(array.getString(i));
                                activityRef.get().junks.add(node);
                            }
                        } catch (Exception e) {
                        }
                        // Message 10 goes back to the main thread, so scanComplete and the
                        // animation are only changed there.
                        ScanHandler.this.sendEmptyMessage(10);
                    }
                }).start();
                break;

			default:
				break;
			}
		}
	}
}
