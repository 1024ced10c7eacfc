/*
 * Draws a CODE_128 barcode into a Bitmap with ZXing, optionally with its content as text below it.
 * The size comes from the screen width; each cell of the BitMatrix becomes a black or white pixel.
 * When text is wanted, the bars are copied onto a taller white canvas and the text is drawn under
 * them. Any failure gives null.
 */
package com.ixvenor.zxing.encoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 条形码生成。
 */
public class EncodeUtil {

    /**
     * 生成 CODE_128 条形码，宽为屏幕宽度的 4/5，高为宽的 1/3。
     *
     * @param contents    条码内容
     * @param displayCode 是否在条码下方显示内容文字
     * @return 条码图片；内容为空或无法编码时为 null
     */
    public static Bitmap creatBarcode(Context context, String contents, boolean displayCode) {
        try {
            // E.g. a 1080 px screen gives 864×288.
            int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            int height = width / 3;
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // With no quiet zone, the bars start at the left edge.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height, hints);
            // The matrix can come out wider than requested when the content needs more modules, so
            // its own size is used.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap code = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            code.setPixels(pixels, 0, w, 0, 0, w, h);
            if (!displayCode) {
                return code;
            }
            // 条码下方加一行内容文字
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            // A quarter of the bar height, e.g. 72 px for bars 288 px tall.
            paint.setTextSize(h / 4f);
            int textHeight = (int) (paint.descent() - paint.ascent());
            Bitmap bitmap = Bitmap.createBitmap(w, h + textHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(code, 0, 0, null);
            // ascent is negative, so the baseline at h - ascent puts the top of the text right at
            // the bottom of the bars, centred across the width.
            canvas.drawText(contents, w / 2f, h - paint.ascent(), paint);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
