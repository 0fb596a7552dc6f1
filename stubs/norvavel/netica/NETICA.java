/*
 * Answers the Netica calls from objects kept in one static map keyed by rising long handles. It
 * computes beliefs, expected utilities and sensitivities by summing over every configuration of
 * the discrete nodes.
 */
package norvavel.netica;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.function.DoubleUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  STAND-IN for the native Netica engine, which cannot be had here.
  It keeps environments, nets, nodes, findings, streams, random generators
  and error reports in memory, behind <code>long</code> handles (0 meaning
  none), and computes beliefs exactly by enumerating every configuration of
  a net's discrete nodes, so it suits small nets only.  Nets are read and
  written in the text format of NetText.  It has no learning, no junction
  trees, no equations and no licence handling.
**/

public class NETICA {

  static final int NATURE = 201, DECISION = 203, UTILITY = 204,
                   CONTINUOUS = 101, DISCRETE = 102;

  /** Numbers of the reports this stand-in makes. */
  static final int BAD_HANDLE_ERR = 1001, BAD_NAME_ERR = 1002, BAD_ARG_ERR = 1003,
                   FINDING_ERR = 1004, INCONSISTENT_ERR = 1005, STREAM_ERR = 1006,
                   SYNTAX_ERR = 1007, NORMALISED_ERR = 1008, SENSV_ERR = 1009;

  static class Env {
    Vector<Report> reports = new Vector<Report>();
  }

  static class Report {
    long handle;
    Env env;
    int number, severity, category;
    String message;
  }

  static class NetS {
    Env env;
    String name;
    Vector<NodeS> nodes = new Vector<NodeS>();
    Map<String, byte[]> user = new LinkedHashMap<String, byte[]>();
    int autoUpdate = 1;
  }

  static class NodeS {
    long handle;
    NetS net;
    String name, title = "", style, fontName;
    int kind = NATURE, type, fontStyle, maxStates;
    Vector<String> states = new Vector<String>();
    Vector<NodeS> parents = new Vector<NodeS>();
    double[] levels, probs, utils;   // probs: a row of states a parent configuration, last parent fastest
    Map<String, byte[]> user = new LinkedHashMap<String, byte[]>();
    double x, y, fontSize, width, height;
    boolean hidden;
    double[] like;                   // the findings' likelihood of each state, null for none
    int finding = Value.NO_VALUE;
    double real = Environ.UNDEF_DBL;
    int slot;                        // index among the enumerated nodes, -1 when left out
  }

  static class Stream {
    Env env;
    String file;                     // null for a memory stream
    byte[] contents;
    String password;
  }

  static class Sensv {
    NodeS target;
    Vector<NodeS> nodes;
    int options;
  }

  static class RandGen {
    Env env;
    long state;
  }

  private static long lastHandle = 0;
  private static final Map<Long, Object> objects = new HashMap<Long, Object>();
  private static Env lastEnv = new Env();

  static synchronized long newHandle (Object obj) {
    objects.put (++lastHandle, obj);
    return lastHandle;
  }

  static synchronized Object object (long handle) {
    return objects.get (handle);
  }

  /** The object of that handle and class, or null after an ERROR_ERR report. */
  private static <T> T get (long handle, Class<T> c) {
    Object obj = object (handle);
    if (c.isInstance (obj))
      return c.cast (obj);
    error (lastEnv, BAD_HANDLE_ERR, "No " + c.getSimpleName() + " has the handle " + handle);
    return null;
  }

  private static NodeS node (long handle) {
    return get (handle, NodeS.class);
  }

  static void report (Env env, int number, int severity, int category, String message) {
    Report r = new Report();
    r.env = env;
    r.number = number;
    r.severity = severity;
    r.category = category;
    r.message = message;
    env.reports.add (r);
    r.handle = newHandle (r);
  }

  static void error (Env env, int number, String message) {
    report (env, number, NeticaError.ERROR_ERR, 0, message);
  }

  /** Null when the name is a legal, unused name, else the reason it is not. */
  static String nameProblem (String name, Vector<String> used) {
    if (name == null || !name.matches ("[A-Za-z][A-Za-z0-9_]{0,29}"))
      return "Illegal name '" + name + "': a letter, then letters, digits or _, at most 30";
    if (used != null && used.contains (name))
      return "The name '" + name + "' is already taken";
    return null;
  }

  static Vector<String> nodeNames (Vector<NodeS> nodes) {
    Vector<String> names = new Vector<String>();
    for (NodeS n : nodes)
      names.add (n.name);
    return names;
  }

  // ################################ ENVIRONMENT AND ERRORS ################################

  public static long NewNeticaEnviron_ns () {
    lastEnv = new Env();
    return newHandle (lastEnv);
  }

