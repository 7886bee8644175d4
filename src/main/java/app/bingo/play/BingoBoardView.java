/*
 * Shows the most recent bingo ball large inside a tappable board frame, with a strip of smaller
 * past balls and an optional ball count. bind, or bindFromConfig, must run first. It reads sizes,
 * typeface and colour from the theme, pre-renders two bitmaps per ball number, finds the child
 * views and loads the in and out animations that drawBall, updateBalls and clearBalls rely on.
 * drawBall animates one new ball in and tells the listener when the animation ends. updateBalls
 * restores a whole list at once without animation, and clearBalls animates the board back to its
 * labelled background.
 */
package app.bingo.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import app.resources.ids.AnimIds;
import app.resources.ids.ColorIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import bingo.game.BingoBall;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import bingo.model.GameType;

import com.dranorex.bingosetcore.hostside.hostboard.ui.LastBingoBallsView;
import com.dranorex.customapp.customviews.CmTextView;

import app.android.util.ArrayUtils;

import java.util.List;

public class BingoBoardView extends GridLayout
{
	/**
	 * Bitmaps at the board size, keyed by ball number and drawn on the main board image.
	 */
	private SparseArray ballBitmaps;
	/**
	 * Bitmaps at the past-ball cell size, keyed by ball number and used for the strip entries.
	 */
	private SparseArray flashBitmaps;
	/**
	 * Set by bind and cleared by hideBallCount; setBallCount writes nothing while it is false.
	 */
	private boolean ballCountShown;

	private LastBingoBallsView ballsView;
	private FrameLayout boardFrame;
	private ImageView boardImage;
	private CmTextView countView;
	private BallListener listener;
	private int ballSize;
	private int pastBallSize;
	private int textColor;
	private int totalBalls;
	private Typeface letterTypeface;
	/**
	 * Labelled background shown before the first ball of a game, and restored when the out
	 * animation of clearBalls ends.
	 */
	private Drawable markedBackground;
	private Drawable idleBackground;
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * Set only by bindFromConfig, so a plain bind call keeps its last value, which is false by
	 * default.
	 */
	private boolean automaticMode;

	public BingoBoardView(Context context)
	{
		this(context, null);
	}


