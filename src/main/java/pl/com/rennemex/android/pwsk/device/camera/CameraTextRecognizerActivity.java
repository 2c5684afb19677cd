/*
 * Reads text from live camera frames with ML Kit's Latin text recognizer and returns it as the
 * activity result. Each frame passed to analyze is recognized. A successful pass finishes with
 * RESULT_OK and the full text under EXTRA_CAMERA_RESULT, and a failure finishes with
 * RESULT_CANCELED and the error message.
 */
package pl.com.rennemex.android.pwsk.device.camera;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import pl.com.rennemex.android.pwsk.PwskUtils;

public class CameraTextRecognizerActivity extends CameraImageAnalysisActivity {

    @Override
    public void analyze(@NonNull ImageProxy image) {

        super.analyze(image);

        if (image.getImage() == null) {
            return;
        }

        // Once a result has been set, frames still in flight are ignored so that no second result
        // is produced.
        if (isFinishing()) {
            return;
        }

        InputImage inputImage = InputImage.fromMediaImage(
                image.getImage(), image.getImageInfo().getRotationDegrees());

        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        // Success is not checked for found text, so the first frame that completes recognition
        // ends the screen.
        recognizer.process(inputImage).
                addOnSuccessListener(
                        visionText -> finishWithCameraResult(RESULT_OK, new Intent().
                                putExtra(EXTRA_CAMERA_RESULT, visionText.getText()))
                ).
                addOnFailureListener(
                        e -> finishWithCameraResult(RESULT_CANCELED, new Intent().
                                putExtra(EXTRA_CAMERA_EXCEPTION, PwskUtils.getExceptionMessage(e)))
                ).
                addOnCompleteListener(
                        task1 -> image.close()
                );
    }
}
