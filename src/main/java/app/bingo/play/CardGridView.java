/*
 * An image view that shows bingo cards as small grids of marked cells and cycles through each
 * card's lines as a slideshow. setCards decodes each line string into cell indices, draws an
 * off-screen CmGridView filled by GridAdapter into one bitmap per line, and stores the bitmaps per
 * card in cellImages. When there is more than one frame, showFrame chains runnables on a Handler:
 * through a card's lines, then on to the next card, then back to the start, for as long as running
 * stays true. stop ends the chain at the next frame. Call it before recycle so that a queued frame
 * does not read the freed map.
 */
package app.bingo.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.ids.ColorIds;
import bingo.model.GameType;
import app.card.CardEntry;

import com.dranorex.customapp.customviews.CmGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.android.util.ArrayUtils;

public class CardGridView extends AppCompatImageView
{
    // Maps a bit of a 75-ball line mask to its cell on the 5x5 grid; cell 12 is the free centre.
    private final SparseArray<Integer> bitToCell = new SparseArray<Integer>()
    {
        {
            put(23, 0);
            put(18, 1);
            put(13, 2);
            put(9, 3);
            put(4, 4);

            put(22, 5);
            put(17, 6);
            put(12, 7);
            put(8, 8);
            put(3, 9);

            put(21, 10);
            put(16, 11);
            put(7, 13);
            put(2, 14);

            put(20, 15);
            put(15, 16);
            put(11, 17);
            put(6, 18);
            put(1, 19);

            put(19, 20);
            put(14, 21);
            put(10, 22);
            put(5, 23);
            put(0, 24);
        }
    };
    /**
     * Set by setCards; decodeRow treats every type other than BINGO_75 as the 27-cell layout.
     */
    private GameType gameType;
    /**
     * Keyed by card index in the list given to setCards; each value holds one bitmap per line, in
     * line order.
     */
    private SparseArray<List<Bitmap>> cellImages;
    private Handler handler;
    /**
     * Each queued frame checks this before drawing or scheduling the next one.
     */
    private boolean running;
    private int cellSize;
    /**
     * Holds only the most recently posted frame, so setCards can take it off the queue.
     */
    private Runnable slideRunnable;

    public CardGridView(final Context context) {
        this(context, null);
    }

    public CardGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardGridView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // A trailing 'M' adds the free centre cell to the decoded line.
    private List decodeBingo75Row(final String line) {
        int number;
        boolean hasCenter;
        final int lineLength = line.length();

        hasCenter = line.charAt(lineLength - 1) == 'M';
        if(hasCenter)
            number = Integer.parseInt(line.substring(0, line.length() - 1));
        else
            number = Integer.parseInt(line);

        final List result = new ArrayList();
        // The least significant bit is read first and maps through key 23, so keys count down from
        // the low end. Example: "3M" sets keys 23 and 22, which gives cells 0 and 5, and the M
        // adds cell 12.
        for(int bit = 23; number > 0; number /= 2, --bit) {
            if(number % 2 != 0)
                result.add(bitToCell.get(bit));
        }

        if(hasCenter)
            result.add(12);

        return result;
    }

    // Three 5-bit fields, one per row; a full field (31) marks all 9 cells of that row.
    private List decodeBingo90Row(final String line)
    {
        final int lineBits = Integer.parseInt(line);

        final List result = new ArrayList();

        // first is bits 10 and up, second is bits 5 to 9, and third is bits 0 to 4.
        final int first = lineBits >> 10;

        final int second = (lineBits - (first << 10) >> 5);

        // The lowest field is the top row, as in a ticket's status. Example: 31744 (31<<10) gives
        // first 31 and cells 18..26. 1023 gives second and third 31 and cells 0..17. Any field
        // other than 31 adds nothing.
        final int third = lineBits - ((first << 10) + (second << 5));

        if(third == 31)
        {
            for(int i = 0; i < 9; ++i)
                result.add(i);
        }

        if(second == 31)
        {
            for(int i = 9; i < 18; ++i)
                result.add(i);
        }

        if(first == 31)
        {
            for(int i = 18; i < 27; ++i)
                result.add(i);
        }

        return result;
    }

    private List decodeRow(final String line)
    {
        if(gameType.equals(GameType.BINGO_75))
            return decodeBingo75Row(line);

        return decodeBingo90Row(line);
    }

