/*
 * Callbacks for selection changes and new pattern counts, used by PatternCardAdapter.
 */
package app.bingo.cardlist;

public interface SelectionListener {
	void onSelectionChanged();
	void onCountChanged(int count);
}
