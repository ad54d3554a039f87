/*
 * Stand-in for an outside logging class that can't be had.
 */
package iaik.logging.impl;

import iaik.logging.TransactionId;

/**
 * A transaction id given by its name.
 */
public class TransactionIdImpl implements TransactionId {

  private final String id_;

  public TransactionIdImpl(String id) {
    id_ = id;
  }

  public String toString() {
    return id_;
  }
}
