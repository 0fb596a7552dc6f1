/*
 * Builds a node panel from a title label at the top, one row per state in a grid in the centre,
 * and an optional bottom label. The constructor calls setupPanel after the NodePanel constructor
 * has set parentNode and nodeKind. getFloats reads the node's beliefs or expected utilities into
 * floats, and normalize turns them into norm_floats. Each row is built with a reference to this
 * panel. refreshDataDisplayed recomputes both arrays before it refreshes the rows, so the rows
 * update after the new values are in place.
 */
package norvavel.netica.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import norvavel.netica.Environ;
import norvavel.netica.NeticaException;
import norvavel.netica.Node;

/**
 * A component that displays a node as a titled box with a bar chart
 * of the values of its states.
 *
 * @see norvavel.netica.Node
 */
public class NodePanel_BeliefBars extends NodePanel {

  /**
   * When null, the panel keeps the background that NodePanel.setupPanel picked for the node's
   * kind; any other value replaces it on every belief-bar panel.
   */
  public static Color defaultBackgroundColor = null;
  /**
   * These copies are taken once, when the class loads, so assigning a new object to a NodePanel
   * static later does not change them.
   */
  public static Color defaultForegroundColor = NodePanel.defaultForegroundColor;
  public static Color defaultBorderColor = NodePanel.defaultBorderColor;
  public static Font defaultTitleFont = NodePanel.defaultTitleFont;
  public static Border defaultTitleBorder = NodePanel.defaultTitleBorder;

  /**
   * setupPanel uses these bounds to clamp the panel's width after layout; the height is left
   * alone.
   */
  public static int minWidth = 180, maxWidth = 500;

  public static Color defaultBbBarsAreaColor = new Color(192, 220, 192);
  public static Color defaultBbBarsColor = Color.black;
  public static int defaultBbItemHeight = 13;
  public static int defaultBbBarsAreaWidth = 50;
  public static int defaultBbBarHeight = 8;
  /**
   * With 14 states, for example, only the first 10 get rows and a "..." label is added below them.
   */
  public static int MAX_STATES_DISPLAYED = 10;

  public BBRowsPanel rowsPanel = new BBRowsPanel();
  public JLabel continuousInfoJLabel;
  Color borderColor = defaultBorderColor;
  Color bbBarsAreaColor = defaultBbBarsAreaColor;
  Color bbBarsColor = defaultBbBarsColor;
  int bbBarHeight = defaultBbBarHeight;
  int bbItemHeight = defaultBbItemHeight;
  int bbBarsAreaWidth = defaultBbBarsAreaWidth;
  int nStates, nRows = 0;
  /**
   * Set to false only when getFloats catches a NeticaException; each call of getFloats sets it
   * back to true first.
   */
  boolean floatsAvailable = true;
  float floats[] = null;
  float norm_floats[] = null;

  /**
   * The constructor sets style before setupPanel runs, because the inherited setupPanel checks
   * style to decide on the border and background.
   */
  public NodePanel_BeliefBars(Node parentNode) throws Exception {
    super(parentNode);
    style = NODE_STYLE_BELIEF_BARS;
    setupPanel();
  }

