package norvavel.netica;

import java.awt.Color;

/**
  Visual information (eg location & style) associated with a node.
**/

public class VisualNode {

  static final int TITLE_LABEL     = 1;
  static final int NAME_LABEL    = 2;
  static final int NAME_COLON_TITLE_LABEL = 3;
  static final int TITLE_PAREN_NAME_LABEL = 4;

  Node parentNode;
  /**
   * Never assigned in this class, so it keeps its default 0; the calls below pass it where
   * getPosition and setPosition pass a literal 0.
   */
  private long visPtr;
  double[] pos;
  int xPos, yPos;

  VisualNode (Node parent) throws NeticaException
  {
    parentNode = parent;
  }


  /**
   * Gets the node to which this visual information belongs.
   */
  public Node getNode() {
    return parentNode;
  }

  /**
   * Uses <em>GetNodeVisPosition_bn</em>, with paramater 0.
   */
  public double[] getPosition () throws NeticaException {
    // Two slots for the native call to fill with the position.
    double result[] = new double [2];
    NETICA.GetNodeVisPosition_bn (parentNode.nodePtr, 0, result);
    parentNode.parentEnv.testForError();

    return result;
  }

  /**
   * Gets the display style of the node.
   * Uses <em>GetNodeVisStyle_bn</em>.
   */
  public String getStyle() throws NeticaException
  {
    // Errors come back through the environment's error check, not through the returned string.
    String ret = NETICA.GetNodeVisStyle_bn (parentNode.nodePtr, visPtr);
    parentNode.parentEnv.testForError();
    return ret;
  }

  /**
   * Sets Color.
   * 
   * Currently sets nothing; only checks for pending errors.
   * 
   * @param col java.awt.Color
   */
  void setColor (Color col) throws NeticaException
  {
    // Only surfaces errors already pending in the environment; col is not used.
    parentNode.parentEnv.testForError();
  }

  /**
   * Sets the font.
   * Uses <em>SetNodeVisFont_bn</em>.
   */
  void setFont (String fontName, double fontSize, int boldItalic) throws NeticaException
  {
    NETICA.SetNodeVisFont_bn (parentNode.nodePtr, visPtr, fontName, fontSize, boldItalic);
    parentNode.parentEnv.testForError();
  }

  /**
   * Sets Hidden.
   * Uses <em>SetNodeVisHidden_bn</em>.
   */
  void setHidden (boolean b) throws NeticaException
  {
    NETICA.SetNodeVisHidden_bn (parentNode.nodePtr, visPtr, b);
    parentNode.parentEnv.testForError();
  }

  /**
   * Set Maximum States.
   * Uses <em>SetNodeVisMaxStates_bn</em>.
   */
  void setMaxStates (int maxStates) throws NeticaException
  {
    NETICA.SetNodeVisMaxStates_bn (parentNode.nodePtr, visPtr, maxStates);
    parentNode.parentEnv.testForError();
  }

  /**
   * Sets the position.
   * Uses <em>SetNodeVisPosition_bn</em>
   * @param X
   * @param Y
   */
  public void setPosition (double X, double Y) throws NeticaException
  {
    // The native call returns nothing; errors are reported through testForError only.
    NETICA.SetNodeVisPosition_bn (parentNode.nodePtr, 0, X, Y);
    parentNode.parentEnv.testForError();
  }

  /**
   * Sets the size.
   * Uses <em>SetNodeVisSize_bn</em>.
   */
  void setSize (double width, double height) throws NeticaException
  {
    NETICA.SetNodeVisSize_bn (parentNode.nodePtr, visPtr, width, height);
    parentNode.parentEnv.testForError();
  }
  
  
  /**
   * Sets the display style of the node.
   * Uses <em>SetNodeVisStyle_bn</em>.
   * @param styleString
   */
  public void setStyle (String styleString) throws NeticaException
  {
    // Errors surface from testForError, so an invalid style string throws here.
    NETICA.SetNodeVisStyle_bn (parentNode.nodePtr, visPtr, styleString);
    parentNode.parentEnv.testForError();
  }

}
