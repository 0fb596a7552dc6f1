package norvavel.neticaEx.aliases;

import norvavel.netica.NeticaException;

/**
 *
 * Backward compatibility alias extending NodeListEx. Should not be used in new code.
 */
public class NodeList
    extends norvavel.neticaEx.NodeListEx {
  /**
   * @param nal NodeList to copy initialize this NodeList with
   * @throws NeticaException
   */
  public NodeList(NodeList nal) throws NeticaException {
    super(nal);
  }

  /**
   * @param net Net to take all nodes from.
   * @throws NeticaException
   */
  public NodeList(Net net) throws NeticaException {
    // Here the simple name Net resolves to this package's alias, so only alias instances are
    // accepted.
    super(net);
  }
}
