/*
 * Stand-in for an outside logging type that can't be had.
 */
package iaik.logging;

/**
 * Identifies the transaction that log output belongs to.
 */
public interface TransactionId {
}
