/*
 * JUnit checks of the core wrapper: node and state lookup, levels and state deletion, user fields,
 * node lists and alias classes, delete events, exception numbering and message trimming, and Util
 * conversions. Nets are built in code or read from text, and beliefs are checked against
 * hand-worked probabilities.
 */
package norvavel.netica;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class CoreTest {

  @Test
  public void nodesAndStatesByNameAndIndex () throws NeticaException {
    Net net = new Net();
    // The list splits into three names, so "mid" is index 1 and "hi" is index 2.
    Node a = new Node ("A", "lo,mid,hi", net);
    // Zero states makes a continuous node.
    Node c = new Node ("C", 0, net);
    assertSame (net, a.getNet());
    assertEquals ("mid", a.state (1).getName());
    assertEquals (2, a.state ("hi").getIndex());
    assertEquals (Node.NATURE_NODE, a.getKind());
    assertEquals (Node.DISCRETE_TYPE, a.getType());
    assertEquals (Node.CONTINUOUS_TYPE, c.getType());
    assertEquals ("", a.getTitle());
    try {
      a.state ("none");
      fail ("no such state");
    } catch (NeticaException e) {
    }
    // The first name is rejected as illegal and the second because node A already has it. Both
    // must report BAD_NAME_ERR with a message naming it.
    for (String bad : new String[] {"1A", "A"})
      try {
        // The constructor throws from testForError before adding itself to net.nodes, so a failed
        // name never lengthens the list.
        new Node (bad, 2, net);
        fail ("illegal or taken name " + bad);
      } catch (NeticaException e) {
        NeticaError err = (NeticaError) e.getNeticaErrors().get (0);
        assertEquals (NETICA.BAD_NAME_ERR, err.getIdNumber());
        assertTrue (err.getMessage().contains (bad));
      }
    assertEquals (2, new NodeList (net).size());  // the reports were removed: no error is left over
  }

  @Test
  public void levelsAndStateDeletion () throws NeticaException {
    // A's prior is 0.2, 0.3 and 0.5. B's rows for a1, a2 and a3 are (0.1, 0.9), (0.5, 0.5) and (1,
    // 0).
    NodeList nodes = new NodeList (FindingsTest.read ("bnet L {\n node A { states = (a1, a2, a3); probs = (0.2, 0.3, 0.5); };\n"
        + " node B { states = (b1, b2); parents = (A); probs = (0.1, 0.9, 0.5, 0.5, 1, 0); }; };"));
    Node a = nodes.get (0), b = nodes.get (1);
    try {
      a.state (0).getNumeric();
      fail ("no levels yet");
    } catch (NeticaException e) {
    }
    // Setting one state's numeric creates the levels, and the other states read 0.
    a.state (2).setNumeric (7);
    assertArrayEquals (new double[] {0, 0, 7}, a.getLevels(), 0);
    // Deleting a2 shifts a3 down to index 1, and it keeps its level of 7.
    a.state (1).delete();
    assertEquals ("a3", a.state (1).getName());
    assertEquals (7, a.state (1).getNumeric(), 0);
    // The remaining priors 0.2 and 0.5 are renormalized over 0.7.
    FindingsTest.assertBeliefs (a, 0.2 / 0.7, 0.5 / 0.7);
    // b1 = 0.2·0.1 + 0.5·1 = 0.52 and b2 = 0.2·0.9 + 0.5·0 = 0.18, both divided by 0.7.
    FindingsTest.assertBeliefs (b, (0.02 + 0.5) / 0.7, 0.18 / 0.7);
    Node c = new Node ("C", 0, b.getNet());
    try {
      c.state (0).setNumeric (1);
      fail ("continuous node");
    } catch (NeticaException e) {
    }
  }

  @Test
  public void userFields () throws Exception {
    Net net = new Net();
    Node node = new Node ("A", 2, net);
    // The same checks run for a net and for a node, since both are General owners.
    for (General owner : new General[] {net, node}) {
      User user = owner.getUser();
      assertSame (user, owner.getUser());
      user.setString ("note", "hello");
      user.setNumber ("weight", 2.5);
      user.setObject ("list", new Vector<Object> (java.util.Arrays.asList (1, "x")));
      user.setBytes ("empty", new byte[0]);
      assertEquals ("hello", user.getString ("note"));
      assertEquals (2.5, user.getNumber ("weight"), 0);
      assertEquals (new Vector<Object> (java.util.Arrays.asList (1, "x")), user.getObject ("list"));
      assertEquals (0, user.getBytes ("empty").length);
      // Fields are indexed in the order they were set: note, weight, list, empty. So index 4 is
      // past the end, and removing note moves list to index 1.
      assertEquals ("weight", user.getNthFieldName (1));
      assertNull (user.getNthFieldName (4));
      user.removeField ("note");
      assertNull (user.getString ("note"));
      // A missing number field reads as Environ.UNDEF_DBL.
      assertEquals (Environ.UNDEF_DBL, user.getNumber ("note"), 0);
      assertEquals ("list", user.getNthFieldName (1));
      user.setObject ("point", new java.awt.Point (1, 2));  // outside java.base: not revived
      assertTrue (user.getObject ("point") instanceof String);
      try {
        // A tag containing a space must be rejected.
        user.setString ("bad tag", "x");
        fail ("illegal tag");
      } catch (NeticaException e) {
      }
    }
    try {
      node.state (0).getUser().getString ("note");
      fail ("states have no user fields");
    } catch (NeticaException e) {
    }
  }

  @Test
  public void nodeListsAndAliases () throws NeticaException {
    norvavel.neticaEx.aliases.Net net = new norvavel.neticaEx.aliases.Net();
    new norvavel.neticaEx.aliases.Node ("A", "x,y", net);
    new norvavel.neticaEx.aliases.Node ("B", 3, net);
    norvavel.neticaEx.aliases.NodeList list = new norvavel.neticaEx.aliases.NodeList (net);
    assertEquals ("B", list.get (1).getName());
    assertEquals ("y", list.get (0).state (1).getName());
    // The copy constructor gives a separate list, so removing from the copy leaves the original at
    // two nodes.
    NodeList copy = new NodeList (list);
    copy.remove (0);
    assertEquals (2, list.size());
    assertEquals (1, copy.size());
  }

  @Test
  public void deletionSendsTheRemoveEvent () throws NeticaException {
    NodeList nodes = new NodeList (FindingsTest.read (FindingsTest.PAIR));
    Node a = nodes.get (0), b = nodes.get (1);
    Vector<NeticaEvent> events = new Vector<NeticaEvent>();
    a.addListener (events::add);
    // The REMOVE_EVENT is sent to listeners before the engine deletes the node.
    a.delete();
    assertEquals (NeticaEvent.REMOVE_EVENT, events.get (0).getKind());
    assertSame (a, events.get (0).getObject());
    assertEquals (3, new NodeList (b.getNet()).size());
    FindingsTest.assertBeliefs (b, 0.55, 0.45);  // the table averaged over A's states
  }

  @Test
  public void exceptionNumbersAndMessages () throws NeticaException {
    // Numbers from 1 to 999 give errors in the developer category.
    NeticaError user = (NeticaError) new NeticaException (7, "mine").getNeticaErrors().get (0);
    assertTrue (user.isInCategory (NeticaError.FROM_DEVELOPER_CND));
    assertEquals (NeticaException.GENERIC_JAVAEXCEPTION,
        ((NeticaError) new NeticaException ("plain").getNeticaErrors().get (0)).getIdNumber());
    try {
      new NeticaException (1000, "out of range");
      fail ("user numbers are 1 to 999");
    } catch (NeticaException e) {
      assertEquals (6004, ((NeticaError) e.getNeticaErrors().get (0)).getIdNumber());
    }
    NeticaException many = new NeticaException (1, "err 1");
    // With 14 errors, the message keeps errors 1 to 5 and 10 to 14 and replaces 6 to 9 with a skip
    // line.
    for (int i = 2; i <= 14; i++)
      many.getNeticaErrors().add (new NeticaError (i, NeticaError.ERROR_ERR, 0, "err " + i));
    String msg = many.getMessage();
    assertTrue (msg.contains ("Errors #6..#9 skipped") && msg.contains ("err 5\n") && msg.contains ("err 10\n"));
    assertFalse (msg.contains ("err 6\n") || msg.contains ("err 9\n"));
  }

  @Test
  public void utilConversions () {
    // U+00E9 passes the check, while U+0100 fails it.
    assertTrue (Util.isAscii ("caf\u00e9"));
    assertFalse (Util.isAscii ("\u0100"));
    assertArrayEquals (new double[] {0.5, -0.25}, Util.toDoubles (new float[] {0.5f, -0.25f}), 0);
    assertArrayEquals (new float[] {0.5f}, Util.toFloats (new double[] {0.5}), 0);
    // A null array comes back as null.
    assertNull (Util.toDoubles (null));
  }
}