  protected void setupPanel() throws Exception {
      super.setupPanel();
      nStates = parentNode.getNumStates();
      // A node with 4 states gets 4 rows; one with 25 states gets 10.
      nRows = Math.min( nStates, MAX_STATES_DISPLAYED);
      // Clamps a negative state count so that the GridLayout and the row loop never get a negative
      // size.
      if (nRows < 0) {
          nRows = 0;
      }

      if (defaultBackgroundColor != null)
          setBackground(defaultBackgroundColor);

      setLayout(new BorderLayout());
      String title = parentNode.getTitle();
      if (title.equals("")) {
          title = parentNode.getName();
      }
      nodeTitleJLabel = new JLabel(title, javax.swing.SwingConstants.CENTER);
      nodeTitleJLabel.setBackground(null);
      nodeTitleJLabel.setForeground(null);
      nodeTitleJLabel.setFont(defaultTitleFont);
      nodeTitleJLabel.setBorder(defaultTitleBorder);
      add(nodeTitleJLabel, BorderLayout.NORTH);

      // With zero states no values are fetched and the 3-row grid stays empty; rowsPanel is then
      // never added to the panel.
      if (nStates != 0) {
          floats = getFloats();
          norm_floats = normalize(floats, (nodeKind == Node.NATURE_NODE));
          rowsPanel.setLayout(new GridLayout(nRows, 1));
          for (int i = 0; i < nRows; i++) {
              // Rows exist only for states 0 to nRows-1, so any states past the cap are never
              // shown.
              NodePanel_BeliefBarsRow row = new NodePanel_BeliefBarsRow(this, parentNode.state(i));
              rowsPanel.add(row);
          }
          rowsPanel.setBorder(null);
          add(rowsPanel, BorderLayout.CENTER);
          if (nRows < nStates) {
              add(new JLabel("..."), BorderLayout.SOUTH);
          }
      } else {
          rowsPanel.setLayout(new GridLayout(3, 1));
          nRows = 3;
      }

      // continuous node with a known value
      if (parentNode.getType() == Node.CONTINUOUS_TYPE
              && parentNode.calcValue() != Environ.UNDEF_DBL) {
          // The value is read again here instead of reusing the one from the test above.
          String s = "" + parentNode.calcValue();
          continuousInfoJLabel = new JLabel(s, javax.swing.SwingConstants.CENTER);
          add(continuousInfoJLabel, BorderLayout.SOUTH);
      }
      doLayout();
      // Example: a preferred width of 120 gives a size of 180 by the preferred height, and 620
      // gives 500.
      setSize(getPreferredSize());
      // keep the width between minWidth and maxWidth
      if (getPreferredSize().width < minWidth)
          setSize(minWidth, getHeight());
      if (getPreferredSize().width > maxWidth)
          setSize(maxWidth, getHeight());
  }

  /**
   * For nature nodes, each value becomes its share of the sum, so {1,3} becomes {0.25,0.75}; a
   * zero sum gives every entry 1/n. For other kinds, values are mapped linearly into 0.2 to 0.8,
   * so {2,5,8} becomes {0.2,0.5,0.8}; all-equal values give every entry 1/n.
   */
  float[] normalize(float[] f, boolean nature) {
    if (f == null) {
      return null;
    }
    float[] norm_f = new float[f.length];
    if (nature) {
      // Normalized relative positions for Nature nodes
      float sum = 0;
      for (int i = 0; i < f.length; i++) {
        sum += f[i];
      }
      if (sum == 0) {
        for (int i = 0; i < f.length; i++) {
          norm_f[i] = (float) 1 / f.length;
        }
      } else {
        for (int i = 0; i < f.length; i++) {
          norm_f[i] = f[i] / sum;
        }
      }
    } else {
      // Normalized relative values for decision/utility nodes
      float f_min = Float.MAX_VALUE;
      // -Float.MAX_VALUE is the most negative finite float, whereas Float.MIN_VALUE is the
      // smallest positive one.
      float f_max = -Float.MAX_VALUE;
      for (int i = 0; i < f.length; i++) {
        if (f[i] < f_min) {
          f_min = f[i];
        }
        if (f[i] > f_max) {
          f_max = f[i];
        }
      }
      float ndelta = f_max - f_min;
      if (ndelta == 0) {
        for (int i = 0; i < f.length; i++) {
          norm_f[i] = (float) 1 / (f.length); //If no contrast, show all equal
        }
      } else {
        for (int i = 0; i < f.length; i++) {
          norm_f[i] = .6f * (f[i] - f_min) / ndelta + .2f;
        }
      }

    }
    return norm_f;
  }

