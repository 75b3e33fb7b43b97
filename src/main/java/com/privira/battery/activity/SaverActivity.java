/*
 * Hosts a single-page ViewPager holding one SaverModeFragment, binds BatteryRemoteService for the
 * activity's lifetime and handles back navigation itself. Back first goes to a one-shot
 * BackModeListener when isBack is set, then returns to MainActivity when the activity was launched
 * from the drifter source.
 */
package com.privira.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.activity.center.SaverModeFragment;
import com.privira.battery.service.BatteryRemoteService;

public class SaverActivity extends ThemedCompatActivity implements View.OnClickListener {
	private ViewPager viewPager = null;
	private String fromSource = "";

	private SaverModeFragment modeFragment = null;

	/**
	 * Set by serviceConnection once bindService connects; null before that.
	 */
	public IBatteryService remoteService = null;
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, BatteryRemoteService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		setContentView(R.layout.activity_saver);
		TypedArray appearance = getTheme().obtainStyledAttributes(new int[]{
				R.attr.icon_color
		});
		appearance.recycle();
		setupViewPager();
		findViewById(R.id.action_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaverActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private void setupViewPager() {
		fromSource = getIntent().getStringExtra("from");
		viewPager = findViewById(R.id.vPager);
		modeFragment = new SaverModeFragment();
		// The adapter has one page: position 0 returns modeFragment and any other position returns
		// null.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0:
						return modeFragment;
				}
				return null;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With one page the current item is 0, so this logs SaverModePage.
		FlurryAgent.logEvent(viewPager.getCurrentItem() == 0 ? "SaverModePage" : "SmartModePage");
	}


	@Override
	public void onBackPressed() {
		// When isBack is set and a listener is registered, back is consumed: backMode runs and the
		// listener is cleared, so the next back press falls through to the normal handling.
		if (isBack) {
			if (backListener != null) {
				backListener.backMode();
				backListener = null;
				return;
			}
			// From the drifter source, MainActivity is brought forward with
			// FLAG_ACTIVITY_CLEAR_TOP and this activity finishes in place of the default back
			// behavior, whether or not isBack is set.
			if ("drifter".equals(fromSource)) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
		} else {
			if ("drifter".equals(fromSource)) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
		}
		super.onBackPressed();
	}

	public void setIsBack(boolean isBack) {
		this.isBack = isBack;
	}

	public interface BackModeListener {
		void backMode();
	}

	public void setListener(BackModeListener listener) {
		backListener = listener;
	}

	/**
	 * Set through setListener and setIsBack; onBackPressed reads them.
	 */
	BackModeListener backListener = null;
	boolean isBack = false;

	@Override
	public void onClick(View v) {
	}
}