  /** The next report after <code>after</code> (0: from the start) of at least that severity, or 0. */
  public static long GetError_ns (long env, int severity, long after) {
    Env e = (Env) object (env);
    boolean started = (after == 0);
    for (Report r : e.reports) {
      if (started && r.severity >= severity)
        return r.handle;
      started |= (r.handle == after);
    }
    return 0;
  }

  public static int ErrorNumber_ns (long err) {
    return ((Report) object (err)).number;
  }

  public static String ErrorMessage_ns (long err) {
    return ((Report) object (err)).message;
  }

  public static int ErrorSeverity_ns (long err) {
    return ((Report) object (err)).severity;
  }

  public static boolean ErrorCategory_ns (int category, long err) {
    return (((Report) object (err)).category & category) != 0;
  }

  /** Removes the reports of that severity and less. */
  public static void ClearErrors_ns (long env, int severity) {
    Env e = (Env) object (env);
    for (Report r : new Vector<Report> (e.reports))
      if (r.severity <= severity)
        ClearError_ns (r.handle);
  }

  public static synchronized void ClearError_ns (long err) {
    Report r = (Report) objects.remove (err);
    if (r != null)
      r.env.reports.remove (r);
  }

  /** Memory-leak report of the native library: nothing to report here. */
  public static void test_mr () {
  }

  // ################################ NETS AND NODES ################################

  public static long NewNet_bn (String name, long env) {
    NetS net = new NetS();
    net.env = (Env) object (env);
    net.name = name;
    return newHandle (net);
  }

  public static synchronized void DeleteNet_bn (long net) {
    NetS n = get (net, NetS.class);
    if (n == null)
      return;
    for (NodeS node : n.nodes)
      objects.remove (node.handle);
    objects.remove (net);
  }

  public static long[] GetNetNodes_bn (long net) {
    NetS n = get (net, NetS.class);
    long[] handles = new long[n == null ? 0 : n.nodes.size()];
    for (int i = 0; i < handles.length; i++)
      handles[i] = n.nodes.get(i).handle;
    return handles;
  }

  public static int GetNetAutoUpdate_bn (long net) {
    NetS n = get (net, NetS.class);
    return n == null ? 0 : n.autoUpdate;
  }

  public static void SetNetAutoUpdate_bn (long net, int autoUpdate) {
    NetS n = get (net, NetS.class);
    if (n != null)
      n.autoUpdate = autoUpdate;
  }

  public static long NewNodeList_bn (long[] nodes) {
    Vector<NodeS> list = new Vector<NodeS>();
    for (long handle : nodes)
      list.add (node (handle));
    return newHandle (list);
  }

  /** A node with that many states (0: continuous), named state0, state1, ... */
  public static long NewNode_bn (String name, int numStates, long net) {
    NetS n = get (net, NetS.class);
    if (n == null)
      return 0;
    String problem = nameProblem (name, nodeNames (n.nodes));
    if (problem != null) {
      error (n.env, BAD_NAME_ERR, "NewNode_bn: " + problem);
      return 0;
    }
    NodeS node = new NodeS();
    node.net = n;
    node.name = name;
    node.type = numStates == 0 ? CONTINUOUS : DISCRETE;
    for (int i = 0; i < numStates; i++)
      node.states.add ("state" + i);
    n.nodes.add (node);
    node.handle = newHandle (node);
    return node.handle;
  }

  /** Deletes the node; each child's table is averaged over the node's states. */
  public static void DeleteNode_bn (long node) {
    NodeS n = node (node);
    if (n == null)
      return;
    for (NodeS child : n.net.nodes) {
      int k = child.parents.indexOf (n);
      if (k < 0)
        continue;
      int[] dims = dims (child);
      child.probs = reshape (child.probs, dims, k, -1, child.states.size());
      child.utils = reshape (child.utils, dims, k, -1, 1);
      child.parents.remove (k);
    }
    n.net.nodes.remove (n);
    synchronized (NETICA.class) {
      objects.remove (node);
    }
  }

  public static String GetNodeName_bn (long node) {
    NodeS n = node (node);
    return n == null ? null : n.name;
  }

  public static String GetNodeTitle_bn (long node) {
    NodeS n = node (node);
    return n == null ? null : n.title;
  }

  public static int GetNodeKind_bn (long node) {
    NodeS n = node (node);
    return n == null ? 0 : n.kind;
  }

  public static int GetNodeType_bn (long node) {
    NodeS n = node (node);
    return n == null ? 0 : n.type;
  }

  public static int GetNodeNumberStates_bn (long node) {
    NodeS n = node (node);
    return n == null ? 0 : n.states.size();
  }

