package norvavel.neticaEx;

import norvavel.netica.Net;
import norvavel.netica.NeticaException;
import norvavel.netica.Node;

/**
 * Backward compatibility class extending Node.
 */
public class NodeEx extends Node {
  /**
   * @param name String name of the node
   * @param states int number of states
   * @param net Netica net for which this is the node
   * @throws NeticaException
   */
  public NodeEx(String name, int states, Net net) throws NeticaException {
    super(name, states, net);
  }

  /**
   * @param name String name of the node
   * @param states String describing the states of the node
   * @param net Netica net for which this is a node
   * @throws NeticaException
   */
  public NodeEx(String name, String states, Net net) throws NeticaException {
    super(name, states, net);
  }

  /**
   * @throws NeticaException
   */
  public NodeEx() throws NeticaException {
    super();
  }
}
