/*
 * Reads a small four-node net from text and checks how each kind of finding moves beliefs, how
 * conflicting or impossible findings fail, the expected utilities of a decision, and two
 * sensitivity measures. Each test reads its own net, so no finding carries over from one test to
 * another.
 */
package norvavel.netica;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class FindingsTest {

  /**
   * D copies A exactly, and E has no link to any node.
   */
  static final String PAIR = "bnet Pair {\n node A { states = (a1, a2); levels = (0, 10); probs = (0.3, 0.7); };\n"
      + " node B { states = (b1, b2); parents = (A); probs = (0.9, 0.1, 0.2, 0.8); };\n"
      + " node D { states = (d1, d2); parents = (A); probs = (1, 0, 0, 1); };\n"
      + " node E { states = (e1, e2); probs = (0.5, 0.5); }; };";

  /** Reads a net in the text format from a string. */
  static Net read (String text) throws NeticaException {
    return new Net (new Streamer (new ByteArrayInputStream (text.getBytes()), "test", Environ.getDefaultEnviron()));
  }

  static void assertBeliefs (Node node, double... expected) throws NeticaException {
    float[] beliefs = node.getBeliefs();
    for (int i = 0; i < expected.length; i++)
      assertEquals (expected[i], beliefs[i], 1e-5);
  }

  @Test
  public void stateFindingsChangeBeliefs () throws NeticaException {
    NodeList nodes = new NodeList (read (PAIR));
    Node a = nodes.get (0), b = nodes.get (1);
    // P(b1) = 0.3 * 0.9 + 0.7 * 0.2 = 0.27 + 0.14; a finding of b1 then leaves a1 with 0.27 /
    // 0.41.
    assertBeliefs (b, 0.41, 0.59);
    b.finding().enterState ("b1");
    assertBeliefs (a, 0.27 / 0.41, 0.14 / 0.41);
    assertEquals (Value.STATE_VALUE, b.finding().getKind());
    b.finding().enterState (0);  // the same state again is no conflict
    try {
      b.finding().enterState (1);
      fail ("a second, different state finding");
    } catch (NeticaException e) {
      assertEquals (0, b.finding().getState());
    }
    // setState replaces the finding that enterState refused; with b2, a1 gets 0.3 * 0.1 = 0.03 and
    // a2 gets 0.7 * 0.8 = 0.56.
    b.finding().setState (1);
    assertBeliefs (a, 0.03 / 0.59, 0.56 / 0.59);
    b.finding().clear();
    b.finding().enterStateNot (0);
    assertEquals (Value.STATE_NOT_VALUE, b.finding().getKind());
    assertBeliefs (a, 0.03 / 0.59, 0.56 / 0.59);
    b.finding().clear();
    assertEquals (Value.NO_VALUE, b.finding().getKind());
    assertBeliefs (a, 0.3, 0.7);
  }

  @Test
  public void otherFindingKinds () throws NeticaException {
    NodeList nodes = new NodeList (read (PAIR));
    Node a = nodes.get (0), b = nodes.get (1);
    b.finding().enterLikelihood (new float[] {1, 0.5f});
    assertEquals (Value.LIKELIHOOD_VALUE, b.finding().getKind());
    assertEquals (0.5f, b.finding().getLikelihood (null)[1], 0);
    // a1 weighs 0.3 * (0.9 + 0.1 * 0.5) = 0.285 and a2 weighs 0.7 * (0.2 + 0.8 * 0.5) = 0.42, out
    // of 0.705.
    assertBeliefs (a, 0.285 / 0.705, 0.42 / 0.705);
    b.finding().clear();
    a.finding().enterReal (10);
    assertEquals (Value.REAL_VALUE, a.finding().getKind());
    assertEquals (10, a.calcValue(), 0);
    assertBeliefs (b, 0.2, 0.8);
    try {
      a.finding().setReal (5);
      fail ("no state has the level 5");
    } catch (NeticaException e) {
      // The failed setReal leaves no value at all, not the 10 entered before it.
      assertEquals (Environ.UNDEF_DBL, a.calcValue(), 0);
      assertEquals (1, a.getNet().getAutoUpdate());  // restored after the failed entry
    }
    try {
      b.finding().setState ("b9");
      fail ("no such state");
    } catch (NeticaException e) {
      assertEquals (1, b.getNet().getAutoUpdate());
    }
    // Only level 0 lies in [-1, 5], so B takes its a1 row.
    a.finding().enterInterval (-1, 5);
    assertBeliefs (b, 0.9, 0.1);
    a.finding().clear();
    a.finding().enterGaussian (10, 5);
    // Level 0 is two deviations from 10, so it weighs exp(-2) ≈ 0.135 against 1: 0.3 * 0.135 /
    // (0.3 * 0.135 + 0.7) ≈ 0.0548.
    assertBeliefs (a, 0.0548212, 1 - 0.0548212);
  }

  @Test
  public void inconsistentFindings () throws NeticaException {
    NodeList nodes = new NodeList (read (PAIR));
    // D copies A, so A at a1 together with D at d2 has probability 0.
    nodes.get (0).finding().enterState (0);
    nodes.get (2).finding().enterState (1);
    try {
      nodes.get (1).getBeliefs();
      fail ("findings of zero probability");
    } catch (NeticaException e) {
      NeticaError err = (NeticaError) e.getNeticaErrors().get (0);
      assertTrue (err.isInCategory (NeticaError.INCONS_FINDING_CND));
    }
  }

  @Test
  public void expectedUtilitiesOfADecision () throws NeticaException {
    NodeList nodes = new NodeList (read ("bnet Trip {\n node Act { kind = DECISION; states = (go, stay); };\n"
        + " node Weather { states = (sun, rain); probs = (0.6, 0.4); };\n"
        + " node U { kind = UTILITY; parents = (Act, Weather); utils = (10, -5, 0, 0); }; };"));
    Node act = nodes.get (0), weather = nodes.get (1);
    float[] eu = act.getExpectedUtils();
    // Going pays 0.6 * 10 + 0.4 * (-5) = 4; staying pays 0 in any weather.
    assertEquals (4, eu[0], 1e-5);
    assertEquals (0, eu[1], 1e-5);
    weather.finding().enterState ("rain");
    assertEquals (-5, act.getExpectedUtils()[0], 1e-5);
    act.action().enterState (1);
    assertEquals (1, act.action().getState());
    assertBeliefs (act, 0, 1);
  }

  @Test
  public void sensitivityToFindings () throws NeticaException {
    NodeList nodes = new NodeList (read (PAIR));
    Node a = nodes.get (0), b = nodes.get (1), e = nodes.get (3);
    Sensitivity entropy = new Sensitivity (a, nodes, Sensitivity.ENTROPY_SENSV);
    assertEquals (0.3304521, entropy.getMutualInfo (b), 1e-6);
    assertEquals (0, entropy.getMutualInfo (e), 1e-9);
    Sensitivity variance = new Sensitivity (a, nodes, Sensitivity.VARIANCE_OF_REAL_SENSV);
    // Var(A) = 100 * 0.3 * 0.7 = 21; the expected variance after learning B is 0.41 * 22.49 + 0.59
    // * 4.83 ≈ 12.07, a drop of 8.933.
    assertEquals (8.9330302, variance.getVarianceOfReal (b), 1e-6);
    NodeList onlyB = new NodeList (nodes);
    onlyB.retainAll (java.util.Arrays.asList (b));
    // The first asks only for entropy and the second lists only B; both must refuse a variance for
    // E.
    Sensitivity[] wrong = {entropy, new Sensitivity (a, onlyB, Sensitivity.VARIANCE_OF_REAL_SENSV)};
    for (Sensitivity s : wrong)
      try {
        s.getVarianceOfReal (e);
        fail ("not asked for, or not in the list");
      } catch (NeticaException ex) {
      }
  }
}
