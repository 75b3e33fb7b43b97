/*
 * Follows the launch from the splash to the home screen and checks the battery readings shown
 * there, the battery details screen and the splash's routing. battery() posts the sticky state the
 * screens read, and this file's own until() only advances the looper, with no real sleeps. The
 * details test loads a power profile, and the screen divides the charge left by the draw it gives
 * for each use.
 */
package com.privira.battery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.os.PowerProfile;
import com.privira.battery.activity.CPUCoolerActivity;
import com.privira.battery.activity.ClamDownPhoneActivity;
import com.privira.battery.activity.ConsumptionAppActivity;
import com.privira.battery.activity.DetailsActivity;
import com.privira.battery.activity.LaunchActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.activity.OptimizeActivity;
import com.privira.battery.activity.ScanJunkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start from the launcher to the home screen, and the battery details reached from it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void battery(int level, int status) {
        // Level over scale gives a percentage. Temperature is in tenths of °C and voltage in mV,
        // so 320 shows as 32°C and 4200 as 4.2V.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 320)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T until(Class<T> cls) {
        // At most 60 steps of 500 ms, 30 s of looper time; it returns as soon as a step leaves an
        // activity of the class in front.
        for (int i = 0; i < 60; i++) {
            Activity next = AppHost.step(500);
            if (cls.isInstance(next)) {
                return (T) next;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private MainActivity home() {
        battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
        AppHost.launch();
        MainActivity main = until(MainActivity.class);
        // The level counts up from 0 over 1.5 s.
        AppHost.step(2000);
        return main;
    }

    @Test
    public void theLauncherOpensTheHomeScreenWithTheBatteryReadings() {
        MainActivity main = home();
        // A level of 45 shows as "45" and "450mAh", and the later 80 as "800mAh", so the mAh
        // figure follows the level.
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("45", "450mAh", "32°C", "4.2V", "Time left")));
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        // The new sticky broadcast is delivered to the app's receiver, and this step lets the
        // screen redraw for charging.
        AppHost.step(500);
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("80", "800mAh", "until full:")));
    }

    /** The visible texts of each row of a list, whether or not the row is on screen. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds every row, including rows off screen.
            out.add(text(list.getAdapter().getView(i, null, list)).trim());
        }
        return out;
    }

    private static String text(View view) {
        // A view that is not VISIBLE, together with everything under it, adds no text. Each text
        // ends in a space, so rows read as "Health Good".
        String out = view.getVisibility() == View.VISIBLE && view instanceof TextView ? ((TextView) view).getText().toString().trim() + " " : "";
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += text(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    @Test
    public void theDetailsActionShowsTheBatteryInfoAndTheTimeLeftFromThePowerProfile() throws Exception {
        // The phone's power profile: each part's draw in mA.
        XmlPullParser profile = Xml.newPullParser();
        // Capacity 1000 mAh; draws in mA: screen 100 on and 300 full, CPU 100, GPS 50, and a radio
        // array 5, 4, 3.
        profile.setInput(new StringReader("<device><item name='battery.capacity'>1000</item><item name='screen.on'>100</item>"
                + "<item name='screen.full'>300</item><item name='cpu.active'>100</item><item name='gps.on'>50</item>"
                + "<array name='radio.on'><value>5</value><value>4</value><value>3</value></array></device>"));
        // Loads the XML into PowerProfile before the details screen reads it.
        new PowerProfile().initForTesting(profile);
        home().findViewById(R.id.ll_battery_center).performClick();
        DetailsActivity details = until(DetailsActivity.class);
        View info = details.getSupportFragmentManager().getFragments().get(0).getView();
        // Each time row divides the 450 mAh left by its draws: standby 450 / 100 = 4.5 h, or 04 h
        // 30 min; a voice call 450 / (100 + 3) ≈ 4.37 h, or 04 h 22 min.
        View time = details.getSupportFragmentManager().getFragments().get(1).getView();
        // Current capacity is 45 % of the profile's design capacity: 0.45 × 1000 = 450 mAh.
        assertEquals(Arrays.asList("Health Good", "Temperature 32°C", "Design capacity 1000mAh", "Current capacity 450mAh",
                "Voltage 4.2V", "Technology Li-ion"), rows((ListView) info.findViewById(R.id.info_center_list)));
        // 450 mAh left over the draw of the parts each use needs: the CPU at 100 mA, the screen about 100 mA (no
        // brightness set), GPS 50 mA, the radio 3 mA (no signal reading).
        assertEquals(Arrays.asList("Standby 04 h 30 min", "Wi-Fi 02 h 15 min", "GPS 01 h 48 min", "Music 04 h 30 min",
                "Video 02 h 15 min", "Voice call 04 h 22 min", "Video call 02 h 13 min"),
                rows((ListView) time.findViewById(R.id.info_center_list)));
    }

    /** Where the splash goes when it ends, by the "from" extra that notifications and the toolbar set. */
    @Test
    public void theSplashRoutesByWhereItWasOpenedFrom() {
        // Each row gives the from extra, the toolbar_type extra and the screen expected next.
        // Toolbar values other than 17 and 18 fall back to the main screen.
        Object[][] routes = {
                {null, 0, MainActivity.class},
                {"junk_notification", 0, ScanJunkActivity.class},
                {"low_battery_notification", 0, OptimizeActivity.class},
                {"high_consume_notification", 0, ConsumptionAppActivity.class},
                {"OverHeatNotification", 0, ClamDownPhoneActivity.class},
                {"toolbar", 17, CPUCoolerActivity.class},
                {"toolbar", 18, OptimizeActivity.class},
                {"toolbar", 0, MainActivity.class},
        };
        for (Object[] route : routes) {
            // The splash is opened again for each route, and a null from is sent as a null string
            // extra.
            Activity splash = AppHost.open(new Intent(app, LaunchActivity.class)
                    .putExtra("from", (String) route[0]).putExtra("toolbar_type", (int) route[1]));
            Intent next = null;
            // Up to 60 × 500 ms of looper time, until the splash starts its next screen.
            for (int i = 0; i < 60 && next == null; i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                next = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(((Class<?>) route[2]).getName(), next.getComponent().getClassName());
            // The splash finishes itself once it has routed.
            assertTrue(splash.isFinishing());
        }
    }
}
