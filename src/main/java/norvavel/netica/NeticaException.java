/*
 * Exception carrying a Vector of NeticaError objects: either one error made from a number and
 * message on the Java side, or the chain of native reports starting at a given report pointer.
 * getMessage prints them all between banner lines and elides the middle of long chains.
 */
package norvavel.netica;

import java.util.Vector;

/*************************************************************************
 * <b>Netica exception reporting.</b>
 *
 */
public class NeticaException extends Exception {
  static final int INTERNAL_ERROR_JAVAEXCEPTION = 6000;
  static final int NO_SUCH_CLASS_JAVAEXCEPTION = 6001;
  static final int INVALID_CLASS_JAVAEXCEPTION = 6002;
  static final int NULL_STRING_FOUND_JAVAEXCEPTION = 6003;
  static final int CONSTRUCTION_FAILED_JAVAEXCEPTION = 6004;
  static final int OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION = 6005;
  static final int NULL_REFERENCE_JAVAEXCEPTION = 6006;
  static final int INVALID_CALLBACK_JAVAEXCEPTION = 6007;
  static final int UNIMPLEMENTED_JAVAEXCEPTION = 6008;
  static final int GENERIC_JAVAEXCEPTION = 6498;
  static final int UNKNOWN_JAVAEXCEPTION = 6499;

  private Vector errors;

  public NeticaException(String msg) throws NeticaException {
    // Uses GENERIC_JAVAEXCEPTION, 6498, which falls in the wrapper range.
    this(GENERIC_JAVAEXCEPTION, msg);
  }

  public NeticaException(int num, String msg) throws NeticaException {
    super(msg);
    errors = new Vector();

    NeticaError netErr = null;
    // Numbers 6000 to 6499 become wrapper errors, and 1 to 999 are user numbers tagged wrapper
    // plus developer, category 192. Any other number throws a new exception numbered 6004 instead.
    if (num >= INTERNAL_ERROR_JAVAEXCEPTION && num < 6500) {
      netErr = new NeticaError(num, NeticaError.ERROR_ERR, NeticaError.FROM_WRAPPER_CND, msg);
    } else if (num >= 1 && num <= 999) {
      netErr = new NeticaError(num, NeticaError.ERROR_ERR,
          NeticaError.FROM_WRAPPER_CND + NeticaError.FROM_DEVELOPER_CND, msg);
    } else {
      throw new NeticaException(CONSTRUCTION_FAILED_JAVAEXCEPTION,
          "Invalid User Defined Error. Error Numbers must be between 1 and 999, inclusive.");
    }
    errors.add(netErr);
  }

  NeticaException(long env, long errRep) {
    errors = new Vector();
    if (errRep != 0) {
      NeticaError eNet;
      // A zero report pointer leaves the Vector empty, so getMessage prints only the banners.
      eNet = new NeticaError(env, errRep);
      errors.add(eNet);
      // nextError follows the native chain until it returns null.
      while ((eNet = eNet.nextError()) != null) {
        errors.add(eNet);
      }
    }
  }

  public String getMessage() {
    StringBuffer fullMessage = new StringBuffer();
    fullMessage.append("\n**************  E R R O R  ***************\n");
    for (int i = 0; i < errors.size(); i++) {
      // Above ten errors only the first five and last five print; with 14, indices 5 to 8 give way
      // to one line reading "Errors #6..#9 skipped".
      if (errors.size() > 10 && i > 4 && i < errors.size() - 5) {
        if (i == 5) {
          fullMessage.append("------------------------- Errors #6..#"
              + (errors.size() - 5) + " skipped...\n");
        }
      } else {
        if (i > 0) {
          fullMessage.append("------------------------- Error # ");
          fullMessage.append(i + 1);
          fullMessage.append("\n");
        }
        fullMessage.append((errors.get(i)).toString());
        fullMessage.append("\n");
      }
    }
    fullMessage.append("******************************************\n");
    return fullMessage.toString();
  }

  public Vector getNeticaErrors() {
    // Returns the stored Vector itself, so a caller's changes show in getMessage.
    return errors;
  }
}
