// Stand-in for the ksoap2-android SOAP client (not served by a reachable registry): the envelope
// holding the outgoing request object and the parsed reply. Written from the app's calls only.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** The request, a SoapObject naming the method and holding its parameters. */
    public Object bodyOut;
    /** The reply, a SoapObject set by the transport. */
    public Object bodyIn;
    /** When true the parameters are written in the method's namespace, as ASP.NET expects. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
