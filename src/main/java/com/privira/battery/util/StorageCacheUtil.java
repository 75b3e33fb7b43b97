/*
 * Storage helpers for a junk-cleaning scan. They cover choosing which mounted volumes to scan,
 * deleting files through the media provider, package-name exclusion and pattern checks, small text
 * files in the app's private storage, a video thumbnail helper and a path-depth test. Every method
 * is static and the class has no fields. The only shared data are the clean_junk and scan_junk
 * files, written by the write methods and read back by the read methods. Many methods swallow
 * exceptions and return a fallback such as false, null, an empty string or an empty list.
 */
package com.privira.battery.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 存储扫描与垃圾缓存相关的工具类
 */
public class StorageCacheUtil {


    /**
     * Probes write access to a directory by creating and then deleting a fixed probe file in it.
     * It returns true unless either step throws, so a createNewFile that merely returns false
     * still counts as writable. A file of that name that existed before the call is deleted too.
     */
    public static boolean CheckStorageaccess(String path) {
        try {
            File root = new File(path);
            File storagefile = new File(root, "liont.txt");
            if (!storagefile.exists()) {
                storagefile.createNewFile();
            }
            storagefile.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 查询路径在媒体库中对应的 Uri，不存在时插入一条记录
     */
    private static Uri getMediaUriForPath(Context context, String path) {
        Uri rc = null;
        try {
            ContentResolver cr = context.getContentResolver();
            if (cr == null) {
                return null;
            }
            // Looks up the exact path in the external Files collection. Because results are
            // ordered by _ID, the first row is the one with the lowest id.
            Uri uri = MediaStore.Files.getContentUri("external");
            Cursor cursor = cr.query(uri, new String[]{
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA
            }, MediaStore.MediaColumns.DATA + " = ? ", new String[]{path}, MediaStore.MediaColumns._ID);
            // A null cursor yields the whole collection uri rather than null, so a non-null result
            // does not always point at a single row.
            if (cursor == null) {
                return uri;
            }
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // If the provider returns a row whose stored path differs from the requested
                    // one, the method returns null.
                    if (!dataPath.equals(path)) {
                        return null;
                    }
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    long id = cursor.getLong(columnIndex);
                    rc = MediaStore.Files.getContentUri("external", id);
                } else {
                    // When no row exists yet, one holding only the path is inserted so the file
                    // gets an item uri. rc is whatever insert returns, which may be null.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, path);
                    rc = cr.insert(MediaStore.Files.getContentUri("external"), values);
                }
            } catch (Throwable e) {
            }
            // Errors inside the row handling are ignored, so the cursor is still closed and rc
            // keeps any value already set.
            cursor.close();
        } catch (Throwable e) {
            return null;
        }
        return rc;
    }

