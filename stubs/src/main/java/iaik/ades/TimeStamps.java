/*
 * Stand-in for an outside AdES time stamp container that can't be had.
 */
package iaik.ades;

import java.util.List;

/**
 * The time stamps of a signature: those over the signature value and those over the content.
 */
public class TimeStamps {

  private final List<TimeStamp> signatureTimeStamps_;
  private final List<TimeStamp> contentTimeStamps_;

  public TimeStamps(List<TimeStamp> signatureTimeStamps, List<TimeStamp> contentTimeStamps) {
    signatureTimeStamps_ = signatureTimeStamps;
    contentTimeStamps_ = contentTimeStamps;
  }

  public List<TimeStamp> getSignatureTimeStamps() {
    return signatureTimeStamps_;
  }

  public List<TimeStamp> getContentTimeStamps() {
    return contentTimeStamps_;
  }
}
