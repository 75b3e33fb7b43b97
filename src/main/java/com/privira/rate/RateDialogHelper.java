package com.privira.rate;

import android.app.Activity;
import android.app.Dialog;

public class RateDialogHelper {
	
	private RateConfig rateConfig;
	
	private int cleanTimesLimit = 10;
	
	private int showTimesLimit = 10;

	private int maxVersionShows = 3;
	
	private int minCleanTimes = 1;
	
	private int defaultStars = -1;
	
	private boolean agreeToShow = true;
	
	private static final RateDialogHelper instance = new RateDialogHelper();

	private boolean shownThisSession = false;
	
	private RateDialogHelper() {}
	
	/**
	 * Always returns the one shared instance.
	 */
	public static RateDialogHelper build() {
		return instance;
	}
	
	/**
	 * Not cancelable by back or outside touch; show is skipped for a finishing activity, and a
	 * failing show is only logged.
	 */
	public void showRateDialog(Activity ownerActivity) {
		Dialog rateDialog = RateDialogFactory.createDialog(ownerActivity,
				this.agreeToShow, this.rateConfig);
		rateDialog.setCancelable(false);
		rateDialog.setCanceledOnTouchOutside(false);
		if (!ownerActivity.isFinishing()) {
			try {
				rateDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
