/*
 * Shows the bingo patterns of one game type from the BINGO_CARD_PATTERN table as selectable cards
 * in a RecyclerView, and adds or deletes rows there in step with the in-memory list. The
 * constructor loads rows through loadPatterns into cards, and the order of that list gives every
 * adapter position. addPattern and removePattern change the table, the list and the per-position
 * arrays together, then notify the view. bindPattern fills each holder, wires a click handler that
 * flips selection on the entry and the view before calling the listener, and records multi-code
 * PatternViews so startAnimating, stopAnimating and releaseViews can reach them. When the theme
 * reports TV, per-position outline drawables replace a fixed background.
 */
package app.bingo.cardlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.bingo.cards.CardSelectFragment;
import app.database.DatabaseWrapper;
import app.database.QueryCursor;
import bingo.model.GameType;
import bingo.manager.BingoTheme;
import app.card.CardEntry;
import app.pridaza.PridaZaFragment;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.database.DatabaseOpenHelper;
import app.ui.CustomToast;

import com.dranorex.bingosetcore.hostside.gamesetup.ui.PatternView;
import com.dranorex.customapp.customviews.CmTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternCardAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final SelectionListener listener;
    private final GameType bingoType;
    /**
     * Holds PatternViews bound to patterns with more than one code; bindPattern adds and removes
     * them, and the three loops near the end walk them.
     */
    private final List patternViews;

    private final LayoutInflater inflater;
    /**
     * CardEntry objects in _id order as loaded, with added ones at the end; a list index is the
     * adapter position for every array kept alongside it.
     */
    private final List cards;

    private BingoTheme settings;
    /**
     * Per-position drawables, allocated only when drawableBackgrounds is set and filled lazily in
     * bindPattern; they must be at least as long as cards, or indexing in bindPattern and the
     * click handlers fails.
     */
    private Drawable[] selectedBackgrounds;
    private Drawable[] unselectedBackgrounds;
    /**
     * Copied from the theme's TV flag at construction; true selects the per-position outline
     * drawables and focus handling, false a single background set in onCreateViewHolder.
     */
    private boolean drawableBackgrounds;
    private final int cardSize;
    private final int cardPadding;
    private final int cardMarginBottom;

    /**
     * Stays null when the listener is a PridaZaFragment, so clearSelections and bindPattern
     * then skip tracking views.
     */
    private View[] cardViews = null;

    public PatternCardAdapter(Context context, SelectionListener listener, GameType bingoType, boolean staticMode) {
        this.context = context;
        this.listener = listener;
        this.bingoType = bingoType;
        patternViews = new ArrayList();

        settings = BingoTheme.getInstance();
        drawableBackgrounds = settings.isTv();
        cardSize = settings.getTitleSize();
        cardPadding = settings.getLargeTextSize(cardSize);
        // A fifth of the card size, truncated: a card size of 48 gives 9.6, cut down to a margin
        // of 9 below the name.
        cardMarginBottom = (int) (cardSize * 0.2f);

        inflater = LayoutInflater.from(context);
        cards = loadPatterns(bingoType, staticMode);

        // Only a PridaZaFragment listener hears the initial count here; any other listener, null
        // included, gets view tracking for clearSelections instead.
        if (listener instanceof PridaZaFragment) {
            listener.onCountChanged(cards.size());
        } else {
            cardViews = new View[cards.size()];
        }

        if (drawableBackgrounds) {
            selectedBackgrounds = new Drawable[cards.size()];
            unselectedBackgrounds = new Drawable[cards.size()];
        }
    }

    /**
     * Grows both drawable arrays by one slot only when index equals their current length, as after
     * addPattern appends: with 5 entries and index 5 the arrays become length 6, with a null last
     * slot that is filled on first bind. The insertion is announced either way.
     */
    private void insertArrayEntry(int index) {
        int length = selectedBackgrounds.length;
        if (index == length) {
            Drawable[] temp = new Drawable[length + 1];
            System.arraycopy(selectedBackgrounds, 0, temp, 0, length);
            selectedBackgrounds = temp;

            temp = new Drawable[length + 1];
            System.arraycopy(unselectedBackgrounds, 0, temp, 0, length);
            unselectedBackgrounds = temp;
        }

        notifyItemInserted(index);
    }

    /**
     * Nulls both drawables at the highest non-null slot, searching from the end, so that slot is
     * rebuilt on its next bind; the array length stays the same. Removal is then announced at
     * index.
     */
    private void removeArrayEntry(int index) {
        for (int i = selectedBackgrounds.length-1; i >= 0; i--) {
            if (selectedBackgrounds[i] != null) {
                selectedBackgrounds[i] = null;
                unselectedBackgrounds[i] = null;
                break;
            }
        }

        notifyItemRemoved(index);
    }

    /**
     * Reads every row of the given type, ordered by _id, into CardEntry objects built from the
     * code string. PRESELECTED equal to 1 marks an entry selected; any other value leaves it
     * unselected.
     */
    private List loadPatterns(GameType bingoType, boolean staticMode) {
        // Use Cursor to get the list of patterns in the DB, construct entries
        // and add them to 'patterns'
        List patterns = new ArrayList();
        DatabaseWrapper db = new DatabaseWrapper(new DatabaseOpenHelper(context));
        String[] columns = new String[]{"_id", "NAME", "PATTERNS_CODES", "PRESELECTED"};
        String[] args = {bingoType.name()};
        String where = "BINGO_TYPE = ?";

        // In static mode only rows whose STATIC column is "0" are kept, bound as a second
        // argument.
        if (staticMode) {
            where = "BINGO_TYPE = ?" + " AND STATIC = ?";
            args = new String[]{args[0], "0"};
        }

        QueryCursor cursor = db.query("BINGO_CARD_PATTERN", columns, where, args, null, null, "_id ASC");

        while (cursor.moveToNext()) {
            long id = cursor.getLong("_id");
            // Names are trimmed before the S: check, so surrounding spaces don't stop a match.
            String name = cursor.getString("NAME").trim();
            String codes = cursor.getString("PATTERNS_CODES");
            boolean selected = cursor.getInt("PRESELECTED") == 1;

            // Names with the S: prefix are keys for localized strings; an S: name not listed below
            // is kept as stored.
            if (name.startsWith("S:")) {
                switch (name) {
                    case "S:ANY_TWO_LINES":
                        name = context.getString(StringIds.anyTwoLines);
                        break;
                    case "S:ANY_DIAGONAL":
                        name = context.getString(StringIds.anyDiagonal);
                        break;
                    case "S:ANY_HORIZONTAL":
                        name = context.getString(StringIds.anyHorizontal);
                        break;
                    case "S:ANY_LINE":
                        name = context.getString(StringIds.anyLine);
                        break;
                    case "S:ANY_VERTICAL":
                        name = context.getString(StringIds.anyVertical);
                        break;
                    case "S:FULL_HOUSE":
                        name = context.getString(StringIds.fullHouse);
                        break;
                }
            }

            CardEntry entry = new CardEntry(codes);

            entry.setId(id);
            entry.setSelected(selected);
            entry.setName(name);
            patterns.add(entry);
        }

        cursor.close();
        return patterns;
    }

    /**
     * Unselects every entry in the list, then every tracked view; on TV each tracked view also
     * gets the unselected drawable of the same index. Slots never bound stay null in cardViews and
     * are skipped.
     */
    private void clearSelections() {
        for (int i = 0; i < cards.size(); i++) {
            CardEntry entry = (CardEntry) cards.get(i);
            entry.setSelected(false);
        }

        if (cardViews != null) {
            if (drawableBackgrounds) {
                for (int i = 0; i < cardViews.length; i++) {
                    View view = cardViews[i];

                    if (view != null) {
                        view.setBackgroundDrawable(unselectedBackgrounds[i]);
                        view.setSelected(false);
                    }
                }
            } else {
                for (View view : cardViews) {
                    if (view != null) {
                        view.setSelected(false);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the row's database _id rather than the position.
        return ((CardEntry) cards.get(position)).getId();
    }

   /**
    * BINGO_TYPE is the adapter's bingoType by its constant name, as loadPatterns reads it. On a
    * constraint violation a toast is shown, false is returned and the list is left unchanged.
    */
   public boolean addPattern(CardEntry card) {
        // Add the card to the DB and add card to patterns
        ContentValues cv = new ContentValues();
        // Only name, type and codes are written; _id comes from the insert, and PRESELECTED and
        // STATIC are not set here.
        cv.put("NAME", card.getName());
        cv.put("BINGO_TYPE", bingoType.name());
        cv.put("PATTERNS_CODES", card.getCodes());

        DatabaseWrapper db = new DatabaseWrapper(new DatabaseOpenHelper(context));
        long id;

        try {
            id = db.insert("BINGO_CARD_PATTERN", cv);
        } catch (SQLiteConstraintException e) {
            CustomToast.makeTextFromResource(2, context, StringIds.saveFailed, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The new entry is appended, so it sits at the last position, which is where the
        // notifications below point.
        card.setId(id);
        cards.add(card);

        if (cardViews != null) {
            // Grows the view array to the new list size; the new slot stays null until that card
            // is bound.
            cardViews = Arrays.copyOf(cardViews, cards.size());
        }

        if (drawableBackgrounds) {
            insertArrayEntry(cards.size() - 1);
        } else {
            notifyItemInserted(cards.size()-1);
        }

        // Unlike in the constructor, every non-null listener is told the new count.
        if (listener != null) {
            listener.onCountChanged(cards.size());
        }

        return true;
    }

    public List getPatterns() {
        // Returns the adapter's own list, so changes made through it skip the database and the
        // notifications.
        return cards;
    }

    /**
     * Binds the entry at position to the holder. Order matters: the view is recorded and its
     * drawables exist before any click handler can index them by adapter position.
     */
    public void bindPattern(final PatternViewHolder holder, int position) {
        holder.pattern = (CardEntry) cards.get(position);

        if (cardViews != null) {
            // The most recent view bound to a position is recorded there, for clearSelections.
            cardViews[position] = holder.card;
        }

        if (drawableBackgrounds) {
            // Drawables are built once per position, then reused across rebinds.
            if (selectedBackgrounds[position] == null) {
                selectedBackgrounds[position] = settings.createOutlineButton(cardSize);
            }

            if (unselectedBackgrounds[position] == null) {
                unselectedBackgrounds[position] = settings.createOutlineTab(cardSize);
            }

            holder.card.setBackgroundDrawable(holder.pattern.isSelected() ? selectedBackgrounds[position] : unselectedBackgrounds[position]);
        }

        // Only a CardSelectFragment listener gets the exclusive rule for the code 16777215M in
        // BINGO_75 games; every other listener gets a plain toggle.
        if (listener instanceof CardSelectFragment) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                // Selection state of the first pattern whose codes contain the given code
                private boolean containsCode(String code) {
                    for (Object o : cards) {
                        CardEntry pattern = (CardEntry) o;

                        if (pattern.getCodes().contains(code)) {
                            return pattern.isSelected();
                        }
                    }

                    return false;
                }

                @Override
                public void onClick(View v) {
                    // select is taken before any clearing, so the clicked card ends with the
                    // opposite of its earlier state even when clearSelections unselected it first.
                    // The position is read at click time, not bind time, so it follows later
                    // inserts and removals.
                    boolean select = !holder.card.isSelected();
                    int adapterPosition = holder.getAdapterPosition();

                    if (bingoType.equals(GameType.BINGO_75)) {
                        // If the first pattern containing 16777215M is selected, clicking any card
                        // whose codes differ clears all; if it isn't, clicking a card whose codes
                        // are exactly 16777215M clears all. Example: with that pattern selected
                        // and another card clicked, everything is cleared, then only the clicked
                        // card is selected.
                        if (containsCode("16777215M")) {
                            if (!"16777215M".equals(((CardEntry) cards.get(adapterPosition)).getCodes())) {
                                clearSelections();
                            }
                        } else {
                            // Also, deselect everyone if pattern is full card
                            if ("16777215M".equals(((CardEntry) cards.get(adapterPosition)).getCodes())) {
                                clearSelections();
                            }
                        }
                    }

                    if (drawableBackgrounds) {
                        if (select) {
                            holder.card.setBackgroundDrawable(selectedBackgrounds[adapterPosition]);
                        } else {
                            holder.card.setBackgroundDrawable(unselectedBackgrounds[adapterPosition]);
                        }
                    }

                    holder.card.setSelected(select);
                    ((CardEntry) cards.get(adapterPosition)).setSelected(select);
                    // The listener hears of the change only after the view and the entry both hold
                    // the new state.
                    listener.onSelectionChanged();
                }
            });

            // The view's selected state is synced from the entry on every bind.
            holder.card.setSelected(holder.pattern.isSelected());
        } else {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean select = !holder.card.isSelected();
                    int adapterPosition = holder.getAdapterPosition();

                    if (drawableBackgrounds) {
                        if (select) {
                            holder.card.setBackgroundDrawable(selectedBackgrounds[adapterPosition]);
                        } else {
                            holder.card.setBackgroundDrawable(unselectedBackgrounds[adapterPosition]);
                        }
                    }

                    holder.card.setSelected(select);
                    ((CardEntry) cards.get(adapterPosition)).setSelected(select);
                    listener.onSelectionChanged();
                }
            });

            holder.card.setSelected(holder.pattern.isSelected());
        }

        String codes[] = holder.pattern.getCodeArray();
        String name = holder.pattern.getName();

        // The PatternView is filled with every code of the pattern for this game type.
        holder.patternView.bindCards(bingoType, codes);

        // Single-code patterns are not kept, so they are never cycled or recycled here. A reused
        // holder's view is taken out first, so each view is kept at most once.
        patternViews.remove(holder.patternView);
        if (codes.length > 1) {
            patternViews.add(holder.patternView);
        }

        // If name is too long, trim it
        int cardWidth = holder.patternView.getCardWidth();
        Rect textBounds = new Rect();
        Paint paint = new Paint();

        // The paint takes the name view's size and typeface, so the measurement matches the drawn
        // text.
        paint.setTextSize(holder.nameText.getTextSize());
        paint.setTypeface(holder.nameText.getTypeface());

        // The name is set only once its measured width is under the card width; until then the
        // text is blank, so a reused holder shows no earlier name.
        holder.nameText.setText(null);
        // Measures the current name on each pass; while it isn't narrower than the card, it
        // becomes its first i characters plus "..." and i drops by one. If no version fits, the
        // text stays blank.
        for (int i = name.length(); i > 0; i--) {
            paint.getTextBounds(name, 0, name.length(), textBounds);

            if (textBounds.width() < cardWidth) {
                holder.nameText.setText(name);
                break;
            } else {
                name = name.substring(0, i) + "...";
            }
        }

        if (drawableBackgrounds) {
            // Keep focus on the card itself instead of its children
            ((RelativeLayout) holder.card).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            // Makes the card itself reachable by focus navigation in TV mode.
            holder.card.setFocusable(true);
        }
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; the RecyclerView adds it itself.
        View view = inflater.inflate(LayoutIds.cardItem, parent, false);

        // Outside TV mode each new card gets a selected-tab background once, here; bindPattern
        // doesn't change it.
        if (!drawableBackgrounds) {
            view.setBackgroundDrawable(settings.createSelectedTab(cardSize));
        }

        return new PatternViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPattern((PatternViewHolder) viewHolder, position);
    }

    /**
     * Asks every kept multi-code PatternView to recycle its cards; the list itself is not cleared.
     */
    public void releaseViews() {
        for (Object o : patternViews) {
            PatternView view = (PatternView) o;
            view.recycleCards();
        }
    }

    /**
     * The entry leaves the list and the view is notified before the row is deleted by its _id, so
     * the list changes even if the delete matches no row.
     */
    public void removePattern(int position) {
        DatabaseWrapper db = new DatabaseWrapper(new DatabaseOpenHelper(context));
        CardEntry pattern = (CardEntry) cards.remove(position);
        long dbId = pattern.getId();

        if (drawableBackgrounds) {
            removeArrayEntry(position);
        } else {
            notifyItemRemoved(position);
        }

        if (listener != null) {
            listener.onCountChanged(cards.size());
        }

        db.delete("BINGO_CARD_PATTERN", "_id = ?", new String[]{"" + dbId});
    }

    /**
     * Starts cycling on every kept PatternView; single-code ones are never in the list.
     */
    public void startAnimating() {
        for (Object o : patternViews) {
            PatternView view = (PatternView) o;
            view.startCycling();
        }
    }

    public void stopAnimating() {
        for (Object o : patternViews) {
            PatternView view = (PatternView) o;
            view.stopCycling();
        }
    }

    /**
     * Holds one inflated card with its name text and PatternView; pattern is replaced on every
     * bind.
     */
    class PatternViewHolder extends RecyclerView.ViewHolder {
        final View card;
        final CmTextView nameText;
        final PatternView patternView;
        CardEntry pattern;

        PatternViewHolder(View card) {
            super(card);
            this.card = card;
            // Padding and the name's bottom margin come from sizes fixed in the adapter
            // constructor; the name's layout params must be RelativeLayout ones for the cast.
            card.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            nameText = card.findViewById(ViewIds.cardName);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            lp.setMargins(0, 0, 0, cardMarginBottom);
            patternView = card.findViewById(ViewIds.patternViewId);
        }

		@Override
		public String toString() {
			// Appends the shown name, in quotes, to the default description.
			return super.toString() + " '" + nameText.getText() + "'";
		}
    }
}
