/*
 * Draws a bingo ball's letter and number centred on a square whose side is set by setBallSize,
 * with both text sizes scaled from that side. The glyph bounds of "B" and "7" are measured
 * whenever the size or a typeface changes. onDraw uses them as fixed text heights, so they stay
 * zero until setBallSize runs. A letter of "#" switches drawing to the number alone, centred on
 * both axes.
 */
package app.bingo.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BallView extends View
{
	private String number;
	private String letter;
	private float ballSize;

	private Paint letterPaint;
	private Paint numberPaint;

	private final Rect numberBounds = new Rect();
	private final Rect letterBounds = new Rect();
	/**
	 * For a 100 px ball the letter gets 16 px text and the number 40 px text.
	 */
	private static final float letterSizeFactor = 0.16f;
	private static final float numberSizeFactor = 0.4f;

	public BallView(Context context)
	{
		this(context, null);
	}


	public BallView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints();

		letter = "";
		number = "";
	}


	private void initPaints()
	{
		letterPaint = new Paint();
		numberPaint = new Paint();
		letterPaint.setAntiAlias(true);
		numberPaint.setAntiAlias(true);
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float numberWidth = numberPaint.measureText(number);
		float numberHeight = numberBounds.height();

		// A "#" letter means number only: the baseline sits at numberHeight + (ballSize -
		// numberHeight) / 2, so a 28 px glyph height on a 100 px ball gives 64, leaving 36 px
		// above and below the digit.
		if (letter.equals("#")) {
			canvas.drawText(number, (ballSize - numberWidth) / 2f,
					numberHeight + (ballSize - numberHeight) / 2f, numberPaint);
		} else {
			float letterWidth = letterPaint.measureText(letter);
			float letterHeight = letterBounds.height();
			float margin = ballSize * 0.03f;
			// The letter's baseline sits 23% of the ball below its cap height, and the number's
			// baseline follows one number height plus a 3% margin lower (3 px on a 100 px ball).
			float y = letterHeight + 0.23f * ballSize;

			canvas.drawText(letter, (ballSize - letterWidth) / 2f, y, letterPaint);
			canvas.drawText(number, (ballSize - numberWidth) / 2f,
					y + numberHeight + margin, numberPaint);
		}
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Keeps the layout parameters at the ball size so that a later layout pass does not resize
		// the view.
		getLayoutParams().width = (int) ballSize;
		getLayoutParams().height = (int) ballSize;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// With no size set yet, the measurement from super stands.
		if (ballSize != 0f) {
			setMeasuredDimension((int) ballSize, (int) ballSize);
		}
	}


	public void setBallSize(float newSize)
	{
		ballSize = newSize;
		letterPaint.setTextSize(letterSizeFactor * ballSize);
		numberPaint.setTextSize(numberSizeFactor * ballSize);

		letterPaint.getTextBounds("B", 0, 1, letterBounds);
		numberPaint.getTextBounds("7", 0, 1, numberBounds);

		// Supplies square parameters only when none exist, so parameters already set by a parent
		// are left alone.
		if (getLayoutParams() == null) {
			setLayoutParams(new ViewGroup.LayoutParams((int) ballSize, (int) ballSize));
		}
	}


	public void setLetter(String text)
	{
		letter = text;
		invalidate();
	}


	public void setLetterTypeface(Typeface tf)
	{
		letterPaint.setTypeface(tf);
		// Both bounds are re-measured, although only the letter paint changed.
		letterPaint.getTextBounds("B", 0, 1, letterBounds);
		numberPaint.getTextBounds("7", 0, 1, numberBounds);
	}


	public void setNumber(String text)
	{
		number = text;
		invalidate();
	}


	public void setNumberTypeface(Typeface tf)
	{
		numberPaint.setTypeface(tf);
		numberPaint.getTextBounds("7", 0, 1, numberBounds);
	}


	public void setTextColor(int color)
	{
		letterPaint.setColor(color);
		numberPaint.setColor(color);
	}
} // End of class BallView
