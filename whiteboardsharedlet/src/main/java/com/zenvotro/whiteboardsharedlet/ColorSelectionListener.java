package com.zenvotro.whiteboardsharedlet;

import java.util.EventListener;

//***********************************************************************
//ColorSelectionListener is told of the colour picked in the control
//***********************************************************************
public interface ColorSelectionListener extends EventListener {
  public void colorSelected(ColorSelectionEvent cse);
}
