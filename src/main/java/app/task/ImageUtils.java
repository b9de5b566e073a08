/*
 * Helpers for a share screen: writing a bitmap to a JPEG file, stacking two bitmaps into one, and
 * shaping the activity window as a bottom sheet. None of them recycles the bitmaps passed in, so
 * their owners still must.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享图片的保存、拼接与分享窗口
 */
public class ImageUtils {

    /**
     * 保存为 JPEG (应用外部图片目录, 无外部存储时用内部目录), 返回绝对路径; 失败时返回 null
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // getExternalFilesDir returns null when external storage is unavailable; the share folder
        // is then created under the internal files directory.
        File dir = context.getExternalFilesDir("share");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "share");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name comes from the current time in milliseconds, so two saves in the same
        // millisecond write the same file.
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false result from compress also counts as failure, and the finally block still
            // closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 上下拼接两张图, 宽度取较宽者, 底色白色; 任一为 null 时返回另一张
     */
    public static Bitmap mergeBitmaps(Bitmap top, Bitmap bottom) {
        if (top == null) {
            return bottom;
        }
        if (bottom == null) {
            return top;
        }
        int width = Math.max(top.getWidth(), bottom.getWidth());
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // Each image is centred horizontally: with widths 1080 and 720, the narrower one is drawn
        // at x = 180, and the white fill shows in the 180-pixel margins on either side.
        canvas.drawBitmap(top, (width - top.getWidth()) / 2f, 0, null);
        canvas.drawBitmap(bottom, (width - bottom.getWidth()) / 2f, top.getHeight(), null);
        return result;
    }

    /**
     * 分享窗口: 贴底、全宽、背景透明
     */
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // With the window's own background made transparent, only the content view's drawing shows
        // inside the sheet.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
