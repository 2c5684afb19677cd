/*
 * RecyclerView decoration that draws no divider and only spaces items, adding the same gap above
 * and below each one.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends DividerItemDecoration {
    private final int topShift;
    private final int bottomShift;

    public ListDividerDecoration(Context context, int orientation, int topShift) {
        super(context, orientation);
        this.topShift = topShift;
        this.bottomShift = topShift;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Both gaps use topShift, so adjacent items sit 2 × topShift apart. Horizontal offsets
        // stay zero whatever the orientation.
        outRect.set(0, topShift, 0, bottomShift);
    }
}