  /** Names the states from a comma-separated list, one name a state. */
  public static void SetNodeStateNames_bn (long node, String names) {
    NodeS n = node (node);
    if (n == null)
      return;
    Vector<String> states = new Vector<String>();
    for (String name : names.split (",")) {
      String problem = nameProblem (name.trim(), states);
      if (problem != null) {
        error (n.net.env, BAD_NAME_ERR, "SetNodeStateNames_bn: " + problem);
        return;
      }
      states.add (name.trim());
    }
    if (states.size() != n.states.size())
      error (n.net.env, BAD_ARG_ERR, "SetNodeStateNames_bn: " + n.name + " has " + n.states.size() + " states");
    else
      n.states = states;
  }

  public static String GetNodeStateName_bn (long node, int state) {
    NodeS n = node (node);
    if (n != null && checkState (n, state))
      return n.states.get (state);
    return null;
  }

  /** The index of the state of that name, or State.UNDEF_STATE. */
  public static int GetStateNamed_bn (String name, long node) {
    NodeS n = node (node);
    return (n == null || !n.states.contains (name)) ? State.UNDEF_STATE : n.states.indexOf (name);
  }

  /**
   * Removes the state: names and levels shift down, the state leaves the node's table (whose rows
   * are normalised again) and its children's tables, and the node's findings are retracted.
   */
  public static void RemoveNodeState_bn (long node, int state) {
    NodeS n = node (node);
    if (n == null || !checkState (n, state))
      return;
    for (NodeS child : n.net.nodes) {
      int k = child.parents.indexOf (n);
      if (k >= 0) {
        int[] dims = dims (child);
        child.probs = reshape (child.probs, dims, k, state, child.states.size());
        child.utils = reshape (child.utils, dims, k, state, 1);
      }
    }
    int ns = n.states.size();
    if (n.probs != null) {
      double[] probs = new double[n.probs.length / ns * (ns - 1)];
      for (int row = 0; row < n.probs.length / ns; row++) {
        double sum = 0;
        for (int s = 0, j = 0; s < ns; s++)
          if (s != state)
            sum += (probs[row * (ns - 1) + j++] = n.probs[row * ns + s]);
        for (int j = 0; j < ns - 1 && sum > 0; j++)
          probs[row * (ns - 1) + j] /= sum;
      }
      n.probs = probs;
    }
    if (n.levels != null) {
      double[] levels = new double[n.levels.length - 1];
      for (int i = 0, j = 0; i < n.levels.length; i++)
        if (i != state)
          levels[j++] = n.levels[i];
      n.levels = levels;
    }
    n.states.remove (state);
    RetractNodeFindings_bn (node);
  }

  public static double[] GetNodeLevels_bn (long node) {
    NodeS n = node (node);
    return (n == null || n.levels == null) ? null : n.levels.clone();
  }

  /** Levels: one a state for a discrete node; the state bounds, one more, for a continuous one. */
  public static void SetNodeLevels_bn (long node, double[] levels) {
    NodeS n = node (node);
    if (n == null)
      return;
    String problem = levelsProblem (n, levels);
    if (problem != null)
      error (n.net.env, BAD_ARG_ERR, "SetNodeLevels_bn: " + problem);
    else
      n.levels = levels == null ? null : levels.clone();
  }

  static String levelsProblem (NodeS n, double[] levels) {
    int want = n.states.size() + (n.type == CONTINUOUS ? 1 : 0);
    if (levels != null && levels.length != want)
      return n.name + " takes " + want + " levels, not " + levels.length;
    return null;
  }

  private static boolean checkState (NodeS n, int state) {
    if (state >= 0 && state < n.states.size())
      return true;
    error (n.net.env, BAD_ARG_ERR, n.name + " has no state " + state);
    return false;
  }

  /** The number of states of each of the node's parents. */
  static int[] dims (NodeS n) {
    int[] dims = new int[n.parents.size()];
    for (int i = 0; i < dims.length; i++)
      dims[i] = n.parents.get(i).states.size();
    return dims;
  }

  /**
   * The table without state <code>state</code> of parent k, or, when state is -1, without parent k,
   * its rows averaged over that parent's states.
   */
  static double[] reshape (double[] table, int[] dims, int k, int state, int rowLength) {
    if (table == null)
      return null;
    int[] newDims = dims.clone();
    newDims[k] = state < 0 ? 1 : dims[k] - 1;
    int configs = table.length / rowLength;
    double[] out = new double[configs / dims[k] * newDims[k] * rowLength];
    for (int c = 0; c < configs; c++) {
      int rest = c, newIndex = 0, scale = 1;
      for (int i = dims.length - 1; i >= 0; i--) {
        int v = rest % dims[i];
        rest /= dims[i];
        if (i == k) {
          if (v == state)
            newIndex = -1;
          v = state < 0 ? 0 : (v > state ? v - 1 : v);
        }
        if (newIndex >= 0)
          newIndex += v * scale;
        scale *= newDims[i];
      }
      for (int j = 0; newIndex >= 0 && j < rowLength; j++)
        out[newIndex * rowLength + j] += table[c * rowLength + j] / (state < 0 ? dims[k] : 1);
    }
    return out;
  }