	public BingoBoardView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	public BingoBoardView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);

		// Attaching the inflated layout to this view is what lets bind find the frame, image,
		// count and strip by id.
		inflater.inflate(LayoutIds.bingoBoard, this, true);
	}


	private void addBall(BingoBall ball)
	{
		ImageView imageView = createBallImage(ball);

		// Index 0 puts the newest ball at the front of the strip.
		ballsView.addBallAt(imageView, 0);
	}


	private ImageView createBallImage(BingoBall ball)
	{
		ImageView imageView = new ImageView(getContext());
		// Relies on buildBitmaps having rendered this number.
		imageView.setImageBitmap((Bitmap) flashBitmaps.get(ball.getNumber()));
		return imageView;
	}


	private void buildBallBitmaps(BingoBall ball, Drawable background, Drawable flashBackground)
	{
		int number = ball.getNumber();
		BallView flashView = new BallView(getContext());
		BallView ballView = new BallView(getContext());

		flashView.setLetter(ball.getLetterText());
		flashView.setNumber(ball.getNumberText());
		// The flash view is rendered at the cell size and the main view at the board size, and
		// both use the letter typeface for the number too.
		flashView.setBallSize(pastBallSize);
		flashView.setLetterTypeface(letterTypeface);
		flashView.setNumberTypeface(letterTypeface);
		flashView.setTextColor(textColor);
		flashView.setBackgroundDrawable(flashBackground);

		ballView.setLetter(ball.getLetterText());
		ballView.setNumber(ball.getNumberText());
		ballView.setBallSize(ballSize);
		ballView.setLetterTypeface(letterTypeface);
		ballView.setNumberTypeface(letterTypeface);
		ballView.setTextColor(textColor);
		ballView.setBackgroundDrawable(background);
		// Both sizes are rendered once here, so drawing a ball later only needs a bitmap lookup.
		ballBitmaps.put(number, ArrayUtils.viewToBitmap(ballView, ballSize, ballSize));
		flashBitmaps.put(number, ArrayUtils.viewToBitmap(flashView, pastBallSize, pastBallSize));
	}


	private void buildBitmaps(GameType gameType)
	{
		BingoTheme theme = BingoTheme.getInstance();
		final int maxNumber = gameType.getMaxNumber();

		ballBitmaps = new SparseArray();
		flashBitmaps = new SparseArray();
		// For the 75-ball game each letter's background is made once per size and shared by its 15
		// numbers; for example 37 falls in 31 to 45, so it gets the letter N and the N
		// backgrounds.
		if (gameType.equals(GameType.BINGO_75)) {
			Drawable b_flashBackground = theme.createLetterBall('B', pastBallSize);
			Drawable i_flashBackground = theme.createLetterBall('I', pastBallSize);
			Drawable n_flashBackground = theme.createLetterBall('N', pastBallSize);
			Drawable g_flashBackground = theme.createLetterBall('G', pastBallSize);
			Drawable o_flashBackground = theme.createLetterBall('O', pastBallSize);
			Drawable b_background = theme.createLetterBall('B', ballSize);
			Drawable i_background = theme.createLetterBall('I', ballSize);
			Drawable n_background = theme.createLetterBall('N', ballSize);
			Drawable g_background = theme.createLetterBall('G', ballSize);
			Drawable o_background = theme.createLetterBall('O', ballSize);
			int num = 1;

			// Numbers run from 1 to maxNumber inclusive, so a maxNumber below 1 leaves both maps
			// empty.
			while (num <= maxNumber) {
				BingoBall ball = new BingoBall(num);

				if (num >= 1 && num <= 15) {
					ball.setLetter('B');
					buildBallBitmaps(ball, b_background, b_flashBackground);
				} else if (num >= 16 && num <= 30) {
					ball.setLetter('I');
					buildBallBitmaps(ball, i_background, i_flashBackground);
				} else if (num >= 31 && num <= 45) {
					ball.setLetter('N');
					buildBallBitmaps(ball, n_background, n_flashBackground);
				} else if (num >= 46 && num <= 60) {
					ball.setLetter('G');
					buildBallBitmaps(ball, g_background, g_flashBackground);
				} else if (num >= 61 && num <= 75) {
					ball.setLetter('O');
					buildBallBitmaps(ball, o_background, o_flashBackground);
				}
				num++;
			}
		} else {
			// Other game types share one '#' background per size and set no letter on the ball.
			Drawable flashBackground = theme.createLetterBall('#', pastBallSize);
			Drawable background = theme.createLetterBall('#', ballSize);
			int num = 1;

			while (num <= maxNumber) {
				BingoBall ball = new BingoBall(num);

				buildBallBitmaps(ball, background, flashBackground);
				++num;
			}
		}
	}


	private void setBallCount(int number)
	{
		if (ballCountShown) {
			// The draw order and the total fill the format, for example 12 and 75 for the twelfth
			// ball of a 75-ball game.
			String count = String.format(getResources().getString(StringIds.ballCountFormat), number, totalBalls);

			// Only GONE is undone here, which is the state hideBallCount sets.
			if (countView.getVisibility() == View.GONE) {
				countView.setVisibility(View.VISIBLE);
			}
			countView.setText(count);
		}
	}


	public void bind(BingoTheme theme, final int totalBalls, int pastBallsDisplayed, GameType gameType, final
	BallListener ballListener)
	{
		int actualSideMargin = theme.getHalfMargin();
		// Integer halving, so a half margin of 7 gives a 3 px left margin for the strip.
		int specialBallsMargin = actualSideMargin / 2;
		// On a TV theme the frame keeps the idle background and never gets the marked one.
		final boolean readOnly = theme.isTv();
		int actualPastBallsDisplayed = pastBallsDisplayed;
		Context context = getContext();

		listener = ballListener;
		// These four values must be set before buildBitmaps, which reads them for every ball.
		ballSize = theme.getBoardWidth();
		pastBallSize = theme.getCellSize();
		letterTypeface = theme.getRamabhadraTypeface();
		textColor = getResources().getColor(ColorIds.ballText);
		{
			int marginSize = theme.getMarginSize();
			int labelId = automaticMode ? StringIds.specialBoardLabel : StringIds.boardLabel;

			idleBackground = theme.createTextButton(0, false, 0);
			markedBackground = theme.createTextButton(2 * marginSize, true, labelId);
			buildBitmaps(gameType);
			boardFrame = findViewById(ViewIds.boardFrame);
			boardFrame.setPadding(marginSize, marginSize, marginSize, marginSize);
			boardImage = boardFrame.findViewById(ViewIds.boardImage);
			boardImage.getLayoutParams().width = ballSize;
			boardImage.getLayoutParams().height = ballSize;

			// Taps are wired only when the listener is a BingoPlayFragment; other listeners get a
			// frame with no click handler.
			if (ballListener instanceof BingoPlayFragment) {
				if (automaticMode) {
					boardFrame.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ballListener.onCardTapped();
						}
					});
				} else {
					boardFrame.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Disabling the frame first drops further taps until
							// setBoardEnabled(true) is called.
							boardFrame.setEnabled(false);
							ballListener.onBoardTapped();
						}
					});
				}

				if (!readOnly) {
					boardFrame.setBackgroundDrawable(markedBackground);
					int maxVisibleBalls = theme.computeMaxColumns();
					// Caps the strip at what the theme's columns can fit: 8 requested with room
					// for 5 gives 5, while 3 requested stays 3.
					actualPastBallsDisplayed = actualPastBallsDisplayed >= maxVisibleBalls ? maxVisibleBalls :
							pastBallsDisplayed;
				}
			} else if (!readOnly) {
				boardFrame.setBackgroundDrawable(idleBackground);
			}
			if (readOnly) {
				boardFrame.setBackgroundDrawable(idleBackground);
			}
			// Each bind shows the count again, even after an earlier hideBallCount.
			ballCountShown = true;
			countView = findViewById(ViewIds.ballCount);
			countView.setDisplayDimensions(theme);
			ballsView = findViewById(ViewIds.lastBalls);
			ballsView.setBallSize(pastBallSize);
			((GridLayout.LayoutParams) ballsView.getLayoutParams()).setMargins(specialBallsMargin, 0, actualSideMargin, 0);
			ballsView.setVisibleBalls(actualPastBallsDisplayed);
			inAnimation = AnimationUtils.loadAnimation(context, AnimIds.ballIn);
			outAnimation = AnimationUtils.loadAnimation(context, AnimIds.ballOut);
			// When the out animation ends the board image is emptied. For an interactive play
			// fragment the labelled background also comes back, ready for the next game.
			outAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					boardImage.setImageBitmap(null);
					if (!readOnly && ballListener instanceof BingoPlayFragment) {
						boardFrame.setBackgroundDrawable(markedBackground);
					}
				}


				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}


				@Override
				public void onAnimationStart(Animation animation)
				{
				}
			});
			// Stored only for the count text.
			this.totalBalls = totalBalls;
			return;
		}
	}


	public void bindFromConfig(BingoTheme theme, GameManager manager, BallListener ballListener, int pastBallsDisplayed)
	{
		// automaticMode must be set before bind(), since it picks the frame label and the tap
		// behaviour.
		automaticMode = manager.isAutomaticMode();
		this.bind(theme, manager.getTotalBalls(), pastBallsDisplayed, manager.getBingoType(), ballListener);
	}


	public void setBoardEnabled(boolean enabled)
	{
		// Re-enables taps after the manual-mode tap handler has disabled the frame.
		boardFrame.setEnabled(enabled);
	}


	public void hideBallCount()
	{
		ballCountShown = false;
		// The view comes back only through setBallCount, and only after a new bind has set
		// ballCountShown again.
		countView.setVisibility(View.GONE);
	}


	public void drawBall(final BingoBall ball, final Runnable onDone)
	{
		// The ball's draw order is the count, so the first ball of a game shows 1.
		setBallCount(ball.getOrder());
		// The animation holds a single listener, which is replaced on every call.
		inAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The listener hears about the ball only once the animation has finished, and
				// onDone runs after it.
				listener.onBallSelected(ball);

				if (onDone != null) {
					onDone.run();
				}
			}


			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}


			@Override
			public void onAnimationStart(Animation animation)
			{
				// Switch to unmarked background
				if (ball.getOrder() == 1) {
					// Only the first ball of a game switches it, because later balls find the idle
					// background already in place.
					boardFrame.setBackgroundDrawable(idleBackground);
				}
			}
		});
		boardImage.setImageBitmap((Bitmap) ballBitmaps.get(ball.getNumber()));
		boardImage.startAnimation(inAnimation);
		// The strip entry is added at once, without waiting for the animation.
		addBall(ball);
	}


	public void recycleBitmaps()
	{
		// Afterwards both maps are null; a new bind rebuilds them before drawBall or updateBalls
		// use them again.
		for (int i = 0; i < ballBitmaps.size(); ++i) {
			((Bitmap) ballBitmaps.valueAt(i)).recycle();
		}
		for (int i = 0; i < flashBitmaps.size(); ++i) {
			((Bitmap) flashBitmaps.valueAt(i)).recycle();
		}
		ballBitmaps = null;
		flashBitmaps = null;
	}


	public void clearBalls()
	{
		countView.setText(null);
		// Emptying the image and restoring the label both happen in the out animation's end
		// callback set up in bind.
		boardImage.startAnimation(outAnimation);
		ballsView.removeFirstBall();
	}


	public void updateBalls(List balls)
	{
		// Expects the balls in draw order with the latest last; an empty list changes nothing.
		int count = balls.size();

		if (count > 0) {
			BingoBall lastBall = (BingoBall) balls.get(count - 1);
			int visibleBalls = ballsView.getVisibleBalls();

			setBallCount(count);
			// As drawBall does for the first ball: the ball replaces the marked background's text.
			boardFrame.setBackgroundDrawable(idleBackground);
			boardImage.setImageBitmap((Bitmap) ballBitmaps.get(lastBall.getNumber()));
			// Walks from the newest ball back to index count - 1 - visibleBalls, clamped at 0,
			// appending each entry so the strip runs newest first. For example, 10 balls with 4
			// visible adds indices 9 down to 5, while 3 balls add all three.
			for (int i = count - 1, stop = i - visibleBalls; i >= (stop < 0 ? 0 : stop); --i) {
				BingoBall ball = (BingoBall) balls.get(i);
				ImageView imageView = createBallImage(ball);

				ballsView.addBall(imageView);
			}
		}
	}
}
