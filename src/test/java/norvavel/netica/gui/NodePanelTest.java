/*
 * Builds node panels for the nodes of a small net, read afresh before each test, and checks which
 * panel class and style each node gets. It also checks the state names and percentages in
 * belief-bar rows, how moving a panel moves its node, what deleting the node does to its panel,
 * and that mouse listeners reach every row.
 */
package norvavel.netica.gui;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

import norvavel.netica.Environ;
import norvavel.netica.Net;
import norvavel.netica.Node;
import norvavel.netica.NodeList;
import norvavel.netica.Streamer;

public class NodePanelTest {

  /**
   * Each node tests one choice: a titled constant, a disconnected node with a position, a utility,
   * a labeled_box style, a plain parent, a positioned child, and twelve states with no table.
   */
  static final String NET =
      "bnet Panels {\n"
    + "  node TITLE1 { kind = CONSTANT; title = \"My net\"; };\n"
    + "  node Gone { kind = DISCONNECTED; position = (100, 60); };\n"
    + "  node Cost { kind = UTILITY; };\n"
    + "  node Boxed { states = (x, y); style = \"labeled_box\"; };\n"
    + "  node Rain { states = (yes, no); probs = (0.2, 0.8); };\n"
    + "  node Wet { states = (wet, dry); parents = (Rain);\n"
    + "    probs = (0.9, 0.1, 0.3, 0.7); position = (50, 40); };\n"
    + "  node Many { states = (s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11); };\n"
    + "  };\n";

  Net net;

  @Before
  public void readNet() throws Exception {
    net = new Net(new Streamer(new ByteArrayInputStream(NET.getBytes(StandardCharsets.UTF_8)),
                               "Panels", Environ.getDefaultEnviron()));
  }

  /**
   * Finds a node by name in a fresh list of the net's nodes; an unknown name fails the test.
   */
  Node node(String name) throws Exception {
    for (Node n : new NodeList(net))
      if (n.getName().equals(name))
        return n;
    throw new AssertionError("no node " + name);
  }

  /** The texts of the JLabels directly inside each row of a belief-bars panel. */
  static List<List<String>> rowTexts(NodePanel_BeliefBars p) {
    List<List<String>> rows = new ArrayList<>();
    for (Component row : p.rowsPanel.getComponents()) {
      // Every child of rowsPanel must be a row; labels nested deeper than a row's direct children
      // are not collected.
      assertTrue(row instanceof NodePanel_BeliefBarsRow);
      List<String> texts = new ArrayList<>();
      for (Component c : ((Container) row).getComponents())
        if (c instanceof JLabel)
          texts.add(((JLabel) c).getText());
      rows.add(texts);
    }
    return rows;
  }

  @Test
  public void createNodePanelChoosesTheStyle() throws Exception {
    // A constant node with a title shows as text carrying that title.
    NodePanel text = NodePanel.createNodePanel(node("TITLE1"), NodePanel.NODE_STYLE_AUTO_SELECT);
    assertTrue(text instanceof NodePanel_Text);
    assertTrue(text.nodeTitleJLabel.getText().contains("My net"));

    // kind 205 is absent whatever is asked: 10x10 on the centre of its visual position
    NodePanel gone = NodePanel.createNodePanel(node("Gone"), NodePanel.NODE_STYLE_BELIEF_BARS);
    assertEquals(NodePanel.NODE_STYLE_ABSENT, gone.getStyle());
    assertEquals(new Rectangle(95, 55, 10, 10), gone.getBounds());

    // A utility node gets a labeled box showing its name, even when belief bars are asked for.
    NodePanel cost = NodePanel.createNodePanel(node("Cost"), NodePanel.NODE_STYLE_BELIEF_BARS);
    assertTrue(cost instanceof NodePanel_LabeledBox);
    assertEquals("Cost", cost.nodeTitleJLabel.getText());

    assertTrue(NodePanel.createNodePanel(node("Boxed"), NodePanel.NODE_STYLE_AUTO_SELECT)
               instanceof NodePanel_LabeledBox);
    assertTrue(NodePanel.createNodePanel(node("Rain"), NodePanel.NODE_STYLE_AUTO_SELECT)
               instanceof NodePanel_BeliefBars);
  }

