package com.privira.battery;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privira.battery.service.BatteryRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric: the system's work of creating the services the
 * app starts or binds, and of opening the activities it starts. Run alone, it starts the app from
 * its launcher and prints each screen's visible texts (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Holds one instance per service class; service() fills it and only launch clears it.
     */
    private static final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Keeps each opened activity's controller so back and recreate can drive its lifecycle. Only
     * recreate ever removes an entry.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Test
    public void start() {
        // The system always holds a sticky battery state; a phone at 80 %, unplugged.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        Activity screen = launch();
        // Steps 500 ms at a time until 40 steps in a row (20 s of looper time) open nothing. Each
        // screen is printed as it is left, and any new screen resets the count.
        for (int quiet = 0; quiet < 40; quiet++) {
            Activity next = step(500);
            if (next != null) {
                print(screen);
                screen = next;
                quiet = 0;
            }
        }
        // The screen still open at the end is printed last.
        print(screen);
    }

    /**
     * Starts the launcher activity of the app's own manifest, with the remote service ready to
     * bind as the system would create it on the first bind.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Forgetting services from an earlier launch makes this start create fresh ones.
        services.clear();
        Intent bind = new Intent(app, BatteryRemoteService.class);
        // Robolectric binds to a preset binder instead of creating the service. Here the remote
        // service is built (its onCreate runs), and its onBind result is registered for that
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                service(BatteryRemoteService.class).onBind(bind));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity resolved for MAIN/LAUNCHER in the app's own package is opened. get(0)
        // throws if the manifest declares none.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return open(main);
    }

    /**
     * Runs the main looper for the given time, creates the services started meanwhile and opens
     * the last activity started meanwhile (null if none).
     */
    public static Activity step(long millis) {
        // Runs the tasks posted to the main looper that fall due within the given time, advancing
        // the clock by it.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        // Every queued service start goes to the single instance from service(), always with flags
        // 0 and start id 1. A class missing from the classpath throws IllegalStateException.
        while ((started = shadow.getNextStartedService()) != null) {
            try {
                Service s = service(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class));
                s.onStartCommand(started, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Robolectric hands out the newest start first: that is the screen on top.
        Intent next = shadow.getNextStartedActivity();
        // Draining the rest keeps older starts from being opened on a later step.
        while (shadow.getNextStartedActivity() != null) {
        }
        // A start without a component, such as an implicit intent, is dropped and gives null.
        return next == null || next.getComponent() == null ? null : open(next);
    }

    /**
     * Steps the app (at most 60 s of looper time, with a little real time for its worker threads)
     * until it opens an activity of the given class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T until(Class<T> cls) throws InterruptedException {
        // 600 rounds of a 100 ms step plus a 10 ms real sleep give 60 s of looper time. Activities
        // of other classes opened meanwhile are skipped, though they were still built.
        for (int i = 0; i < 600; i++) {
            Activity next = step(100);
            if (cls.isInstance(next)) {
                return (T) next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the returned activity
            // is already resumed and shown.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The system's part when the screens opened over an activity close: it was stopped under them,
     * and now starts and resumes again.
     */
    public static void back(Activity activity) {
        // The calls follow the lifecycle of an activity that was covered and is now uncovered. The
        // activity must have come from open or recreate, or get returns null and pause throws
        // NullPointerException.
        controllers.get(activity).pause().stop().restart().resume();
        // The step runs work posted by restart and resume, and opens any screen started then,
        // though its return value is dropped.
        step(100);
    }

    /**
     * The system's part when the configuration changes, e.g. on rotation: the activity is destroyed
     * and a new one is created from its saved state.
     */
    public static Activity recreate(Activity activity) {
        Bundle state = new Bundle();
        // The state is saved before the pause so the bundle is filled while the old activity still
        // holds it. Removing the old controller stops back from finding the destroyed activity.
        controllers.remove(activity).saveInstanceState(state).pause().stop().destroy();
        // The new activity has the same class and intent and is set up from the saved bundle, then
        // registered in place of the old one.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state);
        controllers.put(controller.get(), controller);
        step(100);
        return controller.get();
    }

    /**
     * Installs a third-party app with a launcher activity.
     */
    public static void install(String pkg, int flags, int uid) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = uid;
        pm.installPackage(info);
        // The launcher activity is always named pkg + ".Main" and answers MAIN/LAUNCHER. flags and
        // uid go into ApplicationInfo unchanged.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * The one instance of a service class, created on first use as the system does.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        Service s = services.get(cls);
        if (s == null) {
            // create runs onCreate once. Later calls return the same object until launch clears
            // the map.
            s = Robolectric.buildService(cls).create().get();
            services.put(cls, s);
        }
        return (T) s;
    }

    /**
     * The texts a person sees on the activity's window, in layout order.
     */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped and the rest are trimmed. Subclasses of TextView, such as
        // buttons, count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            // Visiting children in index order gives depth-first layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts(activity)));
    }
}
