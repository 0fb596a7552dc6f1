package norvavel.netica.gui;

import norvavel.netica.NeticaException;

/**
 * A component that shows data taken from a node, and can read it again.
 */
public interface DataDisplayer {

  /**
   * Reads the data displayed again, so that the component reflects changes in the node.
   */
  void refreshDataDisplayed() throws NeticaException;
}
