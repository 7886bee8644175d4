/*
 * Supplies a fixed grid of seven image cells, each showing a themed number button chosen by game
 * type. All views are inflated and bound once in the constructor, and getView returns the same
 * prebuilt view for a position every time, ignoring convertView.
 */
package bingo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import bingo.manager.BingoTheme;
import bingo.model.GameType;

class CardImageAdapter extends BaseAdapter {

  private final Context context;
  /**
   * Sized to match the seven drawables; inflateCells indexes drawables by the same position, so
   * the two arrays must keep equal length.
   */
  private final View[] cellViews = new View[7];
  private Drawable[] drawables;
  private final GameType gameType;

  CardImageAdapter(Context context, GameType gameType) {
    this.context = context;
    this.gameType = gameType;
    // The drawables must exist before initCells, since binding reads them by index.
    loadDrawables();
    initCells();
  }

  private void initCells() {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflateCells(inflater);
  }

  private void inflateCells(final LayoutInflater inflater) {

    for (int x = 0; x < cellViews.length; x++) {

      // Inflated with no parent, so layout attributes on the item's root element are not applied.
      View cellView = inflater.inflate(LayoutIds.card_quantity_item, null, false);
      bindImage(cellView, x);

      cellViews[x] = cellView;
    }
  }

  private void loadDrawables() {
    BingoTheme theme = BingoTheme.getInstance();
    // BINGO_75 cells use buttons 1 to 7 and BINGO_90 cells use 11 to 17, so index i gets button
    // i+1 or i+11.
    if (gameType == GameType.BINGO_75) {
      drawables = new Drawable[7];
      drawables[0] = theme.createNumberButton(1);
      drawables[1] = theme.createNumberButton(2);
      drawables[2] = theme.createNumberButton(3);
      drawables[3] = theme.createNumberButton(4);
      drawables[4] = theme.createNumberButton(5);
      drawables[5] = theme.createNumberButton(6);
      drawables[6] = theme.createNumberButton(7);
    }
    else if (gameType == GameType.BINGO_90) {
      drawables = new Drawable[7];
      drawables[0] = theme.createNumberButton(11);
      drawables[1] = theme.createNumberButton(12);
      drawables[2] = theme.createNumberButton(13);
      drawables[3] = theme.createNumberButton(14);
      drawables[4] = theme.createNumberButton(15);
      drawables[5] = theme.createNumberButton(16);
      drawables[6] = theme.createNumberButton(17);
    }
  }

  private void bindImage(View cellView, int index) {
    ImageView imageView = cellView.findViewById(ViewIds.card_quantity_image);
    imageView.setImageDrawable(drawables[index]);
  }

  @Override
  public int getCount() {
    return drawables.length;
  }

  /**
   * Items carry no data; callers work by position, as the click handler does.
   */
  @Override
  public Object getItem(int index) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return cellViews[position];
  }
}
