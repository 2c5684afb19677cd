/*
 * Implements a CameraX analyzer that decodes a QR code with ZXing from the luminance plane of YUV
 * frames. It reports the outcome as messages to an optional Handler: what 100110 carries the
 * decoded text and what 100111 carries an error message. Frames in other formats are ignored. With
 * a null handler, decoded results are dropped and only errors are logged.
 */
package pl.com.rennemex.android.pwsk.device.camera;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Image analyzer for detect QR code from camera. It use open-source library.
 * This class implement {@link ImageAnalysis.Analyzer} interface.
 */
public final class QRCodeImageAnalyzer implements ImageAnalysis.Analyzer {

    /**
     * In each of these YUV formats, plane 0 is luminance, which is all the ZXing source below
     * needs.
     */
    private final Set<Integer> knownFormats = new HashSet<>(
            Arrays.asList(
                    ImageFormat.YUV_420_888,
                    ImageFormat.YUV_422_888,
                    ImageFormat.YUV_444_888)
    );

    private final Handler listener;

    /**
     * The listener may be null; every send first checks it.
     */
    QRCodeImageAnalyzer(@Nullable Handler listener) {
        this.listener = listener;
    }

    public Handler getListener() {
        return listener;
    }

    @Override
    public void analyze(@NonNull ImageProxy image) {
        if (knownFormats.contains(image.getFormat())) {
            // The image is closed when analysis ends
            try (image) {
                final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                // Copies the whole plane buffer. Because the row stride can exceed the image
                // width, the array also holds row padding bytes.
                final byte[] data = new byte[buffer.capacity()];
                buffer.get(data);

                // Uses the row stride as the data width so that row y starts at y*rowStride, and
                // crops to the real width so the padding is skipped. For example, with width 640
                // and stride 672, row 1 starts at byte 672 and only 640 bytes are read. The final
                // false means no horizontal flip.
                final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                        data,
                        image.getPlanes()[0].getRowStride(), image.getHeight(),
                        0, 0,
                        image.getWidth(), image.getHeight(),
                        false);

                // A new reader is made for each frame. decode returns a single result even when
                // more codes are visible.
                final QRCodeMultiReader reader = new QRCodeMultiReader();
                final Result result = reader.decode(
                        new BinaryBitmap(new HybridBinarizer(source)));

                if (getListener() != null) {
                    getListener().obtainMessage(100110, result.getText()).sendToTarget();
                }
            } catch (NotFoundException | ChecksumException | FormatException e) {
                // Failures whose message is null or blank are dropped without logging or sending a
                // message.
                if ((e.getMessage() != null) && !e.getMessage().isBlank()) {
                    Log.e("QRCodeImageAnalyzer", e.getMessage());
                    if (getListener() != null) {
                        getListener().obtainMessage(100111, e.getMessage()).sendToTarget();
                    }
                }
            }
        }
    }
}
