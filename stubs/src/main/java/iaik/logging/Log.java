/*
 * Stand-in for an outside logging interface that can't be had; the host hands in an implementation.
 */
package iaik.logging;

/**
 * Log output of a transaction.
 */
public interface Log {

  void info(TransactionId transactionId, Object message, Throwable t);

  void warn(TransactionId transactionId, Object message, Throwable t);

  void error(TransactionId transactionId, Object message, Throwable t);
}
