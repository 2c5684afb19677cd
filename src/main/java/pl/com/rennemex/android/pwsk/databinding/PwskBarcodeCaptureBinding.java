/*
 * Inflates the barcode capture layout and holds its LinearLayout root together with the graphic
 * overlay and camera preview found inside it. Both inflate overloads end in bind, which looks the
 * two child views up by id and throws when either is absent, so a returned binding always has both
 * fields set.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.vision.camera.CameraSourcePreview;
import pl.com.rennemex.android.vision.camera.GraphicOverlay;

public final class PwskBarcodeCaptureBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GraphicOverlay barcodeGraphicOverlay;

    @NonNull
    public final CameraSourcePreview barcodePreview;

    private PwskBarcodeCaptureBinding(@NonNull LinearLayout rootView,
            @NonNull GraphicOverlay barcodeGraphicOverlay,
            @NonNull CameraSourcePreview barcodePreview) {
        this.rootView = rootView;
        this.barcodeGraphicOverlay = barcodeGraphicOverlay;
        this.barcodePreview = barcodePreview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PwskBarcodeCaptureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PwskBarcodeCaptureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false and added to the parent afterwards, so
        // the root is attached at most once and the parent's layout parameters still apply.
        View root = inflater.inflate(R.layout.pwsk_barcode_capture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PwskBarcodeCaptureBinding bind(@NonNull View rootView) {
        // The id of the first missing view is kept for the error message.
        int id;
        // Each lookup sets id before searching, so a break leaves id holding the view that was
        // missing; the constructor is reached only when both lookups succeed.
        missingId: {
            id = R.id.barcode_graphic_overlay;
            GraphicOverlay barcodeGraphicOverlay = ViewBindings.findChildViewById(rootView, id);
            if (barcodeGraphicOverlay == null) {
                break missingId;
            }

            id = R.id.barcode_preview;
            CameraSourcePreview barcodePreview = ViewBindings.findChildViewById(rootView, id);
            if (barcodePreview == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a LinearLayout.
            return new PwskBarcodeCaptureBinding((LinearLayout) rootView, barcodeGraphicOverlay,
                    barcodePreview);
        }
        // The id is turned into its resource name, such as "package:id/barcode_preview", so the
        // exception names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
