/*
 * Draws a single filled bar whose length follows a 0–100 progress value, leaving a vertical margin
 * of one fifth of the height and a horizontal padding of 1/n of the width on the left. The bar
 * grows rightward from the left padding edge, so at 100 it ends one padding width short of the
 * right edge. Callers set progress through setProgress, which asks the host to redraw.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class PwskProgressDrawable extends Drawable
{
    private final int horizontalPaddingRatio; // 1/n of width
    private final Paint barPaint;
    private int progress = 0; // 0-100

    public PwskProgressDrawable(Context context)
    {
       this(context, 10);
    }

    public PwskProgressDrawable(Context context, int horizontalPaddingRatio)
    {
        // A ratio of zero or less falls back to 10, which also keeps draw() from dividing by zero
        // when it computes the padding.
        this.horizontalPaddingRatio = (horizontalPaddingRatio > 0)? horizontalPaddingRatio : 10;

        this.barPaint = new Paint();
        barPaint.setColor(ContextCompat.getColor(context, R.color.pwsk_color_progress));
        barPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        // invalidateSelf asks the drawable's callback, usually the owning view, to redraw, which
        // then calls draw() with the new value.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();

        int margin = bounds.height() / 5;
        int padding = bounds.width() / horizontalPaddingRatio;
        // Worked example: bounds 0,0–200,50, ratio 10, progress 50 gives margin 10, padding 20 and
        // filled width (200 − 40) × 0.5 = 80. That draws the rectangle 20,10–100,40.
        float filledWidth = (bounds.width() - 2 * padding) * (progress / 100f);

        float left = bounds.left + padding;
        float top = bounds.top + margin;
        float right = left + filledWidth;
        float bottom = bounds.bottom - margin;

        canvas.drawRect(left, top, right, bottom, barPaint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        barPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        barPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        // TRANSPARENT is reported because the drawable paints only the bar and leaves the rest of
        // its bounds empty.
        return PixelFormat.TRANSPARENT;
    }
}
