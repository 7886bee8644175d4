/*
 * Lets the user draw a 5×5 bingo pattern and then name it, in two steps shown in the same dialog.
 * Mode selects the step. applyMode swaps the title, content view and buttons. The positive button
 * moves from drawing to naming only after validate passes, which needs at least four marked cells
 * outside the centre and a code not yet stored in BINGO_CARD_PATTERN. Cells are toggled by touch
 * gestures, or by item clicks on TV. Saving hands the named CardEntry to the PatternFilter
 * listener and closes only if it is accepted; the drawing, the name and the step are saved to the
 * Bundle and rebuilt in onCreateView.
 */
package app.pridaza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.dranorex.customapp.customviews.CmGridView;

import base.ConfirmDialog;
import app.bingo.cardlist.PatternFilter;
import app.bingo2.BingoNumberView;
import app.card.BaseCard;
import app.card.CardEntry;
import app.card.PatternCard;
import app.database.DatabaseOpenHelper;
import app.database.DatabaseWrapper;
import app.database.QueryCursor;
import app.grid.GridAdapter;
import app.resources.ids.ColorIds;
import app.resources.ids.DimenIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.IntegerIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.ui.CustomToast;
import bingo.manager.BingoTheme;
import bingo.model.CellState;
import dalrovel.PlayerColor;

