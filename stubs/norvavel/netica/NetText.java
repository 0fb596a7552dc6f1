package norvavel.netica;

import java.util.Map;
import java.util.Vector;

import norvavel.netica.NETICA.NetS;
import norvavel.netica.NETICA.NodeS;

/**
  Part of the STAND-IN for the native engine (see NETICA): reads and writes
  nets in its text format.
  <pre>
  // comment lines
  bnet Name {
    user tag = "hex of the bytes";
    node Name {
      kind = NATURE;         // NATURE CONSTANT DECISION UTILITY DISCONNECTED
      discrete = TRUE;       // FALSE: continuous
      states = (a, b, c);
      levels = (0, 10, 20);  // discrete: one a state; continuous: the state bounds
      parents = (P, Q);      // nodes given earlier
      probs = (0.2, 0.5, 0.3, ...);  // a row of states a parent configuration, last parent fastest
      utils = (10, -5, ...); // utility nodes: one a parent configuration
      title = "Text";
      position = (120, 80);
      style = "belief_bars";
      user tag = "hex of the bytes";
      };
    };
  </pre>
**/

class NetText {

  static final String[] KINDS = {"NATURE", "CONSTANT", "DECISION", "UTILITY", "DISCONNECTED"};

  /** A syntax error, an unknown name or key, or a table of the wrong length. */
  static class Bad extends Exception {
    Bad (int line, String msg) {
      super ("line " + line + ": " + msg);
    }
  }

  private final String text;
  private int pos = 0, line = 1;
  private String tok;          // the current token, null at the end
  private boolean tokString;   // the current token was quoted
  private int tokLine;

  NetText (String text) {
    this.text = text;
  }

  // ################################ WRITING ################################

  static String write (NetS net) {
    StringBuilder sb = new StringBuilder ("// Net written by the engine stand-in\nbnet " + net.name + " {\n");
    user (sb, "  ", net.user);
    for (NodeS n : net.nodes) {
      sb.append ("  node ").append (n.name).append (" {\n");
      sb.append ("    kind = ").append (KINDS[n.kind - NETICA.NATURE]).append (";\n");
      sb.append ("    discrete = ").append (n.type == NETICA.DISCRETE ? "TRUE" : "FALSE").append (";\n");
      if (!n.states.isEmpty())
        sb.append ("    states = (").append (String.join (", ", n.states)).append (");\n");
      list (sb, "levels", n.levels);
      if (!n.parents.isEmpty())
        sb.append ("    parents = (").append (String.join (", ", NETICA.nodeNames (n.parents))).append (");\n");
      list (sb, "probs", n.probs);
      list (sb, "utils", n.utils);
      if (!n.title.isEmpty())
        sb.append ("    title = ").append (quote (n.title)).append (";\n");
      list (sb, "position", new double[] {n.x, n.y});
      if (n.style != null)
        sb.append ("    style = ").append (quote (n.style)).append (";\n");
      user (sb, "    ", n.user);
      sb.append ("    };\n");
    }
    return sb.append ("  };\n").toString();
  }

  private static void list (StringBuilder sb, String key, double[] values) {
    if (values == null)
      return;
    sb.append ("    ").append (key).append (" = (");
    for (int i = 0; i < values.length; i++) {
      double v = values[i];
      sb.append (i == 0 ? "" : ", ").append (v == Math.rint (v) && Math.abs (v) < 1e15 ? Long.toString ((long) v) : Double.toString (v));
    }
    sb.append (");\n");
  }

  private static void user (StringBuilder sb, String indent, Map<String, byte[]> fields) {
    for (Map.Entry<String, byte[]> f : fields.entrySet()) {
      StringBuilder hex = new StringBuilder();
      for (byte b : f.getValue())
        hex.append (String.format ("%02x", b));
      sb.append (indent).append ("user ").append (f.getKey()).append (" = \"").append (hex).append ("\";\n");
    }
  }

  private static String quote (String s) {
    return "\"" + s.replace ("\\", "\\\\").replace ("\"", "\\\"") + "\"";
  }

  // ################################ READING ################################

