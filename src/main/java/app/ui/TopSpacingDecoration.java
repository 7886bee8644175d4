package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopSpacingDecoration extends RecyclerView.o_2 {
    private final int spacing;
    private final int startPosition;

    public TopSpacingDecoration(int spacing, int startPosition) {
        this.spacing = spacing;
        this.startPosition = startPosition;
    }

    @Override
    public void e(Rect outRect, View view, RecyclerView parent, RecyclerView.z_2 state) {
        // Only views whose j0 value reaches startPosition get the spacing. Others keep outRect.top
        // as passed in.
        if (parent.j0(view) >= startPosition) {
            outRect.top = spacing;
        }
    }
}
