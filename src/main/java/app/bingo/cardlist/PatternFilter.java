/*
 * Declares a single test that decides whether a CardEntry is accepted.
 */
package app.bingo.cardlist;

import app.card.CardEntry;

public interface PatternFilter {
	public boolean accepts(CardEntry entry);
}
