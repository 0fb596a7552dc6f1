package norvavel.netica.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import norvavel.netica.NeticaException;
import norvavel.netica.Node;
import norvavel.netica.State;

/**
 * One row of the bar chart of a NodePanel_BeliefBars: the state's name, its value as text, and a
 * bar as long as its normalized value.
 *
 * @see NodePanel_BeliefBars
 */
public class NodePanel_BeliefBarsRow extends JPanel implements DataDisplayer {

  /**
   * The font of the state name and the value.
   */
  public static Font defaultRowFont = new Font("SansSerif", Font.PLAIN, 11);

  /**
   * The label showing the state's name.
   */
  public JLabel stateNameJLabel;
  /**
   * The label showing the state's value: a probability for nature nodes, an expected utility
   * for decision nodes.
   */
  public JLabel valueJLabel;
  NodePanel_BeliefBars owner;
  int stateIndex;

  /**
   * Builds the row of the given state, reading its value from the owner's floats.
   * @param owner the belief-bars panel this row belongs to
   * @param state the state shown
   */
  public NodePanel_BeliefBarsRow(NodePanel_BeliefBars owner, State state) throws NeticaException {
    this.owner = owner;
    stateIndex = state.getIndex();
    setOpaque(false);
    setLayout(new BorderLayout());
    stateNameJLabel = new JLabel(state.getName());
    stateNameJLabel.setFont(defaultRowFont);
    stateNameJLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    add(stateNameJLabel, BorderLayout.CENTER);
    // The bar is painted in the space the right border leaves free.
    valueJLabel = new JLabel("", SwingConstants.RIGHT);
    valueJLabel.setFont(defaultRowFont);
    valueJLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, owner.bbBarsAreaWidth + 4));
    add(valueJLabel, BorderLayout.EAST);
    valueJLabel.setText(valueText());
  }

  /**
   * The value of this row's state as text, or "" when the owner has no values for it.
   */
  String valueText() {
    float[] f = owner.floats;
    if (f == null || stateIndex >= f.length)
      return "";
    if (owner.nodeKind == Node.DECISION_NODE) // expected utility
      return NodePanel.sigDigits(f[stateIndex], 2, false);
    return NodePanel.prob2String(f[stateIndex], NodePanel.probabilitiesFormat);
  }

  /**
   * Reads the owner's values again (the owner recomputes them first), and repaints.
   */
  public void refreshDataDisplayed() throws NeticaException {
    valueJLabel.setText(valueText());
    repaint();
  }

  /**
   * The row is always the owner's item height high.
   */
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    return new Dimension(d.width, owner.bbItemHeight);
  }

  /**
   * Paints the bar area at the right end of the row, and the bar over it.
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    int x = getWidth() - owner.bbBarsAreaWidth - 2;
    g.setColor(owner.bbBarsAreaColor);
    g.fillRect(x, 0, owner.bbBarsAreaWidth, getHeight());
    float[] nf = owner.norm_floats;
    if (nf == null || stateIndex >= nf.length)
      return;
    int len = Math.round(nf[stateIndex] * owner.bbBarsAreaWidth);
    g.setColor(owner.bbBarsColor);
    g.fillRect(x, (getHeight() - owner.bbBarHeight) / 2, len, owner.bbBarHeight);
  }
}