    /**
     * 删除文件，通过content resolver操作
     *
     * @param filename 完整文件名，包括路径
     */
    public static boolean deleteFileContentProvider(Context context,
                                                    String filename) {
        File file = new File(filename);
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] paths = {file.getAbsolutePath()};
            // First removes any provider rows for the absolute path. The file on disk is then
            // checked to see whether that removed it.
            resolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", paths);
            // If the file survived, it is registered again, its row is re-typed as an image, and
            // the row is deleted once more through the provider.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                resolver.insert(MediaStore.Files.getContentUri("external"),
                        values);
                values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                resolver.update(MediaStore.Files.getContentUri("external"),
                        values, MediaStore.MediaColumns.DATA + "=?", paths);
                resolver.delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", paths);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // This block also runs after an exception above. If the file still exists, it looks up
            // or inserts the file's provider row, re-types it as a playlist and deletes that
            // single uri. A null uri makes the method return false at once.
            if (file.exists()) {
                Uri uri = getMediaUriForPath(context,
                        file.getPath());
                if (uri == null) {
                    return false;
                }
                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);
                cr.update(uri, values, null,
                        null);
                cr.delete(uri, null, null);
            }
        }
        // Success is judged only by whether the file is gone from disk, not by the counts the
        // provider returns.
        return !file.exists();
    }

    /**
     * 获取需要清除的目录
     */
    public static List<String> getSearchPathList(Context context) {
        List<String> temp = new ArrayList<>();
        try {
            // On API levels above 10, every storage volume from StorageVolumeLister is considered.
            // Older levels only look at the primary external storage, and only when it is mounted.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                StorageVolumeLister volList = new StorageVolumeLister(context);
                Object[] volumes = volList.getVolumeList();
                for (Object volume : volumes) {
                    String pathPref = StorageVolumeHelper
                            .getStorageVolumePath(volume);
                    // System mount points are skipped by exact string match. A path such as
                    // /data/media is therefore not excluded by this check.
                    if (pathPref.equals("/data") || pathPref.equals("/system") || pathPref.equals("/dev") || pathPref.equals("/cache") || pathPref.equals("/sys")) {
                        continue;
                    }
                    File file = new File(pathPref);
                    // A volume is kept only if it lists at least one entry. On API 19 and above it
                    // must also pass the CheckStorageaccess write probe; below 19 the probe is
                    // skipped.
                    if (file.listFiles() != null
                            && file.listFiles().length > 0 && (
                            android.os.Build.VERSION.SDK_INT < 19 || CheckStorageaccess(pathPref))) {
                        temp.add(pathPref);
                    }
                }

            } else {
                // 2.3版本
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File file = Environment
                            .getExternalStorageDirectory();
                    if (file.listFiles() != null
                            && file.listFiles().length > 0) {
                        temp.add(file.getPath());
                    }
                }
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }

        try {
            // This fallback runs when no volume qualified or the scan above threw. The primary
            // external storage is used if it lists entries, without checking its mount state;
            // otherwise the returned list is empty.
            if (temp.size() == 0) {
                File file = Environment
                        .getExternalStorageDirectory();
                if (file.listFiles() != null
                        && file.listFiles().length > 0) {
                    temp.add(file.getPath());
                }
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }

        return temp;
    }

    /**
     * 返回不应删除其内置缓存的应用包名
     */
    public static List<String> getUndeleteSystemCache() {
        // A new list is built on every call, so callers can modify or extend the result without
        // affecting later calls.
        List<String> list = new ArrayList<>();

        list.add("com.google.android.apps.maps");
        list.add("com.here.app.maps");
        list.add("com.ea.game.simcitymobile_row");
        list.add("org.videolan.vlc.betav7neon");
        list.add("com.disney.frozensaga_goo");
        list.add("com.callapp.contacts");


        list.add("com.com2us.acefishing.normal.freefull.google.global.android.common");
        list.add("com.fitstar.pt");
        list.add("com.linecorp.LGTOYS");
        list.add("jp.naver.linecamera.android");
        list.add("jp.colopl.wcatkr");
        list.add("air.com.ea.game.monopolyslots_na");
        list.add("air.com.ea.game.monopolyslots_row");
        list.add("com.ea.game.dungeonkeeper_row");
        list.add("com.ea.game.dungeonkeeper_na");
        list.add("jp.colopl.slingshot");
        list.add("com.hotheadgames.google.free.bigwinstockcar");
        list.add("com.kabam.kocmobile");
        list.add("es.socialpoint.DragonCity");

        return list;
    }

    /**
     * Each pattern is a package prefix followed by (.*). The dots are regex wildcards, so any
     * character matches in those positions.
     */
    public static List<String> getCommonPatternList() {
        List<String> list = new ArrayList<>();
        list.add("com.djinnworks" + "(.*)");
        list.add("uk.co.aifactory" + "(.*)");
        return list;
    }

    /**
     * Compiles string as a regular expression on every call and uses find. A match anywhere in
     * packageName counts, not only at its start; for example, com.djinnworks(.*) matches
     * x.com.djinnworks.game.
     */
    public static boolean isCommonPattern(String string, String packageName) {
        Pattern pattern = Pattern.compile(string);
        Matcher matcher = pattern.matcher(packageName);
        boolean rc = matcher.find();
        return rc;
    }

    /**
     * Applies the same find-anywhere test as isCommonPattern to each pattern from
     * getCommonPatternList. The first match returns true, and an empty packageName never matches.
     */
    public static boolean isCommonCachePattern(String packageName) {
        List<String> patternList = getCommonPatternList();
        for (String string : patternList) {
            Pattern pattern = Pattern.compile(string);
            Matcher matcher = pattern.matcher(packageName);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same approach with its own prefix list, rebuilt and recompiled on every call. For
     * example, com.tabtale.puzzle matches via com.tabtale(.*), while com.tabtal matches nothing.
     */
    public static boolean isMobiCommonCachePattern(String packageName) {
        List<String> patternList = new ArrayList<String>();
        patternList.add("com.mobisystems" + "(.*)");
        patternList.add("com.tp.android" + "(.*)");
        patternList.add("com.g6677.android" + "(.*)");
        patternList.add("com.degoo.android" + "(.*)");
        patternList.add("com.tabtale" + "(.*)");
        patternList.add("com.libiitech" + "(.*)");
        patternList.add("com.doodlejoy.studio" + "(.*)");

        for (String string : patternList) {

            Pattern pattern = Pattern.compile(string);

            Matcher matcher = pattern.matcher(packageName);
            if (matcher.find()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so each call replaces the whole clean_junk file rather than
     * appending. Content is encoded with the platform default charset, which is the charset
     * readCleanJunkFile decodes with.
     */
    public static void writeCleanJunkFile(Context context, String content) {

        FileOutputStream stream;
        try {
            stream = context.openFileOutput("clean_junk", 0);
            stream.write(content.getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites the private scan_junk file with content. readScanJunkFile and
     * readSingleCleanJunkFile read it back.
     */
    public static void writeScanJunkFile(Context context, String content) {

        FileOutputStream stream;
        try {
            stream = context.openFileOutput("scan_junk", 0);

            stream.write(content.getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the same scan_junk file as writeScanJunkFile, so whichever of the two ran last
     * decides what both scan_junk readers return.
     */
    public static void writeSingleCleanJunkFile(Context context, String content) {

        FileOutputStream stream;
        try {
            stream = context.openFileOutput("scan_junk", 0);
            stream.write(content.getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole clean_junk file into memory in 1024-byte chunks and decodes it with the
     * default charset. A missing file or any read error gives an empty string, which cannot be
     * told apart from an empty file.
     */
    public static String readCleanJunkFile(Context context) {

        String path = "clean_junk";
        String content = "";

        try {
            FileInputStream stream = context.openFileInput(path);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                stream2.write(buffer, 0, len);
            }
            stream2.close();
            stream.close();
            content = stream2.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Uses the same read loop for scan_junk, the file filled by writeScanJunkFile and
     * writeSingleCleanJunkFile.
     */
    public static String readScanJunkFile(Context context) {

        String path = "scan_junk";
        String content = "";

        try {
            FileInputStream stream = context.openFileInput(path);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                stream2.write(buffer, 0, len);
            }
            stream2.close();
            stream.close();
            content = stream2.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;

    }

    public static String readSingleCleanJunkFile(Context context) {
        // Also reads scan_junk, so it returns exactly what readScanJunkFile would return.
        String path = "scan_junk";
        String content = "";

        try {
            FileInputStream stream = context.openFileInput(path);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                stream2.write(buffer, 0, len);
            }
            stream2.close();
            stream.close();
            content = stream2.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;

    }


    /**
     * 生成视频缩略图
     *
     * @param imagePath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     * @return 生成的视频缩略图
     */
    public static Bitmap getVideoThumbnail(String imagePath, int width, int height,
                                           int kind) {
        // A null or empty path returns null before any video decoding starts.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(imagePath, kind);
        // Scales and crops the frame to width by height. OPTIONS_RECYCLE_INPUT recycles the
        // intermediate bitmap, so only the returned bitmap is usable.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Splits both paths on '/', drops empty segments and trims the rest. It returns true only when
     * parentDir has strictly more segments and childDir's segments are its leading ones, that is,
     * when parentDir lies below childDir. Example: isChildDir("/a/b", "/a/b/c") compares [a, b]
     * with [a, b, c] and returns true.
     */
    public static boolean isChildDir(String childDir, String parentDir) {
        String[] strChild = parentDir.split("/");
        String[] strParent = childDir.split("/");
        if (strChild == null || strParent == null || strChild.length == 0 || strParent.length == 0) {
            return false;
        }
        List<String> parentList = new ArrayList<>();
        for (String child : strChild) {
            if (!TextUtils.isEmpty(child)) {
                parentList.add(child.trim());
            }
        }
        List<String> childList = new ArrayList<>();
        for (String child : strParent) {
            if (!TextUtils.isEmpty(child)) {
                childList.add(child.trim());
            }
        }
        // Equal depth, or a parentDir with fewer segments, is rejected before any segment is
        // compared, so a path is never reported as lying below itself.
        if (parentList.size() <= childList.size()) {
            return false;
        }
        for (int i = 0; i < childList.size(); i++) {
            if (!childList.get(i).equals(parentList.get(i))) {
                return false;
            }
        }
        return true;
    }

}
