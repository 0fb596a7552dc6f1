package norvavel.netica;

/**
  The common base of <a href="Net.html">Net</a>, <a href="Node.html">Node</a>
  and <a href="State.html">State</a>.
**/

public abstract class General {

  Environ parentEnv;
  int parentType;  // 1 net, 2 node, 3 state
  private User user;

  /**
   * The native handle of this object; 0 for objects that have none of their own.
   */
  long getPtr () {
    return 0;
  }

  /**
   * Deletes this object from the engine.
   *
   * @throws NeticaException Something went wrong.
   */
  public abstract void delete () throws NeticaException;

  /**
   * The user fields of this object.  Every call returns the same User, so
   * its reference object lasts.
   *
   * @return the User of this object.
   * @throws NeticaException Something went wrong.
   */
  public User getUser () throws NeticaException {
    if (user == null)
      user = new User (this);
    return user;
  }

}
