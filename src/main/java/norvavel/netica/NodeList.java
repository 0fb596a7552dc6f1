package norvavel.netica;

import java.util.Vector;

/**
  An ordered list of <a href="Node.html">Nodes</a>.
**/

public class NodeList extends Vector<Node> {

  /**
   * A list of all the nodes of the net, in order.
   */
  public NodeList (Net net) throws NeticaException {
    super (net.nodes);
  }

  /**
   * A copy of the given list.
   */
  public NodeList (NodeList list) throws NeticaException {
    super (list);
  }

  /**
   * A native list holding the nodes of this list.
   */
  long getNodeListPtr () throws NeticaException {
    long[] nodePtrs = new long[size()];
    for (int i = 0; i < nodePtrs.length; i++)
      nodePtrs[i] = get(i).nodePtr;
    return NETICA.NewNodeList_bn (nodePtrs);
  }

}
