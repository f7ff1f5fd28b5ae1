/* Stand-in for ksoap2-android's org.ksoap2.serialization.MarshalBase64 (library not served): sends byte[] values as base64 text. */
package org.ksoap2.serialization;

import android.util.Base64;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(byte[].class, this);
    }

    String writeInstance(Object value) {
        return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
    }
}
