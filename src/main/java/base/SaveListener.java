/*
 * Receives word, through GameManager, each time the game in progress is saved.
 */
package base;

/**
 * Told by GameManager each time the game in progress is saved.
 */
public interface SaveListener {
	void onSaved();
}
