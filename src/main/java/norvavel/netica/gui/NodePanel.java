package norvavel.netica.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import norvavel.netica.NeticaEvent;
import norvavel.netica.NeticaException;
import norvavel.netica.NeticaListener;
import norvavel.netica.Node;
import norvavel.netica.VisualNode;

/**
 * A component that displays a node.
 *
 */

public abstract class NodePanel extends JPanel implements RecursingEventListener, 
							  DataDisplayer, NeticaListener {


  /////////////////////////////////////////////////////////////////////////////
  //
  // Constants

  static String NETICA_APPL_STYLE_BELIEF_BARS = "belief_bars";
  static String NETICA_APPL_STYLE_LABELED_BOX = "labeled_box";
  static String NETICA_APPL_STYLE_SMALL_SHAPE = "small_shape";
  static String NETICA_APPL_STYLE_METER = "meter";

  /**
   * Automatically derive a style for the node panel.
   */
  public static final int NODE_STYLE_AUTO_SELECT = 0;
  /**
   * Draw a node as a labeled box.
   */
  public static final int NODE_STYLE_LABELED_BOX = 1;
  /**
   * Draw a node as a circle.
   */
  public static final int NODE_STYLE_CIRCLE = 2;
  /**
   * Do not draw the node.
   */
  public static final int NODE_STYLE_ABSENT = 3;
  /**
   * Draw the node with a bar chart of the beliefs in its states.
   */
  public static final int NODE_STYLE_BELIEF_BARS = 4;
  /**
   * Draw the node as a multi-line text string.
   */
  public static final int NODE_STYLE_TEXT = 5;

  /**
   * Currently drawn in gray.
   */
  public static final int DISPLAY_MODE_GRAYED = 0;
  /**
   * The default display mode.
   */
  public static final int DISPLAY_MODE_NORMAL = 1;
  /**
   * Currently drawn in a hilited color (default is red).
   */
  public static final int DISPLAY_MODE_HILITED = 2;

  /**
   * Display probabilities as a percentage, using the default percent format.
   */
  public static final int PROBABILITY_FORMAT_1 = 1;
  /**
   * Display probabilities as a percentage with 1 digit beyond the decimal point.
   */
  public static final int PROBABILITY_FORMAT_2 = 2;
  /**
   * Display probabilities with 2 digits beyond the decimal point.
   */
  public static final int PROBABILITY_FORMAT_3 = 3;
  /**
   * Display probabilities with 3 digits beyond the decimal point.
   */
  public static final int PROBABILITY_FORMAT_4 = 4;

  /////////////////////////////////////////////////////////////////////////////
  //
  // Class variables
  /**
   * The default background color of nature nodes.
   */
  public static Color defaultBackgroundColor_NatureNode = new Color(255, 250, 220);
  /**
   * The default background color of utility nodes.
   */
  public static Color defaultBackgroundColor_UtilityNode = new Color(192, 220, 192);
  /**
   * The default background color of decision nodes.
   */
  public static Color defaultBackgroundColor_DecisionNode = new Color(0, 255, 255);
  /**
   * The default background color to be used for non-text constant nodes.
   * null means the panel's background is left unset.
   */
  public static Color defaultBackgroundColor_ConstantNode = null;

  /**
   * How to display grayed nodes.
   */
  public static Color grayedModeBGColor = Color.gray;
  /**
   * How to display hilited nodes.
   */
  public static Color hilitedModeBGColor = Color.red;

  public static Color defaultBorderColor = Color.black;
  public static Color defaultForegroundColor = Color.black;
  public static Font defaultTitleFont = new Font("SansSerif", Font.BOLD, 14);
  public static Border defaultTitleBorder = BorderFactory.createEmptyBorder(2, 8, 2, 8);

  public static int probabilitiesFormat = PROBABILITY_FORMAT_2;

  /////////////////////////////////////////////////////////////////////////////
  //
  // Instance variables

  /**
   * The label showing the node's title.
   */
  public JLabel nodeTitleJLabel;
  /**
   * The node whose panel we're drawing.
   */
  Node parentNode;
  /**
   * The VisualNode attached to the parent Node.
   */
  VisualNode parentVisualNode;
  /**
   * The display style used to display the panel.
   */
  int style = NODE_STYLE_AUTO_SELECT;
  /**
   * How to display the node when not grayed or hilited.
   */
  Color normalModeBGColor;
  int displayMode = DISPLAY_MODE_NORMAL;
  /**
   * The node's kind (check this against constants defined in Node).
   */
  int nodeKind;
  int xPos,
    yPos;

  NodePanel(Node parentNode) throws Exception {
    this.parentNode = parentNode;
    this.parentVisualNode = parentNode.visual();
    nodeKind = parentNode.getKind();
    parentNode.addListener(this);
  }

  /**
   * Create a subclass of NodePanel (to be added to an Net panel) to
   * represent the given node in the given style.
   * @param n the node whose panel we're drawing
   * @param style how to draw it; use one of the NODE_STYLE constants.
   */
  public static NodePanel createNodePanel(Node n, int style) throws NeticaException {

    NodePanel p = null;

    // Disconnected nodes are always built in the absent style, whatever style the caller asked for.
    if (n.getKind() == Node.DISCONNECTED_NODE) {
      if (style != NODE_STYLE_ABSENT)
	style = NODE_STYLE_ABSENT;
    }

    try {
    switch (style) {

    // An absent node still gets a panel, so callers never receive null. It is a circle panel
    // shrunk to 10x10 and kept on its current centre.
    case NODE_STYLE_ABSENT: // null
      p = new NodePanel_Circle(n);
      p.style = NODE_STYLE_ABSENT;
      Point center = p.getCenter();
      p.setBounds(center.x - 5, center.y - 5, 10, 10);
      break;
    // A style string stored on the VisualNode wins and is matched by prefix. Unknown strings fall
    // back to belief bars. Each branch recurses with an explicit style, so this case is entered at
    // most once per call.
    case NODE_STYLE_AUTO_SELECT: {
      String name = n.getName();
      if ( n.visual().getStyle() != null ) {
	String ns = n.visual().getStyle();
	if ( ns.startsWith(NETICA_APPL_STYLE_LABELED_BOX) )
	  return createNodePanel( n, NODE_STYLE_LABELED_BOX );
	else if ( ns.startsWith(NETICA_APPL_STYLE_SMALL_SHAPE) )
	  return createNodePanel( n, NODE_STYLE_CIRCLE );
	else if ( ns.startsWith(NETICA_APPL_STYLE_BELIEF_BARS) )
	  return createNodePanel( n, NODE_STYLE_BELIEF_BARS );
	else // for now any unknown similar to default
	  return createNodePanel( n, NODE_STYLE_BELIEF_BARS );
      } else {
	// constant nodes named TITLEn and nodes named NOTEn are shown as text
	int kind = n.getKind();
	// Because && binds tighter than ||, CONSTANT_NODE is required only for TITLE names. So "TITLE3"
	// of that kind becomes text, "NOTE1" of any kind becomes text, and a bare "TITLE" or "NOTE" gets
	// belief bars.
	if ( (kind == Node.CONSTANT_NODE) &&
	     (name.startsWith("TITLE")) && (name.length() > 5) &&
	     ("0123456789".indexOf(name.charAt(5)) >= 0) ||
	     (name.startsWith("NOTE")) && (name.length() > 4) &&
	     ("0123456789".indexOf(name.charAt(4)) >= 0) ) {
	  p = createNodePanel(n, NODE_STYLE_TEXT);
	} else
	  p = createNodePanel(n, NODE_STYLE_BELIEF_BARS);
      }
      break;
    }
    // Nodes of any other kind asked for belief bars get a labeled box instead.
    case NODE_STYLE_BELIEF_BARS:
      // only nature and decision nodes get belief bars
      if (n.getKind() == Node.NATURE_NODE ||
	   n.getKind() == Node.DECISION_NODE) {
	p = new NodePanel_BeliefBars(n);
      } else{
	p = new NodePanel_LabeledBox(n);
      }
      break;
    case NODE_STYLE_LABELED_BOX:
      p = new NodePanel_LabeledBox(n);
      break;
    case NODE_STYLE_CIRCLE:
      p = new NodePanel_Circle(n);
      break;
    case NODE_STYLE_TEXT:
      p = new NodePanel_Text(n);
      break;

    // This exception is caught just below, so callers see the generic internal-error message
    // rather than this one.
    default:
      throw new NeticaException("Invalid VisualNode style");
    }
    } catch ( Exception e ) {
      e.printStackTrace();
      // but force handling problem
      throw new NeticaException("Internal NeticaJ error creating a NodePanel for node: "+
				n.getName());
    }
    // From here on p is never null, so callers need no null check.
    if ( p == null )  // just in case
      throw new NeticaException("null panel for node="+n.getName());
    return p;
  }

  /**
   * Listeners go onto the immediate children only, not onto this panel itself. A listener that is
   * both a MouseListener and a MouseMotionListener is added in both roles. Children that are
   * RecursingEventListeners pass it further down.
   */
  public void addListenerToAllComponents(EventListener listener) {
    // traverse only the immediate children 
    Component[] subComponents = getComponents();
    for (int i=0; i<subComponents.length; i++) {
      if (listener instanceof MouseMotionListener)
	subComponents[i].addMouseMotionListener((MouseMotionListener)listener);
      if (listener instanceof MouseListener)
	subComponents[i].addMouseListener((MouseListener)listener);
      if (subComponents[i] instanceof RecursingEventListener)
	((RecursingEventListener)subComponents[i])
	  .addListenerToAllComponents(listener);
    }
  }

  /**
   * Only a REMOVE_EVENT about this panel's own node detaches the panel. Afterwards parentNode is
   * null, so getNode returns null and refreshes do nothing.
   */
  public void eventOccurred(NeticaEvent e) {
    // the node was deleted
    if (e.getObject().equals(parentNode) && e.getKind() == NeticaEvent.REMOVE_EVENT) {
      parentNode = null;
      // The parent is read before removal, because getParent is null once the panel has been
      // removed.
      Container parent = getParent();
      setVisible(false);
      setEnabled(false);
      if (parent != null)
        parent.remove(this);
      this.removeNotify();
    }
  }

  public int getDisplayMode() {
    return displayMode;
  }

  public Node getNode() throws NeticaException {
    return parentNode;
  }

  public int getStyle() {
    return style;
  }

  /**
   * Move the node panel given number of pixels.
   */
  public void moveBy(int dx, int dy) throws NeticaException {
    // The arguments are offsets, not coordinates. Both the Swing location and the VisualNode
    // position move, keeping them in step. For example, a panel at (100,50) given moveBy(5,-3)
    // ends at (105,47).
    Point c = getLocation();
    setLocation(c.x + dx, c.y + dy);

    double oldPos[] = parentVisualNode.getPosition();
    parentVisualNode.setPosition( oldPos[0] + dx,
				  oldPos[1] + dy);
  }

  /**
   * Update the data displayed in this panel (observing the
   * current display mode), to reflect changes in the node
   */
  public void refreshDataDisplayed() throws NeticaException {
    if (parentNode == null)
      return;
    // Panels without a title label only repaint. Their children are not refreshed here.
    if (nodeTitleJLabel != null) {
      String title = parentNode.getTitle();
      if (title.equals(""))
	title = parentNode.getName();
      nodeTitleJLabel.setText(title);
      // refresh the data displayed in the sub-panels too
      Component[] subComponents = getComponents();
      for (int i=0; i<subComponents.length; i++) {
	if (subComponents[i] instanceof DataDisplayer)
	  ((DataDisplayer)subComponents[i]).refreshDataDisplayed();
      }
    }
    repaint();
  }

  public void removeListenerFromAllComponents(EventListener listener) {
    // traverse only the immediate children 
    Component[] subComponents = getComponents();
    for (int i=0; i<subComponents.length; i++) {
      if (listener instanceof MouseMotionListener)
	subComponents[i].removeMouseMotionListener((MouseMotionListener)listener);
      if (listener instanceof MouseListener)
	subComponents[i].removeMouseListener((MouseListener)listener);
      if (subComponents[i] instanceof RecursingEventListener)
	((RecursingEventListener)subComponents[i])
	  .removeListenerFromAllComponents(listener);
    }
  }

  /** Change the display mode */
  public void setDisplayMode(int newMode) {
    // Setting the mode it already has, or setting it while hidden, causes no repaint.
    if (newMode != displayMode) {
      displayMode = newMode;
      if (isVisible())
	repaint();
    }
  }

  /**
   * Sets up the layout of this panel, along with the background color.
   */
  protected void setupPanel() throws Exception {
    // text nodes get a null background and no border
    if ( style == NODE_STYLE_TEXT )
      setBackground(null);
    else {
      setBorder(BorderFactory.createLineBorder(defaultBorderColor));
      switch (nodeKind) {
      case Node.CONSTANT_NODE:
	setBackground(defaultBackgroundColor_ConstantNode);
	break;
      case Node.NATURE_NODE:
	setBackground(defaultBackgroundColor_NatureNode);
	break;
      case Node.UTILITY_NODE:
	setBackground(defaultBackgroundColor_UtilityNode);
	break;
      case Node.DECISION_NODE:
	setBackground(defaultBackgroundColor_DecisionNode);
	break;
      case Node.DISCONNECTED_NODE:
	setBackground(null);
	break;
      default:
	setBackground(defaultBackgroundColor_NatureNode);
      }
    }
    // This must come after the background is chosen. manageDisplayMode restores this color when
    // the mode returns to normal.
    normalModeBGColor = getBackground();
  }

  /**
   * The display mode is applied before super paints, so the background fill already uses the
   * mode's color.
   */
  public void paintComponent(Graphics g) {

    // Manage the display mode
    manageDisplayMode();
    super.paintComponent(g);
  }

  /** Change the background color according to what's expected for the
   * current displayMode. */
  void manageDisplayMode() {
    Color c = null,
      curC = getBackground();
    switch (displayMode) {
    case DISPLAY_MODE_GRAYED: c = grayedModeBGColor; break;
    case DISPLAY_MODE_HILITED: c = hilitedModeBGColor; break;
    default: c = normalModeBGColor;
    }
    // A null target means "inherit from the parent". The background is cleared only if it is still
    // set to something other than the parent's color (compared by identity). Otherwise
    // setBackground is skipped, because a changed background schedules yet another repaint from
    // inside painting.
    if ( c == null ) {
      if ( (curC != null) &&
	  (getParent() == null || (curC != getParent().getBackground())) )
	setBackground(null);
    } else if ( !c.equals(curC) )
      setBackground(c);
  }

  /**
   * The node's title, or its name when it has no title.
   */
  String titleText() throws NeticaException {
    String title = parentNode.getTitle();
    return title.equals("") ? parentNode.getName() : title;
  }

  Point getVisualNodeCenter() throws NeticaException {
    double[] pos = parentVisualNode.getPosition();
    // Casting truncates toward zero, so a position of 12.7 becomes 12.
    return new Point((int)pos[0], (int)pos[1]);
  }

  Point getCenter() {
    Rectangle b = getBounds();
    // Integer division applies: bounds (10,20,31,15) give a centre of (25,27).
    return new Point(b.x + b.width/2, b.y + b.height/2);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  //
  // Static utility methods


  static NumberFormat numFormat1 = NumberFormat.getPercentInstance();

  /**
   * Rounds to nAfterDecimalPoint places. For example, 12.345 with 1 place gives 12.3. With
   * padding, 12.0 and 2 places gives "12.00". Padding can supply at most 18 zeros. A negative
   * place count returns the plain string.
   */
  static String sigDigits(double val, int nAfterDecimalPoint, boolean padWithZeros) {
    if (nAfterDecimalPoint < 0)
      return ""+val;

    double power = Math.round(Math.pow(10, nAfterDecimalPoint));
    double nval = Math.round(val * power)/power;
    String snval = ""+nval;
    if (padWithZeros) {
      int dec = snval.indexOf('.');
      if (dec >= 0) {
        int lenAfterDec = snval.length() - dec - 1;
        if (lenAfterDec < nAfterDecimalPoint)
          snval = snval 
            + "000000000000000000".substring(0, nAfterDecimalPoint - lenAfterDec);
      }
    }
    if ((val > 0) && ("0.00000000000000".indexOf(snval) >= 0))
      snval = snval.substring(0, snval.length() - 1) + "+";
    return snval;
  }

  /**
   * For 0.1234, format 2 gives "12.3", format 3 gives "0.12" and format 4 gives "0.123". Format 1
   * uses the default-locale percent format, which rounds to whole percents. An unknown format is
   * reported and the raw value is returned.
   */
  static String prob2String(double val, int style) {
    switch (style) {
    case PROBABILITY_FORMAT_1:
      return numFormat1.format(val);
    case PROBABILITY_FORMAT_2:
      return sigDigits(val*100, 1, true) ;
    case PROBABILITY_FORMAT_3:
      return sigDigits(val, 2, true) ;
    case PROBABILITY_FORMAT_4:
      return sigDigits(val, 3, true) ;
    default:
      System.err.println("Invalid probability format: "+style);
      return ""+val;
    }
  }

  /**
   * Draw a dashed line from point (x1,y1) to (x2,y2) on the specified graphics.
   */
  static void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2,
			     double dashLen, double nodashLen) {
    double dist = Math.sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));
    // (mx,my) is the step from one dash start to the next, and (lx,ly) is one dash. For a
    // horizontal line of length 20 with dash 4 and gap 2, dashes run 0-4, 6-10 and 12-16, and the
    // final segment runs 18-20.
    double mx = (x2-x1)/(dist/(dashLen+nodashLen));
    double my = (y2-y1)/(dist/(dashLen+nodashLen));
    double lx = (x2-x1)/(dist/(dashLen));
    double ly = (y2-y1)/(dist/(dashLen));
    double count = 0;
    for (double cl = 0; cl < dist-dashLen; cl += (dashLen+nodashLen), count++) {
      g.drawLine((int)(x1+mx*count), (int)(y1+my*count),
                 (int)(x1+mx*count+lx), (int)(y1+my*count+ly));
    }
    if ((dashLen+nodashLen) * count <= dist) {    
      g.drawLine((int)(x1+mx*count), (int)(y1+my*count), x2, y2);
    }
  }

  /**
   * Draw a filled hexagon with a line around it.
   */
  static void drawFilledHexagon(Graphics g, int h, int w, Color linec, Color fillc) {
    // The four corner triangles outside the hexagon are filled in whatever color g already holds.
    // Only then is the hexagon filled with fillc (when not null) and outlined with linec. For h=20
    // and w=60 the outline is (0,10),(10,0),(49,0),(59,10),(49,19),(10,19).
    int h2 = h/2;
    int xPoints[] = new int[3];
    int yPoints[] = new int[3];
    // corner triangles on the left side of the hexagon
    xPoints[0] = 0;   yPoints[0]=h2;
    xPoints[1] = h2;   yPoints[1]=0;
    xPoints[2] = 0;   yPoints[2]=0;
    g.fillPolygon(xPoints, yPoints, 3);
    yPoints[2] = h; yPoints[1] = h;
    g.fillPolygon(xPoints, yPoints, 3);
    // corner triangles on the right side of the hexagon
    xPoints[2] = w; xPoints[0]=w; xPoints[1]=w-h2-1;
    g.fillPolygon(xPoints, yPoints, 3);
    yPoints[2] = 0; yPoints[1] = 0;
    g.fillPolygon(xPoints, yPoints, 3);
    // Now the line around the hexagon.
    int xPoints2[] = new int[6];
    int yPoints2[] = new int[6];
    xPoints2[0] = 0;   yPoints2[0]=h2;
    xPoints2[1] = h2;   yPoints2[1]= 0;
    xPoints2[2] = w-h2-1;   yPoints2[2]=0;
    xPoints2[3] = w-1;   yPoints2[3]=h2;
    xPoints2[4] = w-h2-1;   yPoints2[4]=h-1;
    xPoints2[5] = h2;   yPoints2[5]=h-1;
    if (fillc != null) {
      g.setColor(fillc);
      g.fillPolygon(xPoints2, yPoints2, 6);
    }
    g.setColor(linec);
    g.drawPolygon(xPoints2, yPoints2, 6);
  }


}
