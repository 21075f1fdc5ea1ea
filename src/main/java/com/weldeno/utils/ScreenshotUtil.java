/*
 * Draws a view into a bitmap and inserts it as a PNG into the shared image collection through
 * MediaStore. Returns the new content URI as a string, or an empty string on any failure,
 * including when the insert returns no URI.
 */
package com.weldeno.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

public class ScreenshotUtil {
    /**
     * 把 view 画成图片存入相册
     *
     * @return 图片地址，失败时为空串
     */
    public static String save(Context context, View view, String name) {
        try {
            // A view that has not been laid out has width or height 0. createBitmap then throws,
            // and the catch turns that into "".
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            ContentValues values = new ContentValues();
            // The millisecond suffix keeps file names distinct when the same name is saved more
            // than once.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + "_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return "";
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
