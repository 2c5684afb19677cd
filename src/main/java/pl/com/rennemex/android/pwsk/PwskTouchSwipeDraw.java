/*
 * Holds the paint, the two indicator bitmaps and the pixel offset used to draw touch-swipe
 * feedback. The constructor resolves each one once from resources, falling back to the defaults
 * for any null argument; create() uses every default. The getters then hand out these shared
 * objects.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class PwskTouchSwipeDraw
{
    private static final int DEFAULT_COLOR = R.color.pwsk_color_touch_swipe;
    private static final int DEFAULT_DRAWABLE_SCALE = 1;
    private static final int DEFAULT_SHIFT_DP = 8;

    private final Paint paint;
    private final Bitmap rightSwipeIndicator;
    private final Bitmap leftSwipeIndicator;
    private final int shift;

    public static PwskTouchSwipeDraw create(Context context)
    {
        return new PwskTouchSwipeDraw(context, null, null, null);
    }

    public PwskTouchSwipeDraw(Context context, Integer color, Integer leftDrawable, Integer rightDrawable)
    {
        this.paint = new Paint();
        this.paint.setColor(ContextCompat.getColor(context, color != null? color : DEFAULT_COLOR));

        // A drawable ID that cannot be resolved leaves the bitmap null, so callers of the
        // indicator getters must handle null.
        this.leftSwipeIndicator = getBitmapFromDrawable(context, leftDrawable != null? leftDrawable : R.drawable.pwsk_ic_arrow_forward);
        this.rightSwipeIndicator = getBitmapFromDrawable(context, rightDrawable != null? rightDrawable : R.drawable.pwsk_ic_arrow_back);

        // The shift is computed once from DEFAULT_SHIFT_DP through PwskUtils.dpToPx with this
        // context, so it does not change later if the display density changes.
        this.shift = PwskUtils.dpToPx(context, DEFAULT_SHIFT_DP);
    }

    private Bitmap getBitmapFromDrawable(Context context, int drawable)
    {
        Drawable drawableObj = ContextCompat.getDrawable(context, drawable);

        if (drawableObj == null)
        {
            return null;
        }

        return PwskUtils.getBitmapFromDrawable(drawableObj, DEFAULT_DRAWABLE_SCALE);
    }

    public Paint getPaint()
    {
        return this.paint;
    }

    public Bitmap getRightSwipeIndicator()
    {
        return this.rightSwipeIndicator;
    }

    public Bitmap getLeftSwipeIndicator()
    {
        return this.leftSwipeIndicator;
    }

    public int getShift()
    {
        return shift;
    }
}
