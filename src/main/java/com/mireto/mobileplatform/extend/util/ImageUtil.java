/*
 * Builds local paths for APKs and cached images under the directories set by QikeSdk.init, and
 * fills ImageViews. A cached file is decoded and scaled at once. Otherwise the view's current
 * drawable is scaled as a placeholder and an ImageLoadTask fetches the image on the image pool.
 */
package com.mireto.mobileplatform.extend.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.mireto.mobileplatform.extend.download.ImageLoadTask;

import java.io.File;

public final class ImageUtil {

    private static Bitmap rotateBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            Matrix m = new Matrix();
            // Rotates 90 degrees about the centre. On OutOfMemoryError the original comes back
            // unrotated. The source is recycled only when a separate copy was made.
            m.setRotate(90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != bmp2) {
                    bitmap.recycle();
                    bitmap = bmp2;
                }
            } catch (OutOfMemoryError ex) {

            }
        }
        return bitmap;

    }

    private static synchronized Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
    }

    public static String getApkPath(int gameId) {
        // Each game gets its own folder: game 42 gives rootDir/42/42.apk.
        return AppConfig.rootDir + "/" + gameId + "/" + gameId + ".apk";
    }

    public static String getCachePath(String url) {
        int index = url.indexOf('/', url.indexOf("//") + 2);
        return AppConfig.cacheDir + url.substring(index);
    }

    public static void loadImage(ImageView v, String url, int retries, int w, int h) {
        String cachePath = getCachePath(url);
        File file = new File(cachePath);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(cachePath, options);
            if (bm == null) {
                return;
            }
            if (w != 0 && h == 0) {
                // horizontal
                if (v.getTag() == "PreviewGallery"
                        && options.outHeight < options.outWidth) {
                    bm = rotateBitmap(bm);
                }
                // Keeps the aspect ratio: a 400x300 image with w = 200 gives h = 300 * 200 / 400 =
                // 150.
                h = bm.getHeight() * w / bm.getWidth();
                v.setImageBitmap(scaleBitmap(bm, w, h));
            } else if (w == 0 && h != 0) {
                // vertical
            } else {
                v.setImageBitmap(scaleBitmap(bm, w, h));
            }
        } else {
            // The view must already hold a BitmapDrawable, which serves as the placeholder.
            Bitmap bm = ((BitmapDrawable) v.getDrawable()).getBitmap();
            if (w != 0 && h == 0) {
                // horizontal
                v.setImageBitmap(scaleBitmap(bm, w, bm.getHeight() * w / bm.getWidth()));
            } else if (w != 0 && h != 0) {
                v.setImageBitmap(scaleBitmap(bm, w, h));
            }
            ImageLoadTask loadTask = new ImageLoadTask(v, url, retries, w, h);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AppConfig.imageExecutor, new String[]{url, cachePath, String.valueOf(w), String.valueOf(h)});
            } else {
                // Before Honeycomb only the URL and path are passed, so the task gets no size.
                loadTask.execute(new String[]{url, cachePath});
            }
        }
    }

}