  // ################################ USER FIELDS ################################

  private static Map<String, byte[]> fields (long ptr) {
    Object obj = object (ptr);
    if (obj instanceof NetS)
      return ((NetS) obj).user;
    if (obj instanceof NodeS)
      return ((NodeS) obj).user;
    error (lastEnv, BAD_HANDLE_ERR, "No net or node has the handle " + ptr);
    return null;
  }

  private static byte[] getField (long ptr, String tag, int[] valLen) {
    Map<String, byte[]> f = fields (ptr);
    byte[] val = f == null ? null : f.get (tag);
    valLen[0] = val == null ? -1 : val.length;
    return val == null ? null : val.clone();
  }

  /** Null bytes remove the field. */
  private static void setField (long ptr, String tag, byte[] val, int valLen) {
    Map<String, byte[]> f = fields (ptr);
    if (f == null)
      return;
    String problem = nameProblem (tag, null);
    if (problem != null)
      error (envOf (ptr), BAD_NAME_ERR, "User field: " + problem);
    else if (val == null)
      f.remove (tag);
    else
      f.put (tag, Arrays.copyOf (val, valLen));
  }

  private static void getNthField (long ptr, int index, String[] key, byte[][] val, int[] valLen) {
    Map<String, byte[]> f = fields (ptr);
    valLen[0] = -1;
    if (f == null || index < 0 || index >= f.size())
      return;
    Map.Entry<String, byte[]> entry = new Vector<Map.Entry<String, byte[]>> (f.entrySet()).get (index);
    key[0] = entry.getKey();
    valLen[0] = entry.getValue().length;
    if (val != null)
      val[0] = entry.getValue().clone();
  }

  private static Env envOf (long ptr) {
    Object obj = object (ptr);
    return obj instanceof NetS ? ((NetS) obj).env : ((NodeS) obj).net.env;
  }

  public static byte[] GetNetUserField_bn (long net, String tag, int[] valLen, int kind) {
    return getField (net, tag, valLen);
  }

  public static byte[] GetNodeUserField_bn (long node, String tag, int[] valLen, int kind) {
    return getField (node, tag, valLen);
  }

  public static void SetNetUserField_bn (long net, String tag, byte[] val, int valLen, int kind) {
    setField (net, tag, val, valLen);
  }

  public static void SetNodeUserField_bn (long node, String tag, byte[] val, int valLen, int kind) {
    setField (node, tag, val, valLen);
  }

  public static void GetNetNthUserField_bn (long net, int index, String[] key, byte[][] val, int[] valLen, int kind) {
    getNthField (net, index, key, val, valLen);
  }

  public static void GetNodeNthUserField_bn (long node, int index, String[] key, byte[][] val, int[] valLen, int kind) {
    getNthField (node, index, key, val, valLen);
  }

  // ################################ VISUAL INFORMATION ################################

  public static void GetNodeVisPosition_bn (long node, long vis, double[] pos) {
    NodeS n = node (node);
    if (n != null) {
      pos[0] = n.x;
      pos[1] = n.y;
    }
  }

  public static void SetNodeVisPosition_bn (long node, long vis, double x, double y) {
    NodeS n = node (node);
    if (n != null) {
      n.x = x;
      n.y = y;
    }
  }

  /** Null until a style is set. */
  public static String GetNodeVisStyle_bn (long node, long vis) {
    NodeS n = node (node);
    return n == null ? null : n.style;
  }

  public static void SetNodeVisStyle_bn (long node, long vis, String style) {
    NodeS n = node (node);
    if (n != null)
      n.style = style;
  }

  public static void SetNodeVisFont_bn (long node, long vis, String fontName, double fontSize, int boldItalic) {
    NodeS n = node (node);
    if (n != null) {
      n.fontName = fontName;
      n.fontSize = fontSize;
      n.fontStyle = boldItalic;
    }
  }

  public static void SetNodeVisHidden_bn (long node, long vis, boolean hidden) {
    NodeS n = node (node);
    if (n != null)
      n.hidden = hidden;
  }

  public static void SetNodeVisMaxStates_bn (long node, long vis, int maxStates) {
    NodeS n = node (node);
    if (n != null)
      n.maxStates = maxStates;
  }

  public static void SetNodeVisSize_bn (long node, long vis, double width, double height) {
    NodeS n = node (node);
    if (n != null) {
      n.width = width;
      n.height = height;
    }
  }

  // ################################ FINDINGS AND ACTIONS ################################

  private static void setFinding (NodeS n, double[] like, int finding) {
    n.like = like;
    n.finding = finding;
    n.real = Environ.UNDEF_DBL;
  }

