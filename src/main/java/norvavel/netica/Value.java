package norvavel.netica;

//**+******+**************************************************************+
//**+******+**************************************************************+
/**
  A Value is the finding entered for a chance node or the action entered for
  a decision node.  Values are associated with a Node.
**/
//**+******+**************************************************************+
public class Value {
  
  Node parent;
  Environ parentEnv;
  
  //**+******+**************************************************************+
  //Value types.  Value objects are created only by Node methods.
  static final int
    FINDING_VALUE_TYPE = 1,
    ACTION_VALUE_TYPE = 2,
    BELIEF_VALUE_TYPE = 3,
    CALCULATED_VALUE_TYPE = 4;
  /**
   * Only FINDING_VALUE_TYPE or ACTION_VALUE_TYPE; the constructor allows no other.
   */
  int valueType;
  
  //**+******+**************************************************************+
  //possible kinds of actual values.
  public static final int
    NO_VALUE       = -3,  
    REAL_VALUE     = -25,
    STATE_VALUE    = -20,
    STATE_NOT_VALUE  = -7,  
    LIKELIHOOD_VALUE = -6,  
    GAUSSIAN_VALUE   = -15, 
    INTERVAL_VALUE   = -10; 
  
  //**+******+**************************************************************+
  //CONSTRUCTORS
  
  Value (Node n, int valType) {
    parent = n;
    parentEnv = n.parentEnv;
    
    // For any other type this prints to stderr and ends the whole JVM rather than throwing.
    switch (valType) {
      case FINDING_VALUE_TYPE:
      case ACTION_VALUE_TYPE:
        valueType = valType;
        break;
      default:
        System.err.println(" No such Value.valueType: "
          + valType);
        System.exit(-1);
    }
  }

  
//**+******+**************************************************************+
//Methods clear values associated with this Node.
public void clear () throws NeticaException {
    // Retracts everything entered on the node, whether this Value is a finding or an action.
    NETICA.RetractNodeFindings_bn (parent.nodePtr);
    parentEnv.testForError();
  }

  
  //**+******+**************************************************************+
  //Methods enter values associated with this FINDING_VALUE/ACTION_VALUE Node.
  
  /** 
    Enters a calibration finding for this node.  Only allowed for finding
    values.
    <p> Uses <em>EnterNodeCalibration_bn</em>.
  **/
  public void enterCalibration (float probS[]) throws NeticaException {
    // Calibration is rejected on action values before the native call.
    assertFindingsOnly();
    NETICA.EnterNodeCalibration_bn (parent.nodePtr, probS);
    parentEnv.testForError();
  }
  
  /** 
    Enters a Gaussian finding with the given mean and standard deviation.
    Only allowed for finding values.
    <p> Uses <em>EnterNodeGaussian_bn</em>.
  **/
  public void enterGaussian(double mean, double stdDeviation) throws NeticaException {
    assertFindingsOnly();
    NETICA.EnterNodeGaussian_bn(parent.nodePtr, mean, stdDeviation);
    parentEnv.testForError();
  }
  
  /** 
    Enters an interval finding between lowerVal and higherVal.
    Only allowed for finding values.
    <p> Uses <em>EnterNodeInterval_bn</em>.
  **/
  public void enterInterval(double lowerVal, double higherVal) throws NeticaException {
    assertFindingsOnly();
    NETICA.EnterNodeInterval_bn(parent.nodePtr, lowerVal, higherVal);
    parentEnv.testForError();
  }
   
  /** 
    This method enters likelihood values into the node, or a randomized
    action for action values.
    <p> Uses <em>EnterNodeLikelihood_bn</em> or <em>EnterActionRandomized_bn</em>.
  **/
  public void enterLikelihood(float probS[]) throws NeticaException {
    // probS is entered as a likelihood for findings and as a randomized action for actions.
    switch (valueType) {
      case FINDING_VALUE_TYPE:
        NETICA.EnterNodeLikelihood_bn (parent.nodePtr, probS);
        break;
      case ACTION_VALUE_TYPE:
        NETICA.EnterActionRandomized_bn (parent.nodePtr, probS);
        break;
      default:
        throw new NeticaException (NeticaException.UNIMPLEMENTED_JAVAEXCEPTION,
          "Unimplemented function for this Value type");
    }
    parentEnv.testForError();
  }
  
  /**
    Enter a real valued Finding.
  **/
  public void enterReal(double value) throws NeticaException {
    switch (valueType) {
      case FINDING_VALUE_TYPE:
        NETICA.EnterNodeValue_bn (parent.nodePtr, value);
        break;
      case ACTION_VALUE_TYPE:
        NETICA.EnterActionValue_bn (parent.nodePtr, value);
        break;
      default:
        throw new NeticaException (NeticaException.UNIMPLEMENTED_JAVAEXCEPTION,
          "Unimplemented function for this Value type");
    }
    parentEnv.testForError();
  }
  
