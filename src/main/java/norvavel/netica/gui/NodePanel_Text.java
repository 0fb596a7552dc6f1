package norvavel.netica.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import norvavel.netica.NeticaException;
import norvavel.netica.Node;

/**
 * A component that displays a node's title as multi-line text, with no box around it.
 *
 * @see norvavel.netica.Node
 */
public class NodePanel_Text extends NodePanel {

  public NodePanel_Text(Node parentNode) throws Exception {
    super(parentNode);
    style = NODE_STYLE_TEXT;
    setupPanel();
  }

  /**
   * Adds the label holding the text and sizes the panel to it.
   */
  protected void setupPanel() throws Exception {
    super.setupPanel();
    setOpaque(false);
    setLayout(new BorderLayout());
    nodeTitleJLabel = new JLabel();
    nodeTitleJLabel.setFont(defaultTitleFont.deriveFont(java.awt.Font.PLAIN));
    nodeTitleJLabel.setText(toHtml(titleText()));
    add(nodeTitleJLabel, BorderLayout.CENTER);
    setSize(getPreferredSize());
  }

  /**
   * Reads the title again, keeping its line breaks.
   */
  public void refreshDataDisplayed() throws NeticaException {
    super.refreshDataDisplayed();
    if (parentNode != null)
      nodeTitleJLabel.setText(toHtml(titleText()));
  }

  /**
   * Text with line breaks as a one-label HTML string, so that "a\nb" shows on two lines.
   */
  static String toHtml(String text) {
    String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return "<html>" + s.replace("\r\n", "\n").replace("\n", "<br>") + "</html>";
  }
}
