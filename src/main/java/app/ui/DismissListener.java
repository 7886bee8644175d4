/*
 * Callback interface with one no-argument method, onDismiss.
 */
package app.ui;

public interface DismissListener {
    void onDismiss();
}