  /**
    This method enters a finding (or an action, for action values) on the
    node, by stating exactly that a certain state is true in the real world.
  **/
  public void enterState(int stateIndex) throws NeticaException {
    switch (valueType) {
      case FINDING_VALUE_TYPE:
        NETICA.EnterFinding_bn (parent.nodePtr, stateIndex);
        break;
      case ACTION_VALUE_TYPE:
        NETICA.EnterAction_bn (parent.nodePtr, stateIndex);
        break;
      default:
        throw new NeticaException (NeticaException.UNIMPLEMENTED_JAVAEXCEPTION,
          "Unimplemented function for this Value type");
    }
    parentEnv.testForError();
  }
  
  /**
   * Same as <a href="Value.html#enterState(int)">enterState(int)</a> but
   * establishes the state by name.
   * @param name StateName
   * @exception NeticaException if no such state found
   */
  public void enterState (String name) throws NeticaException {
    enterState (parent.state(name).getIndex());
  }

  /**
    To enter values such as 'node A is NOT state 3', one should call this
    function with val = 3.  Only allowed for finding values.
  **/
  public void enterStateNot (int val) throws NeticaException {
    // val is a state index of the parent node.
    assertFindingsOnly ();
    NETICA.EnterFindingNot_bn (parent.nodePtr, val);
    parentEnv.testForError();
  }

 //**+******+**************************************************************+
 //Methods get values associated with this Node.
  
  /**
   Get the kind of value currently entered to this node
   Uses <b>getState()</b> or <b>getReal()</b>.
  **/
  public int getKind() throws NeticaException {
    try {
      // getReal is tried first. Any exception it throws is swallowed, and the finding state
      // decides the kind.
      double real = getReal();
      if (Environ.UNDEF_DBL != real) {return REAL_VALUE;}
    } catch (Exception e) {}
    int state = getState();
    // These negative codes come from GetNodeFinding_bn; any other result is a state index, so a
    // plain state finding is present.
    if (state == STATE_NOT_VALUE
      || state == LIKELIHOOD_VALUE
      || state == NO_VALUE)
      return state;
    return STATE_VALUE;
  }
  
  /**
   Get the likelihood entered for this node.
   Uses <em>GetNodeLikelihood_bn</em>.
  **/
  public float[] getLikelihood (float[] likelihoodArray) throws NeticaException {
    // The array returned by the native call is what callers get back, which may not be
    // likelihoodArray.
    float [] array = NETICA.GetNodeLikelihood_bn (parent.nodePtr, likelihoodArray);
    parentEnv.testForError();
    return array;
  }
  
  public Node getNode() {return parent;}
  
  /**
    Returns the real value entered for this node.
   Uses <em>GetNodeValueEntered_bn</em>.
  **/
  public double getReal() throws NeticaException {
    double result = NETICA.GetNodeValueEntered_bn (parent.nodePtr);
    parentEnv.testForError();
    return result;
  }
  
  /**
    Returns the finding entered for this node.
   Uses <em>GetNodeFinding_bn()</em>.
  **/
  public int getState () throws NeticaException {
    int result = NETICA.GetNodeFinding_bn (parent.nodePtr);
    parentEnv.testForError();
    return result;
  }
  
  
  //**+******+**************************************************************+
  //Methods set values associated with this Node.
  
  public void setReal (double realVal) throws NeticaException {
    // Auto-update is turned off so the retraction and the new finding apply as one change. The
    // finally block restores the old flags even when entering fails.
    int netFlags = parent.getNet().getAutoUpdate();
    if (netFlags != 0) {parent.getNet().setAutoUpdate (0);}
    try {
      // The node is cleared first so the new value replaces whatever was entered before.
      clear();
      enterReal (realVal);
    } finally {
      if (netFlags != 0) {parent.getNet().setAutoUpdate (netFlags);}
    }
  }

  //**+******+**************************************************************+
  /**
    Set which state is selected.
  **/
  public void setState (int index) throws NeticaException {
    // Same auto-update suspension as in setReal.
    int netFlags = parent.getNet().getAutoUpdate();
    if (netFlags != 0) {parent.getNet().setAutoUpdate (0);}
    try {
      clear();
      enterState (index);
    } finally {
      if (netFlags != 0) {parent.getNet().setAutoUpdate (netFlags);}
    }
  }

  /**
   Same as <a href="Value.html#setState(int)">setState(int)</a> but
   selects the state by name.
  **/
  public void setState (String name) throws NeticaException {
    // Same auto-update suspension as in setReal; an unknown name throws after clear() has already
    // run.
    int netFlags = parent.getNet().getAutoUpdate();
    if (netFlags != 0) {parent.getNet().setAutoUpdate (0);}
    try {
      clear();
      enterState (name);
    } finally {
      if (netFlags != 0) {parent.getNet().setAutoUpdate (netFlags);}
    }
  }

//    ====================== PRIVATE METHODS =======================
  
  private void assertFindingsOnly() throws NeticaException
  {
    // Guards the methods that have no action counterpart.
    if (valueType != FINDING_VALUE_TYPE)
      throw new NeticaException ("You may only call this method on " +
                                 "Value objects of type Value.FINDING_VALUE_TYPE");
  }

}
