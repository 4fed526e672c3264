package zxing.client.android.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.brinodex.shoot.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes a text as a QR code bitmap off the UI thread. The result goes to the handler as
 * R.id.encode_succeeded with the Bitmap as obj, or as R.id.encode_failed.
 */
public class QRCodeEncoder {

    private final String contents;

    public QRCodeEncoder(String contents) {
        if (contents == null || contents.isEmpty()) {
            throw new IllegalArgumentException("No contents to encode");
        }
        this.contents = contents;
    }

    /**
     * The bitmap is size pixels square, or the code's smallest size when that is larger.
     */
    public void requestBarcode(final Handler handler, final int size) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = encodeAsBitmap(size);
                    Message.obtain(handler, R.id.encode_succeeded, bitmap).sendToTarget();
                } catch (Exception e) {
                    Message.obtain(handler, R.id.encode_failed).sendToTarget();
                }
            }
        }).start();
    }

    private Bitmap encodeAsBitmap(int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
