/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (library not served): posts
 * the envelope as SOAP 1.1 over HttpURLConnection and parses the reply into it.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Returns the response headers (the status line has a null key). */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.length);
            // No Accept-Encoding: gzip or User-Agent header is set and a gzip reply is not
            // unpacked, both of which ksoap2's HttpTransportSE does.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            if (headers != null) {
                for (Object header : headers) {
                    connection.setRequestProperty(((HeaderProperty) header).getKey(), ((HeaderProperty) header).getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            List<HeaderProperty> received = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                for (String value : field.getValue()) {
                    received.add(new HeaderProperty(field.getKey(), value));
                }
            }
            // a SOAP Fault comes with status 500; any other error status has no envelope
            if (status >= 400 && status != 500) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try (InputStream in = status == 500 ? connection.getErrorStream() : connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                envelope.parse(parser);
            }
            return received;
        } finally {
            connection.disconnect();
        }
    }
}
