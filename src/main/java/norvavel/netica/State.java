package norvavel.netica;

/**
  <p>Nodes are composed of a set of states.  Netica-J uses the State class to
  represent states.  States are always associated with a node.</p>

  <p>The State class contains no public constructors; <em>States should only
  be created, deleted, copied and manipulated using methods in the Node
  class.</em>  States should never be passed between
  <a href="Environ.html">Environments</a>, as strange and undefined behavior
  may ensue.</p>
**/

public class State extends General {

  public static final int EVERY_STATE = -5; //means "hold for every possible state"
  public static final int IMPOSS_STATE = -4; //means "impossible state of a node"
  public static final int UNDEF_STATE = -3; //means "no state of node"

	Node parent;
  /**
   * Position in the parent node's state list; -1 only until the constructor stores the real index.
   */
  int stateIndex = -1; 

	State(Node parent, int stateIndex) throws NeticaException {
		this.stateIndex = stateIndex;
    this.parent = parent;
    parentEnv = parent.parentEnv;
    // Type 3 marks a state; User rejects every field operation for this type.
    parentType = 3;
	}
  
  
  /**
   * @see norvavel.netica.General#delete() 
   */
  public void delete ()
              throws NeticaException
  {
    // stateIndex is left as it was after the native state is removed.
    NETICA.RemoveNodeState_bn (parent.nodePtr, stateIndex);
    parentEnv.testForError();
  }   
  
  
  /**
   * Index. 
   * 
   * @return the index of this State object in the state list of its parent Node.
   */
  public int getIndex() { return stateIndex; }  
  
  
  public Node getNode() { return parent;  }  

  /**
   * @return the name of this state.
   */
  public String getName() throws NeticaException {
    String name = NETICA.GetNodeStateName_bn (parent.nodePtr, stateIndex);
    parentEnv.testForError();
    return name;
  }

  /**
   * Gets the numeric level of the current state.  The value returned is taken
   * out of the levels associated with the parent node.
   * 
   * @return The numeric level of the current state.
   * @throws NeticaException
   */
  public double getNumeric() throws NeticaException {
		// Levels belong to the whole node; this state's level is the entry at stateIndex.
		double levs[] = getNode().getLevels();
    if (levs == null)
			throw new NeticaException("Levels have not yet been assigned to this discrete state.  " +
        "Call setNumeric() or Node.setLevels() first.");
		else
			return levs[stateIndex];
	}
  
   
  /**
   * Sets the numeric level of the current state by updating the levels of
   * the parent node.
   * 
   * @param numericValue This is the new numeric value to assign.
   * @throws NeticaException
   */
  public void setNumeric(double numericValue) throws NeticaException {
		// Continuous nodes are rejected before any levels are read or written.
		if (getNode().getType() == Node.CONTINUOUS_TYPE)
			throw new NeticaException("Node.setNumeric() can only be called on discrete nodes (i.e., " +
        "where node.getType() == Node.DISCRETE_TYPE).");
		double levs[] = getNode().getLevels();
		// With no levels yet, every other state gets 0.0; for 3 states, setting index 1 to 5.0
		// stores {0.0, 5.0, 0.0}.
		if (levs == null) //state currently has no numeric value
			levs = new double[getNode().getNumStates()];
		levs[stateIndex] = numericValue;
		// The whole array is written back, since levels are set per node, not per state.
		getNode().setLevels(levs);
	}

}
