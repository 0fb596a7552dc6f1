package norvavel.netica.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import norvavel.netica.Node;

/**
 * A component that displays a node as a small circle with its title beside it.
 *
 * @see norvavel.netica.Node
 */
public class NodePanel_Circle extends NodePanel {

  /**
   * The diameter of the circle, in pixels.
   */
  public static int circleDiameter = 12;

  /**
   * Builds the panel with its bounds centred on the node's visual position.
   */
  public NodePanel_Circle(Node parentNode) throws Exception {
    super(parentNode);
    style = NODE_STYLE_CIRCLE;
    setupPanel();
    Point c = getVisualNodeCenter();
    Dimension d = getPreferredSize();
    setBounds(c.x - d.width/2, c.y - d.height/2, d.width, d.height);
  }

  /**
   * Adds the title label, leaving room at its left for the circle, which is painted in the kind's
   * background color instead of a box.
   */
  protected void setupPanel() throws Exception {
    super.setupPanel();
    setBorder(null);
    setOpaque(false);
    setLayout(new BorderLayout());
    nodeTitleJLabel = new JLabel(titleText());
    nodeTitleJLabel.setFont(defaultTitleFont);
    nodeTitleJLabel.setBorder(BorderFactory.createEmptyBorder(0, circleDiameter + 6, 0, 2));
    add(nodeTitleJLabel, BorderLayout.CENTER);
  }

  /**
   * Nothing is painted in the absent style.
   */
  public void paint(Graphics g) {
    if (style == NODE_STYLE_ABSENT)
      return;
    super.paint(g);
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    int y = (getHeight() - circleDiameter) / 2;
    if (getBackground() != null) {
      g.setColor(getBackground());
      g.fillOval(2, y, circleDiameter, circleDiameter);
    }
    g.setColor(defaultBorderColor);
    g.drawOval(2, y, circleDiameter, circleDiameter);
  }
}
