/*
 * Static bitmap helpers that sample alpha on a grid to detect translucency and mix an alpha into a
 * packed ARGB colour. They also convert between bitmaps and encoded bytes, decode files or byte
 * arrays at original, halved or target size, and crop to a target aspect ratio from the centre or
 * top-left before scaling to exact dimensions. Further helpers rescale an image file and rewrite
 * it as JPEG, fill a background colour behind a bitmap, and stack several bitmaps into one. The
 * class holds no state and its methods are independent. isEmptyOrRecycled is the shared guard: in
 * several methods a null, recycled or zero-sized bitmap leads to a null result, or to true in
 * bitmapIsTranslucent, instead of any drawing.
 */
package com.smart.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Alpha value when transparency is 0% (representing opacity 100%）
     */
    public static final int ALPHA_PER_00 = 255;
    /**
     * 5% translucent Alpha value
     */
    public static final int ALPHA_PER_05 = 242;
    /**
     * 10% translucent Alpha value
     */
    public static final int ALPHA_PER_10 = 229;
    /**
     * 15% translucent Alpha value
     */
    public static final int ALPHA_PER_15 = 216;
    /**
     * 20% translucent Alpha value
     */
    public static final int ALPHA_PER_20 = 204;
    /**
     * 25% translucent Alpha value
     */
    public static final int ALPHA_PER_25 = 191;
    
    /**
     * 30% translucent Alpha value
     */
    public static final int ALPHA_PER_30 = 178;
    /**
     * 35% translucent alpha value
     */
    public static final int ALPHA_PER_35 = 165;
    /**
     * 40% translucent alpha value
     */
    public static final int ALPHA_PER_40 = 153;
    /**
     * 45% translucent Alpha value
     */
    public static final int ALPHA_PER_45 = 140;
    /**
     * 50% translucent Alpha value
     */
    public static final int ALPHA_PER_50 = 127;
    /**
     * 55% translucent Alpha value
     */
    public static final int ALPHA_PER_55 = 114;
    /**
     * 60% translucent Alpha value
     */
    public static final int ALPHA_PER_60 = 102;
    /**
     * 65% translucent alpha value
     */
    public static final int ALPHA_PER_65 = 89;
    /**
     * 70% translucent Alpha value
     */
    public static final int ALPHA_PER_70 = 76 ;
    /**
     * 75% translucent alpha value
     */
    public static final int ALPHA_PER_75 = 63;
    /**
     * alpha value at 80% transparency
     */
    public static final int ALPHA_PER_80 = 51;
    /**
     * 85% translucent alpha value
     */
    public static final int ALPHA_PER_85 = 38;
    /**
     * 90% translucent Alpha value
     */
    public static final int ALPHA_PER_90 = 25;
    /**
     * 95% translucent alpha value
     */
    public static final int ALPHA_PER_95 = 12;
    /**
     * 99% translucent alpha value
     */
    public static final int ALPHA_PER_99 = 0;
    
    /**
     * 将一个整型的颜色值与另一个透明值混合
     * @param color 需要混合的颜色值
     * @param alpha 透明值（0~255）
     * @return 混合Alpha值后的颜色值
     */
    public static int blendAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the top byte with alpha clamped to 0..255. Example:
        // colour 0xFF336699 with alpha 128 gives 0x80336699; alpha 300 clamps to 255, and -5
        // clamps to 0.
        return (color & 0x00ffffff) | (Math.max(0, Math.min(255, alpha)) << 24);
    }
    
    /**
     * Colors (Color.alpha means the degree of transparency of a pixel point, 255 means opaque)
     * 颜色 （Color.alpha表示一个像素点的透明程度，255表示不透明）
     * @param bitmap
     * @param gridNum
     *            divide the picture into several (gridNum*gridNum) grids
     *            将图片分成几个（gridNum*gridNum）格子
     * @return int[][] int[cellX][cellY]
     */
    private static int[][] getPixColorAlphaValue(Bitmap bitmap, int gridNum) {
        if (isEmptyOrRecycled(bitmap)) {
            return null;
        }
        int[][] pixColorAlpha = new int[gridNum][gridNum];
        // gridNum must be positive, because 0 makes these divisions throw ArithmeticException. The
        // centre pixel of each cell is sampled: for a 100x100 bitmap and gridNum 4, cells are 25
        // px and the sampled x values are 12, 37, 62 and 87. If gridNum exceeds a side, the cell
        // size on that side is 0 and every sample lands on pixel 0.
        int cellWidth = bitmap.getWidth() / gridNum;
        int cellHeight = bitmap.getHeight() / gridNum;
        for (int cellX = 0; cellX < gridNum; cellX++) {
            for (int cellY = 0; cellY < gridNum; cellY++) {
                int pX = cellX * cellWidth + cellWidth / 2;
                int pY = cellY * cellHeight + cellHeight / 2;
                int color = bitmap.getPixel(pX, pY);
                int alpha = Color.alpha(color);
                // Indexed [cellX][cellY], so the outer array runs along x, not along rows.
                pixColorAlpha[cellX][cellY] = alpha;
            }
        }
        return pixColorAlpha;
    }

    /**
     * Determine whether the image is partially transparent by sampling the alpha of several points on the picture; the larger gridNum, the higher the accuracy
     * 判断图片是否有透明部分 <br>通过判断图片上若干点的透明度来判断 <br>gridNum越大精准度越高
     * @param bitmap
     * @param gridNum 把图片分成a*a个格子判断透明度
     * @return true if the bitmap is empty or any sampled point is not fully opaque
     */
    public static boolean bitmapIsTranslucent(Bitmap bitmap, int gridNum) {
        int[][] pixColorAlphaValue = getPixColorAlphaValue(bitmap, gridNum);
        if (pixColorAlphaValue == null) {
            // An empty or recycled bitmap counts as translucent.
            return true;
        }
        int rowCount = pixColorAlphaValue.length;
        for (int j = 0; j < rowCount; j++) {
            int[] rowAlphas = pixColorAlphaValue[j];
            for (int k = 0; k < rowAlphas.length; k++) {
                // One sampled point below full opacity is enough. Pixels between cell centres are
                // never checked, so small transparent areas can be missed.
                if (rowAlphas[k] != ALPHA_PER_00) { // 255表示不透明只要有部分点不是不透明的就是透明的
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmptyOrRecycled(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return true;
        }
        // A bitmap with zero width or height is treated like a missing one.
        return (bitmap.getWidth() == 0 || bitmap.getHeight() == 0);
    }

    public static void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            // Null and already-recycled bitmaps are ignored, so a repeat call does nothing. After
            // recycling, the bitmap must not be drawn or read.
            b.recycle();
        }
    }

    /**
     * Bitmap转为PNG格式的Byte数组
     * @param bitmap
     * @param quality 0~100
     * @return
     */
    public static byte[] toByteArray(Bitmap bitmap, int quality) {
        if(isEmptyOrRecycled(bitmap)) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the bytes produced.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return baos.toByteArray();
    }

    /**
     * byte数组转换为Bitmap
     *
     * @param data 原始数据
     * @return 解码后的bitmap
     */
    public static Bitmap byteToBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 给图片加背景
     * 
     * @param source
     * @param color
     * @return
     */
    public static Bitmap addBackground(Bitmap source, int color) {
        if (source == null) {
            return null;
        }
        Paint p = new Paint();// 画笔
        int width = source.getWidth();
        int height = source.getHeight();
        p.setColor(color);

        // 创建与原图等大的新图
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour is painted over the whole canvas first. The source is then stretched into the
        // same rectangle on top, so its transparent pixels show the colour.
        Canvas canvas = new Canvas(result);
        // draw color
        canvas.drawRect(0, 0, width, height, p);
        // draw bitmap
        canvas.drawBitmap(source, null, new Rect(0, 0, result.getWidth(), result.getHeight()), p);
        return result;
    }
    
    /**
     * 从中央截取指定大小
     *
     * @param srcBitmap
     * @param destWidth
     * @param destHeight
     * @return
     */
    public static Bitmap cropBitmap(Bitmap srcBitmap, int destWidth,
            int destHeight) {
        if (isEmptyOrRecycled(srcBitmap)) {
            return null;
        }
        // 得到图片的宽，高
        int srcW = srcBitmap.getWidth();
        int srcH = srcBitmap.getHeight();
        Bitmap retBitmap = null;

        
        /* 按目标宽高比截取 */
        
        float destHWRatio = (float) destHeight / (float) destWidth;
        // Both ratios are height over width; comparing them decides which side of the source is
        // too long for the target shape.
        float srcHWRatio = (float) srcH / (float) srcW;

        // 将原图进行截取，得到符合目标比例的最大区域
        if (srcHWRatio > destHWRatio) {
            // 图片偏长 , 要截取高度, 按width为基准, 然后按比例得到高度
            
            int srcCutHeight = (int) ((float) srcW * destHWRatio);
            // The source is taller than the target, so the full width is kept and the height is
            // cut to srcW*destHWRatio, centred. Example 300x600 to 200x100: the ratio is 0.5, the
            // cut height 150 and the top offset (600-150)/2 = 225.
            retBitmap = Bitmap.createBitmap(srcBitmap, 0,
                    (srcH - srcCutHeight) / 2, srcW, srcCutHeight);

        } else {

            // 图片偏宽 , 要截取宽度, 以高度为基础

            int srcCutWidth = (int) ((float) srcH / destHWRatio);
            // The source is wider than or equal to the target, so the full height is kept and the
            // width is cut to srcH/destHWRatio, centred. Example 400x300 to 100x100: the ratio is
            // 1, the cut width 300 and the left offset (400-300)/2 = 50.
            retBitmap = Bitmap.createBitmap(srcBitmap, (srcW - srcCutWidth) / 2,
                    0, srcCutWidth, srcH);
        }

        int CurWidth = retBitmap.getWidth();
        int CurHeight = retBitmap.getHeight();
        Matrix matrix = new Matrix();
        // ( 生成本来需要的目标图 )
        float scaleWidth = (float) destWidth / (float) CurWidth; // 按固定大小缩放
        float scaleHeight = (float) destHeight / (float) CurHeight; // 按固定大小缩放
        // Separate x and y factors map the cropped region onto exactly destWidth by destHeight.
        // The region already has the target ratio, so the two factors differ only by truncation;
        // in the 400x300 example both are 100/300.
        matrix.postScale(scaleWidth, scaleHeight);
        // 利用矩阵进行缩略图处理
        retBitmap = Bitmap.createBitmap(retBitmap, 0, 0, CurWidth, CurHeight,
                matrix, false);
        // The source bitmap is not recycled here and stays with the caller.
        return retBitmap;

    }
    
    /**
     * 从左上角截取指定大小
     * @param srcBitmap
     * @param destWidth
     * @param destHeight
     * @return
     */
    public static Bitmap cropBitmapUpperLeft(Bitmap srcBitmap, int destWidth,
            int destHeight) {
        if (isEmptyOrRecycled(srcBitmap)) {
            return null;
        }
        // 得到图片的宽，高
        int srcW = srcBitmap.getWidth();
        int srcH = srcBitmap.getHeight();
        Bitmap retBitmap = null;
        
        /* 按目标宽高比截取 */
        
        float destHWRatio = (float) destHeight / (float) destWidth;
        float srcHWRatio = (float) srcH / (float) srcW;
        
        // 将原图进行截取，得到符合目标比例的最大区域
        if (srcHWRatio > destHWRatio) {
            // 图片偏长 , 要截取高度, 按width为基准, 然后按比例得到高度

            int srcCutHeight = (int) ((float) srcW * destHWRatio);
            // Same ratio rule as cropBitmap but anchored at (0, 0), so the kept region is the top
            // or left strip. Example 300x600 to 200x100 keeps rows 0 to 149.
            retBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcW, srcCutHeight);

        } else {

            // 图片偏宽 , 要截取宽度, 以高度为基础

            int srcCutWidth = (int) ((float) srcH / destHWRatio);
            // Example 400x300 to 100x100 keeps columns 0 to 299.
            retBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcCutWidth, srcH);

        }

        int CurWidth = retBitmap.getWidth();
        int CurHeight = retBitmap.getHeight();
        Matrix matrix = new Matrix();
        // ( 生成本来需要的目标图 )
        float scaleWidth = (float) destWidth / (float) CurWidth; // 按固定大小缩放
        float scaleHeight = (float) destHeight / (float) CurHeight; // 按固定大小缩放
        // Scales the top-left region to exactly destWidth by destHeight, as cropBitmap does.
        matrix.postScale(scaleWidth, scaleHeight);
        // 利用矩阵进行缩略图处理
        retBitmap = Bitmap.createBitmap(retBitmap, 0, 0, CurWidth, CurHeight, matrix,
                false);
        return retBitmap;
    }
    
    public static Bitmap resizedBitmap(byte[] data, int targetWidth, int targetHeight) {
        
        Bitmap thumbnail = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the encoded size into outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            /**
             * Different models of machines adapt
             */
            if (targetWidth > targetHeight) {
                // inDensity and inTargetDensity make the decoder scale by the target size over the
                // source size, keyed on the larger target side. Example: a 1000x800 image with
                // target 500x300 gets inDensity 1000 and inTargetDensity 500, giving a bitmap of
                // about 500x400.
                options.inDensity = options.outWidth;
                options.inTargetDensity = targetWidth;
            } else {
                options.inDensity = options.outHeight;
                options.inTargetDensity = targetHeight;
            }
            
            options.inJustDecodeBounds = false;
            // The second pass decodes the pixels with that scaling; null means the data could not
            // be decoded.
            thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            
            if (thumbnail == null) {
                return null;
            }

            int width = thumbnail.getWidth();
            int height = thumbnail.getHeight();

            // Compared to the target size, if the original image is too large, then take the clippings from the center
            if ((width > targetWidth) && (height > targetHeight)) {
                // Centre-crops to exactly targetWidth by targetHeight only when both sides exceed
                // the target; otherwise the scaled bitmap is returned as it is. The uncropped
                // bitmap is recycled once it is replaced.
                Bitmap newBitmap = Bitmap.createBitmap(thumbnail, (width - targetWidth)/2, (height - targetHeight)/2, targetWidth, targetHeight);
                recycleBitmap(thumbnail);
                thumbnail = newBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Null data throws inside the try and yields null. An OutOfMemoryError during the crop
            // returns the scaled but uncropped bitmap.
            e.printStackTrace(); 
        }
        return thumbnail;
    }
    
    /**
     * 通过Bytes获得bitmap的缩略图
     *
     * @param thumbnailData
     * @return
     */
    public static Bitmap createThumbnail(byte[] thumbnailData) {
        if (thumbnailData == null || thumbnailData.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 keeps every second pixel in each direction, so an 800x600 image decodes
        // to 400x300 with a quarter of the memory.
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length, options);
        if (thumbnail != null) {
            Log.d(TAG, "getThumbnail:getWidth = " + thumbnail.getWidth() + "  getHeight =" + thumbnail.getHeight());
        }
        return thumbnail;
    }
    
    /**
     * 从文件中获取原始大小的Bitmap，有可能为null
     * @param filePath
     * @return null或Bitmap
     */
    public static Bitmap decodeFileOriginal(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return null;
        }
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            // decodeFile returns null for an unreadable or undecodable file, and a caught
            // OutOfMemoryError also leaves null.
            bm = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bm;
    }
    
    /**
     * 按指定图片宽度和指定图片压缩质量转换图片
     * @param sourceImagePath
     * @param targetImagePath
     * @param width
     * @param quality 压缩质量，1~100
     * @return
     */
    public static boolean transImage(String sourceImagePath, String targetImagePath,
            int width, int quality) {
        boolean result = false;
        // A failed decode leaves sourceBitmap null; getWidth then throws and the catch returns
        // false.
        final Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceImagePath);
        try {
            int sw = sourceBitmap.getWidth();
            int sh = sourceBitmap.getHeight();
            // This early return still runs the finally block, so the decoded source is recycled
            // before the copy result is returned.
            if (sw <= width) { 
                //没有超出直接拷贝
                return FileUtils.copy(sourceImagePath, targetImagePath);
            } else {
                //按比例缩放到指定大小
                float scale = (float) width / sw;
                //取得想要缩放的matrix参数
                Matrix matrix = new Matrix();
                // A single factor on both axes keeps the aspect ratio. Example: 2000x1500 with
                // width 500 gives scale 0.25 and a 500x375 bitmap.
                matrix.postScale(scale, scale);
                //得到新的图片
                Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sw, sh, matrix, false);
                File myCaptureFile = new File(targetImagePath);
                if (checkParentExist(myCaptureFile)) {
                    // Output is always JPEG at the given quality, whatever the source format.
                    // result becomes true only if compress reports success.
                    try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                            fos.flush();
                            result = true;
                        }
                    }
                    recycleBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // errors such as OutOfMemoryError leave the result false
        } finally {
            // Runs on every path, so the decoded source is released; a null source is ignored.
            recycleBitmap(sourceBitmap);
        }
        return result;
    }
    
    private static boolean checkParentExist(File file) {
        if (file == null)
            return false;

        // True if the parent directory exists or mkdirs creates it. A path with no parent
        // component returns false.
        File parent = file.getParentFile();
        if (parent == null)
            return false;

        if (parent.exists())
            return true;

        if (parent.mkdirs()) {
            return true;
        }

        return false;
    }

    /**
     * 叠加多张图片
     * 
     * @param bmp
     * @return
     */
    public static Bitmap overlayBitmaps(Bitmap... bmp) {
        if (bmp == null || bmp.length == 0) {
            return null;
        }
        // The first bitmap sets the output size and config and is drawn as the bottom layer; if it
        // is empty, null is returned and nothing is drawn.
        Bitmap biBase = bmp[0];
        if (isEmptyOrRecycled(biBase)) {
            return null;
        }
        int width = biBase.getWidth();
        int height = biBase.getHeight();
        Bitmap dstbmp = Bitmap.createBitmap(width, height,biBase.getConfig());
        Canvas canvas = new Canvas(dstbmp);
        Matrix matrix = new Matrix();
        // Bitmaps are painted in argument order, each on top of the previous one, and empty or
        // recycled ones are skipped.
        for (Bitmap bi : bmp) {
            if (isEmptyOrRecycled(bi)) {
                continue;
            }
            // Same-size bitmaps are drawn 1:1 with the identity matrix; the others are stretched
            // to fill the base bounds.
            if (width == bi.getWidth() && height == bi.getHeight()) {
                canvas.drawBitmap(bi, matrix, null);
            } else {
                canvas.drawBitmap(bi, null, new Rect(0, 0, width, height), null);
            }
        }
        return dstbmp;
    }

}
