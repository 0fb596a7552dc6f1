/*
 * Callback for NeticaEvent objects, declared without a checked NeticaException.
 */
package norvavel.netica;

/*************************************************************************
 * Receives Netica events.
 *
 */
public interface NeticaListener {
  public void eventOccurred(NeticaEvent ev);
}
