package norvavel.netica;

import java.util.Vector;

/**
  A node of a <a href="Net.html">Net</a>: a variable with its
  <a href="State.html">States</a>, table, findings and visual information.
**/

public class Node extends General {

  /** Node kinds. */
  public static final int NATURE_NODE = 201,
                          CONSTANT_NODE = 202,
                          DECISION_NODE = 203,
                          UTILITY_NODE = 204,
                          DISCONNECTED_NODE = 205;

  /** Node types. */
  public static final int CONTINUOUS_TYPE = 101,
                          DISCRETE_TYPE = 102;

  long nodePtr;
  Net net;
  private VisualNode visual;
  private Value finding, action;
  private Vector listeners = new Vector();

  /**
   * A node with no engine node behind it yet; used to wrap the nodes of a net that is read.
   */
  protected Node () throws NeticaException {
    parentType = 2;
  }

  /**
   * Creates a node in the net, with the given number of states (0 makes a
   * continuous node).
   *
   * @param name the node's name.
   * @param numStates the number of states.
   * @param net the net it belongs to.
   * @throws NeticaException Something went wrong.
   */
  public Node (String name, int numStates, Net net) throws NeticaException {
    this();
    parentEnv = net.parentEnv;
    this.net = net;
    nodePtr = NETICA.NewNode_bn (name, numStates, net.netPtr);
    parentEnv.testForError();
    net.nodes.add (this);
  }

  /**
   * Creates a discrete node in the net, with the states named in the
   * comma-separated list.
   *
   * @param name the node's name.
   * @param stateNames the state names, such as "low,medium,high".
   * @param net the net it belongs to.
   * @throws NeticaException Something went wrong.
   */
  public Node (String name, String stateNames, Net net) throws NeticaException {
    this (name, stateNames.split (",").length, net);
    NETICA.SetNodeStateNames_bn (nodePtr, stateNames);
    parentEnv.testForError();
  }

  long getPtr () {
    return nodePtr;
  }

  /**
   * Deletes the node, after sending a REMOVE_EVENT to its listeners.
   */
  public void delete () throws NeticaException {
    NeticaEvent event = new NeticaEvent (NeticaEvent.REMOVE_EVENT, this);
    for (int i = 0; i < listeners.size(); i++)
      ((NeticaListener) listeners.get(i)).eventOccurred (event);
    NETICA.DeleteNode_bn (nodePtr);
    parentEnv.testForError();
    net.nodes.remove (this);
    nodePtr = 0;
  }

  /**
   * Adds a listener, which is told when the node is deleted.
   */
  public void addListener (NeticaListener listener) {
    listeners.add (listener);
  }

  public Net getNet () {
    return net;
  }

  public String getName () throws NeticaException {
    String name = NETICA.GetNodeName_bn (nodePtr);
    parentEnv.testForError();
    return name;
  }

  /**
   * @return the node's title, or "" when it has none.
   */
  public String getTitle () throws NeticaException {
    String title = NETICA.GetNodeTitle_bn (nodePtr);
    parentEnv.testForError();
    return title;
  }

  /**
   * @return NATURE_NODE, CONSTANT_NODE, DECISION_NODE, UTILITY_NODE or DISCONNECTED_NODE.
   */
  public int getKind () throws NeticaException {
    int kind = NETICA.GetNodeKind_bn (nodePtr);
    parentEnv.testForError();
    return kind;
  }

  /**
   * @return CONTINUOUS_TYPE or DISCRETE_TYPE.
   */
  public int getType () throws NeticaException {
    int type = NETICA.GetNodeType_bn (nodePtr);
    parentEnv.testForError();
    return type;
  }

  public int getNumStates () throws NeticaException {
    int num = NETICA.GetNodeNumberStates_bn (nodePtr);
    parentEnv.testForError();
    return num;
  }

  /**
   * @return the State of the given index.
   */
  public State state (int index) throws NeticaException {
    return new State (this, index);
  }

  /**
   * @return the State of the given name.
   * @throws NeticaException when the node has no state of that name.
   */
  public State state (String name) throws NeticaException {
    int index = NETICA.GetStateNamed_bn (name, nodePtr);
    parentEnv.testForError();
    if (index < 0)
      throw new NeticaException ("Node " + getName() + " has no state named " + name);
    return new State (this, index);
  }

  /**
   * @return the node's levels, or null when it has none.
   */
  public double[] getLevels () throws NeticaException {
    double[] levels = NETICA.GetNodeLevels_bn (nodePtr);
    parentEnv.testForError();
    return levels;
  }

  /**
   * Sets the node's levels: a discrete node's numeric value for each state,
   * or a continuous node's state bounds (one more than its states).
   */
  public void setLevels (double[] levels) throws NeticaException {
    NETICA.SetNodeLevels_bn (nodePtr, levels);
    parentEnv.testForError();
  }

  /**
   * @return the visual information of this node.
   */
  public VisualNode visual () throws NeticaException {
    if (visual == null)
      visual = new VisualNode (this);
    return visual;
  }

  /**
   * @return the finding entered for this node.
   */
  public Value finding () {
    if (finding == null)
      finding = new Value (this, Value.FINDING_VALUE_TYPE);
    return finding;
  }

  /**
   * @return the action entered for this decision node.
   */
  public Value action () {
    if (action == null)
      action = new Value (this, Value.ACTION_VALUE_TYPE);
    return action;
  }

  /**
   * @return the belief in each state, given the findings entered in the net.
   */
  public float[] getBeliefs () throws NeticaException {
    float[] beliefs = NETICA.GetNodeBeliefs_bn (nodePtr);
    parentEnv.testForError();
    return beliefs;
  }

  /**
   * @return the expected utility of each state of this decision node.
   */
  public float[] getExpectedUtils () throws NeticaException {
    float[] utils = NETICA.GetNodeExpectedUtils_bn (nodePtr);
    parentEnv.testForError();
    return utils;
  }

  /**
   * @return the real value that the findings fix for this node, or Environ.UNDEF_DBL.
   */
  public double calcValue () throws NeticaException {
    double value = NETICA.CalcNodeValue_bn (nodePtr);
    parentEnv.testForError();
    return value;
  }

}
