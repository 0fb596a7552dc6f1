package norvavel.netica.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import norvavel.netica.Node;

/**
 * A component that displays a node as its title in a box; a utility node is drawn as a hexagon.
 *
 * @see norvavel.netica.Node
 */
public class NodePanel_LabeledBox extends NodePanel {

  public NodePanel_LabeledBox(Node parentNode) throws Exception {
    super(parentNode);
    style = NODE_STYLE_LABELED_BOX;
    setupPanel();
  }

  /**
   * Adds the title label and sizes the panel to it. A utility node loses the box border and
   * gets room for the pointed ends of its hexagon.
   */
  protected void setupPanel() throws Exception {
    super.setupPanel();
    setLayout(new BorderLayout());
    nodeTitleJLabel = new JLabel(titleText(), SwingConstants.CENTER);
    nodeTitleJLabel.setFont(defaultTitleFont);
    nodeTitleJLabel.setBorder(defaultTitleBorder);
    add(nodeTitleJLabel, BorderLayout.CENTER);
    if (nodeKind == Node.UTILITY_NODE) {
      setBorder(null);
      setOpaque(false);
    }
    Dimension d = getPreferredSize();
    if (nodeKind == Node.UTILITY_NODE)
      d = new Dimension(d.width + d.height, d.height);
    setSize(d);
  }

  /**
   * A utility node is painted as a hexagon filled with the panel's background color.
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (nodeKind != Node.UTILITY_NODE)
      return;
    // the corners outside the hexagon take the color of the container
    Color outside = (getParent() != null) ? getParent().getBackground() : null;
    g.setColor(outside != null ? outside : Color.white);
    drawFilledHexagon(g, getHeight(), getWidth(), defaultBorderColor, getBackground());
  }
}
