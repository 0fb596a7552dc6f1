/*
 * Wraps one error or warning report from the native Netica layer, or one built by the Java
 * wrapper, as a number, severity, category bit set and message. The native constructor reads those
 * fields from a report pointer through NETICA calls and keeps that pointer with the environment
 * pointer. nextError uses them to step to the following ERROR_ERR report, and getWarnings uses the
 * same stepping to gather every report of one severity into a Vector. Category bits are built once
 * at construction and tested with masks in isInCategory and toString.
 */
package norvavel.netica;

import java.util.Vector;

/*************************************************************************
 * <b>Netica error reporting.</b>
 *
 */
public class NeticaError {

  /**
   * Severity values index errSeverityStrArray, whose slot 0 names no level.
   */
  public static final int ERROR_ERR = 5;
  public static final int NOTHING_ERR = 1;
  public static final int NOTICE_ERR = 3;
  public static final int REPORT_ERR = 2;
  public static final int WARNING_ERR = 4;
  public static final int XXX_ERR = 6;

  /**
   * Category values are distinct bits, so an error's category is a sum of them that can be masked.
   */
  public static final int FROM_DEVELOPER_CND = 128;
  public static final int FROM_WRAPPER_CND = 64;
  public static final int INCONS_FINDING_CND = 512;
  public static final int OUT_OF_MEMORY_CND = 8;
  public static final int USER_ABORTED_CND = 32;

  static final int JAVA_CND = FROM_WRAPPER_CND;
  /**
   * Both pointers stay 0 for errors built from Java values.
   */
  private long envPtr;
  /**
   * -1 marks a field never filled; toString skips severity and category while they are negative.
   */
  private int errorNumber = -1;
  private int errorSeverity = -1;
  private int errorCategory = -1;
  private String msg;
  private long errorReportPtr = 0L;

  /**
   * Indexed by severity value, e.g. WARNING_ERR 4 gives "WARNING_ERR".
   */
  static final String[] errSeverityStrArray = {"UNDEFINED", "NOTHING_ERR", "REPORT_ERR", "NOTICE_ERR",
      "WARNING_ERR", "ERROR_ERR", "XXX_ERR"};

  static final String[] errCategoryStrArray = {"OUT_OF_MEMORY_CND", "USER_ABORTED_CND",
      "FROM_WRAPPER_CND", "FROM_DEVELOPER_CND", "INCONS_FINDING_CND"};

  /**
   * A zero report pointer leaves every field at its default. A report numbered 0 is logged with
   * the environment's first NOTHING_ERR message, then read like any other.
   */
  NeticaError(long env_ptr, long err_rep_ptr) {
    if (err_rep_ptr != 0) {
      envPtr = env_ptr;
      errorReportPtr = err_rep_ptr;
      errorNumber = NETICA.ErrorNumber_ns(err_rep_ptr);
      if (errorNumber == 0) {
        System.err.println("Internal NeticaJ Error: Found 0 Error!! ");
        long e_ptr = NETICA.GetError_ns(env_ptr, NeticaError.NOTHING_ERR,
            0);
        if (e_ptr != 0L) {
          String errMsg = NETICA.ErrorMessage_ns(e_ptr);
          System.err.println("Internal NeticaJ Error: " + errMsg);
        }
      }
      errorSeverity = NETICA.ErrorSeverity_ns(err_rep_ptr);
      errorCategory = generateErrorCategory();
      msg = NETICA.ErrorMessage_ns(err_rep_ptr);
    }
  }

  /**
   * Builds an error from Java values alone, with no native report behind it.
   */
  NeticaError(int err_num, int severity, int category, String message) {
    errorNumber = err_num;
    errorSeverity = severity;
    errorCategory = category;
    msg = message;
  }

  public int getIdNumber() {
    return errorNumber;
  }

  public String getMessage() {
    return msg;
  }

  public int getSeverity() {
    return errorSeverity;
  }

