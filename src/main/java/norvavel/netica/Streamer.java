package norvavel.netica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  A Streamer is a place where a net can be read from or written to.  It can be
  a file or an internal buffer.
**/

public class Streamer {

  Environ parentEnv;
  long streamPtr;
  long inStreamStringOpaqueBufferPtr = 0; // InputStream constructor only
  OutputStream outputStream = null;       // OutputStream constructor only
  boolean contentsSent = false;           // flush() sent what the last write put in the stream
  String streamerFileName = null;

  /**
   * Constructor which uses the default environment.
   * 
  **/
  public Streamer (String name) throws NeticaException {
    // Uses the default environment for both creation and registration.
    this (name, Environ.getDefaultEnviron());
  }

  public Streamer (String name, Environ parentEnv) throws NeticaException {
    this.parentEnv = parentEnv;
    streamPtr = NETICA.NewFileStream_ns (name, this.parentEnv.envPtr, null);
    parentEnv.testForError();
    streamerFileName = name;
    // Checked after testForError so a zero pointer without a reported error still fails, and a
    // failed streamer is never registered.
    if (streamPtr == 0)
      throw new NeticaException (NeticaException.CONSTRUCTION_FAILED_JAVAEXCEPTION, "Streamer: Construction failed.");
    // Register with the environment:
    parentEnv.streamersOwned.add (this);
    Util.log ("NETICA: created Streamer for file: " + name);	 

  } // constructor

  /**
   * Read from an InputStream. 
   * @param inputS     InputStream to read from
   * @param name       A name for the stream
   * @param parentEnv  parent environment
   * @exception NeticaException
   * 
  **/
  public Streamer (InputStream inputS, String name, Environ parentEnv) throws NeticaException {
    this.parentEnv = parentEnv;
    int bytesRead = 0;
    byte contents[];
    // The input is copied in 10000-byte chunks until read returns -1, so the whole stream is held
    // in memory before the native stream exists.
    byte buf[] = new byte[10000];
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(10000);
    // try-with-resources closes inputS on success and on IOException.
    try (inputS) // read in inputS, dump all into a byte array, and close it
    {
      while ((bytesRead = inputS.read (buf, 0, 10000)) != -1)
        byteStream.write (buf, 0, bytesRead);
      contents = byteStream.toByteArray();
      byteStream.close();
    } catch (IOException e) {
      // The IOException's own detail is not carried into this exception.
      throw new NeticaException("Streamer(InputStream, String, Environ): IOException reading InputStream");
    }
    streamPtr = NETICA.NewMemoryStream_ns (name, parentEnv.envPtr, null);
    parentEnv.testForError();
    // The returned buffer handle is kept so finalize() can free it together with the stream.
    inStreamStringOpaqueBufferPtr = NETICA.SetStreamContents_ns (streamPtr, contents, true);
    parentEnv.testForError();
    // Register with the environment:
    parentEnv.streamersOwned.add (this);

  } // constructor (InputStream, String, Environ)

  /**
   * Write to an OutputStream.  Note that the bytes will not be written out until flush() 
   * or finalize() is called. 
   * 
   * @param outputS    OutputStream to write to
   * @param name       A name for the stream
   * @param parentEnv  parent environment
   * @exception NeticaException
   * 
  **/
  public Streamer (OutputStream outputS, String name, Environ parentEnv) throws NeticaException {
    // Nothing reaches outputS until flush() or finalize() sends the native stream's contents.
    this.parentEnv = parentEnv; outputStream = outputS;
    streamPtr = NETICA.NewMemoryStream_ns (name, parentEnv.envPtr, null);
    parentEnv.testForError();
    // Register with the environment:
    parentEnv.streamersOwned.add (this);

  } // constructor (OutputStream, String, Environ)

  /**
   * Free Stream Memory. 
   * 
   * @exception NeticaException
   * 
  **/
  public void finalize() throws NeticaException {
    if (streamPtr == 0) return;
    // The finally block frees the native stream and unregisters it even when flushing or closing
    // outputStream throws.
    try {
      if (outputStream != null) // if writing to an OutputStream, first send
      {
        flush(); // out to outputStream
        try {
          outputStream.close();
        } catch (IOException e) {
          throw new NeticaException ("Streamer.finalize(): IOException closing outputStream");
        }
      }
    } finally { // reclaim the native stream and any memory buffer:
      NETICA.DeleteStream_ns (streamPtr, inStreamStringOpaqueBufferPtr);
      parentEnv.testForError();
      parentEnv.streamersOwned.remove (this);
      // Once zeroed, further finalize, close, flush and setPassword calls return at once.
      streamPtr = 0;
    }
  } // finalize()

  /**
   * Sends stream to the OutputStream, unless it was sent since the net was last written to it
   * 
   * @exception NeticaException
  **/
  public void flush() throws NeticaException {
    if (streamPtr == 0) return;
    if (outputStream != null) {
      try {
        // After one send, later flush() calls, including the one from finalize(), do not write the
        // same bytes again.
        if (!contentsSent) {
          byte b[] = NETICA.GetStreamContents_ns (streamPtr);
          outputStream.write (b, 0, b.length);
          contentsSent = true;
        }
        // The OutputStream itself is flushed on every call, even when nothing new was written.
        outputStream.flush();
      } catch (IOException e) {
        throw new NeticaException ("Streamer.flush(): IOException flushing stream.");
      }
    }
  }
  
  /**
   * The parent environment for this stream.
   * 
   * @return enviroment.
  **/
  public Environ getEnviron() throws NeticaException {
    return parentEnv; 
  } 
  
  /**
   * Filename of this streamer.
   * @return filename.
   * @exception NeticaException
   * 
  **/
  public String getFileName() throws NeticaException {
    // Null for streamers built on an InputStream or OutputStream; only the file constructor sets
    // it.
    return streamerFileName; 
  } 
  
  /**
   * Set Password for this Streamer. 
   * 
   * @param passwd password to use on the Streamer.
   * @exception NeticaException
   * 
  **/
  public void setPassword (String passwd) throws NeticaException {
    // Silently does nothing on a closed streamer.
    if (streamPtr == 0) return;
    NETICA.SetStreamPassword_ns (streamPtr, passwd);
    parentEnv.testForError();
  } // setPassword
  
  /**
   *  Closes the Streamer; same as finalize().
   */
  public void close () throws NeticaException {
    finalize();
  }

} // class Streamer
