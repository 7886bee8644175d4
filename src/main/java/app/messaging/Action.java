/*
 * A single action key for ParamStore's action map.
 */
package app.messaging;

public enum Action {
    ACTION_REQUEST
}
