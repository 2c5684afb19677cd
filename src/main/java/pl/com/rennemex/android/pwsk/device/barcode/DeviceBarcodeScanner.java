/*
 * Wraps the device's hardware barcode decoder as one shared instance and reports its events
 * through an Android Handler supplied by the caller. open and startScan each hand their work to a
 * new single-thread executor, so their outcomes arrive later as handler messages. close and
 * stopScan act directly on the calling thread. startScan installs a decode callback that posts
 * each barcode or error code back through that handler.
 */
package pl.com.rennemex.android.pwsk.device.barcode;

import android.content.Context;
import android.os.Handler;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeFactory;
import com.rscja.deviceapi.entity.BarcodeEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;

public final class DeviceBarcodeScanner {

    private static DeviceBarcodeScanner instance = null;

    private volatile BarcodeDecoder barcodeDecoder;

    private DeviceBarcodeScanner() {
         barcodeDecoder = BarcodeFactory.getInstance().getBarcodeDecoder();
    }

    public static DeviceBarcodeScanner getInstance() {

        // The second check inside the class lock means two threads racing on the first call still
        // create only one wrapper.
        if (instance == null) {
            synchronized (DeviceBarcodeScanner.class) {
                if (instance == null) {
                    instance = new DeviceBarcodeScanner();
                }
            }
        }

        return instance;
    }

    public void open(Context context,
                     Handler handler) {
        ExecutorService service = Executors.newSingleThreadExecutor();

        service.execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();

                // A false return from open is reported as a failure message; a successful open
                // sends nothing.
                if (!barcodeDecoder.open(context)) {
                    sendMessage(PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE,
                            "Barcode Decoder open failed.");
                }
            }
        });
    }

    public void close() {
        barcodeDecoder.close();
    }

    public void startScan(Handler handler) {

        ExecutorService service = Executors.newSingleThreadExecutor();

        service.execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();

                // The callback is installed before startScan so that the first decode already has
                // a listener.
                barcodeDecoder.setDecodeCallback(new BarcodeDecoder.DecodeCallback() {
                    @Override
                    public void onDecodeComplete(BarcodeEntity barcodeEntity) {
                       // Only result code 1 counts as a decoded barcode. Any other code becomes a
                       // failure message, for example "Error code = 5" for error code 5.
                       if (barcodeEntity.getResultCode() == 1) {
                           String barcode = barcodeEntity.getBarcodeData();
                           sendMessage(PwskConstant.HANDLER_MESSAGE_BARCODE, barcode);
                       } else {
                           String temp = "Error code = "
                                   + Integer.toString(barcodeEntity.getErrCode());
                           sendMessage(PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE, temp);
                       }
                    }
                });

                barcodeDecoder.startScan();
                sendMessage(PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START);
            }
        });
    }

    public void stopScan() {
        // Clearing the callback first means decodes that finish during the stop are not posted to
        // the handler.
        barcodeDecoder.setDecodeCallback(null);
        barcodeDecoder.stopScan();
    }
}
