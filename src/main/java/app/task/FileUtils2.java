/*
 * Small file helpers built around one stream copy routine. copy drains an input stream into an
 * output stream and closes only the output, so each caller closes its own input in a finally
 * block. The other helpers copy assets and files, read a stream as UTF-8 text, delete files
 * recursively and check external storage state.
 */
package app.task;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制与删除
 */
public class FileUtils2 {

    /**
     * 把 assets 中的文件复制到 dir 下同名文件
     */
    public static void copyAssetFile(Context context, String dir, String assetName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        InputStream in = context.getAssets().open(assetName);
        try {
            // The target takes the asset's own name, so an existing file with that name in dir is
            // overwritten.
            copy(in, new FileOutputStream(new File(folder, assetName)));
        } finally {
            in.close();
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            copy(in, new FileOutputStream(target));
        } finally {
            in.close();
        }
    }

    /**
     * 读完并关闭 in, 按 UTF-8 解码
     */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // two buffer reads is still decoded correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // The output is closed even when a read or write throws, so callers never close it
            // themselves.
            out.close();
        }
    }

    /**
     * 删除文件; 目录连同其内容一起删除
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file or an unreadable directory, which skips the
        // recursion.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result covers only this file or directory: a child that could not be deleted leaves
        // the directory non-empty, and this delete then returns false.
        return file.delete();
    }

    /**
     * 外部存储已挂载可读写
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