  @Test
  public void beliefBarsRowsShowStatesAndFollowFindings() throws Exception {
    Node wet = node("Wet");
    NodePanel_BeliefBars p = (NodePanel_BeliefBars)
      NodePanel.createNodePanel(wet, NodePanel.NODE_STYLE_BELIEF_BARS);
    // P(wet) = 0.2 * 0.9 + 0.8 * 0.3 = 0.42, shown as the percentage 42.0 with one decimal.
    assertEquals(Arrays.asList(Arrays.asList("wet", "42.0"), Arrays.asList("dry", "58.0")),
                 rowTexts(p));

    // After refreshDataDisplayed, the rows show Wet's row for Rain yes: 90 and 10.
    node("Rain").finding().enterState("yes");
    p.refreshDataDisplayed();
    assertEquals(Arrays.asList(Arrays.asList("wet", "90.0"), Arrays.asList("dry", "10.0")),
                 rowTexts(p));

    // more states than shown: the rows stay in the centre and "..." goes below them
    NodePanel_BeliefBars many = (NodePanel_BeliefBars)
      NodePanel.createNodePanel(node("Many"), NodePanel.NODE_STYLE_AUTO_SELECT);
    // Twelve equal states give each 100 / 12 ≈ 8.33, shown as 8.3; row 9 holds s9, so the rows
    // follow state order.
    List<List<String>> rows = rowTexts(many);
    assertEquals(NodePanel_BeliefBars.MAX_STATES_DISPLAYED, rows.size());
    assertEquals(Arrays.asList("s9", "8.3"), rows.get(9));
    BorderLayout layout = (BorderLayout) many.getLayout();
    assertSame(many.rowsPanel, layout.getLayoutComponent(BorderLayout.CENTER));
    assertEquals("...", ((JLabel) layout.getLayoutComponent(BorderLayout.SOUTH)).getText());
  }

  @Test
  public void moveByAndDeletion() throws Exception {
    Node wet = node("Wet");
    NodePanel p = NodePanel.createNodePanel(wet, NodePanel.NODE_STYLE_BELIEF_BARS);
    p.setLocation(100, 50);
    // The panel goes from (100, 50) to (105, 47), and the node's stored position moves by the same
    // (5, -3), from (50, 40) to (55, 37), whatever the panel's own location.
    p.moveBy(5, -3);
    assertEquals(105, p.getX());
    assertEquals(47, p.getY());
    double[] pos = wet.visual().getPosition();
    assertEquals(55, pos[0], 1e-9);
    assertEquals(37, pos[1], 1e-9);

    JPanel container = new JPanel();
    container.add(p);
    // Deleting the node takes its panel out of the container and clears the panel's node.
    wet.delete();
    assertNull(p.getParent());
    assertEquals(0, container.getComponentCount());
    assertNull(p.getNode());
    p.refreshDataDisplayed(); // does nothing once the node is gone
  }

  @Test
  public void listenersReachTheRows() throws Exception {
    NodePanel_BeliefBars p = (NodePanel_BeliefBars)
      NodePanel.createNodePanel(node("Rain"), NodePanel.NODE_STYLE_BELIEF_BARS);
    MouseAdapter l = new MouseAdapter() { };
    // Rain has two states, so each of its two rows must hold the listener for both clicks and
    // motion.
    p.addListenerToAllComponents(l);
    assertEquals(2, p.rowsPanel.getComponentCount());
    for (Component row : p.rowsPanel.getComponents()) {
      assertTrue(Arrays.asList(row.getMouseListeners()).contains(l));
      assertTrue(Arrays.asList(row.getMouseMotionListeners()).contains(l));
    }
    // Removal reaches the rows too.
    p.removeListenerFromAllComponents(l);
    for (Component row : p.rowsPanel.getComponents())
      assertFalse(Arrays.asList(row.getMouseListeners()).contains(l));
  }
}
