package com.zenvotro.whiteboardsharedlet;

//=======================================================================
//marks an active component of the canvas that is painted in the high layer
//=======================================================================
public interface BorderComponent {
}
