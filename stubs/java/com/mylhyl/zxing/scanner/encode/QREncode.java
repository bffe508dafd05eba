/*
 * Stand-in for the QR encoder of the zxing scanner library (not served by Maven Central); it hands
 * the encoding on to zxing core and draws the code, with an optional logo in its centre.
 */
package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QREncode {
    private final Builder builder;

    private QREncode(Builder builder) { this.builder = builder; }

    /** The code as a size x size bitmap, or null when the contents can't be encoded. */
    public Bitmap encodeAsBitmap() {
        if (builder.contents == null || builder.contents.isEmpty()) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, builder.margin);
        // A logo hides the centre, so the code then carries the most error correction.
        hints.put(EncodeHintType.ERROR_CORRECTION, builder.logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.L);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(builder.contents, BarcodeFormat.QR_CODE, builder.size, builder.size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? builder.color : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (builder.logo != null) {
            new Canvas(bitmap).drawBitmap(builder.logo, (w - builder.logo.getWidth()) / 2f, (h - builder.logo.getHeight()) / 2f, null);
        }
        return bitmap;
    }

    public static class Builder {
        private int color = Color.BLACK;
        private String contents;
        private int margin = 4;
        private int size = 256;
        private Bitmap logo;

        public Builder(Context context) {
        }

        public Builder setColor(int color) { this.color = color; return this; }

        public Builder setContents(String contents) { this.contents = contents; return this; }

        public Builder setMargin(int margin) { this.margin = margin; return this; }

        public Builder setSize(int size) { this.size = size; return this; }

        public Builder setLogoBitmap(Bitmap logo) { this.logo = logo; return this; }

        public QREncode build() { return new QREncode(this); }
    }
}