  /** A finding (or action, when replace) of exactly that state. */
  private static void enterState (long node, int state, boolean replace) {
    NodeS n = node (node);
    if (n == null || !checkState (n, state))
      return;
    if (!replace && n.finding >= 0 && n.finding != state) {
      error (n.net.env, FINDING_ERR, "EnterFinding_bn: " + n.name + " already has a finding of state "
          + n.states.get (n.finding) + "; retract it first");
      return;
    }
    double[] like = new double[n.states.size()];
    like[state] = 1;
    setFinding (n, like, state);
  }

  public static void EnterFinding_bn (long node, int state) {
    enterState (node, state, false);
  }

  public static void EnterAction_bn (long node, int state) {
    enterState (node, state, true);
  }

  public static void EnterFindingNot_bn (long node, int state) {
    NodeS n = node (node);
    if (n == null || !checkState (n, state))
      return;
    double[] like = n.like != null ? n.like.clone() : ones (n.states.size());
    like[state] = 0;
    setFinding (n, like, Value.STATE_NOT_VALUE);
  }

  private static void enterLikelihood (long node, double[] like) {
    NodeS n = node (node);
    if (n == null)
      return;
    double sum = 0;
    for (double p : like)
      sum += p < 0 ? Double.NaN : p;
    if (like.length != n.states.size() || !(sum > 0))
      error (n.net.env, FINDING_ERR, "Likelihood for " + n.name + ": one number >= 0 a state, not all 0");
    else
      setFinding (n, like, Value.LIKELIHOOD_VALUE);
  }

  public static void EnterNodeLikelihood_bn (long node, float[] probs) {
    enterLikelihood (node, doubles (probs));
  }

  public static void EnterActionRandomized_bn (long node, float[] probs) {
    enterLikelihood (node, doubles (probs));
  }

  public static void EnterNodeCalibration_bn (long node, float[] probs) {
    enterLikelihood (node, doubles (probs));
  }

  /** The state whose level (discrete) or bounds (continuous) hold the value. */
  public static void EnterNodeValue_bn (long node, double value) {
    NodeS n = node (node);
    if (n == null)
      return;
    int ns = n.states.size(), found = -1;
    for (int i = 0; i < ns && n.levels != null && found < 0; i++)
      if (n.type == DISCRETE ? n.levels[i] == value
          : n.levels[i] <= value && (value < n.levels[i + 1] || (i == ns - 1 && value == n.levels[ns])))
        found = i;
    if (ns > 0 && found < 0) {
      error (n.net.env, FINDING_ERR, "EnterNodeValue_bn: no state of " + n.name + " holds the value " + value);
      return;
    }
    if (ns > 0)
      enterState (node, found, true);
    n.real = value;
  }

  public static void EnterActionValue_bn (long node, double value) {
    EnterNodeValue_bn (node, value);
  }

  /** A likelihood finding, computed from each state's value (its level, or the middle of its bounds). */
  private static void enterByValue (long node, DoubleUnaryOperator likelihood) {
    NodeS n = node (node);
    double[] values = n == null ? null : stateValues (n);
    if (values != null)
      enterLikelihood (node, Arrays.stream (values).map (likelihood).toArray());
  }

  /** Keeps the states whose value lies in [low, high]. */
  public static void EnterNodeInterval_bn (long node, double low, double high) {
    enterByValue (node, v -> (v >= low && v <= high) ? 1 : 0);
  }

  /** Weighs each state by the normal density at its value. */
  public static void EnterNodeGaussian_bn (long node, double mean, double stdDev) {
    enterByValue (node, v -> Math.exp (-0.5 * Math.pow ((v - mean) / stdDev, 2)));
  }

  /** Retracts the node's findings and its action. */
  public static void RetractNodeFindings_bn (long node) {
    NodeS n = node (node);
    if (n != null)
      setFinding (n, null, Value.NO_VALUE);
  }

  /** The state of the finding, or Value.STATE_NOT_VALUE, LIKELIHOOD_VALUE or NO_VALUE. */
  public static int GetNodeFinding_bn (long node) {
    NodeS n = node (node);
    return n == null ? Value.NO_VALUE : n.finding;
  }

  public static double GetNodeValueEntered_bn (long node) {
    NodeS n = node (node);
    return n == null ? Environ.UNDEF_DBL : n.real;
  }

  /** The node's combined likelihood, 1 for each state when it has no finding. */
  public static float[] GetNodeLikelihood_bn (long node, float[] likelihood) {
    NodeS n = node (node);
    if (n == null)
      return null;
    double[] like = n.like != null ? n.like : ones (n.states.size());
    float[] out = (likelihood != null && likelihood.length == like.length) ? likelihood : new float[like.length];
    for (int i = 0; i < like.length; i++)
      out[i] = (float) like[i];
    return out;
  }

