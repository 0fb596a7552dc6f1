package norvavel.netica.gui;

import java.util.EventListener;

/**
 * A component that passes listeners on to the components inside it.
 */
public interface RecursingEventListener {

  /**
   * Adds the listener to the components inside this one (mouse and mouse motion listeners in
   * the roles they implement).
   */
  void addListenerToAllComponents(EventListener listener);

  /**
   * Removes the listener from the components inside this one.
   */
  void removeListenerFromAllComponents(EventListener listener);
}
