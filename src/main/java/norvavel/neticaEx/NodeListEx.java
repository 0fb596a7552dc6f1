package norvavel.neticaEx;

import norvavel.netica.Net;
import norvavel.netica.NeticaException;
import norvavel.netica.NodeList;

/**
 * Backward compatibility class extending NodeList.
 */
public class NodeListEx extends NodeList {
  /**
   * @param list NodeList to copy initialize this NodeList with
   * @throws NeticaException
   */
  public NodeListEx(NodeList list) throws NeticaException {
    super(list);
  }

  /**
   * @param net Net to take all nodes from.
   * @throws NeticaException
   */
  public NodeListEx(Net net) throws NeticaException {
    super(net);
  }
}
