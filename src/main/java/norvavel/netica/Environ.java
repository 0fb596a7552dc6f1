package norvavel.netica;

import java.util.Vector;

/**
  The Netica environment: the engine's workspace, which owns the streams
  and holds the error reports of every call made in it.
**/

public class Environ {

  /**
   * The value that stands for "undefined" in real-valued results.  It is a
   * finite number, so that it can be compared with <code>!=</code>.
   */
  public static final double UNDEF_DBL = -1.0e300;

  private static Environ defaultEnviron = null;

  long envPtr;
  Vector streamersOwned = new Vector();

  private Environ () throws NeticaException {
    envPtr = NETICA.NewNeticaEnviron_ns ();
    if (envPtr == 0)
      throw new NeticaException (NeticaException.CONSTRUCTION_FAILED_JAVAEXCEPTION, "Environ: Construction failed.");
  }

  /**
   * The environment used when none is named.  It is created on the first
   * call; later calls return the same one.
   *
   * @return the default environment.
   * @throws NeticaException Something went wrong.
   */
  public static synchronized Environ getDefaultEnviron () throws NeticaException {
    if (defaultEnviron == null)
      defaultEnviron = new Environ ();
    return defaultEnviron;
  }

  /**
   * Throws the engine's pending reports of severity ERROR_ERR or worse as
   * one NeticaException, and removes them.  Warnings are left for
   * <a href="NeticaError.html#getWarnings">NeticaError.getWarnings</a>.
   *
   * @throws NeticaException holding the pending error reports.
   */
  public void testForError () throws NeticaException {
    long errPtr = NETICA.GetError_ns (envPtr, NeticaError.ERROR_ERR, 0);
    if (errPtr == 0)
      return;
    NeticaException e = new NeticaException (envPtr, errPtr);
    while ((errPtr = NETICA.GetError_ns (envPtr, NeticaError.ERROR_ERR, 0)) != 0)
      NETICA.ClearError_ns (errPtr);
    throw e;
  }

}
