/*
 * Stand-in for an outside path construction result class that can't be had.
 */
package iaik.pki.pathconstruction;

/**
 * How many chains to a trust anchor were built (0 or 1 here).
 */
public class ConstructionResult {

  private final int chainsCount_;

  public ConstructionResult(int chainsCount) {
    chainsCount_ = chainsCount;
  }

  public int getChainsCount() {
    return chainsCount_;
  }
}
