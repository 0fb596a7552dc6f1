/*
 * Runs three passes over one NodeList taken from the net: findings are entered by node name, then
 * each node's beliefs are printed per state, then one NodePanel per node is placed on an
 * absolute-layout frame. Any NeticaException along the way ends the run with its message.
 */
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JPanel;

import norvavel.netica.Net;
import norvavel.netica.NeticaException;
import norvavel.netica.Node;
import norvavel.netica.NodeList;
import norvavel.netica.Streamer;
import norvavel.netica.gui.NodePanel;

/**
 * Reads a net, enters the findings given as Node=state arguments, prints each node's beliefs and,
 * when a display is available, shows a panel for every node.
 * Run: java -cp target/classes examples/Demo.java examples/Sprinkler.dne [Node=state ...]
 */
public class Demo {
  public static void main(String[] args) throws Exception {
    try {
      Net net = new Net(new Streamer(args[0]));
      NodeList nodes = new NodeList(net);
      for (int i = 1; i < args.length; i++) {
        // The limit of 2 keeps any later '=' in the state part, so "A=b=c" gives node "A" and
        // state "b=c", while a bare "A" gives one element and enters "".
        String[] finding = args[i].split("=", 2);
        Node node = null;
        // There is no break, so if names repeat, the last match is used.
        for (Node n : nodes)
          if (n.getName().equals(finding[0]))
            node = n;
        if (node == null)
          throw new NeticaException("No node named " + finding[0]);
        node.finding().enterState(finding.length > 1 ? finding[1] : "");
      }
      for (Node node : nodes) {
        System.out.print(node.getName() + ":");
        // A node with zero states gets only its name, and no belief array is read for it.
        if (node.getNumStates() == 0) {
          System.out.println();
          continue;
        }
        float[] beliefs = node.getBeliefs();
        for (int s = 0; s < node.getNumStates(); s++)
          System.out.printf("  %s %.4f", node.state(s).getName(), beliefs[s]);
        System.out.println();
      }
      // The beliefs are already printed, so a run without a display still gives its full text
      // output.
      if (GraphicsEnvironment.isHeadless())
        return;
      // The null layout lets the setLocation calls below decide where each panel goes.
      JPanel panel = new JPanel(null);
      for (Node node : nodes) {
        NodePanel p = NodePanel.createNodePanel(node, NodePanel.NODE_STYLE_AUTO_SELECT);
        double[] pos = node.visual().getPosition();
        // The casts drop the fractions of the stored position, so 120.7 becomes pixel 120.
        p.setLocation((int) pos[0], (int) pos[1]);
        panel.add(p);
      }
      JFrame frame = new JFrame(args[0]);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.add(panel);
      frame.setSize(520, 420);
      frame.setVisible(true);
    } catch (NeticaException e) {
      System.err.println(e.getMessage());
      // This exits with status 1 only for NeticaException. Other exceptions leave main through its
      // throws clause.
      System.exit(1);
    }
  }
}
