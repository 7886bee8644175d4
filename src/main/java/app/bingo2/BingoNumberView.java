/*
 * Draws one string, centred, inside a fixed box whose size comes from setSize, and records the row
 * and column the caller assigns so the cell can be identified later. setSize scales the paint and
 * measures the glyph "7"; that glyph's height is the vertical reference for every string, so
 * centring does not shift between values. Measure and layout report the stored size, so setSize
 * should run before the view is laid out.
 */
package app.bingo2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class BingoNumberView extends View {
  private String number = "";
  private Paint paint;
  private final Rect textBounds = new Rect();
  private int column;
  private int row;
  private float height;
  private float width;

  public BingoNumberView(Context context) {
    this(context, (AttributeSet) null);
  }

  public BingoNumberView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initPaint();
  }

  private void initPaint() {
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.setFocusable(false);
  }

  public void setSize(float width, float height) {
    this.width = width;
    this.height = height;
    // Square boxes use 60% of the height, others 80%: 40×40 gives a text size of 24, and 40×30
    // also gives 24.
    float paintSize = this.width == this.height ? height * 0.6F : height * 0.8F;
    this.paint.setTextSize(paintSize);
    this.paint.getTextBounds("7", 0, 1, this.textBounds);
    // Parameters a parent has already set are kept; onLayout later rewrites their width and
    // height.
    if (this.getLayoutParams() == null) {
      this.setLayoutParams(new AbsListView.LayoutParams((int) this.width, (int) this.height));
    }

  }

  public void setPosition(int row, int column) {
    this.row = row;
    this.column = column;
  }

  public void setShadow(float radius, float dx, float dy, int shadowColor) {
    this.paint.setShadowLayer(radius, dx, dy, shadowColor);
  }

  public int getColumnIndex() {
    return this.column;
  }

  public int getRowIndex() {
    return this.row;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float textWidth = this.paint.measureText(this.number);
    float textHeight = (float) this.textBounds.height();
    float x = (this.width - textWidth) / 2.0F;
    // Places the baseline so the reference glyph sits centred: height 40 with a 17-pixel glyph
    // gives y = 11.5 + 17 = 28.5.
    float y = (this.height - textHeight) / 2.0F + textHeight;
    canvas.drawText(this.number, x, y, this.paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Until setSize has given both dimensions, the measurement from super stands.
    if (this.width != 0.0F && this.height != 0.0F) {
      int w = (int) this.width;
      int h = (int) this.height;
      this.setMeasuredDimension(w, h);
    }

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    ViewGroup.LayoutParams params = this.getLayoutParams();
    params.width = (int) this.width;
    params.height = (int) this.height;
  }

  public void setNumber(String number) {
    this.number = number;
    this.invalidate();
  }

  public void setTextColor(int color) {
    this.paint.setColor(color);
    this.invalidate();
  }

  public void setTypeface(Typeface typeface) {
    this.paint.setTypeface(typeface);
    // Glyph bounds depend on the typeface, so they are measured again; no redraw is requested
    // here.
    this.paint.getTextBounds("7", 0, 1, this.textBounds);
  }
}
