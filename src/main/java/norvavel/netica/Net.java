package norvavel.netica;

import java.util.Vector;

/**
  A Bayes net or decision net, and the <a href="Node.html">Nodes</a> it holds.
**/

public class Net extends General {

  long netPtr;
  Vector<Node> nodes = new Vector<Node>();  // the Node objects of this net, in order

  /**
   * Creates an empty net in the default environment.
   *
   * @throws NeticaException Something went wrong.
   */
  public Net () throws NeticaException {
    this (Environ.getDefaultEnviron());
  }

  /**
   * Creates an empty net in the given environment.
   *
   * @param env Parent Environ.
   * @throws NeticaException Something went wrong.
   */
  public Net (Environ env) throws NeticaException {
    parentEnv = env;
    parentType = 1;
    netPtr = NETICA.NewNet_bn ("Untitled", env.envPtr);
    parentEnv.testForError();
  }

  /**
   * Reads a net from the streamer, and wraps each of its nodes in a Node.
   *
   * @param streamer where the net is read from.
   * @throws NeticaException Something went wrong.
   */
  public Net (Streamer streamer) throws NeticaException {
    parentEnv = streamer.getEnviron();
    parentType = 1;
    netPtr = NETICA.ReadNet_bn (streamer.streamPtr, 0);
    parentEnv.testForError();
    long[] nodePtrs = NETICA.GetNetNodes_bn (netPtr);
    parentEnv.testForError();
    for (int i = 0; i < nodePtrs.length; i++) {
      Node node = new Node();
      node.nodePtr = nodePtrs[i];
      node.net = this;
      node.parentEnv = parentEnv;
      nodes.add (node);
    }
  }

  long getPtr () {
    return netPtr;
  }

  /**
   * Deletes the net and all its nodes.
   */
  public void delete () throws NeticaException {
    NETICA.DeleteNet_bn (netPtr);
    parentEnv.testForError();
    netPtr = 0;
  }

  /**
   * Gets the net's auto-update flags.
   */
  public int getAutoUpdate () throws NeticaException {
    int flags = NETICA.GetNetAutoUpdate_bn (netPtr);
    parentEnv.testForError();
    return flags;
  }

  /**
   * Sets the net's auto-update flags (0: beliefs are not updated as findings are entered).
   */
  public void setAutoUpdate (int flags) throws NeticaException {
    NETICA.SetNetAutoUpdate_bn (netPtr, flags);
    parentEnv.testForError();
  }

  /**
   * Writes the net to the streamer.
   *
   * @param streamer where the net is written to.
   * @throws NeticaException Something went wrong.
   */
  public void write (Streamer streamer) throws NeticaException {
    NETICA.WriteNet_bn (netPtr, streamer.streamPtr);
    streamer.contentsSent = false;
    parentEnv.testForError();
  }

}
