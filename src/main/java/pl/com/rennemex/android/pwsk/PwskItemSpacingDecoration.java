/*
 * Puts the same gap above and below every RecyclerView item and draws no divider line, so
 * neighbouring items end up two gaps apart, for example 16 px for a spacing of 8.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class PwskItemSpacingDecoration extends DividerItemDecoration {
    private final int topSpacing;
    private final int bottomSpacing;

    public PwskItemSpacingDecoration(Context context, int orientation, int spacing) {
        super(context, orientation);
        this.topSpacing = spacing;
        this.bottomSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are always top and bottom, in pixels, whatever orientation was given to the
        // constructor.
        outRect.set(0, topSpacing, 0, bottomSpacing);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // No drawing needed for border, only spacing
    }
}
