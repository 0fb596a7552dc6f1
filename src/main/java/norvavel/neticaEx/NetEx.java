package norvavel.neticaEx;

import norvavel.netica.Environ;
import norvavel.netica.Net;
import norvavel.netica.NeticaException;
import norvavel.netica.Streamer;

/**
 * Backward compatibility class extending Net.
 */
public class NetEx extends Net {
  /**
   * @param env Netica Environment to be used
   * @throws NeticaException
   */
  public NetEx(Environ env) throws NeticaException {
    super(env);
  }

  /**
   * @throws NeticaException
   */
  public NetEx() throws NeticaException {
    super();
  }

  /**
   * @param str Streamer to read from
   * @throws NeticaException
   */
  public NetEx(Streamer str) throws NeticaException {
    super(str);
  }
}
