/*
 * Recursively deletes everything inside the internal and external cache directories, keeping the
 * two directories themselves.
 */
package misc;

import android.content.Context;

import java.io.File;

/**
 * 退出时清理应用缓存目录 (内部与外部 cache 目录中的文件)
 */
public class CacheCleaner {

    private final Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clearCache() {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static void clear(File dir) {
        // A missing external cache directory or an unreadable directory ends the call quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory is emptied first so that its own delete can succeed.
                clear(file);
            }
            file.delete();
        }
    }
}
