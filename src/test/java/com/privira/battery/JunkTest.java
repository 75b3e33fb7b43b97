/*
 * Runs the junk features on Robolectric's external storage. The first test seeds files of exact
 * sizes, launches the app and starts a scan from the tools tab. It answers the storage permission
 * prompt, follows the scan, clean and result screens, then waits for the checked files to vanish.
 * The second test feeds ScanJunkActivity's scanCallback by hand while the service can't be bound,
 * and the third builds a JunkSectionItemNode tree and parses it back from its toJson text.
 */
package com.privira.battery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privira.battery.activity.CleanActivity;
import com.privira.battery.activity.CleanResultActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.activity.ScanJunkActivity;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.junk.JunkScanItem;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.model.cache.JunkContent;
import com.privira.battery.service.BatteryRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Junk scan and clean (job 7) on Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class JunkTest {

    /**
     * Writes exactly the given number of zero bytes and makes any missing folders, so each file's
     * size is known: 3000 bytes shows as 2.93KB.
     */
    private static File file(String path, int bytes) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** Steps the looper, with short real sleeps for the scan threads, until cls opens (at most 480 steps). */
    private static Activity until(Class<?> cls) throws InterruptedException {
        // At most 480 × 250 ms = 120 s of looper time; the real 25 ms sleeps give the scan threads
        // time to post.
        for (int i = 0; i < 480; i++) {
            Activity next = AppHost.step(250);
            if (cls.isInstance(next)) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError(cls.getSimpleName() + " never opened");
    }

    /** The check box in the junk list row that shows the given text. */
    private static View checkBox(View view, String text) {
        // On the first TextView, depth first, whose text matches exactly, it walks up to the row
        // view content_item and returns that row's package_selected box; returns null when no text
        // matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (view.getId() != R.id.content_item) {
                view = (View) view.getParent();
            }
            return view.findViewById(R.id.package_selected);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = checkBox(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scan from the tools tab, then clean all but the unchecked log files. */
    @Test
    public void scanFromToolsTabCleansTheCheckedJunk() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // As on a device, the public folders (DCIM) lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        // Seeded sizes: empty folder 0, log 3000, thumbnail 8192, residual 4096 and cache 2048
        // bytes.
        File empty = new File(root, "notes/old");
        empty.mkdirs();
        File log = file("notes/app.log", 3000);
        File thumb = file("DCIM/.thumbnails/1.jpg", 8192);
        File residual = file("zoiper/calls.dat", 4096);
        File cache = file("Android/data/com.privira.battery/cache/uil-images/a.png", 2048);

        Activity main = AppHost.launch();
        // Steps until MainActivity is current; a null from step keeps the last activity.
        while (!(main instanceof MainActivity)) {
            Activity next = AppHost.step(500);
            main = next == null ? main : next;
        }
        main.findViewById(R.id.tab_tools).performClick();
        AppHost.step(100);
        main.findViewById(R.id.fm_click_area_button).performClick();
        assertNull(AppHost.step(100)); // the system's permission dialog
        assertEquals(10086, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric doesn't answer the request, so the test grants both permissions and delivers
        // the result to the activity itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        main.onRequestPermissionsResult(10086, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The scan screen is kept so that its total can be read after the clean screen opens.
        Activity scan = until(ScanJunkActivity.class);
        Activity clean = until(CleanActivity.class);
        // 2048 + 3000 + 8192 + 4096 = 17336 bytes, 16.93KB, shown as 16.9; the ad cache's 10.9KB
        // isn't part of it.
        assertEquals("16.9", ((TextView) scan.findViewById(R.id.junk_size_text)).getText().toString());
        // Joined with | so that each expected row must appear as adjacent texts in that order.
        String shown = String.join("|", AppHost.texts(clean));
        for (String row : new String[]{"Cache junk|2.00KB|BatterySaver cache|Suggested to clean|2.00KB",
                "Ad cache|10.9KB", "Thumbnails folder|Suggested to clean|8.00KB", "Empty folder|Suggested to clean|0KB",
                "Log files|Suggested to clean|2.93KB", "Residual junk files|4.00KB|Junk securax ltd|Suggested to clean|4.00KB"}) {
            assertTrue(shown, shown.contains(row));
        }
        checkBox(clean.findViewById(R.id.junk_list), "Log files").performClick();
        // Unchecking the logs takes 3000 bytes off: 14336 bytes is 14.0KB.
        assertEquals("14.0", ((TextView) clean.findViewById(R.id.junk_size_text)).getText().toString());
        clean.findViewById(R.id.clean_button).performClick();
        Activity result = until(CleanResultActivity.class);
        assertTrue(AppHost.texts(result).contains("14.0KB of junk cleaned"));
        // Deletion runs off the main thread, so the test waits up to 400 × 20 ms = 8 s of real
        // time for it.
        for (int i = 0; i < 400 && (empty.exists() || thumb.exists() || residual.exists() || cache.exists()); i++) {
            Thread.sleep(20);
        }
        assertTrue(log.exists());
        assertFalse(empty.exists());
        // The folders of the thumbnail and residual files go too, not just the files.
        assertFalse(thumb.getParentFile().exists());
        assertFalse(residual.getParentFile().exists());
        assertFalse(cache.exists());
    }

    /** The service reports each group's running total; the screen shows their sum. */
    @Test
    public void scanScreenAddsTheGroupTotals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to the service fails, so no real scan reports to the screen.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BatteryRemoteService.class));
        ScanJunkActivity scan = (ScanJunkActivity) AppHost.open(new Intent(app, ScanJunkActivity.class));
        scan.scanCallback.cacheScanCallback(2048);
        scan.scanCallback.residuleScanCallback(4096);
        // Each call is a group's running total, so the second residual value replaces the first:
        // 2048 + 8192 = 10240 bytes, 10.0KB.
        scan.scanCallback.residuleScanCallback(8192);
        AppHost.step(100);
        assertEquals("10.0", ((TextView) scan.findViewById(R.id.junk_size_text)).getText().toString());
    }

    /** The scan result passes between the screens and the service as JSON (files scan_junk, clean_junk). */
    @Test
    public void junkTreeSurvivesItsJsonRoundTrip() {
        // Its second argument, 300, and temp's 20 make up the section size of 320 checked at the
        // end.
        JunkContent cache = new JunkContent(1, 300, "com.a", 2, true, "Cache", "A cache", "/s/a");
        cache.listMode = true;
        cache.groupKey = "g";
        JunkItemNode cacheNode = new JunkItemNode(1);
        cacheNode.setContent(cache);
        JunkContent temp = new JunkContent(2, 20, null, 2, true, null, "Temp", null);
        temp.category = 6;
        temp.displayMode = 2;
        temp.tempPaths = Arrays.asList("/s/x.tmp", "/s/y.tmp");
        JunkItemNode tempNode = new JunkItemNode();
        tempNode.setContent(temp);
        tempNode.checkType = 2;
        JunkSectionItemNode section = new JunkSectionItemNode();
        section.setContent(new JunkScanItem());
        // The expandable node goes in first, so after parsing it is item 0 and the temp node is
        // item 1.
        section.addExpandableItem(cacheNode);
        section.addJunkItem(tempNode);

        JunkSectionItemNode back = new JunkSectionItemNode(section.toJson());
        // A second toJson of the parsed tree must match the first text exactly.
        assertEquals(section.toJson(), back.toJson());
        assertEquals(Arrays.asList("/s/a"), back.getItems().get(0).getExpandableContent().get(0).keys);
        // The category was never set on the cache content and stays null through the JSON.
        assertNull(back.getItems().get(0).getContent().category);
        assertEquals(Arrays.asList("/s/x.tmp", "/s/y.tmp"), back.getItems().get(1).getContent().tempPaths);
        assertEquals(320, back.getContent().size);
    }
}
