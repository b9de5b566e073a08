/*
 * Downloads a URL into a named file in a directory, creating the directory if needed. The body is
 * streamed into a sibling ".tmp" file through HttpUtils.open and FileUtils2.copy. Only a complete
 * download is renamed over the target, which is then returned.
 */
package app.task;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载文件到指定目录
 */
public class FileUtils {

    /**
     * 确保目录 dir 存在, 把 url 下载为 dir + name (先写临时文件, 完成后替换); 成功时返回该文件
     */
    public static File download(Context context, String url, String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(folder, name);
        File temp = new File(folder, name + ".tmp");
        HttpURLConnection connection = HttpUtils.open(url);
        try {
            // A non-2xx status throws before the temporary file is opened, so an existing target
            // is left as it was.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                FileUtils2.copy(in, new FileOutputStream(temp));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (target.exists()) {
            // The old target is removed first because File.renameTo can fail when the destination
            // exists; if the rename still fails, an IOException is thrown.
            target.delete();
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
        return target;
    }
}