  public static synchronized Vector getWarnings(int severity, Environ env) throws NeticaException {
    Vector warnings;

    // Pending errors are raised first, before any warnings are gathered.
    env.testForError();
    // Only severities NOTHING_ERR to WARNING_ERR are accepted. ERROR_ERR and XXX_ERR are rejected.
    if (severity < NOTHING_ERR || severity > WARNING_ERR) {
      throw new NeticaException("Illegal warning severity.  Must be one of: " +
          "NOTHING_ERR, REPORT_ERR, NOTICE_ERR, or WARNING_ERR.");
    }
    warnings = new Vector();
    long e_ptr = NETICA.GetError_ns(env.envPtr, severity, 0);
    if (e_ptr != 0L) {
      NeticaError w = new NeticaError(env.envPtr, e_ptr);
      warnings.add(w);
      // Each call passes the last report to get the one after it, until 0 ends the chain.
      while ((e_ptr = NETICA.GetError_ns(env.envPtr, severity, e_ptr)) != 0L)
        warnings.add(new NeticaError(env.envPtr, e_ptr));
      // The clear uses WARNING_ERR, whatever severity was requested.
      NETICA.ClearErrors_ns(env.envPtr, WARNING_ERR);
    }
    return warnings;
  }

  public boolean isInCategory(int cat) {
    // Any shared bit counts: category 192 (64 + 128) tested with 64 gives 64 > 0, true.
    return (errorCategory & cat) > 0;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("** ErrorNumber   = ");
    sb.append(errorNumber);
    sb.append("\n");
    if (errorSeverity >= 0) {
      sb.append("** ErrorSeverity = ");
      // The category lines below print in ascending bit order, two spaces after each name.
      sb.append(errSeverityStrArray[errorSeverity]);
      sb.append("\n");
    }
    if (errorCategory >= 0) {
      sb.append("** ErrorCategory = ");
      if ((errorCategory & OUT_OF_MEMORY_CND) > 0)
        sb.append(errCategoryStrArray[0] + "  ");
      if ((errorCategory & USER_ABORTED_CND) > 0)
        sb.append(errCategoryStrArray[1] + "  ");
      if ((errorCategory & FROM_WRAPPER_CND) > 0)
        sb.append(errCategoryStrArray[2] + "  ");
      if ((errorCategory & FROM_DEVELOPER_CND) > 0)
        sb.append(errCategoryStrArray[3] + "  ");
      if ((errorCategory & INCONS_FINDING_CND) > 0)
        sb.append(errCategoryStrArray[4] + "  ");
      sb.append("\n");
    }
    sb.append("** ErrorMessage  = ");
    sb.append(msg);
    return sb.toString();
  }

  /**
   * Returns null once no ERROR_ERR report follows this one.
   */
  NeticaError nextError() {
    long e_ptr = NETICA.GetError_ns(envPtr, NeticaError.ERROR_ERR, errorReportPtr);
    if (e_ptr == 0L)
      return null;
    return new NeticaError(envPtr, e_ptr);
  }

  private void clearError() throws NeticaException {
    if (errorReportPtr != 0L) {
      NETICA.ClearError_ns(errorReportPtr);
      // Zeroing the pointer makes a repeat call do nothing.
      errorReportPtr = 0L;
    }
  }

  private int generateErrorCategory() {
    int cat = 0;
    if (NETICA.ErrorCategory_ns(OUT_OF_MEMORY_CND, errorReportPtr))
      cat += OUT_OF_MEMORY_CND;
    if (NETICA.ErrorCategory_ns(USER_ABORTED_CND, errorReportPtr))
      cat += USER_ABORTED_CND;
    // Out-of-memory and user-aborted bits are added independently, but only the first match among
    // developer, inconsistent-finding and wrapper is added, so a report in both developer and
    // wrapper gets 128 alone.
    if (NETICA.ErrorCategory_ns(FROM_DEVELOPER_CND, errorReportPtr))
      cat += FROM_DEVELOPER_CND;
    else if (NETICA.ErrorCategory_ns(INCONS_FINDING_CND, errorReportPtr))
      cat += INCONS_FINDING_CND;
    else if (NETICA.ErrorCategory_ns(FROM_WRAPPER_CND, errorReportPtr))
      cat += FROM_WRAPPER_CND;
    return cat;
  }
}
