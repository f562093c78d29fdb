// Stand-in for the ksoap2-android SOAP client (not served by a reachable registry): POSTs the
// envelope's request over http or https and parses the reply into envelope.bodyIn. Written from
// the app's calls only, with JDK classes that Android also has.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HttpTransportSE {

    private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    /** When true, error messages carry the reply's text. */
    public boolean debug;

    private final String url;
    private final int timeoutMs;

    public HttpTransportSE(String url, int timeoutMs) {
        this.url = url;
        this.timeoutMs = timeoutMs;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, ParserConfigurationException, SAXException {
        boolean soap12 = envelope.version == SoapEnvelope.VER12;
        String action = soapAction == null ? "" : soapAction;
        byte[] request = writeRequest(soap12 ? SOAP12 : SOAP11, envelope)
                .getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            if (soap12) {
                connection.setRequestProperty("Content-Type",
                        "application/soap+xml;charset=utf-8;action=\"" + action + "\"");
            } else {
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                connection.setRequestProperty("SOAPAction", "\"" + action + "\"");
            }
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            boolean ok = status / 100 == 2;
            byte[] reply = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                String fault = null;
                try {
                    fault = faultText(bodyChild(parse(reply)));
                } catch (SAXException | IOException notSoap) {
                    // the error reply is not a SOAP envelope: report the status alone
                }
                throw new IOException("HTTP " + status
                        + (fault != null ? ": " + fault : "") + debugText(reply));
            }

            Element first = bodyChild(parse(reply));
            if (first == null) {
                throw new IOException("SOAP reply has no Body content" + debugText(reply));
            }
            String fault = faultText(first);
            // In this stub a SOAP fault is thrown here as a plain IOException. ksoap2 instead
            // parses the fault into a SoapFault, puts it in bodyIn, and raises it only when the
            // response is read.
            if (fault != null) {
                throw new IOException("SOAP fault: " + fault + debugText(reply));
            }
            // Each child of the reply element becomes a property holding only its text content, so
            // a nested element comes back as its joined text. ksoap2 instead builds nested
            // SoapObjects and SoapPrimitive values.
            envelope.bodyIn = toSoapObject(first);
        } finally {
            connection.disconnect();
        }
    }

    private static String writeRequest(String envelopeNs, SoapSerializationEnvelope envelope) {
        SoapObject method = (SoapObject) envelope.bodyOut;
        String childPrefix = envelope.dotNet ? "n0:" : "";
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(escape(envelopeNs)).append("\">")
                .append("<v:Body>")
                .append("<n0:").append(method.getName())
                .append(" xmlns:n0=\"").append(escape(method.getNamespace())).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            PropertyInfo property = method.getPropertyInfo(i);
            Object value = property.getValue();
            xml.append('<').append(childPrefix).append(property.getName()).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(childPrefix).append(property.getName()).append('>');
        }
        xml.append("</n0:").append(method.getName()).append('>')
                .append("</v:Body></v:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Document parse(byte[] xml)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // report errors by exception, not on stderr
        return builder.parse(new ByteArrayInputStream(xml));
    }

    /** The first element inside the envelope's Body, or null when there is none. */
    private static Element bodyChild(Document document) throws IOException {
        Element root = document.getDocumentElement();
        String ns = root.getNamespaceURI();
        if (!"Envelope".equals(root.getLocalName()) || !(SOAP11.equals(ns) || SOAP12.equals(ns))) {
            throw new IOException("reply is not a SOAP envelope");
        }
        for (Element child = firstElement(root); child != null; child = nextElement(child)) {
            if ("Body".equals(child.getLocalName()) && ns.equals(child.getNamespaceURI())) {
                return firstElement(child);
            }
        }
        throw new IOException("SOAP reply has no Body");
    }

    /** The fault's message when element is a SOAP Fault, else null. */
    private static String faultText(Element element) {
        if (element == null || !"Fault".equals(element.getLocalName())) {
            return null;
        }
        String ns = element.getNamespaceURI();
        if (!SOAP11.equals(ns) && !SOAP12.equals(ns)) {
            return null;
        }
        String[] messageNames = {"faultstring", "Text"};
        for (String messageName : messageNames) {
            NodeList found = element.getElementsByTagNameNS("*", messageName);
            if (found.getLength() > 0) {
                return found.item(0).getTextContent().trim();
            }
        }
        return element.getTextContent().trim();
    }

    /**
     * ksoap2 with debug set keeps the raw request and reply in requestDump and responseDump. This
     * stub has neither field and only appends the reply to the message of a thrown error.
     */
    private String debugText(byte[] reply) {
        return debug ? " [reply: " + new String(reply, StandardCharsets.UTF_8) + "]" : "";
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstElement(element); child != null; child = nextElement(child)) {
            PropertyInfo property = new PropertyInfo();
            property.setName(child.getLocalName());
            property.setValue(child.getTextContent());
            object.addProperty(property);
        }
        return object;
    }

    private static Element firstElement(Node parent) {
        Node node = parent.getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Element nextElement(Node previous) {
        Node node = previous.getNextSibling();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }
}
