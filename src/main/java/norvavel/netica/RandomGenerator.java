package norvavel.netica;

/**
  Random number generator.
**/

public class RandomGenerator {
 
  long randGenPtr;
  Environ parentEnv;
  String seed;
  String options;
  /**
   * Only objects with this flag clear will free the native generator in finalize().
   */
  boolean isPrivate = false;  // true if this object is merely a reference to another's internals
  
  /**
   * Constructor.  Creates a native random number generator from the given
   * seed and options.
   * 	
   * @param seed Seed.
   * @param parentEnv Parent Environ.
   * @param options Options.
   * @throws NeticaException Something went wrong.
   * @see #getState(String)
   */
  public RandomGenerator (String seed, Environ parentEnv, String options)
        throws NeticaException {
    this.seed = seed;
    this.parentEnv = parentEnv;
    this.options = options;
    // A failed native construction is reported by testForError, which throws before the object is
    // used.
    randGenPtr = NETICA.NewRandomGenerator_ns (seed, parentEnv.envPtr, options);
    parentEnv.testForError();
  }
  
  /**
   * A reference to another generator's internals returns here, so only the owning object frees
   * them. A second call throws, unlike Sensitivity and Streamer, because the pointer is zeroed
   * below.
   */
  public void finalize() throws NeticaException {
    // Clear pointer:
    if (isPrivate) return;
    if (randGenPtr == 0)
      throw new NeticaException (NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,
          "RandomGenerator.finalize(): Object has already been deleted.");
    NETICA.DeleteRandomGen_ns (randGenPtr);
    parentEnv.testForError();
    // With the pointer zeroed, later calls throw instead of passing a freed handle to the native
    // library.
    randGenPtr = 0;
  }
  
  /**
   * Draw Random Numbers. 
   * 
   * @param outputRandNums is the array to hold the random numbers.
   * @param count is the number of random numbers to draw.
   * @param distribution is the distribution
   * @return the result of the run.
   * @throws NeticaException  Something went wrong. 
   */
  public double generateRandomNumbers(double [] outputRandNums, int count,
                         String distribution) throws NeticaException {
    if (randGenPtr == 0)
      throw new NeticaException (NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,
          "RandomGenerator.finalize(): Object has already been deleted.");                     
    // The numbers themselves are written into outputRandNums; the double returned is whatever the
    // native call reports.
    double retVal = NETICA.GenerateRandomNumbers_ns (randGenPtr, outputRandNums, count, distribution);
    parentEnv.testForError();
    return retVal;
  }
 
  /**
   * Get Environ.  Returns the parent environment associated with this Random Number Generator Object.
   * 
   * @return Environment.
   */
  public Environ getEnviron()  {
    return parentEnv;
  }
  
  /**
   * Get the current state of the Random Number Generator.
   *  
   * @param options
   * @return the Random Number Generator State.
   * @throws NeticaException Something went wrong.
   */
  public String getState(String options) throws NeticaException {
    if (randGenPtr == 0)
      throw new NeticaException (NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,
          "RandomGenerator.finalize(): Object has already been deleted.");
    String retVal = NETICA.GetRandomGenState_ns (randGenPtr, options);
    parentEnv.testForError();
    return retVal;
  }
  
}
