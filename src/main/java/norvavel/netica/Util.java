package norvavel.netica;

import java.io.PrintStream;
import java.util.Date;

/**
  Utility methods.
**/

public class Util {

  static boolean logging = false;
  static boolean devel = false;
  static PrintStream logStream = System.out;
  
  /**
   * Package-private so outside code cannot create instances; all members are static.
   */
  Util() {};


  // ##############################    PUBLIC    ################################

  static synchronized void enableLogging (boolean isenabled) 
  {
    logging = isenabled;
    logStream.println ("Logging is now " + (isenabled ? "enabled." : "disabled."));
  }
  

  /**
    Checks the input string for invalid characters.  Valid characters are:
    decimal values 0 to 255 inclusive.
  **/
  public static boolean isAscii (String s) {
    // char is unsigned, so only the upper bound can fail; an empty string returns true and a null
    // one throws NullPointerException.
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      if (c < 0 || c > 255)
        return false;
    }
    return true;
  }


  /**
   * Messages are dropped unless logging is on; each is prefixed with the current date and time.
   */
  static void log (String msg) {
    if (logging) {
      StringBuffer sb = new StringBuffer (new Date().toString());
      sb.append (" : ");
      sb.append (msg);
      logStream.println (sb);
    }
  }

  static synchronized void setLoggingDest (PrintStream p) 
  {
    // The notice goes to the old stream, before the switch.
    logStream.println ("Logging being reassigned to " + p);
    logStream = p;
  }
  
  public static double[] toDoubles(float[] input) {
    if (input==null) return null;
    double[] output = new double[input.length];
    for (int i=0;i<output.length;i++) {
      // Truncates toward zero at 8 decimal places to strip widening noise: 0.1f widens to
      // 0.10000000149..., scales to 10000000 and returns 0.1.
      long k = (long) (input[i]*1.0e8);
      output[i] = k/1.0e8;
    }
    return output;
  }

  public static float[] toFloats(double[] input) {
    if (input==null) return null;
    float[] output = new float[input.length];
    for (int i=0;i<output.length;i++)
      output[i] = (float)input[i];
    return output;
  }
  
  /**
   * tests to determine if two numbers differ by at most 1e-7. 
   * 
   * @param x value to compare
   * @param y other value to compare
   * @return true if equals within a certain approximation, false otherwise.
   */
  static boolean approxEquals(double x, double y) {
    // The bound is inclusive: a difference of exactly 1e-7 counts as equal.
    if (Math.abs(x-y) <= 1.0e-7) return true;
    else return false;
  }
  
  static boolean approxEquals (double x, double y, double epsilon) {
    if (Math.abs (x - y) <= epsilon) return true;
    else return false;
  }

  static void test_mr() {
    NETICA.test_mr();
  }
  
  
}  // class Util
