package norvavel.netica;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
  User fields attached to a <a href="Net.html">Net</a> or a
  <a href="Node.html">Node</a>.  User fields are not supported for
  <a href="State.html">States</a>.
**/

public class User {

  /**
   * 1 for a net, 2 for a node, 3 for a state, copied from the parent when the User is built.
   */
  private int parentType;  //type of parent object
  private General parent;  //parent object
  /**
   * Kept only in this Java object, so it is never written out with the net.
   */
  private Object referenceObj; //generic, not stored in Bayes Net

  User (General theParent) throws NeticaException {
    parent = theParent;
    parentType = theParent.parentType;
  }

  private long getPtr() throws NeticaException {
    return parent.getPtr();
  }
  /**
   * Valid only when the parent is a State; for any other parent the cast throws
   * ClassCastException.
   */
  private int getStateIndex() {
    return ((State) parent).stateIndex;
  }
  
  /* ############################### GET ############################## */

  /**
   * Gets the raw byte array of user data stored with the indicated tag.
   * @param tag Tag of the bytes to get.
   * @return the raw byte array of user data stored with tag.  If no fields have
   * been stored with tag, then return null.
   */
  public byte[] getBytes (String tag) throws NeticaException {
    int[] valLenPtr = new int[1];  //needed so 0-length vals not confused with removed vals
    byte[] ret = null;

    // For a parentType outside 1 to 3 no native call is made and the method returns null.
    switch (parentType) {
      case 1:  // net
        ret = NETICA.GetNetUserField_bn (getPtr(), tag, valLenPtr, 0);
        break;
      case 2:  // node
        ret = NETICA.GetNodeUserField_bn (getPtr(), tag, valLenPtr, 0);
        break;
      case 3:  // state
        throw new NeticaException ("unsupported User feature for states");
    }

    parent.parentEnv.testForError();

    // Only -1 means the field is absent; an existing empty field has length 0 and is returned as
    // it is.
    if (valLenPtr[0] == -1)       //no such field
      return null;
    return ret;
  }

  /**
   * Gets a numeric value from a stored String value with the indicated tag.
   * 
   * @param tag Tag of the field to get.
   * @return the number stored with tag.  If no field has
   * been stored with tag, then return Environ.UNDEF_DBL.
   */
  public double getNumber (String tag) throws NeticaException, IOException {
    String val = getString (tag);
    if (val == null)
      return Environ.UNDEF_DBL;
    // Throws NumberFormatException when the field holds text that is not a number.
    return Double.parseDouble (val);
  }

  /**
   * Gets user field name from the Nth position (starting with 0 == first position).
   * @param N index of field to retrieve
   * @return user field Name at postion N (starting with 0 == first position).
   * @throws NeticaException
   */
  public String getNthFieldName (int N) throws NeticaException {
    String[] key = new String[1];
    int[] valLenPtr = new int[1];
    switch (parentType) {
      case 1:  // net
        NETICA.GetNetNthUserField_bn (getPtr(), N, key, null, valLenPtr, 0);
        break;
      case 2:  // node
        NETICA.GetNodeNthUserField_bn (getPtr(), N, key, null, valLenPtr, 0);
        break;
      case 3:  // state
        throw new NeticaException ("unsupported User feature for states");
    }
    parent.parentEnv.testForError();

    // An index past the last field gives -1; a missing name is also reported as no field.
    if (valLenPtr[0] == -1       //no such field
        || key == null
        || key[0] == null) return null;
    else
      return key[0];
  }

  /**
   * Gets a reconstructed java object stored with the associated tag.
   * 
   * @param tag Tag of the bytes to get.
   * @return the deserialized java object stored with tag, or the stored bytes
   * as a String if they cannot be deserialized or hold a class from outside
   * the java.base module.  If no fields have
   * been stored with tag, then return null.
   */
  public Object getObject (String tag) throws NeticaException {
    byte[] fieldValue = getBytes (tag);
    if (fieldValue == null)
      return null;
    ByteArrayInputStream bais = new ByteArrayInputStream (fieldValue);
    Object ret = null;
    try {
      ObjectInputStream ois = new ObjectInputStream (bais);
      // Only classes from the java.base module pass. A rejected class makes readObject throw
      // InvalidClassException, an IOException, so the bytes come back as a String below.
      ois.setObjectInputFilter (ObjectInputFilter.Config.createFilter ("java.base/*;!*"));
      ret = ois.readObject();
    } catch (IOException e) {
      // Not a serialized java object, so return the bytes as a String instead.
      try {
        // Invalid UTF-8 bytes are replaced, not rejected, so in practice this fallback only fails
        // on a missing charset.
        ret = new String (fieldValue, "UTF-8");
      } catch (Exception ex) {
        throw new NeticaException ("User.getField: IOException reading ObjectInputStream");
      }
    } catch (ClassNotFoundException e) {
      throw new NeticaException ("User.getField: ClassNotFoundException reading ObjectInputStream");
    }
    return ret;
  }

