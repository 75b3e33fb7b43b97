/*
 * Seeds Robolectric's external storage, installs a package and grants storage access, then creates
 * BatteryRemoteService, whose start begins the junk scan. It polls the service's binder until
 * isJunksValid, reads the scan file the service wrote and parses its second group. From that group
 * it takes the category 2 content as the empty folders and the category 5 content as the logs,
 * then checks their paths and that the vendor's data folder never appears.
 */
package com.privira.battery;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.model.cache.JunkContent;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.StorageCacheUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The junk scan's own rules, on the scan the service runs when it starts with storage access
 * (its own JVM: the scan manager is a process-wide singleton).
 */
@RunWith(RobolectricTestRunner.class)
public class JunkRulesTest {

    @Test
    public void emptyFolderScanKeepsToLeavesAndSkipsIgnoredFoldersAndResidualRulesSpareInstalledVendors() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String[] found = {"junk/a/b", "deep/1/2/3/4"};
        // Leaves five names deep are found and leaves six deep are not: deep/1/2/3/4 against
        // deeper/1/2/3/4/5. Only leaves count, so junk/a is not listed, and neither is junk, which
        // also holds app.log.
        String[] skipped = {"Music/old", "Android/data/com.x/files/e", "lionbackup/e", "deeper/1/2/3/4/5"};
        for (String dir : found) {
            new File(root, dir).mkdirs();
        }
        for (String dir : skipped) {
            new File(root, dir).mkdirs();
        }
        new File(root, "junk/app.log").createNewFile();
        new File(root, "games/com.mojang/minecraftWorlds/w").mkdirs();
        // A log under games/ must stay out of the log list, which holds app.log alone.
        new File(root, "games/com.mojang/minecraftWorlds/w/level.log").createNewFile();
        // The data of an installed app of a vendor with a residual rule.
        AppHost.install("com.glu.deerhunt", 0, 10_200);
        new File(root, "Android/data/com.glu.android.gwallet").mkdirs();
        new File(root, "Android/data/com.glu.android.gwallet/wallet.dat").createNewFile();
        // Granted before the service is created, since the scan runs when the service starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        BatteryRemoteService service = AppHost.service(BatteryRemoteService.class);
        IBatteryService remote = IBatteryService.BatteryServiceStub.asInterface(service.onBind(new Intent()));
        // Up to 400 rounds of 100 ms of looper time and 25 ms of real sleep for the scan thread;
        // the loop ends as soon as the junk is valid.
        for (int i = 0; i < 400 && !remote.isJunksValid(); i++) {
            AppHost.step(100);
            Thread.sleep(25);
        }
        JSONArray groups = new JSONArray(StorageCacheUtil.readScanJunkFile(service));
        JunkContent empty = null;
        JunkContent logs = null;
        for (JunkItemNode item : new JunkSectionItemNode(groups.getString(1)).getItems()) {
            if (item.getContent().category == 2) {
                empty = item.getContent();
            } else if (item.getContent().category == 5) {
                logs = item.getContent();
            }
        }
        // Compared as sets, since the scan's order isn't fixed.
        assertEquals(new HashSet<>(Arrays.asList(new File(root, found[0]).getPath(), new File(root, found[1]).getPath())),
                new HashSet<>(empty.folderPaths));
        assertEquals(Arrays.asList(new File(root, "junk/app.log").getPath()), logs.logPaths);
        assertFalse(groups.toString(), groups.toString().contains("gwallet"));
    }
}