  /** Each state's value: its level (discrete) or the middle of its bounds; null after a report. */
  static double[] stateValues (NodeS n) {
    if (n.levels == null || n.states.isEmpty()) {
      error (n.net.env, BAD_ARG_ERR, n.name + " has no levels");
      return null;
    }
    double[] values = new double[n.states.size()];
    for (int i = 0; i < values.length; i++)
      values[i] = n.type == DISCRETE ? n.levels[i] : (n.levels[i] + n.levels[i + 1]) / 2;
    return values;
  }

  private static double[] ones (int n) {
    double[] d = new double[n];
    Arrays.fill (d, 1);
    return d;
  }

  private static double[] doubles (float[] f) {
    double[] d = new double[f.length];
    for (int i = 0; i < f.length; i++)
      d[i] = f[i];
    return d;
  }

  // ################################ INFERENCE ################################

  interface Visit {
    void at (int[] states, double weight);
  }

  /**
   * Visits every configuration of the net's discrete nodes (utility nodes and nodes without states
   * are left out) with its weight: the product of the table entries and the findings' likelihoods.
   * A decision node weighs its states by its action, or equally when it has none; the node
   * <code>fixed</code> is held at <code>fixedState</code>.  Returns the total weight.
   */
  static double enumerate (NetS net, NodeS fixed, int fixedState, Visit visit) {
    Vector<NodeS> vars = new Vector<NodeS>();
    for (NodeS n : net.nodes) {
      n.slot = (n.kind == UTILITY || n.states.isEmpty()) ? -1 : vars.size();
      if (n.slot >= 0)
        vars.add (n);
    }
    int[] st = new int[vars.size()];
    double total = 0;
    while (true) {
      double w = 1;
      for (int i = 0; i < st.length && w > 0; i++) {
        NodeS n = vars.get (i);
        if (n == fixed)
          w *= st[i] == fixedState ? 1 : 0;
        else if (n.like != null)
          w *= n.like[st[i]];
        if (n.kind != DECISION)
          w *= n.probs == null ? 1.0 / n.states.size() : n.probs[config (n, st) * n.states.size() + st[i]];
      }
      if (w > 0) {
        total += w;
        visit.at (st, w);
      }
      int i = st.length - 1;
      while (i >= 0 && ++st[i] == vars.get(i).states.size())
        st[i--] = 0;
      if (i < 0)
        return total;
    }
  }

  /** The index of the node's parent configuration, last parent fastest. */
  static int config (NodeS n, int[] st) {
    int index = 0;
    for (NodeS p : n.parents)
      index = index * p.states.size() + st[p.slot];
    return index;
  }

  private static boolean consistent (NetS net, double total) {
    if (total > 0)
      return true;
    report (net.env, INCONSISTENT_ERR, NeticaError.ERROR_ERR, NeticaError.INCONS_FINDING_CND,
        "The findings entered in net " + net.name + " are inconsistent (their probability is 0)");
    return false;
  }

  /** The posterior probability of each state, given the findings. */
  public static float[] GetNodeBeliefs_bn (long node) {
    NodeS n = node (node);
    if (n == null)
      return null;
    if (n.kind == UTILITY || n.states.isEmpty()) {
      error (n.net.env, BAD_ARG_ERR, "GetNodeBeliefs_bn: " + n.name + " has no states to believe in");
      return null;
    }
    double[] b = new double[n.states.size()];
    double total = enumerate (n.net, null, 0, (st, w) -> b[st[n.slot]] += w);
    if (!consistent (n.net, total))
      return null;
    float[] beliefs = new float[b.length];
    for (int i = 0; i < b.length; i++)
      beliefs[i] = (float) (b[i] / total);
    return beliefs;
  }

  /** For each state of the decision node: the sum of the utility nodes' expected utilities. */
  public static float[] GetNodeExpectedUtils_bn (long node) {
    NodeS n = node (node);
    if (n == null)
      return null;
    if (n.kind != DECISION) {
      error (n.net.env, BAD_ARG_ERR, "GetNodeExpectedUtils_bn: " + n.name + " is not a decision node");
      return null;
    }
    float[] utils = new float[n.states.size()];
    for (int d = 0; d < utils.length; d++) {
      double[] sum = new double[1];
      double total = enumerate (n.net, n, d, (st, w) -> {
        for (NodeS u : n.net.nodes)
          if (u.kind == UTILITY && u.utils != null)
            sum[0] += w * u.utils[config (u, st)];
      });
      if (!consistent (n.net, total))
        return null;
      utils[d] = (float) (sum[0] / total);
    }
    return utils;
  }

  /** The real value entered for the node, else Environ.UNDEF_DBL. */
  public static double CalcNodeValue_bn (long node) {
    return GetNodeValueEntered_bn (node);
  }

  // ################################ SENSITIVITY ################################

  @SuppressWarnings("unchecked")
  public static long NewSensvToFinding_bn (long target, long nodeList, int options) {
    Sensv s = new Sensv();
    s.target = node (target);
    s.nodes = get (nodeList, Vector.class);
    s.options = options;
    return (s.target == null || s.nodes == null) ? 0 : newHandle (s);
  }

