/*
 * Lets screens report enum events through one interface that gives both names.
 */
package analytics;

/**
 * An event the screens report to analytics: getDescription() is the reported event name,
 * getName() the constant's name.
 */
public interface TrackedEvent {
    public String getDescription();
    public String getName();
}
