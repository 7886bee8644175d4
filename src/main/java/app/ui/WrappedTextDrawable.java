/*
 * Draws the gradient background, then lays the text out with a StaticLayout, centred across the
 * padded width and centred vertically in the bounds. Each setter stores its value in the shared
 * paint or a field and calls invalidateSelf, so the next draw and size query use it.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A GradientDrawable with a text centred on it, wrapped to the bounds less the padding. Its
 * intrinsic size is the unwrapped text plus the padding on each side.
 */
public class WrappedTextDrawable extends GradientDrawable {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int padding;

    public void setText(String text) {
        // Null becomes the empty string, which draw treats as nothing to write.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setShadowLayer(float radius, int dx, int dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        invalidateSelf();
    }

    public void setPadding(int padding) {
        this.padding = padding;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // For example, text measuring 40.2 px with padding 8 gives 41 + 16 = 57.
        return (int) Math.ceil(paint.measureText(text)) + 2 * padding;
    }

    @Override
    public int getIntrinsicHeight() {
        // getFontMetrics(null) returns the paint's recommended line spacing, so the height covers
        // one unwrapped line.
        return (int) Math.ceil(paint.getFontMetrics(null)) + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        int width = bounds.width() - 2 * padding;
        // Bounds 10 px wide with padding 6 leave -2 px of width, so only the background is drawn.
        if (width <= 0 || text.isEmpty()) {
            return;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        canvas.save();
        // Bounds 100 px high with a 40 px layout start the text 30 px below the top.
        canvas.translate(bounds.left + padding, bounds.top + (bounds.height() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
