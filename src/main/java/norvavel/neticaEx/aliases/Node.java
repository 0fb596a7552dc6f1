package norvavel.neticaEx.aliases;

import norvavel.netica.NeticaException;

/**
 *
 * Backward compatibility alias extending NodeEx. Should not be used in new code.
 */
public class Node
    extends norvavel.neticaEx.NodeEx {
  /**
   * @param name String name of the node
   * @param states int number of states
   * @param net Netica net for which this is the node
   * @throws NeticaException
   */
  public Node(String name, int states, norvavel.netica.Net net) throws NeticaException {
    // Qualified as norvavel.netica.Net because the simple name Net in this package resolves to the
    // alias class.
    super(name, states, net);
  }

  /**
   * @param str String name of the node
   * @param states String describing the states of the node
   * @param net Netica net for which this is a node
   * @throws NeticaException
   */
  public Node(String str, String states, norvavel.netica.Net net) throws NeticaException {
    // Java picks this overload over the int one whenever the second argument's static type is
    // String.
    super(str, states, net);
  }

  /**
   * @throws NeticaException
   */
  public Node() throws NeticaException {
    super();
  }
}
