/*
 * Writes nets through streams to bytes or files and reads them back, checking that names, levels,
 * user fields, visual settings and tables survive. It also checks that a password scrambles the
 * bytes and must match to read them, and that bad text or rows not summing to 1 are reported.
 */
package norvavel.netica;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class StreamerTest {

  /** Writes the net to bytes, through a password when one is given. */
  static byte[] write (Net net, String password) throws NeticaException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Streamer s = new Streamer (out, "out", Environ.getDefaultEnviron());
    // The stream's password is used when the net is written, so it is set first.
    if (password != null)
      s.setPassword (password);
    net.write (s);
    s.flush();
    s.close();  // sends nothing more
    return out.toByteArray();
  }

  static Net read (byte[] bytes, String password) throws NeticaException {
    Streamer s = new Streamer (new ByteArrayInputStream (bytes), "in", Environ.getDefaultEnviron());
    if (password != null)
      s.setPassword (password);
    return new Net (s);
  }

  @Test
  public void roundTripThroughStreams () throws Exception {
    Net net = FindingsTest.read (FindingsTest.PAIR);
    Node b = new NodeList (net).get (1);
    net.getUser().setString ("author", "me");
    // An empty user field must come back empty, not missing.
    b.getUser().setString ("note", "");
    b.visual().setPosition (120, 80);
    b.visual().setStyle ("labeled_box");
    Net copy = read (write (net, null), null);
    Node b2 = new NodeList (copy).get (1);
    assertEquals ("B", b2.getName());
    assertEquals ("b2", b2.state (1).getName());
    assertEquals ("me", copy.getUser().getString ("author"));
    assertEquals ("", b2.getUser().getString ("note"));
    assertArrayEquals (new double[] {120, 80}, b2.visual().getPosition(), 0);
    assertEquals ("labeled_box", b2.visual().getStyle());
    assertArrayEquals (new double[] {0, 10}, new NodeList (copy).get (0).getLevels(), 0);
    b2.finding().enterState (0);
    // Beliefs from the copy match those of the original, so the tables came through intact.
    FindingsTest.assertBeliefs (new NodeList (copy).get (0), 0.27 / 0.41, 0.14 / 0.41);
  }

  @Test
  public void fileRoundTripAndMissingFile () throws Exception {
    File file = File.createTempFile ("net", ".dne");
    file.deleteOnExit();
    FindingsTest.read (FindingsTest.PAIR).write (new Streamer (file.getPath()));
    Node b = new NodeList (new Net (new Streamer (file.getPath()))).get (1);
    FindingsTest.assertBeliefs (b, 0.41, 0.59);
    // Writes the same net again through an open FileOutputStream rather than a path, overwriting
    // the file.
    Streamer out = new Streamer (new FileOutputStream (file), "out", Environ.getDefaultEnviron());
    FindingsTest.read (FindingsTest.PAIR).write (out);
    out.close();
    FindingsTest.assertBeliefs (new NodeList (new Net (new Streamer (file.getPath()))).get (1), 0.41, 0.59);
    try {
      new Net (new Streamer (file.getPath() + ".missing"));
      fail ("missing file");
    } catch (NeticaException e) {
    }
  }

  @Test
  public void passwords () throws NeticaException {
    byte[] bytes = write (FindingsTest.read (FindingsTest.PAIR), "secret");
    // With a password, no plain node text shows in the bytes.
    assertFalse (new String (bytes).contains ("node"));
    assertEquals (4, new NodeList (read (bytes, "secret")).size());
    try {
      read (bytes, "guess");
      fail ("wrong password");
    } catch (NeticaException e) {
    }
  }

  @Test
  public void badTextAndNormalisedRows () throws NeticaException {
    try {
      // The missing comma sits on the third line of the text, and the error message must name that
      // line.
      FindingsTest.read ("bnet Bad {\n node A { states = (a1, a2);\n probs = (0.5 0.5); }; };");
      fail ("syntax error");
    } catch (NeticaException e) {
      assertTrue (((NeticaError) e.getNeticaErrors().get (0)).getMessage().contains ("line 3"));
    }
    // A's row (2, 6) and B's first row (1, 3) are both scaled to 0.25 and 0.75; B's second row
    // already sums to 1.
    Net net = FindingsTest.read ("bnet N { node A { states = (a1, a2); probs = (2, 6); };\n"
        + " node B { states = (b1, b2); parents = (A); probs = (1, 3, 0.5, 0.5); }; };");
    java.util.Vector warnings = NeticaError.getWarnings (NeticaError.WARNING_ERR, Environ.getDefaultEnviron());
    assertEquals (2, warnings.size());
    assertEquals (NeticaError.WARNING_ERR, ((NeticaError) warnings.get (1)).getSeverity());
    // Getting the warnings removes them, so asking again finds none.
    assertEquals (0, NeticaError.getWarnings (NeticaError.WARNING_ERR, Environ.getDefaultEnviron()).size());
    FindingsTest.assertBeliefs (new NodeList (net).get (0), 0.25, 0.75);
    // B's b1 belief is 0.25 * 0.25 + 0.75 * 0.5 = 0.4375.
    FindingsTest.assertBeliefs (new NodeList (net).get (1), 0.25 * 0.25 + 0.75 * 0.5, 0.25 * 0.75 + 0.75 * 0.5);
  }
}