  /**
   * floatsAvailable is reset on every call. Kinds other than decision and nature nodes always get null.
   */
  float[] getFloats() {
      float f[] = null;
      floatsAvailable = true;
      try {
          // This call sits inside the try, so a NeticaException it throws also leads to the
          // fallback below.
          parentNode.getName();
          if (nodeKind == Node.DECISION_NODE) {
              f = parentNode.getExpectedUtils();
          } else if (nodeKind == Node.NATURE_NODE) {
              f = parentNode.getBeliefs();
          }
      } catch (NeticaException busy) {
          // On failure a nature node gets a uniform array, for example 0.25 each for 4 states,
          // while a decision node gets null.
          floatsAvailable = false;
          if (nodeKind == Node.NATURE_NODE) {
              f = new float[nStates];
              for (int i = 0; i < nStates; i++) {
                  f[i] = (float) 1 / nStates;
              }
          }
      }
      return f;
  }

  /**
   * Examine if any values have changed in the node,
   * update them and repaint.
   */
  public void refreshDataDisplayed() throws NeticaException {
    // The super call updates the title, refreshes direct children and repaints; it does nothing
    // once the node has been removed, which is why the check follows.
    super.refreshDataDisplayed();
    if (getNode() == null) {
      return;
    }
    floats = getFloats();
    norm_floats = normalize(floats, (nodeKind == Node.NATURE_NODE));
    // The rows are children of rowsPanel, not of this panel, so the inherited loop never reaches
    // them; they are refreshed here.
    Component[] subComponents = rowsPanel.getComponents();
    for (int i = 0; i < subComponents.length; i++) {
      if (subComponents[i] instanceof DataDisplayer) {
        ((DataDisplayer) subComponents[i]).refreshDataDisplayed();
      }
    }
  }

  public void paintComponent(java.awt.Graphics g) {

    // A panel whose node was removed paints nothing, not even its background.
    try {
          if (getNode() == null) {
            return;
          }
    } catch(Exception e) {
        }
    super.paintComponent(g);
    g.setColor(defaultBorderColor);
    int labelHeight = nodeTitleJLabel.getHeight();
    // Draws a separator line just below the title label.
    g.drawLine(0, labelHeight, this.getWidth(), labelHeight);
    if (continuousInfoJLabel != null) {
      // Draws a separator line just above the continuous-value label, when that label exists.
      int y = getHeight() - continuousInfoJLabel.getHeight() - 1;
      g.drawLine(0, y, this.getWidth(), y);
    }
  } //end paint method

  /**
   * Listeners added to the node panel must reach the rows as well.
   * NodePanel.addListenerToAllComponents recurses only into children that implement
   * RecursingEventListener, so this container implements it and passes each listener on to its
   * rows.
   */
  class BBRowsPanel extends JPanel implements
          RecursingEventListener {

    // Forward the requests to all subcomponents
    public void addListenerToAllComponents(EventListener listener) {
      // traverse only the immediate children 
      Component[] subComponents = getComponents();
      for (int i = 0; i < subComponents.length; i++) {
        if (listener instanceof MouseMotionListener) {
          subComponents[i].addMouseMotionListener((MouseMotionListener) listener);
        }
        if (listener instanceof MouseListener) {
          subComponents[i].addMouseListener((MouseListener) listener);
        }
        if (subComponents[i] instanceof RecursingEventListener) {
          ((RecursingEventListener) subComponents[i]).addListenerToAllComponents(listener);
        }
      }
    }

    public void removeListenerFromAllComponents(EventListener listener) {
      // traverse only the immediate children 
      Component[] subComponents = getComponents();
      for (int i = 0; i < subComponents.length; i++) {
        if (listener instanceof MouseMotionListener) {
          subComponents[i].removeMouseMotionListener((MouseMotionListener) listener);
        }
        if (listener instanceof MouseListener) {
          subComponents[i].removeMouseListener((MouseListener) listener);
        }
        if (subComponents[i] instanceof RecursingEventListener) {
          ((RecursingEventListener) subComponents[i]).removeListenerFromAllComponents(listener);
        }
      }
    }
  }
}
