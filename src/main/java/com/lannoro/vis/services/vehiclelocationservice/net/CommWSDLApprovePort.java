/*
 * Calls a SOAP 1.1 web service through ksoap2 from one shared instance. RequestConfig names the
 * operation and adds each ValidFormField as a property, in list order. It posts the envelope to a
 * fixed endpoint on a worker thread and blocks until that thread ends. It then returns the first
 * property of the response body as text, or null when the call failed or the wait was interrupted.
 */
package com.lannoro.vis.services.vehiclelocationservice.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CommWSDLApprovePort {
    private static CommWSDLApprovePort mInstance;
    private String result;
    SoapObject request=null;

    private CommWSDLApprovePort() {
    }

    /**
     * Double-checked locking creates the single instance lazily on the first call.
     */
    public static CommWSDLApprovePort getmInstance() {
        if (mInstance == null) {
            synchronized (CommWSDLApprovePort.class) {
                if (mInstance == null) {
                    mInstance = new CommWSDLApprovePort();
                }
            }
        }
        return mInstance;
    }

    public synchronized String RequestConfig(final String method_name, final List<ValidFormField> params) {
        // Cleared first so that a failed call returns null rather than the previous call's value.
        result=null;
        // 请求在后台线程中执行，等它结束后返回其结果；同步方法，并发调用不会互相覆盖结果
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                request = new SoapObject("http://services.vendor.example/", method_name);
                for (int i = 0; i < params.size(); i++) {
                    request.addProperty(params.get(i).getName(), params.get(i).getValue());
                }
                //创建SoapSerializationEnvelope 对象，同时指定soap版本号
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;//由于是发送请求，所以是设置bodyOut
                HttpTransportSE trans = new HttpTransportSE("http://www.vendor.example:8889/services/uam.services?wsdl");
                ArrayList<HeaderProperty> headerProperties = new ArrayList<>();
                headerProperties.add(new HeaderProperty("Connection", "close"));
                try {
                    // Every request goes with a null SOAP action and a Connection: close header,
                    // and the reply is read from bodyIn once the call returns.
                    trans.call(null, envelope, headerProperties);
                    SoapObject response = (SoapObject) envelope.bodyIn;
                    result = response.getProperty(0).toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            // join makes the caller wait for the whole network round trip, so result is read only
            // after the worker has written it or failed.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

}
