/*
 * Blurs a bitmap at reduced cost: blur halves it with downscale, runs a stack blur on the small
 * copy and scales the result back to the source size. The stack blur makes a horizontal pass into
 * separate r, g and b arrays, then a vertical pass over those arrays back into the pixel buffer.
 * Each pass slides a window of 2*radius+1 pixels with triangular weights and updates running sums
 * instead of re-adding the whole window. The input bitmap is not modified or recycled, and a new
 * bitmap is returned.
 */
package app.applock;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class StackBlur {
    /**
     * Works on a mutable copy of its input; a radius below 1 returns an unblurred bitmap from
     * createBitmap.
     */
    private static Bitmap blurBitmap(Bitmap original, int radius) {
        Bitmap bitmap = original.copy(original.getConfig(), true);
        if (radius < 1) return Bitmap.createBitmap(original);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int widthMinus1 = width - 1;
        int heightMinus1 = height - 1;
        int div = radius + radius + 1;
        int[] r = new int[size];
        int[] g = new int[size];
        int[] b = new int[size];
        int[] vMin = new int[Math.max(width, height)];
        int dv1 = div + 1;
        // divSum is the total of the triangular weights, (radius+1) squared. For radius 2, div is
        // 5, the weights are 1,2,3,2,1 and divSum is 9.
        int divSum = (dv1 >> 1) * (dv1 >> 1);
        // Turns a weighted sum into an average by table lookup: entry i holds i/divSum. The
        // largest possible sum, 255*divSum, stays below the table size of 256*divSum.
        int[] intDiv = new int[256 * divSum];

        for (int i = 0; i < 256 * divSum; i++) {
            intDiv[i] = i / divSum;
        }

        // Ring buffer with one RGB slot per pixel in the current window; stackPointer marks the
        // slot of the centre pixel.
        int[][] stack = new int[div][3];
        int radiusPlus1 = radius + 1;

        int[] sir;
        int stackPointer;
        int stackStart;
        int rInSum;
        int gInSum;
        int bInSum;
        int rOutSum;
        int gOutSum;
        int bOutSum;
        int rSum;
        int gSum;
        int bSum;
        int rbs;
        int yp;
        int p;

        int yw = 0;
        int yi = 0;

        // 水平方向模糊
        for (int y = 0; y < height; y++) {
            // Each row starts with the window centred on x=0, and edge pixels are repeated for
            // positions before 0 or past the row end. Pixels right of centre go into the in-sums;
            // the centre and left side go into the out-sums.
            rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;
            for (int i = -radius; i <= radius; i++) {
                p = pixels[yi + Math.min(widthMinus1, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;

                rbs = radiusPlus1 - Math.abs(i);
                rSum += sir[0] * rbs;
                gSum += sir[1] * rbs;
                bSum += sir[2] * rbs;
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
            }
            stackPointer = radius;

            for (int x = 0; x < width; x++) {
                // Each step outputs the current average, then subtracts the out-sums to drop one
                // weight from the left half, and removes the pixel leaving on the left. It then
                // reads the pixel entering at x+radius+1, clamped to the last column, and moves
                // the new centre from the in-sums to the out-sums.
                r[yi] = intDiv[rSum];
                g[yi] = intDiv[gSum];
                b[yi] = intDiv[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                stackStart = stackPointer - radius + div;
                sir = stack[stackStart % div];

                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];

                if (y == 0) {
                    // The clamped column index depends only on x, so it is filled during row 0 and
                    // reused for every later row.
                    vMin[x] = Math.min(x + radiusPlus1, widthMinus1);
                }

                p = pixels[yw + vMin[x]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;

                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];

                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];

                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];

                yi++;
            }
            yw += width;
        }
        // 垂直方向模糊
        for (int x = 0; x < width; x++) {
            rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;
            // yp starts radius rows above the top, and max(0, yp) repeats row 0 for those
            // positions.
            yp = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = radiusPlus1 - Math.abs(i);

                rSum += r[yi] * rbs;
                gSum += g[yi] * rbs;
                bSum += b[yi] * rbs;

                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }

                // yp stops advancing once i reaches height-1. On an image shorter than the window,
                // the last reached row is therefore repeated rather than indexed past the end; for
                // height 3 and radius 5, yp stops at row 2.
                if (i < heightMinus1) {
                    yp += width;
                }
            }
            yi = x;
            stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // Keeps the alpha byte of the copied pixel and replaces only the colour channels
                // with the vertical average.
                pixels[yi] = 0xFF000000 & pixels[yi] | intDiv[rSum] << 16 | intDiv[gSum] << 8 | intDiv[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                stackStart = stackPointer - radius + div;
                sir = stack[stackStart % div];

                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];

                if (x == 0) {
                    // Stored as a row offset in pixels, computed during column 0 and reused for
                    // every other column.
                    vMin[y] = Math.min(y + radiusPlus1, heightMinus1) * width;
                }

                p = x + vMin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];

                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];

                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];

                yi += width;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * 模糊转换(程序入口)
     *
     * @param bitmap [Bitmap]
     * @return [Bitmap]
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        // Null or recycled input returns null. Because the blur runs at half size, a given radius
        // spans about twice as many pixels of the returned image. The half-size intermediate is
        // recycled once it has been scaled back with filtering.
        if (null == bitmap || bitmap.isRecycled()) {
            return null;
        }
        Bitmap newBitmap = blurBitmap(downscale(bitmap), radius);
        Bitmap blurImg = Bitmap.createScaledBitmap(newBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        newBitmap.recycle();
        return blurImg;
    }

    /**
     * 缩小图片
     */
    private static Bitmap downscale(Bitmap srcBmp) {
        // The whole source region is drawn through a 0.5 scale matrix, so a 100x60 bitmap comes
        // back at 50x30.
        int sampleRatio = 2;
        int dstWidth = srcBmp.getWidth();
        int dstHeight = srcBmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(1 / (float) sampleRatio, 1 / (float) sampleRatio);
        return Bitmap.createBitmap(srcBmp, 0, 0, dstWidth, dstHeight, matrix, true);
    }
}
