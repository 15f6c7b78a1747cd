package com.zenvotro.whiteboardsharedlet;

//=======================================================================
//based on the idea of clipboard, but it only contains single objec
//=======================================================================
public class Clipboard {
  /**
   * Holds at most one object. Null means empty, which is what isEmpty reports and what
   * clearClipboard restores.
   */
  private Object object = null;

  public Clipboard() {
  }

  public void setObject (Object obj) {
    object = obj;
  }

  public Object getObject () {
    return object;
  }

  public boolean isEmpty() {
    if (object == null)
      return true;
    else
      return false;
  }

  public void clearClipboard () {
    object = null;
  }
}
