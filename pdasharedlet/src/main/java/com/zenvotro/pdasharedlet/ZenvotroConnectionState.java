package com.zenvotro.pdasharedlet;

/**
 * The state of a ZenvotroConnection; it keeps none yet.
 */
public class ZenvotroConnectionState
{
}
