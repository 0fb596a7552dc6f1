package norvavel.netica;

/**
  <p>This class allows <em><b>Sensitvity to Findings</b></em> computations
  to be carried out on an existing Bayes net.  Once a Sensitivity object is
  created, calls are made to getMutualInfo or getVarianceOfReal to get the
  info.</p>
**/

public class Sensitivity {

  /**
    Sensitivity measure options.
  **/
  public static final int ENTROPY_SENSV = 2;
  public static final int REAL_SENSV = 4;
  public static final int VARIANCE_SENSV = 256;
  /**
   * Equals VARIANCE_SENSV | REAL_SENSV, that is 256 + 4.
   */
  public static final int VARIANCE_OF_REAL_SENSV = 260;

  long sensitivityPtr;	// native pointer
  Environ parentEnv;

  /**
    Creates a Sensitivity object for the net to which Y1 belongs.  Y1 is the
    query node (also known as the target node).  The options paramater can be
    used to further specify which sensitivity measure to use.
  **/
  public Sensitivity (Node Y1, NodeList Ya, int options) throws NeticaException 
  {
    // All later error checks use the query node's environment.
    parentEnv = Y1.parentEnv;
    // Ya holds the nodes whose findings are measured against Y1; options takes the *_SENSV
    // constants above.
    sensitivityPtr = NETICA.NewSensvToFinding_bn
			(Y1.nodePtr, Ya.getNodeListPtr(), options);
    parentEnv.testForError();
  }
  
  /**
   * Frees the native sensitivity object.  Does nothing if it was already freed.
   */
  public void finalize() throws NeticaException {
    // Zeroing the pointer below makes a repeated call return here instead of deleting twice.
    if (sensitivityPtr == 0) return;
    NETICA.DeleteSensvToFinding_bn (sensitivityPtr);
    parentEnv.testForError();
    sensitivityPtr = 0;
  }

  /**
    Returns the Mutual Information between the target node and node Y.
  **/
  public double getMutualInfo (Node Y) throws NeticaException {
        
    // Stops use after finalize() has freed the native object.
    if (sensitivityPtr == 0)
   		throw new NeticaException (" sensitivityPtr == 0!!!!");  
    double findingMutualInfoSV = NETICA.MutualInfo_bn 
    	(sensitivityPtr, Y.nodePtr);
    parentEnv.testForError();
    return findingMutualInfoSV;
  }
  
  /**
    Returns the value of the measure of <em>Variance of Real</em> associated
    with Sensitivity to Findings on node Y.
  **/
  public double getVarianceOfReal (Node Y) throws NeticaException {
    double findingVarianceOfReal = NETICA.VarianceOfReal_bn 
			(sensitivityPtr, Y.nodePtr);
    parentEnv.testForError();
    return findingVarianceOfReal;
  }

}
