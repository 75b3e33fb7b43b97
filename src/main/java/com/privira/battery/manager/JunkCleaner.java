/*
 * Deletes junk files and folders on a background thread, either for one item or for every item
 * with checkType 2 across a list of sections. cleanJunk picks the paths to delete from the item's
 * content, and each path goes through deleteFile, which first runs a shell rm -r and then removes
 * anything left with an iterative Java walk. A shared counter paces deletes under cache paths with
 * short sleeps.
 */
package com.privira.battery.manager;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.model.cache.CacheDetail;
import com.privira.battery.util.ShellExecutor;
import com.privira.battery.util.StorageCacheUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class JunkCleaner {

    Context context = null;
    JunkCleanManager callback = null;

    /**
     * Counts deletions across the cleaner's whole run, so pacing spans paths rather than
     * restarting for each one.
     */
    private int deleteCount = 0;
    /**
     * With cache set, every batchSize-th counted deletion sleeps 20 ms.
     */
    private int batchSize = 10;
    private JunkItemNode singleItem = null;
    private List<JunkSectionItemNode> itemGroups = null;

    /**
     * Each constructor sets exactly one of singleItem and itemGroups; start uses that to choose
     * its work.
     */
    public JunkCleaner(Context context,
                       JunkCleanManager callback,
                       JunkItemNode item) {
        this.context = context;
        this.callback = callback;
        this.singleItem = item;
        this.itemGroups = null;
    }

    public JunkCleaner(Context context,
                       JunkCleanManager callback,
                       List<JunkSectionItemNode> itemGroups) {
        this.context = context;
        this.callback = callback;
        this.singleItem = null;
        this.itemGroups = itemGroups;
    }

    /**
     * The shell delete runs first on API 14 and later; the Java walk after it acts only if the
     * path still exists. Errors, including OutOfMemoryError from the shell step, are swallowed so
     * one path cannot stop the rest.
     */
    private void deleteFile(File f, boolean cache) {
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                deleteByPath(f.getAbsolutePath(), cache);
            } catch (OutOfMemoryError | Exception e) {
            }
        }
        try {
            if (f == null || !f.exists()) {
                return;
            }
            deleteTree(f, cache);
        } catch (Exception e) {
        }
    }

    private final void deleteByPath(String path, boolean cache) {
        try {
            // An empty path or a bare slash is refused, so rm -r is not run on those.
            if (TextUtils.isEmpty(path) || path.trim().equals("/")) {
                return;
            }
            File f = new File(path);
            if (!f.exists()) {
                return;
            }
            ShellExecutor.execDeleteJunkWithProcess("rm -r " + quoteForShell(path));
            this.deleteCount++;
            // With cache set, sleeps after the first deletion and after every tenth: counts 1, 10
            // and 20 pause, 2 through 9 do not.
            boolean pause = cache && (this.deleteCount % this.batchSize == 0 || this.deleteCount <= 1);
            if (pause) {
                SystemClock.sleep(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String quoteForShell(String s) {
        // Wraps the text in single quotes and turns each embedded quote into '\'' so the shell
        // reads it literally; for example it's becomes 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    // Iterative breadth-first delete: files first, then the collected folders deepest-last
    private void deleteTree(File path, boolean cache) {
        LinkedList<File> folders = new LinkedList<>();
        File[] files;
        try {
            // listFiles returns null for a non-directory or an unreadable directory; that case
            // falls to the single delete at the end.
            files = path.listFiles();
        } catch (OutOfMemoryError e) {
            return;
        }
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    folders.add(files[i]);
                } else {
                    deleteOne(files[i], cache);
                }
            }
            List<File> visited = new LinkedList<>();
            while (!folders.isEmpty()) {
                // An entry queued as a folder that is no longer a directory when reached is
                // deleted as a file.
                File f = folders.removeFirst();
                if (f.isDirectory()) {
                    visited.add(f);
                    File[] children;
                    try {
                        // A folder that cannot be listed, or whose listing runs out of memory, is
                        // not descended into; it is still in visited, so its later delete fails if
                        // it holds entries.
                        children = f.listFiles();
                        if (children == null) {
                            continue;
                        }
                    } catch (OutOfMemoryError e2) {
                        continue;
                    }
                    for (int j = 0; j < children.length; j++) {
                        if (children[j].isDirectory()) {
                            folders.add(children[j]);
                        } else {
                            deleteOne(children[j], cache);
                        }
                    }
                } else {
                    deleteOne(f, cache);
                }
            }
            // visited holds folders in breadth-first order, parents before children. Walking it
            // backwards removes children first, because File.delete fails on a non-empty
            // directory. The root path goes last.
            for (int i = visited.size(); i > 0; i--) {
                this.deleteCount++;
                visited.get(i - 1).delete();
                if (cache && this.deleteCount % this.batchSize == 0) {
                    SystemClock.sleep(20);
                }
            }
            folders.clear();
            visited.clear();
            path.delete();
        } else {
            deleteOne(path, cache);
        }
    }

    private void deleteOne(File file, boolean cache) {
        this.deleteCount++;
        // The counter advances on every attempt, but only a successful delete can trigger the
        // pause.
        if (file.delete() && cache && this.deleteCount % this.batchSize == 0) {
            SystemClock.sleep(20);
        }
    }

    public void cleanJunk(JunkItemNode rootModel) {
        // The branches are exclusive and checked in this order. A category whose path list is
        // null falls through to the single-path branch at the end.
        if (rootModel.content.displayMode == 1) {
            // In display mode 1 each detail either lists several paths in keys or names one path
            // in key; null details and null keys are skipped.
            List<CacheDetail> list = rootModel.getExpandableContent();
            for (CacheDetail detail : list) {
                if (detail == null) {
                    continue;
                }
                if (detail.listMode) {
                    for (String s : detail.keys) {
                        deleteFile(new File(s), false);
                    }
                } else if (detail.key != null) {
                    deleteFile(new File(detail.key), false);
                }
            }
        } else if (rootModel.getContent().type == 3) {
            for (String s : rootModel.content.paths) {
                if (s != "") {
                    deleteFile(new File(s), false);
                }
            }
        } else if (rootModel.getContent().category == 2 && rootModel.getContent().folderPaths != null) {
            // Categories 2, 4, 41, 5 and 6 each delete their own path list without cache pacing; 4
            // and 41 both use cachePaths.
            for (String s : rootModel.getContent().folderPaths) {
                deleteFile(new File(s), false);
            }
        } else if (rootModel.getContent().category == 4 && rootModel.getContent().cachePaths != null) {
            for (String s : rootModel.getContent().cachePaths) {
                deleteFile(new File(s), false);
            }
        } else if (rootModel.getContent().category == 41 && rootModel.getContent().cachePaths != null) {
            for (String s : rootModel.getContent().cachePaths) {
                deleteFile(new File(s), false);
            }
        } else if (rootModel.getContent().category == 5 && rootModel.getContent().logPaths != null) {
            for (String s : rootModel.getContent().logPaths) {
                deleteFile(new File(s), false);
            }
        } else if (rootModel.getContent().category == 6 && rootModel.getContent().tempPaths != null) {
            for (String s : rootModel.getContent().tempPaths) {
                deleteFile(new File(s), false);
            }
        } else if (rootModel != null && rootModel.getContent() != null && rootModel.getContent().path != null) {
            // For type 1 a plain delete is tried first, then the content-provider route. The
            // recursive delete that follows is the only one here with cache pacing on.
            if (rootModel.getContent().type == 1) {
                String pathstring = rootModel.getContent().path;
                File file = new File(pathstring);
                if (file.exists()) {
                    if (!file.delete())
                        StorageCacheUtil.deleteFileContentProvider(context, pathstring);
                }
            }
            deleteFile(new File(rootModel.getContent().path), true);
        }
    }


    /**
     * Returns without starting a thread when neither an item nor groups were set. Each call starts
     * a new thread, and start does not wait for it.
     */
    public void start() {
        Thread dThread = null;
        if (singleItem != null) {
            dThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JunkCleaner.this.cleanJunk(singleItem);
                }
            });
        } else if (itemGroups != null) {
            dThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (JunkSectionItemNode section : JunkCleaner.this.itemGroups) {
                        for (JunkItemNode item : section.getItems()) {
                            // Only items with checkType 2 are cleaned; the other items in each
                            // section are left alone.
                            if (item.checkType == 2) {
                                JunkCleaner.this.cleanJunk(item);
                            }
                        }
                    }
                }
            });
        } else {
            return;
        }
        dThread.start();
    }
}
