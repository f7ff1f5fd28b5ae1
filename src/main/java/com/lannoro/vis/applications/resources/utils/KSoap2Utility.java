/*
 * Sends SOAP 1.1 calls through ksoap2 and maps the JSON text of each reply to a success or failure
 * callback. doTransaction builds the request from the values map under Global.WBS_NAME_SPACE and
 * attaches the cookie held in the static session header. After either of the two login methods, it
 * replaces that header with the reply's set-cookie header. Because the header is static, every
 * instance shares one session, while synchronized only serialises calls on the same instance.
 * parserHeadJson decodes respCode and respMsg, and showToast displays respMsg from any thread.
 */
package com.lannoro.vis.applications.resources.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.applications.resources.utils.net.Global;
import com.lannoro.vis.utils.RequestHeaderBean;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KSoap2Utility {

    /**
     * Null until a login reply carries a set-cookie header. It is cleared at the start of each
     * login call, so a failed login does not keep sending the previous session's cookie.
     */
    private static HeaderProperty mSessionHeader = null;

    public synchronized void doTransaction(final String URL, final String METHOD_NAME, final Map<String, Object> values, final NetCallback callback) {
        if (METHOD_NAME.equals("loginUcenter") || METHOD_NAME.equals("mobileLogin")) {
            mSessionHeader = null;
        }
        // The action is the namespace string followed directly by the method name, with no
        // separator added.
        String SOAP_ACTION = Global.WBS_NAME_SPACE + METHOD_NAME;

        try {
            SoapObject soapObject = new SoapObject(Global.WBS_NAME_SPACE, METHOD_NAME);
            // A null values map throws inside the try, so it ends in onFailure with the exception
            // text rather than a crash.
            for (Map.Entry entry : values.entrySet()) {
                soapObject.addProperty(entry.getKey().toString(), entry.getValue());
                // 只记录参数名，参数值可能含有密码等敏感信息
                Log.i("Soap", entry.getKey().toString());
            }
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapSerializationEnvelope.bodyOut = soapObject;
            // Registers base64 marshalling so byte array values in the map can be serialised.
            new MarshalBase64().register(soapSerializationEnvelope);

            soapSerializationEnvelope.setOutputSoapObject(soapObject);

            //获取cookie
            LinkedList<HeaderProperty> headers = new LinkedList<>();
            if (null != mSessionHeader) {
                // 将cookie放在请求头
                headers.add(new HeaderProperty("cookie", mSessionHeader.getValue()));
            }

            // Timeout is 3000 ms. A timeout or network error lands in the catch below, which fails
            // the callback.
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL, 3000);
            /**
             * 利用call发送请求
             */

            List<HeaderProperty> hl = httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelope, headers);
            // Only the first set-cookie header is kept, and its whole value is sent back on later
            // calls as the cookie header.
            if (METHOD_NAME.equals("loginUcenter") || METHOD_NAME.equals("mobileLogin")) {
                for (HeaderProperty header : hl) {
                    if (header != null && header.getKey() != null) {
                        if (header.getKey().equalsIgnoreCase("set-cookie")) {
                            mSessionHeader = header;
                            break;
                        }
                    }
                }
            }

            // The response must be JSON carrying respCode and respMsg. "200" means success. "8012"
            // fails with the raw text and shows a toast. "1000" does nothing at all. Any other code
            // fails with the raw text. Unparsable text also fails, without a toast.
            String result = soapSerializationEnvelope.getResponse().toString();
            // Null when the reply is not a JSON object or lacks either key.
            RequestHeaderBean headBean = parserHeadJson(result);
            if (null == headBean) {
                if (null != callback) {
                    callback.onFailure(0, result);
                }

            } else if ("200".equals(headBean.getRespCode())) {
                if (null != callback) {
                    callback.onSucceed(result);
                }

            } else if ("8012".equals(headBean.getRespCode())) {
                if (null != callback) {
                    callback.onFailure(0, result);
                }
                showToast(headBean.getRespMsg());

            } else if (!"1000".equals(headBean.getRespCode())){
                if (null != callback) {
                    callback.onFailure(0, result);
                }
                showToast(headBean.getRespMsg());
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                // Transport errors and reply errors all end here with code 0, the same code used
                // by every failure path above.
                callback.onFailure(0, e.toString());
            }
        }
    }

    /**
     * Posts the toast to the main thread, so any calling thread returns at once.
     */
    public static void showToast(final String str) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EagvisApplication.getInstance(),str,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解析头部
     *
     * @param json
     * @return
     */
    public static RequestHeaderBean parserHeadJson(String json) {
        // getString needs both keys present and turns non-string values into text, so
        // {"respCode":200,"respMsg":"ok"} yields "200" and passes the success check in
        // doTransaction. Any JSONException is printed and null is returned.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            return new RequestHeaderBean(respCode, respMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }





}
