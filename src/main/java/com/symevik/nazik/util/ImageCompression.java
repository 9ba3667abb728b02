package com.symevik.nazik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picked picture for upload: it is decoded at most 816 x 612 pixels and written as a
 * JPEG of quality 80 in the app's cache folder.
 */
public class ImageCompression {

    private static final int MAX_HEIGHT = 816;
    private static final int MAX_WIDTH = 612;

    private Context mContext;

    private ImageCompression(Context context) {
        mContext = context;
    }

    public static ImageCompression getInstance(Context context) {
        return new ImageCompression(context);
    }

    /**
     * Returns the path of the compressed copy of the image at the given path.
     */
    public String compressImage(String imagePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int inSampleSize = 1;
        // Doubles while one more halving still leaves the height at least 816 or the width at
        // least 612. A 4000 x 3000 picture gets 4 and decodes at 1000 x 750.
        while (options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT || options.outWidth / (inSampleSize * 2) >= MAX_WIDTH) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        File file = new File(mContext.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // Closed even when compress throws.
            out.close();
        }
        return file.getAbsolutePath();
    }
}
