package norvavel.netica;

/*************************************************************************
 * Receives Netica events; may throw a NeticaException.
 *
 */
public interface NeticaEventListener {
  /**
   * Unlike NeticaListener, this callback may throw a NeticaException.
   */
  public void eventOccurred(NeticaEvent e) throws NeticaException;
}
