package iaik.server.modules;

import iaik.servertools.Constants;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Class IAIKException.<br>
 * This class is used to wrap another throwable.
 * It overrides {@link #printStackTrace(PrintStream ps)} and
 * {@link #printStackTrace(PrintWriter pw)} and prints itself first.
 * Then it checks to see if a wrapped exception exists and prints that also.
 * Each exception may carry a unique id.
 *
 **/
public class IAIKException
       extends Exception
{
  /** the separator printed before the wrapped throwable */
  public static final String WRAP_STRING = 
    Constants.LINE_SEPARATOR + "---- Wrapping the following ----" + Constants.LINE_SEPARATOR;
  
  /** this displays the ID of this call */
  public static final String ID = "ID: ";
  
  /** the wrapped throwable **/
  protected Throwable wrappedThrowable_ = null;
  /** the unique ID of this throwable **/
  protected String id_;
  
  /** disallow this */
  private IAIKException()
  {
  }
  
  /**
   * Create an IAIKException with the appropriate information.
   *
   * @param inputMessage the message to display
   * @param wrapped the component being wrapped
   * @param id - the id of the call.
   */
  public IAIKException(String inputMessage, Throwable wrapped, String id) {
    // The id goes in front of the message before the superclass stores it, so getMessage() already
    // carries it. For example, id "42" and message "failed" give "ID: 42 : failed".
    super(getMessage(inputMessage, id));
    
    this.wrappedThrowable_ = wrapped;
    this.id_ = id;
  }

  /**
   * Getter for the message.
   *
   * @param message the message to display
   * @param uniqueId the Unique id or null
   */
  protected static String getMessage(String message, String uniqueId)
  {
    // Without an id the message is passed on unchanged, even when it is null.
    if (uniqueId != null) {
      StringBuffer b = new StringBuffer(ID);
        
        b.append(uniqueId);
        b.append(" : ");
        b.append(message);
        
        return b.toString();
    }   
    return message;
  }

  /**
   * Print the stack trace to the system error stream. This
   * invokes {@link #printStackTrace(PrintStream)} passing
   * <code>null</code>, which selects <code>System.err</code>.
   */
  public void printStackTrace() {
    // The cast selects the PrintStream overload, because a bare null would be ambiguous between
    // the PrintStream and PrintWriter versions.
    this.printStackTrace((PrintStream)null);
  }

  /**
   * Print the stack trace to the specified printstream.
   *
   * @param ps the printstream to write into
   */
  public void printStackTrace(PrintStream ps) {
    if (ps == null) {
      ps = System.err;
    }

    // autoFlush makes every println reach ps at once. The writer is not closed, so ps stays open
    // for the caller.
    PrintWriter pw = new PrintWriter(ps, true);
    this.printStackTrace(pw);
  }

  /**
   * Print the stack trace to the specified PrintWriter.
   *
   * @param pw the print writer to use
   */
  public void printStackTrace(PrintWriter pw) {
    // Holding the writer's lock keeps both traces together against other output that also locks
    // this writer.
    synchronized (pw) {
      //first print me
      super.printStackTrace(pw);

      if (wrappedThrowable_ != null) {
        //then any wrapped exception
        pw.println(WRAP_STRING);
        // The wrapped throwable prints its own trace, so a wrapped IAIKException prints its own
        // wrapped chain in turn.
        wrappedThrowable_.printStackTrace(pw);
      }

    }
  }
  
  /**
   * @return the unique id or null.
   */
  public String getUniqueId() {
    return id_;
  }
}
