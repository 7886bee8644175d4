/*
 * A single extra key for ParamStore's extra map.
 */
package app.messaging;

public enum Extra {
    EXTRA_DATA
}