  /** The net, or null after an ERROR_ERR report naming the line. */
  NetS read (NETICA.Env env) {
    try {
      next();
      expect ("bnet");
      NetS net = new NetS();
      net.env = env;
      net.name = name (null);
      expect ("{");
      while (!is ("}")) {
        String key = word();
        if (key.equals ("user"))
          userField (net.user);
        else if (key.equals ("node"))
          node (net);
        else
          throw new Bad (tokLine, "unknown key " + key);
      }
      next();
      if (is (";"))
        next();
      if (tok != null)
        throw new Bad (tokLine, "text after the net: " + tok);
      return net;
    } catch (Bad e) {
      NETICA.error (env, NETICA.SYNTAX_ERR, "ReadNet_bn: " + e.getMessage());
      return null;
    }
  }

  private void node (NetS net) throws Bad {
    NodeS n = new NodeS();
    n.net = net;
    n.name = name (NETICA.nodeNames (net.nodes));
    int nodeLine = tokLine, probsLine = 0;
    String discrete = null;
    expect ("{");
    while (!is ("}")) {
      int keyLine = tokLine;
      String key = word();
      if (key.equals ("user")) {
        userField (n.user);
        continue;
      }
      expect ("=");
      switch (key) {
        case "kind":
          n.kind = NETICA.NATURE + java.util.Arrays.asList (KINDS).indexOf (word());
          if (n.kind < NETICA.NATURE)
            throw new Bad (keyLine, "unknown kind");
          break;
        case "discrete":
          discrete = word();
          if (!discrete.equals ("TRUE") && !discrete.equals ("FALSE"))
            throw new Bad (keyLine, "discrete is TRUE or FALSE");
          break;
        case "states":
          for (String s : list())
            n.states.add (name (s, n.states, keyLine));
          break;
        case "levels":
          n.levels = numbers (list(), keyLine);
          break;
        case "parents":
          for (String p : list()) {
            int i = NETICA.nodeNames (net.nodes).indexOf (p);
            if (i < 0)
              throw new Bad (keyLine, "unknown node " + p);
            n.parents.add (net.nodes.get (i));
          }
          break;
        case "probs":
          n.probs = numbers (list(), keyLine);
          probsLine = keyLine;
          break;
        case "utils":
          n.utils = numbers (list(), keyLine);
          break;
        case "title":
          n.title = string();
          break;
        case "position":
          double[] xy = numbers (list(), keyLine);
          if (xy.length != 2)
            throw new Bad (keyLine, "position is (x, y)");
          n.x = xy[0];
          n.y = xy[1];
          break;
        case "style":
          n.style = string();
          break;
        default:
          throw new Bad (keyLine, "unknown key " + key);
      }
      expect (";");
    }
    next();
    if (is (";"))
      next();
    n.type = (discrete == null ? !n.states.isEmpty() : discrete.equals ("TRUE")) ? NETICA.DISCRETE : NETICA.CONTINUOUS;
    check (n, nodeLine, probsLine);
    net.nodes.add (n);
  }

  /** Checks the node's tables and levels, and normalises its probability rows. */
  private static void check (NodeS n, int nodeLine, int probsLine) throws Bad {
    int configs = 1, ns = n.states.size();
    for (NodeS p : n.parents) {
      if (p.states.isEmpty())
        throw new Bad (nodeLine, "parent " + p.name + " of " + n.name + " has no states");
      configs *= p.states.size();
    }
    String problem = NETICA.levelsProblem (n, n.levels);
    if (problem != null)
      throw new Bad (nodeLine, problem);
    if (n.utils != null && n.utils.length != configs)
      throw new Bad (nodeLine, "utils of " + n.name + " need " + configs + " numbers");
    if (n.probs == null)
      return;
    if (ns == 0 || n.probs.length != configs * ns)
      throw new Bad (probsLine, "probs of " + n.name + " need " + configs * ns + " numbers");
    for (int row = 0; row < configs; row++) {
      double sum = 0;
      for (int s = 0; s < ns; s++)
        sum += n.probs[row * ns + s] < 0 ? Double.NaN : n.probs[row * ns + s];
      if (!(sum > 0))
        throw new Bad (probsLine, "a probs row of " + n.name + " is negative or all 0");
      if (Math.abs (sum - 1) > 1e-6) {
        for (int s = 0; s < ns; s++)
          n.probs[row * ns + s] /= sum;
        NETICA.report (n.net.env, NETICA.NORMALISED_ERR, NeticaError.WARNING_ERR, 0, "ReadNet_bn: line " + probsLine
            + ": probs row " + row + " of " + n.name + " summed to " + sum + " and was normalised");
      }
    }
  }

