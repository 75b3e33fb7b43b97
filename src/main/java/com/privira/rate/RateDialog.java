/*
 * Star-rating dialog: tapping one of five rate buttons lights that many stars and decides the
 * outcome at once. Four or five stars clear the agree flag in RatePreferences, open the app's
 * store page and close the dialog; one to three reveal the contact button, which clears the same
 * flag, opens an email chooser prefilled with device details and closes. The close button only
 * dismisses. Star views are looked up in onCreate, so setStar works only after the dialog has been
 * shown.
 */
package com.privira.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.privira.battery.R;
import com.privira.battery.util.DeviceInfo;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.appinfo.AndroidVersion;

import java.util.Locale;

public class RateDialog extends Dialog implements View.OnClickListener {

	private ImageView star1, star2, star3, star4, star5;
	private boolean showAgain;
	/**
	 * Kept for emailUs, which starts its chooser from this context.
	 */
	private Context ownerContext;

	public RateDialog(final Context context, final boolean showAgain) {
		super(context);
		// A transparent window background leaves only the layout's own drawing visible.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.showAgain = showAgain;
		ownerContext = context;
	}

	public void emailUs() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String email = "feedback@support.example";
		String subject = "";
		emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_CC, email);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		String contents = "";
		// Any exception while gathering device details leaves contents empty, and the email still
		// opens with no body text.
		try {
			String model = DeviceInfo.getDeviceModel();
			String menu = android.os.Build.MANUFACTURER;
			String osVersion = android.os.Build.VERSION.RELEASE;
			String memory = DeviceInfo.getTotalMemory(ownerContext);
			String screen = DeviceInfo.getScreenSize(ownerContext);
			String version = String.valueOf(AndroidVersion.getApkVersion(ownerContext));
			// App language stored under "lion_language", or "DEFAULT" when none is set.
			String language = PreferencesProvider.getLocalSettingShared(ownerContext).getString("lion_language",
					"DEFAULT");
			contents = "\n\n\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"
					+ "\nFor fixing problem, please keep info below:" + "\nManufacturer:  "
					+ menu + "\nRAM:  " + memory + "\nModel:  " + model + "\nResolution:  " + screen
					+ "\nSystem Language:  " + Locale.getDefault().getLanguage() + "\nApp Language:  " + language
					+ "\nAndroid Version:  " + osVersion + "\nVersion:" + "  " + version;
		} catch (Exception ex) {

		}
		emailIntent.putExtra(Intent.EXTRA_TEXT, contents);
		// This MIME type makes the chooser offer email apps.
		emailIntent.setType("message/rfc822");
		ownerContext.startActivity(
				Intent.createChooser(emailIntent, ownerContext.getString(R.string.chose_the_software_to_send_email)));
	}

	@Override
	public void onClick(View v) {

		// Star buttons return right away; the outcome is decided in setStar through rateFinish.
		switch (v.getId()) {
		case R.id.rate_1:
			setStar(1);
			return;
		case R.id.rate_2:
			setStar(2);
			return;
		case R.id.rate_3:
			setStar(3);
			return;
		case R.id.rate_4:
			setStar(4);
			return;
		case R.id.rate_5:
			setStar(5);
			return;
		case R.id.contact_btn:
			// Cleared before the email is sent, so RateDialogHelper will not offer the dialog
			// again.
			RatePreferences.setAgreeShowDialog(getContext(), false);
			emailUs();
			// falls through to dismiss the dialog
		case R.id.close_btn:
			this.dismiss();
			return;
		}

	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rating);
		// These fields stay null until onCreate, so setStar before the dialog is shown would throw
		// NullPointerException.
		star1 = (ImageView) findViewById(R.id.star_1);
		star2 = (ImageView) findViewById(R.id.star_2);
		star3 = (ImageView) findViewById(R.id.star_3);
		star4 = (ImageView) findViewById(R.id.star_4);
		star5 = (ImageView) findViewById(R.id.star_5);
		findViewById(R.id.rate_1).setOnClickListener(this);
		findViewById(R.id.rate_2).setOnClickListener(this);
		findViewById(R.id.rate_3).setOnClickListener(this);
		findViewById(R.id.rate_4).setOnClickListener(this);
		findViewById(R.id.rate_5).setOnClickListener(this);
		findViewById(R.id.close_btn).setOnClickListener(this);
		findViewById(R.id.contact_btn).setOnClickListener(this);
	}

	public void rateFinish(boolean good) {
		if (good) {
			RatePreferences.setAgreeShowDialog(getContext(), false);
			final String appPackageName = getContext().getPackageName();
			// buildStoreUri gets the package name of the running app, so the store page is this
			// app's own.
			Intent intent = new Intent(Intent.ACTION_VIEW, PlayStoreUri.buildStoreUri(appPackageName));
			getContext().startActivity(intent);

			RatePreferences.setAgreeShowDialog(getContext(), false);
			this.dismiss();

		} else {
			// A low rating keeps the dialog open; the user can still pick again or use the contact
			// or close buttons.
			findViewById(R.id.contact_btn).setVisibility(View.VISIBLE);
		}
	}

	public void setStar(int num) {
		// Lights stars 1 through num and turns off the rest; a value outside 1 to 5 changes no
		// star but still reaches rateFinish.
		switch (num) {
		case 1:
			star1.setImageResource(R.drawable.rate_star_on);
			star2.setImageResource(R.drawable.rate_star_off);
			star3.setImageResource(R.drawable.rate_star_off);
			star4.setImageResource(R.drawable.rate_star_off);
			star5.setImageResource(R.drawable.rate_star_off);
			break;
		case 2:
			star1.setImageResource(R.drawable.rate_star_on);
			star2.setImageResource(R.drawable.rate_star_on);
			star3.setImageResource(R.drawable.rate_star_off);
			star4.setImageResource(R.drawable.rate_star_off);
			star5.setImageResource(R.drawable.rate_star_off);
			break;
		case 3:
			star1.setImageResource(R.drawable.rate_star_on);
			star2.setImageResource(R.drawable.rate_star_on);
			star3.setImageResource(R.drawable.rate_star_on);
			star4.setImageResource(R.drawable.rate_star_off);
			star5.setImageResource(R.drawable.rate_star_off);
			break;
		case 4:
			star1.setImageResource(R.drawable.rate_star_on);
			star2.setImageResource(R.drawable.rate_star_on);
			star3.setImageResource(R.drawable.rate_star_on);
			star4.setImageResource(R.drawable.rate_star_on);
			star5.setImageResource(R.drawable.rate_star_off);
			break;
		case 5:
			star1.setImageResource(R.drawable.rate_star_on);
			star2.setImageResource(R.drawable.rate_star_on);
			star3.setImageResource(R.drawable.rate_star_on);
			star4.setImageResource(R.drawable.rate_star_on);
			star5.setImageResource(R.drawable.rate_star_on);
			break;
		}
		// Only 4 and 5 count as good: for example setStar(3) lights three stars and shows the
		// contact button, while setStar(4) opens the store page.
		rateFinish(num > 3);
	}

}
