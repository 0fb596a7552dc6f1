package norvavel.netica;

/*************************************************************************
 * An event passed to listeners: its kind and the object it concerns.
 *
 */
public class NeticaEvent {
  static final int NO_EVENT = 0;
  /**
   * Kinds are distinct bits: 1, 2 and 4.
   */
  public static final int CREATE_EVENT = 1;
  public static final int DUPLICATE_EVENT = 2;
  public static final int REMOVE_EVENT = 4;

  private int id;
  private Object eventObj;

  /**
   * The event object is stored as given, and may be null.
   */
  NeticaEvent(int event_Id, Object event_Obj) {
    id = event_Id;
    eventObj = event_Obj;
  }

  public int getKind() {
    return id;
  }

  public Object getObject() {
    return eventObj;
  }
}