  private void userField (Map<String, byte[]> fields) throws Bad {
    int keyLine = tokLine;
    String tag = name (null);
    expect ("=");
    String hex = string();
    expect (";");
    if (!hex.matches ("([0-9a-fA-F]{2})*"))
      throw new Bad (keyLine, "user field " + tag + " is not hex");
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) Integer.parseInt (hex.substring (2 * i, 2 * i + 2), 16);
    fields.put (tag, bytes);
  }

  private Vector<String> list () throws Bad {
    Vector<String> items = new Vector<String>();
    expect ("(");
    while (!is (")")) {
      if (!items.isEmpty())
        expect (",");
      items.add (word());
    }
    next();
    return items;
  }

  private static double[] numbers (Vector<String> items, int line) throws Bad {
    double[] values = new double[items.size()];
    for (int i = 0; i < values.length; i++)
      try {
        values[i] = Double.parseDouble (items.get (i));
      } catch (NumberFormatException e) {
        throw new Bad (line, "not a number: " + items.get (i));
      }
    return values;
  }

  private String name (Vector<String> used) throws Bad {
    int nameLine = tokLine;
    return name (word(), used, nameLine);
  }

  private static String name (String name, Vector<String> used, int line) throws Bad {
    String problem = NETICA.nameProblem (name, used);
    if (problem != null)
      throw new Bad (line, problem);
    return name;
  }

  private boolean is (String punct) {
    return tok != null && !tokString && tok.equals (punct);
  }

  private void expect (String word) throws Bad {
    if (!is (word))
      throw new Bad (tokLine, "expected " + word + (tok == null ? " before the end" : " at " + tok));
    next();
  }

  /** The current token, a word or number, before moving on. */
  private String word () throws Bad {
    if (tok == null || tokString || "{}(),=;".contains (tok))
      throw new Bad (tokLine, tok == null ? "unexpected end" : "unexpected " + tok);
    String w = tok;
    next();
    return w;
  }

  private String string () throws Bad {
    if (!tokString)
      throw new Bad (tokLine, "expected a quoted string");
    String s = tok;
    next();
    return s;
  }

  private void next () throws Bad {
    while (pos < text.length()) {
      char c = text.charAt (pos);
      if (text.startsWith ("//", pos))
        while (pos < text.length() && text.charAt (pos) != '\n')
          pos++;
      else if (Character.isWhitespace (c)) {
        line += (c == '\n') ? 1 : 0;
        pos++;
      } else
        break;
    }
    tokLine = line;
    tokString = false;
    tok = null;
    if (pos >= text.length())
      return;
    char c = text.charAt (pos);
    if (c == '"') {
      StringBuilder sb = new StringBuilder();
      for (pos++; pos < text.length() && text.charAt (pos) != '"'; pos++) {
        if (text.charAt (pos) == '\\')
          pos++;
        if (pos < text.length())
          sb.append (text.charAt (pos));
      }
      if (pos++ >= text.length())
        throw new Bad (tokLine, "unterminated string");
      tok = sb.toString();
      tokString = true;
    } else if ("{}(),=;".indexOf (c) >= 0) {
      tok = String.valueOf (c);
      pos++;
    } else {
      int start = pos;
      while (pos < text.length() && (Character.isLetterOrDigit (text.charAt (pos)) || "_.+-".indexOf (text.charAt (pos)) >= 0))
        pos++;
      if (pos == start)
        throw new Bad (tokLine, "unexpected character " + c);
      tok = text.substring (start, pos);
    }
  }

}
