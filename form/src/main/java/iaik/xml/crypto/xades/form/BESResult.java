package iaik.xml.crypto.xades.form;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of the BES checks: the sub results in the order they were added.
 */
public class BESResult {

  private final List<SubResult> subResults_ = new ArrayList<SubResult>();

  void addSubResult(String status, String name, String text) {
    subResults_.add(new SubResult(status, name, text));
  }

  public List<SubResult> getSubResults() {
    return subResults_;
  }

  /**
   * One check's outcome: a status (VALID, INVALID, INCOMPLETE or INFO), the name of the checked
   * property and a text.
   */
  public static class SubResult {

    private final String status_;
    private final String name_;
    private final String text_;

    SubResult(String status, String name, String text) {
      status_ = status;
      name_ = name;
      text_ = text;
    }

    public String getStatus() {
      return status_;
    }

    public String getName() {
      return name_;
    }

    public String getText() {
      return text_;
    }

    public String toString() {
      return status_ + " " + name_ + ": " + text_;
    }
  }
}
