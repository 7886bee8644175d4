/*
 * Gives the current time in epoch milliseconds.
 */
package clock;

/**
 * A source of the current time, in milliseconds since the epoch.
 */
public interface TimeSource {
    long currentTimeMillis();
}
