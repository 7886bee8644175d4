/*
 * Holds billing result codes; the only one defined is ERROR, with the value 6.
 */
package app.store;

/**
 * Result codes a billing service hands to BillingBase.onResponseCode.
 */
public final class ResponseCode {
    public static final int ERROR = 6;

    private ResponseCode() {
    }
}
