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
	 * On a result screen: shown after a counted cleaning until the user rates or writes, at most
	 * maxVersionShows times a version. Each show is counted and starts the cleaning count anew.
	 */
	public void showRateDialogAfterClean(Activity ownerActivity) {
		if (RatePreferences.getIsAgreeShowDialog(ownerActivity) && RatePreferences.getCleanTimes(ownerActivity) >= minCleanTimes
				&& RatePreferences.getShowTimesByVersion(ownerActivity) < maxVersionShows) {
			RatePreferences.setShowTimesByVersion(ownerActivity, RatePreferences.getShowTimesByVersion(ownerActivity) + 1);
			RatePreferences.setCleanTimes(ownerActivity, 0);
			showRateDialog(ownerActivity);
		}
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
