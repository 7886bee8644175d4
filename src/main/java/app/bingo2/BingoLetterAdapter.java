/*
 * Supplies a grid with five letter tiles, B I N G O, each a ShadowTextView styled from a shared
 * font, shadow colour and text colour. Each tile's gradient background comes from the ball colour
 * at the same position. setSize turns one cell size into layout parameters, shadow radius, text
 * size and corner shape, then rebuilds the backgrounds using the current display mode. So
 * setDisplayMode should come before setSize, and setSize before getView first creates views, since
 * a new view copies those values only once.
 */
package app.bingo2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import app.bingo.card.BingoCardView;
import app.resources.ids.ColorIds;
import app.ui.ShadowTextView;

import bingo.manager.BingoTheme;

import db.FontProvider;

import dalrovel.ColorResolver;
import dalrovel.ColorShade;

public class BingoLetterAdapter extends BaseAdapter {
  private final Context context;
  private final String[] letters;
  /**
   * Indexed in step with letters, so tile i takes the ball colour of constant i; BallColor needs
   * at least five constants.
   */
  private final BingoTheme.BallColor[] colors;
  private float textSize;
  private float shadowRadius;
  private final int shadowColor;
  private int textColor;
  /**
   * Stays null until setSize runs; until then getView leaves tiles without a background.
   */
  private GradientDrawable[] tileBackgrounds;
  private final ColorResolver colorResolver;
  private final Typeface typeface;
  /**
   * Read only by createBackgrounds, so a change takes effect at the next setSize.
   */
  private BingoCardView.CardMode displayMode;
  private final BingoLetterAdapter.CardType cardType;
  private AbsListView.LayoutParams tileLayoutParams;

  public BingoLetterAdapter(Context context, BingoLetterAdapter.CardType cardType) {
    this.letters = new String[]{"B", "I", "N", "G", "O"};
    this.colors = BingoTheme.BallColor.values();
    this.context = context;
    Resources resources = context.getResources();
    this.colorResolver = new ColorResolver(resources);
    this.typeface = FontProvider.getInstance().getTypeface("Baloo-Regular");
    this.shadowColor = resources.getColor(ColorIds.letterShadow);
    this.cardType = cardType;
    this.displayMode = BingoCardView.CardMode.IN_GAME;
    this.textColor = resources.getColor(ColorIds.letterText);
  }

  /**
   * Builds one top-to-bottom gradient per letter from that letter's ball colour: the first shade
   * at the top blends into the second, which fills the lower part, with a 1-pixel border in the
   * first shade. TO_PRINT uses A_100 and A_500; every other mode uses A_200 and A_600.
   */
  private void createBackgrounds(float[] cornerRadii) {
    this.tileBackgrounds = new GradientDrawable[letters.length];
    int i;
    if (this.displayMode.equals(BingoCardView.CardMode.TO_PRINT)) {
      for (i = 0; i < this.letters.length; ++i) {
        this.tileBackgrounds[i] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.colorResolver.getColor(this.colors[i].getColor(), ColorShade.A_100), this.colorResolver.getColor(this.colors[i].getColor(), ColorShade.A_500), this.colorResolver.getColor(this.colors[i].getColor(), ColorShade.A_500)});
        this.tileBackgrounds[i].setStroke(1, this.colorResolver.getColor(this.colors[i].getColor(), ColorShade.A_100));
        this.tileBackgrounds[i].setCornerRadii(cornerRadii);
      }
    } else {
      for (i = 0; i < this.letters.length; ++i) {
        this.tileBackgrounds[i] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.colorResolver.getColor(this.colors[i].getColor(), ColorShade.A_200), this.colorResolver.getColor(this.colors[i].getColor(), ColorShade.A_600), this.colorResolver.getColor(this.colors[i].getColor(), ColorShade.A_600)});
        this.tileBackgrounds[i].setStroke(1, this.colorResolver.getColor(this.colors[i].getColor(), ColorShade.A_200));
        this.tileBackgrounds[i].setCornerRadii(cornerRadii);
      }
    }

  }

  /**
   * Sets every tile's layout size, shadow and text size from the cell size, then rebuilds the
   * backgrounds.
   */
  public void setSize(int width, int height) {
    this.tileLayoutParams = new AbsListView.LayoutParams(width, height);
    float[] cornerRadii;
    switch (this.cardType) {
      case PLAYER_CARD:
        float playerWidth = (float) width;
        // Corner radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners round. Width 60 gives a radius of 10.2 there; height 40 gives a
        // shadow of 40/14 ≈ 2.86 and a text size of 38.
        cornerRadii = new float[]{playerWidth * 0.17F, playerWidth * 0.17F, playerWidth * 0.17F, playerWidth * 0.17F, 0.0F, 0.0F, 0.0F, 0.0F};
        this.shadowRadius = (float) height / 14.0F;
        this.textSize = (float) height * 0.95F;
        break;
      case PATTERN_CARD:
        float patternWidth = (float) width;
        // Square corners, with shadow and text scaled from width: width 44 gives a shadow of 2 and
        // a text size of 40.04.
        cornerRadii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        this.shadowRadius = patternWidth / 22.0F;
        this.textSize = patternWidth * 0.91F;
        break;
      case HOST_CARD:
      default:
        float hostWidth = (float) width;
        // All four corners round by a sixth of the width: width 60 gives radius 10 and text size
        // 48, and height 40 gives a shadow of 2.
        float radius = hostWidth / 6.0F;
        cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        this.shadowRadius = (float) height / 20.0F;
        this.textSize = hostWidth * 0.8F;
    }

    this.createBackgrounds(cornerRadii);
  }

  public void setDisplayMode(BingoCardView.CardMode mode) {
    if (mode.equals(BingoCardView.CardMode.TO_PRINT)) {
      // Other modes leave the colour unchanged, so switching back from TO_PRINT keeps white.
      this.textColor = Color.WHITE;
    }

    this.displayMode = mode;
  }

  @Override
  public int getCount() {
    // Fixed at five to match letters, since letters and backgrounds are indexed directly by
    // position.
    return 5;
  }

  @Override
  public Object getItem(int index) {
    return this.letters[index];
  }

  @Override
  public long getItemId(int index) {
    // Every position reports the same id, 0.
    return 0L;
  }

  @Override
  public View getView(int index, View v, ViewGroup parent) {
    View view;
    if (v == null) {
      ShadowTextView textView = new ShadowTextView(this.context);
      textView.setTextSize(this.textSize);
      textView.setLayoutParams(this.tileLayoutParams);
      if (this.tileBackgrounds != null) {
        textView.setBackgroundDrawable(this.tileBackgrounds[index]);
      }

      textView.setTextShadow(this.shadowRadius, 0.0F, 0.0F, this.shadowColor);
      textView.setText(this.letters[index]);
      textView.setTextColor(this.textColor);
      textView.setTypeface(this.typeface);
      view = textView;
    } else {
      ((ShadowTextView) v).setText(this.letters[index]);
      if (this.tileBackgrounds != null) {
        v.setBackgroundDrawable(this.tileBackgrounds[index]);
      }

      view = v;
    }

    return view;
  }

  public enum CardType {
    PLAYER_CARD,
    PATTERN_CARD,
    HOST_CARD
  }
}
