/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (library not
 * served). Writes bodyOut (a SoapObject) as the body element in its namespace with one unqualified
 * child per property: text, base64 for byte[] once MarshalBase64 is registered, <item> children
 * for a Collection, nested children for a SoapObject, xsi:nil for null. Reads the response body
 * element into a SoapObject whose children are SoapPrimitive (text) or SoapObject (elements).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private final Map<Class<?>, MarshalBase64> marshals = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the response body; a Fault is thrown. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // Only the first property comes back; ksoap2 gives a Vector of all properties when the
        // body has several.
        return body == null || body.values.isEmpty() ? null : body.values.get(0);
    }

    void addMapping(Class<?> type, MarshalBase64 marshal) {
        marshals.put(type, marshal);
    }

    @Override
    protected void writeBody(StringBuilder out) {
        SoapObject request = (SoapObject) bodyOut;
        out.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        writeProperties(out, request);
        out.append("</n0:").append(request.name).append('>');
    }

    private void writeProperties(StringBuilder out, SoapObject object) {
        for (int i = 0; i < object.names.size(); i++) {
            writeElement(out, object.names.get(i), object.values.get(i));
        }
    }

    private void writeElement(StringBuilder out, String name, Object value) {
        if (value == null) {
            out.append('<').append(name).append(" i:nil=\"true\"/>");
            return;
        }
        // Elements are written without an i:type attribute, where ksoap2 adds one unless
        // implicitTypes is set.
        out.append('<').append(name).append('>');
        MarshalBase64 marshal = marshals.get(value.getClass());
        if (marshal != null) {
            out.append(marshal.writeInstance(value));
        } else if (value instanceof SoapObject) {
            writeProperties(out, (SoapObject) value);
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                writeElement(out, "item", item);
            }
        } else {
            out.append(escape(String.valueOf(value)));
        }
        out.append("</").append(name).append('>');
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return read(parser, true);
    }

    private static Object read(XmlPullParser parser, boolean asObject) throws IOException, XmlPullParserException {
        // Attributes are not read, so an element marked i:nil comes back as a SoapPrimitive with
        // empty text, where ksoap2 gives null.
        SoapObject object = asObject ? new SoapObject(parser.getNamespace(), parser.getName()) : null;
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) object = new SoapObject(namespace, name);
                object.addProperty(parser.getName(), read(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
