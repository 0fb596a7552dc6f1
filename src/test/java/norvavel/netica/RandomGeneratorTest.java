/*
 * Checks that generators seeded alike, or seeded from another's saved state, draw the same
 * numbers, that Uniform bounds hold, and that a deleted generator, an unknown distribution and a
 * non-numeric seed each raise an error.
 */
package norvavel.netica;

import static org.junit.Assert.*;

import org.junit.Test;

public class RandomGeneratorTest {

  static double[] draw (RandomGenerator gen, int count, String distribution) throws NeticaException {
    double[] out = new double[count];
    gen.generateRandomNumbers (out, count, distribution);
    return out;
  }

  @Test
  public void seedsAndStates () throws NeticaException {
    Environ env = Environ.getDefaultEnviron();
    RandomGenerator gen = new RandomGenerator ("42", env, null);
    double[] first = draw (gen, 5, null);
    // A null and an empty distribution both mean plain uniform numbers.
    assertArrayEquals (first, draw (new RandomGenerator ("42", env, null), 5, ""), 0);
    // The state is taken after five draws, so both generators go on from the sixth number.
    RandomGenerator copy = new RandomGenerator (gen.getState (null), env, null);
    assertArrayEquals (draw (gen, 5, null), draw (copy, 5, null), 0);
    for (double d : draw (gen, 100, "Uniform(2, 5)"))
      assertTrue (d >= 2 && d < 5);
    gen.finalize();
    try {
      gen.getState (null);
      fail ("deleted");
    } catch (NeticaException e) {
      assertEquals (6005, ((NeticaError) e.getNeticaErrors().get (0)).getIdNumber());
    }
  }

  @Test
  public void badDistributionsAndSeeds () throws NeticaException {
    RandomGenerator gen = new RandomGenerator ("7", Environ.getDefaultEnviron(), null);
    // An unsupported distribution name, and a parameter that is not a number.
    for (String bad : new String[] {"Poisson(3)", "Normal(0, x)"})
      try {
        draw (gen, 3, bad);
        fail (bad);
      } catch (NeticaException e) {
      }
    try {
      new RandomGenerator ("seven", Environ.getDefaultEnviron(), null);
      fail ("bad seed");
    } catch (NeticaException e) {
    }
  }
}
