/*
 * Reaches the settings, the quit prompt, the rate dialog and the privacy policy from the main
 * screen, checking that choices reach the remote service, the theme and the intents the app
 * starts. tap() finds a preference's row by comparing list items with the Preference object, and
 * choose() then picks a row in the dialog it opens. Settings reach the remote store
 * asynchronously, so the test polls it. Activities started by the main screen are not launched by
 * Robolectric, so the quit tests build QuitGuideActivity from the captured intent and return its
 * result code to the main screen by hand.
 */
package com.privira.battery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.battery.activity.ClamDownPhoneActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.activity.MemoryCleanActivity;
import com.privira.battery.activity.PrivacyPolicyActivity;
import com.privira.battery.activity.QuitGuideActivity;
import com.privira.battery.activity.SaveResultActivity;
import com.privira.battery.activity.ScanJunkActivity;
import com.privira.battery.activity.SettingsActivity;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.rate.RatePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the exit prompts, the privacy policy and the rate dialog, all reached from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity home() throws InterruptedException {
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 300 is 30.0 °C; this is why the
        // Fahrenheit setting later shows 86.0°F (30 × 9 / 5 + 32).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        AppHost.launch();
        MainActivity main = AppHost.until(MainActivity.class);
        // Gives the connection to the service started by the main screen time to complete.
        AppHost.step(500);
        return main;
    }

    /** Taps the preference's row on the settings list. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by identity with the Preference object. If the key has no row,
            // nothing is clicked and the test's later asserts fail.
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Taps the preference, then the row of the choice dialog it opens. */
    private static void choose(SettingsActivity settings, String key, int row) {
        tap(settings, key);
        // The choice dialog is the most recent one shown, and dialog_list is its list of entries.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        choices.performItemClick(null, row, row);
        // Runs the messages the choice posted without moving the clock, so its write is made
        // before the next step.
        AppHost.step(0);
    }

    @Test
    public void settingsReachTheServiceAndTheThemeTheNextScreen() throws Exception {
        // Starting from false makes the single tap below turn boost charging on.
        PreferencesProvider.getLocalSettingShared(app).edit().putBoolean("boost_charging", false).commit();
        home().findViewById(R.id.ll_settings).performClick();
        SettingsActivity settings = AppHost.until(SettingsActivity.class);
        // Row 1 stores "1", which the main screen then shows as Fahrenheit.
        choose(settings, "temperature_type", 1);
        choose(settings, "theme", 3);
        tap(settings, "boost_charging");
        SharedPreferences remote = PreferencesProvider.getRemoteSettingShared(app);
        // Polls up to 100 × 50 ms = 5 s until both values have reached the remote store.
        for (int i = 0; i < 100 && !(remote.getBoolean("boost_charging", false) && "1".equals(remote.getString("temperature_type", "0"))); i++) {
            Thread.sleep(50);
        }
        assertEquals("1", remote.getString("temperature_type", "0"));
        assertTrue(remote.getBoolean("boost_charging", false));
        settings.findViewById(R.id.setting_title_back).performClick();
        MainActivity main = AppHost.until(MainActivity.class);
        // 30.0 °C from the broadcast in home(), shown in the chosen unit.
        assertTrue(String.join(" ", AppHost.texts(main)).contains("86.0°F"));
        TypedValue color = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.main_color, color, true);
        // The theme from row 3 applies to the main screen opened after settings, read through its
        // main_color attribute.
        assertEquals(0xffc62828, color.data);
    }

    @Test
    public void backOnTheMainScreenOffersEachJobInTurn() throws Exception {
        // Granted up front so the junk-clean job is offered and opened.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferencesProvider.getLocalStatShared(app).edit().putBoolean("stat_guide_type_junk_clean", true).commit();
        MainActivity main = home();
        // One job per back press, in this order. Null marks the auto saver job, which opens no
        // screen but turns the auto saver on locally. The last job is matched by its system
        // action, not by a class.
        String[] jobs = {ScanJunkActivity.class.getName(), MemoryCleanActivity.class.getName(),
                ClamDownPhoneActivity.class.getName(), null, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};
        for (String job : jobs) {
            main.onBackPressed();
            // Back does not finish the main screen; it starts the quit prompt, captured here.
            Intent prompt = shadowOf(main).getNextStartedActivity();
            QuitGuideActivity quit = Robolectric.buildActivity(QuitGuideActivity.class, prompt).setup().get();
            quit.findViewById(R.id.btn_ok).performClick();
            Intent opened = shadowOf(quit).getNextStartedActivity();
            // OK always returns result code 2, whichever job it opened.
            assertEquals(2, shadowOf(quit).getResultCode());
            if (job == null) {
                assertNull(opened);
                assertTrue(BatteryUtils.isOpenAutoSaverLocal(app));
            } else {
                // A job opens either a component of the app or a system action.
                assertTrue(job.equals(opened.getAction()) || job.equals(opened.getComponent().getClassName()));
            }
        }
    }

    @Test
    public void quitResultsCloseTheMainScreenOrShowTheTools() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = home();
        main.onBackPressed();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        // No scan has found junk yet: the prompt keeps its guide text and OK leads to the tools tab.
        QuitGuideActivity quit = Robolectric.buildActivity(QuitGuideActivity.class, prompt).setup().get();
        assertEquals(app.getString(R.string.junk_clean_guide_desc), ((TextView) quit.findViewById(R.id.quit_clean_content)).getText().toString());
        quit.findViewById(R.id.btn_ok).performClick();
        // With no junk found yet, OK opens nothing itself, and its result makes the main screen
        // show the tools.
        assertNull(shadowOf(quit).getNextStartedActivity());
        // The result is handed to the main screen by hand, which then switches its pager to page
        // 1.
        shadowOf(main).receiveResult(prompt, shadowOf(quit).getResultCode(), null);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());

        main.onBackPressed();
        prompt = shadowOf(main).getNextStartedActivity();
        quit = Robolectric.buildActivity(QuitGuideActivity.class, prompt).setup().get();
        // Quit finishes the prompt after its own delay, and the 500 ms step covers it.
        quit.findViewById(R.id.btn_quit).performClick();
        AppHost.step(500);
        assertTrue(quit.isFinishing());
        // The quit result code makes the main screen finish too.
        shadowOf(main).receiveResult(prompt, shadowOf(quit).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogOpensTheStoreForFiveStarsAndTheMailForTwo() throws Exception {
        MainActivity main = home();
        // A counted cleaning, as the auto saver or the boost leaves it, then its result screen.
        RatePreferences.setCleanTimes(app, 1);
        // save_time is in milliseconds, so this is a one-minute result.
        AppHost.open(new Intent(app, SaveResultActivity.class).putExtra("save_time", 60_000L));
        Dialog rate = ShadowDialog.getLatestDialog();
        // Five stars start an ACTION_VIEW of the app's store page, close the dialog and count one
        // showing.
        rate.findViewById(R.id.rate_5).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.privira.battery", store.getDataString());
        assertFalse(rate.isShowing());
        assertEquals(1, RatePreferences.getShowTimesByVersion(app));

        main.findViewById(R.id.ll_rate).performClick();
        rate = ShadowDialog.getLatestDialog();
        // Two stars start nothing and reveal the contact button instead.
        rate.findViewById(R.id.rate_2).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.contact_btn).getVisibility());
        rate.findViewById(R.id.contact_btn).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser built with
        // Intent.createChooser does.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries the device model and the app version, so feedback can be matched
        // to a device.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model:  " + Build.MODEL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version:  1"));
    }

    @Test
    public void aStoredUnitMatchingNoEntryShowsAndStoresTheFirstAndTheNoteKeepsItsTitle() throws Exception {
        // Stores a unit that matches none of the entries before the settings screen opens.
        PreferencesProvider.getLocalSettingShared(app).edit().putString("temperature_type", "").commit();
        SettingsActivity settings = (SettingsActivity) AppHost.open(new Intent(app, SettingsActivity.class));
        // The summary falls back to the first entry's label.
        assertEquals(app.getString(R.string.c_unit_temperature), settings.findPreference("temperature_type").getSummary());
        tap(settings, "temperature_type");
        // The dialog is dismissed with no choice made, yet the first entry's value, "0", is
        // written back.
        ShadowDialog.getLatestDialog().onBackPressed();
        AppHost.step(0);
        assertEquals("0", PreferencesProvider.getLocalSettingShared(app).getString("temperature_type", null));
        tap(settings, "notification_high");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        // The dialog takes the settings_notification title instead of the preference's own.
        assertEquals(app.getString(R.string.settings_notification), title.getText().toString());
    }

    @Test
    public void privacyPolicyLoadsItsPageAndHandsMailLinksToAnEmailApp() throws Exception {
        home().findViewById(R.id.ll_privacy).performClick();
        WebView web = AppHost.until(PrivacyPolicyActivity.class).findViewById(R.id.webview);
        // The screen loads the fixed policy URL as soon as it opens.
        assertEquals("https://www.policy.example/privacy_policy_battery.html", shadowOf(web).getLastLoadedUrl());
        // A mailto link is not loaded; the client turns it into an ACTION_SEND that carries the
        // link's address and its subject query.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:privacy@policy.example?subject=Data");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("privacy@policy.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Data", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
