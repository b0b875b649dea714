package com.prinerix.studycar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩工具类  核心类：BitmapFactory.Options
 */
public class PicUtils {
    /***通过options计算压缩比例*/
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Example: a 1000x600 image with a 100x100 request gives heightRatio 6 and widthRatio 10,
        // so 10. Rounding means 149/100 gives 1, so the result can exceed the request by almost
        // half.
        final int width = options.outWidth;
        int sizeRatio = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the larger ratio as inSampleSize value, so that both
            // dimensions of the decoded image fit the requested size.
            sizeRatio = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return sizeRatio;
    }

    /***返回压缩后的byte数组*/
    public static byte[] getSmallBitmap(String filePath) {
        //用于存bitmap产生的字节
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //BitmapFactory的option 可设置压缩大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        //只解码尺寸，填充options
        BitmapFactory.decodeFile(filePath, options);
        //根据options计算出合适的压缩比例
        options.inSampleSize = calculateInSampleSize(options, 100, 100);
        // Must be reset before the second decode, or no bitmap is returned.
        options.inJustDecodeBounds = false;
        //获得压缩后的bitmap
        Bitmap tmpBitamp = BitmapFactory.decodeFile(filePath, options);
        // PNG is lossless, so the quality 50 has no effect on size. If the file cannot be decoded,
        // tmpBitamp is null here and no bytes are returned.
        if (tmpBitamp != null) {
            tmpBitamp.compress(Bitmap.CompressFormat.PNG, 50, bos);
        }
        //返回压缩后的byte数组
        return bos.toByteArray();
    }
}