  public static synchronized void DeleteSensvToFinding_bn (long sensv) {
    objects.remove (sensv);
  }

  /** P(target state, Y state) given the findings; null after a report. */
  private static double[][] joint (Sensv s, NodeS y, int needed) {
    NodeS t = s.target;
    String problem = !s.nodes.contains (y) ? y.name + " is not among the nodes of the sensitivity"
        : (s.options & needed) != needed ? "the sensitivity's options do not ask for that measure"
        : (y.kind == UTILITY || y.states.isEmpty() || t.kind == UTILITY || t.states.isEmpty())
            ? "both nodes need states" : null;
    if (problem != null) {
      error (t.net.env, SENSV_ERR, "Sensitivity: " + problem);
      return null;
    }
    double[][] p = new double[t.states.size()][y.states.size()];
    double total = enumerate (t.net, null, 0, (st, w) -> p[st[t.slot]][st[y.slot]] += w);
    if (!consistent (t.net, total))
      return null;
    for (double[] row : p)
      for (int j = 0; j < row.length; j++)
        row[j] /= total;
    return p;
  }

  /** The mutual information, in bits, between the target and Y, given the findings. */
  public static double MutualInfo_bn (long sensv, long y) {
    Sensv s = get (sensv, Sensv.class);
    NodeS yn = node (y);
    double[][] p = (s == null || yn == null) ? null : joint (s, yn, Sensitivity.ENTROPY_SENSV);
    if (p == null)
      return 0;
    double[] pt = new double[p.length], py = new double[p[0].length];
    for (int i = 0; i < p.length; i++)
      for (int j = 0; j < py.length; j++) {
        pt[i] += p[i][j];
        py[j] += p[i][j];
      }
    double info = 0;
    for (int i = 0; i < p.length; i++)
      for (int j = 0; j < py.length; j++)
        if (p[i][j] > 0)
          info += p[i][j] * Math.log (p[i][j] / (pt[i] * py[j])) / Math.log (2);
    return info;
  }

  /** The expected reduction of the variance of the target's real value from learning Y. */
  public static double VarianceOfReal_bn (long sensv, long y) {
    Sensv s = get (sensv, Sensv.class);
    NodeS yn = node (y);
    double[][] p = (s == null || yn == null) ? null : joint (s, yn, Sensitivity.VARIANCE_OF_REAL_SENSV);
    double[] values = p == null ? null : stateValues (s.target);
    if (values == null)
      return 0;
    double[] py = new double[p[0].length], sum = new double[py.length], sumSq = new double[py.length];
    for (int i = 0; i < p.length; i++)
      for (int j = 0; j < py.length; j++) {
        py[j] += p[i][j];
        sum[j] += p[i][j] * values[i];
        sumSq[j] += p[i][j] * values[i] * values[i];
      }
    double all = 0, allSq = 0, expectedVar = 0;
    for (int j = 0; j < py.length; j++) {
      all += sum[j];
      allSq += sumSq[j];
      if (py[j] > 0)
        expectedVar += sumSq[j] - sum[j] * sum[j] / py[j];
    }
    return (allSq - all * all) - expectedVar;
  }

  // ################################ STREAMS ################################

  /** Marks the start of what is written through a password. */
  static final String SCRAMBLED_MARK = "// scrambled net\n";

  public static long NewFileStream_ns (String fileName, long env, String access) {
    Stream s = new Stream();
    s.env = (Env) object (env);
    s.file = fileName;
    return newHandle (s);
  }

  public static long NewMemoryStream_ns (String name, long env, String access) {
    Stream s = new Stream();
    s.env = (Env) object (env);
    return newHandle (s);
  }

  /** Gives the stream its contents; the handle returned is freed by DeleteStream_ns. */
  public static long SetStreamContents_ns (long stream, byte[] contents, boolean copy) {
    Stream s = get (stream, Stream.class);
    if (s == null)
      return 0;
    s.contents = copy ? contents.clone() : contents;
    return newHandle (s.contents);
  }

  /** What was written to the stream. */
  public static byte[] GetStreamContents_ns (long stream) {
    Stream s = get (stream, Stream.class);
    return (s == null || s.contents == null) ? new byte[0] : s.contents.clone();
  }

  public static void SetStreamPassword_ns (long stream, String password) {
    Stream s = get (stream, Stream.class);
    if (s != null)
      s.password = password;
  }

  public static synchronized void DeleteStream_ns (long stream, long buffer) {
    objects.remove (stream);
    objects.remove (buffer);
  }

