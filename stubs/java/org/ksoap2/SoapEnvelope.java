// Stand-in for the ksoap2-android SOAP client (not served by a reachable registry): the SOAP
// version constants and the version an envelope is written in. Written from the app's calls only.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final int VER12 = 120;

    /** VER12 selects SOAP 1.2; any other value SOAP 1.1. */
    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }
}
