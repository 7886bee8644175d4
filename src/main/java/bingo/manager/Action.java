/*
 * Holds one deferred step that the listener runs on the UI thread.
 */
package bingo.manager;

/**
 * A piece of work the game hands to its listener, which runs it on the UI thread.
 */
public interface Action {
	void execute();
}