  /** Reversible: each byte is XORed with a byte drawn from a generator seeded by the password. */
  static byte[] scramble (byte[] bytes, String password) {
    // Scrambles with java.util.Random seeded by the password's hashCode, so bytes written through
    // a password here can be read back only by this class, not by Netica, and Netica's own
    // encrypted files are not readable here either.
    Random r = new Random (password.hashCode());
    byte[] out = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++)
      out[i] = (byte) (bytes[i] ^ r.nextInt (256));
    return out;
  }

  public static long ReadNet_bn (long stream, int options) {
    // The options argument is ignored here, while Netica reads window settings from it.
    Stream s = get (stream, Stream.class);
    if (s == null)
      return 0;
    byte[] bytes = s.contents == null ? new byte[0] : s.contents;
    try {
      if (s.file != null)
        bytes = Files.readAllBytes (Paths.get (s.file));
    } catch (IOException e) {
      error (s.env, STREAM_ERR, "ReadNet_bn: can't read file " + s.file + ": " + e);
      return 0;
    }
    String text = new String (s.password == null ? bytes : scramble (bytes, s.password), StandardCharsets.UTF_8);
    if (s.password != null && !text.startsWith (SCRAMBLED_MARK)) {
      error (s.env, STREAM_ERR, "ReadNet_bn: wrong password for this stream");
      return 0;
    }
    NetS net = new NetText (text).read (s.env);
    if (net == null)
      return 0;
    for (NodeS n : net.nodes)
      n.handle = newHandle (n);
    return newHandle (net);
  }

  public static void WriteNet_bn (long net, long stream) {
    NetS n = get (net, NetS.class);
    Stream s = get (stream, Stream.class);
    if (n == null || s == null)
      return;
    String text = NetText.write (n);
    byte[] bytes = (s.password == null) ? text.getBytes (StandardCharsets.UTF_8)
        : scramble ((SCRAMBLED_MARK + text).getBytes (StandardCharsets.UTF_8), s.password);
    try {
      if (s.file != null)
        Files.write (Paths.get (s.file), bytes);
      else
        s.contents = bytes;
    } catch (IOException e) {
      error (s.env, STREAM_ERR, "WriteNet_bn: can't write file " + s.file + ": " + e);
    }
  }

  // ################################ RANDOM NUMBERS ################################

  private static final Pattern DISTRIBUTION =
      Pattern.compile ("\\s*(Uniform|Normal)\\s*\\(([^,()]+),([^,()]+)\\)\\s*");

  /** The seed is a decimal number, such as the state that GetRandomGenState_ns gives. */
  public static long NewRandomGenerator_ns (String seed, long env, String options) {
    RandGen g = new RandGen();
    g.env = (Env) object (env);
    try {
      g.state = Long.parseLong (seed.trim());
    } catch (RuntimeException e) {
      error (g.env, BAD_ARG_ERR, "NewRandomGenerator_ns: the seed must be a decimal number, not '" + seed + "'");
      return 0;
    }
    return newHandle (g);
  }

  public static synchronized void DeleteRandomGen_ns (long gen) {
    objects.remove (gen);
  }

  /** A number uniform on [0, 1), from a SplitMix64 sequence. */
  private static double next (RandGen g) {
    long z = (g.state += 0x9E3779B97F4A7C15L);
    z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
    z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
    return ((z ^ (z >>> 31)) >>> 11) * 0x1.0p-53;
  }

  /** Fills out with count numbers of the distribution (null or "": uniform on [0, 1)); returns the first. */
  public static double GenerateRandomNumbers_ns (long gen, double[] out, int count, String distribution) {
    RandGen g = get (gen, RandGen.class);
    if (g == null)
      return 0;
    boolean plain = distribution == null || distribution.trim().isEmpty();
    Matcher m = DISTRIBUTION.matcher (plain ? "" : distribution);
    double a, b;
    try {
      a = plain ? 0 : (m.matches() ? Double.parseDouble (m.group(2).trim()) : Double.NaN);
      b = plain ? 1 : Double.parseDouble (m.group(3).trim());
    } catch (RuntimeException e) {
      a = b = Double.NaN;
    }
    if (Double.isNaN (a) || Double.isNaN (b) || count < 0 || count > out.length) {
      error (g.env, BAD_ARG_ERR, "GenerateRandomNumbers_ns: bad distribution '" + distribution + "' or count " + count);
      return 0;
    }
    boolean normal = !plain && m.group(1).equals ("Normal");
    for (int i = 0; i < count; i++)
      out[i] = normal ? a + b * Math.sqrt (-2 * Math.log (1 - next (g))) * Math.cos (2 * Math.PI * next (g))
          : a + (b - a) * next (g);
    return count > 0 ? out[0] : 0;
  }

  /** The generator's state: a generator seeded with it draws the numbers this one draws next. */
  public static String GetRandomGenState_ns (long gen, String options) {
    RandGen g = get (gen, RandGen.class);
    return g == null ? null : Long.toString (g.state);
  }

}
