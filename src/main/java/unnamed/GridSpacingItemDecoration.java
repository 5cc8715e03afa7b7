/*
 * Sets each grid cell's offsets from its adapter position. The column is position modulo
 * spanCount, and left and right insets are fractions of hSpacing chosen so two neighbouring cells
 * together make one full gap. Top and bottom gaps depend on includeEdge and on whether the cell is
 * in the first row.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: hSpacing between columns and vSpacing between rows, and
 * with includeEdge the same gaps around the outside.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int hSpacing;
    public final int vSpacing;
    public final boolean includeEdge;

    public GridSpacingItemDecoration(Context context, int spanCount, int hSpacing, int vSpacing,
                                     boolean includeEdge, RecyclerView.Adapter<?> adapter) {
        this.spanCount = spanCount;
        this.hSpacing = hSpacing;
        this.vSpacing = vSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // Example: spanCount 3, hSpacing 30 gives left 30, 20, 10 and right 10, 20, 30, so
            // each inner gap is 10+20 = 30 and both outer edges are 30.
            outRect.left = hSpacing - column * hSpacing / spanCount;
            outRect.right = (column + 1) * hSpacing / spanCount;
            if (position < spanCount) {
                outRect.top = vSpacing;
            }
            // Every cell gets a bottom gap and only the first row gets a top gap, so rows are
            // vSpacing apart with vSpacing at the top and bottom edges.
            outRect.bottom = vSpacing;
        } else {
            // Example: spanCount 3, hSpacing 30 gives left 0, 10, 20 and right 20, 10, 0, so each
            // inner gap is 20+10 = 30 and the outer edges are 0.
            outRect.left = column * hSpacing / spanCount;
            outRect.right = hSpacing - (column + 1) * hSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = vSpacing;
            }
        }
    }
}
