package norvavel.neticaEx.aliases;

import norvavel.netica.Environ;
import norvavel.netica.NeticaException;
import norvavel.netica.Streamer;

/**
 *
 * Backward compatibility alias extending NetEx. Should not be used in new code.
 */
public class Net
    extends norvavel.neticaEx.NetEx {
  /**
   * @param nt Netica Environment to be used
   * @throws NeticaException
   */
  public Net(Environ nt) throws NeticaException {
    // Passes the environment straight to NetEx. This alias adds no state or behaviour of its own.
    super(nt);
  }

  /**
   * @throws NeticaException
   */
  public Net() throws NeticaException {
    super();
  }

  /**
   * @param str Streamer to read from
   * @throws NeticaException
   */
  public Net(Streamer str) throws NeticaException {
    super(str);
  }
}