    private void showFrame(final int card, final int row, final long delay)
    {
        slideRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if(running)
                {
                    CardGridView.this.setImageBitmap(cellImages.get(card).get(row));

                    if(row < cellImages.get(card).size() - 1)
                        showFrame(card, row + 1, 1596L);
                    else if(card < cellImages.size() - 1)
                        showFrame(card + 1, 0, 1904L);
                    else
                        showFrame(0, 0, 1904L);
                }
            }
        };

        // A zero delay, used for the first frame, posts at once.
        if(delay == 0)
            handler.post(slideRunnable);
        else
            handler.postDelayed(slideRunnable, delay);
    }

    private void startSlideshow()
    {
        // The no-argument Handler binds to the calling thread's looper, so setCards has to run on
        // a looper thread, normally the UI thread.
        handler = new Handler();
        running = true;
        showFrame(0, 0, 0);
    }

    @SuppressWarnings("deprecation")
    public void setCards(final GameType type, final List cards, final int cellSize)
    {
        // Stops any earlier chain, and a frame still queued after stop(), before cellImages is
        // replaced, so two chains never post frames at once.
        if(handler != null)
        {
            running = false;
            handler.removeCallbacks(slideRunnable);
            handler = null;
        }


        this.cellSize = cellSize;
        // The gap is an eighth of a cell; for example, 40 px cells give 5 px gaps.
        int cellSpacing = (int) (cellSize * 0.125f);

        gameType = type;

        final int cardCount = cards.size();

        cellImages = new SparseArray<List<Bitmap>>();
        CardEntry card;
        String line;
        List cells;
        List<Bitmap> cardImages;
        int cols, rows;
        if(type.equals(GameType.BINGO_75))
        {
            cols = rows = 5;
        }
        else
        {
            cols = 9;
            rows = 3;
        }

        // The grid is never attached to a window. It exists only to be drawn into bitmaps, and the
        // same instance is reused with a new adapter for every line.
        CmGridView gridView = new CmGridView(getContext());
        gridView.setLayoutParams(getLayoutParams());
        gridView.setItemSize(cellSize, cellSize);
        gridView.setHorizontalSpacing(cellSpacing);
        gridView.setVerticalSpacing(cellSpacing);
        gridView.setNumRows(rows);
        gridView.setNumColumns(cols);

        // 25 cells for the 5x5 layout and 27 for 9x3; the adapter reports this number as its
        // count.
        int imageArraySize;
        if(type.equals(GameType.BINGO_75))
            imageArraySize = 25;
        else
            imageArraySize = 27;

        // Matches the grid's layout; for example, the 5x5 layout with 40 px cells and 5 px gaps is
        // 5*40 + 4*5 = 220 px on each side.
        final int gridWidth = (cellSize * cols) + ((cols - 1) * cellSpacing);
        final int gridHeight = (cellSize * rows) + ((rows - 1) * cellSpacing);

        for(int index = 0; index < cardCount; index++) {
            card = (CardEntry) cards.get(index);
            cardImages = new ArrayList();
            for(final Iterator i = card.getLines().iterator(); i.hasNext();)
            {
                line = (String) i.next();

                cells = decodeRow(line);

                gridView.setAdapter(new GridAdapter(cells, imageArraySize));
                cardImages.add(ArrayUtils.viewToBitmap(gridView, gridWidth, gridHeight));
            }

            cellImages.put(index, cardImages);
        }

        // The first frame shows at once; the slideshow starts only if a second frame exists, in
        // the same card or another one.
        setImageBitmap(cellImages.get(0).get(0));
        if(cellImages.size() > 1 || cellImages.get(0).size() > 1)
            startSlideshow();
    }

    public void recycle()
    {
        for(int index = 0; index < cellImages.size(); ++index)
        {
            for(final Iterator i = cellImages.valueAt(index).iterator(); i.hasNext();)
            {
                final Bitmap bitmap = (Bitmap) i.next();
                bitmap.recycle();
            }
        }

        cellImages = null;
    }

    /**
     * Queued runnables stay queued; the next one sees running false and ends the chain without
     * drawing.
     */
    public void stop()
    {
        running = false;
    }

    /**
     * Supplies one plain view per cell: positions in marked get the oval marker over the cell
     * colour, all others just the cell colour.
     */
    private class GridAdapter extends BaseAdapter {

        private final List marked;
        private final int markedColor;
        private final int unmarkedColor;
        private final int count;
        private final LayerDrawable markerDrawable;
        private final AbsListView.LayoutParams cellParams;

        GridAdapter(final List markedNums, final int size)
        {
            marked = markedNums;
            count = size;
            cellParams = new AbsListView.LayoutParams(cellSize, cellSize);
            markedColor = getResources().getColor(ColorIds.cellMarker);
            unmarkedColor = getResources().getColor(ColorIds.cellBackground);

            final ShapeDrawable cell = new ShapeDrawable(new RectShape());
            cell.getPaint().setColor(unmarkedColor);

            final GradientDrawable marker = new GradientDrawable();
            marker.setShape(GradientDrawable.OVAL);
            marker.setColor(markedColor);

            // The oval is inset on every side by 18% of the cell; in a 40 px cell that is 7 px.
            final int markerPadding = (int) (cellSize * 0.18f);
            final Drawable[] layers = {cell, marker};

            markerDrawable = new LayerDrawable(layers);
            markerDrawable.setLayerInset(0, 0, 0, 0, 0);
            markerDrawable.setLayerInset(1, markerPadding, markerPadding, markerPadding, markerPadding);
        }

        public int getCount() {
            return count;
        }

        public Object getItem(final int position) {
            return null;
        }

        public long getItemId(final int position) {
            return 0;
        }

        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            View result = convertView;
            if(result == null)
            {
                result = new View(getContext());
                result.setLayoutParams(cellParams);
                // Both the new-view path and the reused-view path set the background, because a
                // reused view may still carry the other state.
                if(marked.contains(position))
                    result.setBackgroundDrawable(markerDrawable);
                else
                    result.setBackgroundColor(unmarkedColor);
            }
            else if(marked.contains(position))
                result.setBackgroundDrawable(markerDrawable);
            else
                result.setBackgroundColor(unmarkedColor);

            return result;
        }
    }
}