public class PatternDrawDialog extends ConfirmDialog implements AdapterView.OnItemClickListener, View.OnTouchListener {
    private AppCompatEditText nameInput;
    private AppCompatTextView charCounter;
    private View drawView;
    private View nameView;
    private CmGridView gridView;
    private GridAdapter gridAdapter;
    /**
     * Model of the 5×5 board being drawn. The grid adapter renders from it, so each change to it
     * is followed by notifyDataSetChanged.
     */
    private BaseCard patternGrid;
    private Mode mode;
    private BingoTheme theme;
    private PatternFilter listener;
    /**
     * Cell backgrounds for marked and empty cells. They are built only when not on TV, and only
     * then handed to the adapter.
     */
    private Drawable markedDrawable;
    private Drawable emptyDrawable;
    private boolean isTv;
    /**
     * Posted when the name field gains focus, so the soft keyboard is requested after the focus
     * change has been handled. It is removed again on focus loss so a pending request cannot
     * reopen the keyboard.
     */
    private final Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(nameInput, 0);
            }
        }
    };
    /**
     * Gesture state shared across calls of onTouch. It holds the cell under the previous event (-1
     * when outside the grid), whether the finger has moved to another cell since ACTION_DOWN, and
     * whether the cell pressed at ACTION_DOWN was already marked.
     */
    private int lastTouchPosition = -1;
    private boolean dragged;
    private boolean wasMarked;

    /**
     * Calls setupButtons first so the buttons match the new mode, then shows the matching title
     * and view. nameInput must already be set before this runs in PATTERN_NAME mode, since that
     * branch focuses it.
     */
    private void applyMode() {
        setupButtons();
        if (mode.equals(Mode.PATTERN_NAME)) {
            setTitle(StringIds.patternNameTitle);
            setContentView(nameView);
            nameInput.requestFocus();
        } else if (mode.equals(Mode.PATTERN_DRAW)) {
            setTitle(StringIds.patternDrawTitle);
            setContentView(drawView);
        }
    }

    private int modeOrdinal() {
        return mode.ordinal();
    }

    /**
     * Pairs the current code from encodePattern with the trimmed name. It is used both when saving
     * and in onSaveInstanceState.
     */
    private CardEntry buildPattern() {
        CardEntry pattern = new CardEntry(encodePattern());
        pattern.setName(nameInput.getText().toString().trim());
        return pattern;
    }

    // The grid status as a number, with a trailing "M" when the centre cell is marked.
    private String encodePattern() {
        // For example, a status of 35 with the centre marked gives "35M", and with the centre
        // clear gives "35".
        String code = patternGrid.getStatus() + "";
        if (patternGrid.getSquareState(2, 2).equals(CellState.MARKED)) {
            code += "M";
        }
        return code;
    }

    /**
     * Checks the step given by mode. In drawing, it counts marked cells other than the centre (2,
     * 2), so three marks plus the centre still fail, and it then rejects a code already present in
     * PATTERNS_CODES. In naming, it rejects a name that is empty after trimming. Each failure
     * shows a toast and returns false.
     */
    private boolean validate(Mode mode) {
        if (mode.equals(Mode.PATTERN_DRAW)) {
            int markedCells = 0;
            for (int col = 0; col < patternGrid.getColumnCount(); col++) {
                for (int row = 0; row < patternGrid.getRowCount(); row++) {
                    if (patternGrid.getSquareState(row, col).equals(CellState.MARKED) && (row != 2 || col != 2)) {
                      markedCells++;
                    }
                }
            }
            if (markedCells < 4) {
                CustomToast.makeTextFromResource(2, getContext(), StringIds.patternTooFewCells, 0).show();
                return false;
            }
            // A new helper and wrapper are made for each check. Only the row count is used, and
            // the cursor is closed before that count is acted on.
            DatabaseWrapper db = new DatabaseWrapper(new DatabaseOpenHelper(getContext()));
            String[] cardFields = {"_id"};
            String whereClause = "PATTERNS_CODES = ?";
            String[] whereArgs = {encodePattern()};
            QueryCursor results = db.query("BINGO_CARD_PATTERN", cardFields, whereClause, whereArgs, null, null, null);
            int count = results.getCount();
            results.close();
            if (count > 0) {
                CustomToast.makeTextFromResource(2, getContext(), StringIds.patternAlreadyExists, 0).show();
                return false;
            }
        } else if (mode.equals(Mode.PATTERN_NAME) &&
                nameInput.getText().toString().trim().isEmpty()) {
            CustomToast.makeTextFromResource(2, getContext(), StringIds.patternNameEmpty, 0).show();
            return false;
        }
        return true;
    }

    /**
     * Unmarks every marked cell, the centre included, then redraws the grid.
     */
    private void clearMarked() {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                if (patternGrid.getSquareState(row, col).equals(CellState.MARKED)) {
                    patternGrid.unmark(row, col);
                }
            }
        }
        ((GridAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    // Decodes a pattern code: one bit per cell, skipping the centre cell, whose state is given by a trailing "M".
    private void restorePattern(Bundle savedState) {
        String code = savedState.getString("BINGO_PATTERN_DRAWN");
        boolean isFreecellMarked = false;
        if (code.charAt(code.length() - 1) == 'M') {
            isFreecellMarked = true;
            code = code.substring(0, code.length() - 1);
        }
        // The code must be a decimal number once any trailing M is removed. Bits are read from the
        // lowest up and placed column by column, rows 0 to 4, so bit 0 is (0, 0) and bit 5 is (0,
        // 1). Example: "5M" gives 5 = 101 in binary, which marks (0, 0) and (2, 0), leaves (1, 0)
        // clear, and then marks the centre. Bit 12 would land on (2, 2), so it is moved on to (3,
        // 2).
        int value = Integer.parseInt(code);
        int col = 0;
        int row = 0;
        while (value > 0) {
            if (row == 5) {
                col++;
                row = 0;
            }
            if (row == 2 && col == 2) {
                row++;
            }
            if (value % 2 != 0) {
                patternGrid.mark(row, col);
            }
            value /= 2;
            row++;
        }
        if (isFreecellMarked) {
            patternGrid.mark(2, 2);
        }
    }

    /**
     * Installs the two buttons for the current mode, replacing those set for the other mode. In
     * drawing, Clear empties the grid and Next validates, then switches to naming. In naming, Back
     * returns to drawing with the marks kept. Save validates, passes the built pattern to listener
     * and dismisses only when accepts returns true, so a rejected pattern keeps the dialog open.
     */
    private void setupButtons() {
        if (mode.equals(Mode.PATTERN_DRAW)) {
            setNegativeButton(StringIds.clear, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearMarked();
                }
            });
            setPositiveButton(StringIds.next, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validate(mode)) {
                        mode = Mode.PATTERN_NAME;
                        applyMode();
                    }
                }
            });
        } else if (mode.equals(Mode.PATTERN_NAME)) {
            setNegativeButton(StringIds.back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode = Mode.PATTERN_DRAW;
                    applyMode();
                }
            });
            setPositiveButton(StringIds.save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validate(mode)) {
                        if (listener.accepts(buildPattern())) {
                            dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds both step views once and switches between them later. The cell size comes from a
     * dimension on TV and from the theme otherwise. The grid spacing is derived from the cell
     * size, and the grid's inner padding is twice that spacing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        theme = BingoTheme.getInstance();
        isTv = theme.isTv();
        int selectedCellSize;
        Resources resources = getResources();
        if (isTv) {
            selectedCellSize = (int) resources.getDimension(DimenIds.tvCellSize);
        }
        else {
            selectedCellSize = theme.getBoardCellSize();
        }
        int lineSpacing = theme.getCellSpacing(selectedCellSize);
        int gridPadding = 2 * lineSpacing;
        int padding = theme.getBaseUnit() / 2;
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // mode must be set before applyMode. Here it is always PATTERN_DRAW, so applyMode does not
        // touch nameInput, which is only looked up further down.
        mode = Mode.PATTERN_DRAW;

        drawView = inflater.inflate(LayoutIds.patternDrawView, getContentContainer(), false);
        drawView.setPadding(padding, 0, padding, 0);
        nameView = inflater.inflate(LayoutIds.patternNameView, getContentContainer(), false);

        applyMode();

        if (!isTv) {
            markedDrawable = theme.createGradientCard(PlayerColor.GREEN, selectedCellSize);
            float cornerRadius = theme.getLabelTextSize(selectedCellSize);
            emptyDrawable = new GradientDrawable();
            int color = resources.getColor(ColorIds.emptyCell);
            ((GradientDrawable) emptyDrawable).setColor(color);
            ((GradientDrawable) emptyDrawable).setCornerRadius(cornerRadius);
        }

        gridView = drawView.findViewById(ViewIds.patternGrid);
        gridView.setBackgroundDrawable(theme.getCornerScaledDrawable(DrawableIds.patternGridBackground, selectedCellSize));
        gridView.setHorizontalSpacing(lineSpacing);
        gridView.setVerticalSpacing(lineSpacing);
        gridView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        // The board is fixed at five rows of square cells of the selected size.
        gridView.setNumRows(5);
        gridView.setItemSize(selectedCellSize, selectedCellSize);
        // Touch drawing is attached on every device. The item-click toggle is added only on TV,
        // where cells are reached by focus and chosen by click.
        gridView.setOnTouchListener(this);
        if (isTv) {
            gridView.setOnItemClickListener(this);
        }

        charCounter = nameView.findViewById(ViewIds.nameCharCounter);
        charCounter.setPadding(0, 0, theme.getBaseUnit() / 3, 0);
        // The counter shows how many characters are left; for example, a limit of 20 with 7 typed
        // shows 13. While the field is empty, the counter is hidden and the text shadow is
        // removed.
        int maxLength = resources.getInteger(IntegerIds.patternNameMaxLength);
        float textSize = theme.getDividerSize();
        // The shadow radius scales with the text at 0.105 × text size, e.g. 4.2 px for 40 px text.
        float shadowSize = 0.105f * textSize;
        nameInput = nameView.findViewById(ViewIds.patternNameInput);
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nameInput.setTypeface(theme.getAveriaTypeface());
        nameInput.setTextColor(resources.getColor(ColorIds.textColor));
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                charCounter.setText(String.valueOf(maxLength - nameInput.getText().length()));
                if (nameInput.getText().length() != 0) {
                    if (charCounter.getVisibility() == View.INVISIBLE) {
                        charCounter.setVisibility(View.VISIBLE);
                    }
                    nameInput.setShadowLayer(shadowSize, 0f, 0f, getResources().getColor(ColorIds.textShadow));
                } else {
                    charCounter.setVisibility(View.INVISIBLE);
                    nameInput.setShadowLayer(0f, 0f, 0f, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    nameInput.post(showKeyboardTask);
                } else {
                    nameInput.removeCallbacks(showKeyboardTask);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    }
                }
            }
        });

        // The board is created before restoring so that restorePattern can mark it. It is also
        // created before the adapter is built, so no refresh is needed afterwards.
        patternGrid = new PatternCard();
        if (savedInstanceState != null) {
            // A recreated dialog reports to the screen that opened it.
            listener = (PatternFilter) getTargetFragment();
            restorePattern(savedInstanceState);
            int ordinal = savedInstanceState.getInt("DRAWING_DIALOG_ACTIVE_VIEW");
            // The saved ordinal indexes Mode.values(), so reordering the Mode constants changes
            // which step a saved state restores to. Only PATTERN_NAME needs applyMode again,
            // because the drawing step is already shown.
            mode = Mode.values()[ordinal];
            if (mode.equals(Mode.PATTERN_NAME)) {
                nameInput.setText(savedInstanceState.getString("BINGO_PATTERN_NAME"));
                applyMode();
            }
        }
        setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        gridAdapter = new GridAdapter(getContext());

        gridAdapter.setBoard(patternGrid);
        gridAdapter.setCellSize(selectedCellSize, selectedCellSize);
        // Custom backgrounds are given to the adapter only off TV, matching the drawables built
        // above.
        if (!isTv) {
            gridAdapter.setDefaultBackground(emptyDrawable);
            gridAdapter.setSelectedBackground(markedDrawable);
        }
        gridView.setAdapter(gridAdapter);
        return rootView;
    }

    /**
     * Stores the trimmed name, the first code of the built entry and the current step, under the
     * keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        CardEntry pattern = buildPattern();
        savedState.putString("BINGO_PATTERN_NAME", pattern.getName());
        savedState.putString("BINGO_PATTERN_DRAWN", pattern.getCodeArray()[0]);
        savedState.putInt("DRAWING_DIALOG_ACTIVE_VIEW", modeOrdinal());
    }

    @Override
    public void onStart() {
        super.onStart();
        // On TV, makes both buttons focusable and links them left and right for D-pad moves. Focus
        // then starts on the grid.
        if (isTv) {
            negativeButton.setFocusable(true);
            positiveButton.setFocusable(true);
            negativeButton.setNextFocusRightId(positiveButton.getId());
            positiveButton.setNextFocusLeftId(negativeButton.getId());
            gridView.requestFocus();
        }
    }

    public void setListener(PatternFilter listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Setting the text to null also runs the text watcher, which hides the counter and drops
        // the shadow.
        nameInput.setText(null);
    }

    /**
     * TV path: each click flips the clicked cell between marked and unmarked. The row and column
     * are read from the cell's BingoNumberView.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int itemPosition, long id) {
        BingoNumberView item = (BingoNumberView) gridView.getChildAt(itemPosition);
        int row = item.getRowIndex();
        int col = item.getColumnIndex();
        if (patternGrid.getSquareState(row, col).equals(CellState.MARKED)) {
            patternGrid.unmark(row, col);
        } else {
            patternGrid.mark(row, col);
        }
        ((GridAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * ACTION_DOWN marks an unmarked cell at once. ACTION_MOVE marks each cell passed over and sets
     * dragged once the position differs from the last event. ACTION_UP unmarks the cell under the
     * finger only if it was already marked at DOWN and no drag happened. So a tap flips one cell
     * and a drag only adds marks. Events outside any cell change nothing and return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int cellPosition = gridView.pointToPosition((int) event.getX(), (int) event.getY());
        boolean handled = false;
        if (cellPosition > -1) {
            int action = event.getActionMasked();
            BingoNumberView item = (BingoNumberView) gridView.getChildAt(cellPosition);
            int row = item.getRowIndex();
            int col = item.getColumnIndex();
            if (action == MotionEvent.ACTION_DOWN) {
                wasMarked = patternGrid.getSquareState(row, col).equals(CellState.MARKED);
                if (!wasMarked) {
                    patternGrid.mark(row, col);
                }
                dragged = false;
                handled = true;
            } else if (action == MotionEvent.ACTION_UP) {
                if (!dragged && wasMarked) {
                    if (patternGrid.getSquareState(row, col).equals(CellState.MARKED)) {
                        patternGrid.unmark(row, col);
                    }
                    handled = true;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (!patternGrid.getSquareState(row, col).equals(CellState.MARKED)) {
                    patternGrid.mark(row, col);
                }
                if (lastTouchPosition != cellPosition) {
                    dragged = true;
                }
                handled = true;
            }
            ((GridAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
        // Updated on every event, and set to -1 outside the grid, so re-entering the grid counts
        // as a move to a new cell.
        lastTouchPosition = cellPosition;
        return handled;
    }

    /**
     * Saved and restored by ordinal through the instance-state Bundle.
     */
    private enum Mode {
        PATTERN_NAME, PATTERN_DRAW
    }
}