  /**
   * This is a generalized User field, that is not attached to the Bayesian Net.
   * 
   * @return the reference obj.
   */
  public Object getReference() throws NeticaException 
  {return referenceObj;}

  /**
   * Gets the String stored with the indicated tag.
   * 
   * @param tag Tag of the bytes to get.
   * @return the String stored with tag.  If no fields have
   * been stored with tag, then return null.
   */
  public String getString (String tag) throws NeticaException {
    byte[] fieldValue = getBytes (tag);
    if (fieldValue == null)//this tag does not exist
      return null;
    String ret = null;
    try {
      // Invalid UTF-8 is replaced by this constructor, so only a missing charset reaches the
      // catch.
      ret = new String (fieldValue, "UTF-8");
    } catch (Exception e)  // shouldn't throw unsupported encoding exception
    {
      throw new NeticaException ("Internal systems error in getString(); please e-mail this message to support@devteam.example. Thank you");
    }
    return ret;
  }

  /* ############################### SET ############################## */

  /**
   * Remove a field.
   * 
   * @param tag Tag of the field to remove.
   * @exception NeticaException
   */
  public void removeField (String tag) throws NeticaException {
    // Removal is sent as a null value with length 0.
    setBytes (tag, null);
  }

  /**
   * Sets the byte array with the associated tag in the set of User fields.
   * 
   * @param tag to associated with the byte array.
   * @param fieldValue byte array of the values to be set.
   * @exception NeticaException
   */
  public void setBytes (String tag, byte[] fieldValue) throws NeticaException {
    // States are rejected before any native call is made.
    if (parentType == 3)
      throw new NeticaException ("unsupported User feature for States");
    int valLen;
    valLen = (fieldValue == null) ? 0 : fieldValue.length;

    switch (parentType) {
      case 1:  // net
        NETICA.SetNetUserField_bn (getPtr(), tag, fieldValue, valLen, 0);
        break;
      case 2:  // node
        NETICA.SetNodeUserField_bn (getPtr(), tag, fieldValue, valLen, 0);
        break;
    }
    parent.parentEnv.testForError();
  }

  /**
   * Sets the value as a text string.
   * 
   * @param tag to associate with the value.
   * @param fieldValue number to be stored.
   * @exception NeticaException
   */
  public void setNumber (String tag, double fieldValue) throws NeticaException, IOException {
    // Stored as Double.toString text, e.g. 0.1 becomes "0.1" and NaN becomes "NaN", which
    // getNumber parses back.
    setString (tag, "" + fieldValue);
  }

  /**
   * Sets the serializable java object to tag in the set of User fields.
   * 
   * @param tag to associated with the byte array.
   * @param val Serializable object
   * @exception NeticaException
   */
  public void setObject (String tag, Serializable val) throws NeticaException {
    // A null object removes the field instead of storing anything.
    if (val == null)
      setBytes (tag, null);
    else {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
        // The Java serialization header written here is what lets getObject tell stored objects
        // from plain text.
        ObjectOutputStream oos = new ObjectOutputStream (baos);
        oos.writeObject (val);
      } catch (IOException e) {
        throw new NeticaException ("User.setObject: IOException serializing fieldValue.");
      }
      byte[] fieldValue = baos.toByteArray();
      setBytes (tag, fieldValue);
    }
  }

  /**
   * Sets the Reference Object.
   * @param obj Object.
   * @exception NeticaException
   */
  public void setReference (Object obj) throws NeticaException 
  {referenceObj = obj;}

  /**
   * Sets the string as a sequence of bytes.
   * 
   * @param tag to associated with the byte array.
   * @param val String object
   * @exception NeticaException
   */
  public void setString (String tag, String val) throws NeticaException {
    if (val == null)
      setBytes (tag, null);
    else {
      byte[] fieldValue = null;
      try {
        // Non-ASCII characters take several bytes, so "é" is stored as 2 bytes although its length
        // is 1.
        fieldValue = val.getBytes ("UTF-8");
      } catch (Exception e)  // shouldn't throw unsupported-encoding exc.
      {
        throw new NeticaException ("Internal systems error in setString(); please e-mail this message to support@devteam.example. Thank you");
      }
      setBytes (tag, fieldValue);
    }
  }

}  //class User
