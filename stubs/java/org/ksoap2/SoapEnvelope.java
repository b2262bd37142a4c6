/*
 * Stand-in for the ksoap2 SOAP client (org.ksoap2), which no registry serves: the envelope that
 * carries a request out and the parsed reply back, with the members this app calls.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The request object, set by the caller. */
    public Object bodyOut;
    /** The reply body, set by the transport. */
    public Object bodyIn;
}
