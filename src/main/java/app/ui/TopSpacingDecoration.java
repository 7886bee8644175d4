package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int startPosition;

    public TopSpacingDecoration(int spacing, int startPosition) {
        this.spacing = spacing;
        this.startPosition = startPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only views whose adapter position reaches startPosition get the spacing. Others keep outRect.top
        // as passed in.
        if (parent.getChildAdapterPosition(view) >= startPosition) {
            outRect.top = spacing;
        }
    }
}
