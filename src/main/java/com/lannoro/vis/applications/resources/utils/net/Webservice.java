/*
 * Sends SOAP 1.1 calls through ksoap2 and turns each outcome into either a callback or an
 * exception. The callback overloads go through request, which calls getResponse and hands the raw
 * result to an internal CallResponse adapter. There parseHeadCode reads a JSON respCode to choose
 * onSucceed or onFailure. The overload that returns a value calls getResponse directly and throws
 * WebserviceException instead. All calls share one static session cookie: getResponse stores the
 * first set-cookie header it sees and sends it back on later calls until clearCookie, which also
 * runs when a fault code or a callback-path respCode is 8001.
 */
package com.lannoro.vis.applications.resources.utils.net;

import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.utils.RequestHeaderBean;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Webservice {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static Webservice instance = new Webservice();

    private Webservice() {}

    public static Webservice getInstance() {
        return instance;
    }

    /**
     * Null means no session yet. It is set in getResponse and cleared by clearCookie.
     */
    private static HeaderProperty mSessionHeader = null;

    /**
     * Follows the same flow as the NetCallback doTransaction, but the SOAP namespace and action
     * prefix come from Global.NAME_SPACE1 instead of WBS_NAME_SPACE. The url argument is
     * independent of that choice.
     */
    public void doTransactionOld(final String url, final String methodName, final Map<String, Object> params, final NetCallback callback) {
        request(url, Global.NAME_SPACE1, methodName, params, new CallResponse() {

            @Override
            public void onSucceed(Object object) {
                // The raw ksoap2 response reaches NetCallback only as its toString text.
                callback.onSucceed(object.toString());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onParseHeadCode(Object object) {
                // Passing this lets parseHeadCode answer through the same adapter, which forwards
                // to the caller's callback.
                parseHeadCode(object, this);
            }
        });
    }

    /**
     * 调用WebService的方法
     *
     * @param methodName
     *         方法名
     * @param params
     *         参数
     */
    public void doTransaction(final String url, final String methodName, final Map<String, Object> params, final NetCallback callback) {
        request(url, Global.WBS_NAME_SPACE, methodName, params, new CallResponse() {

            @Override
            public void onSucceed(Object object) {
                callback.onSucceed(object.toString());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onParseHeadCode(Object object) {
                parseHeadCode(object, this);
            }
        });
    }

    /**
     * 调用WebService的方法
     *
     * @param methodName
     *         方法名
     * @param params
     *         参数
     */
    public void doTransaction(final String url, final String methodName, final Map<String, Object> params, final WbsCallBack callback) {
        // Unlike the NetCallback overload, the success value is the unconverted object from
        // envelope.getResponse.
        request(url, Global.WBS_NAME_SPACE, methodName, params, new CallResponse() {

            @Override
            public void onSucceed(Object object) {
                callback.onSucceed(object);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onParseHeadCode(Object object) {
                parseHeadCode(object, this);
            }
        });
    }

    /**
     * The synchronous form returns the raw response and never runs parseHeadCode, so a JSON body
     * whose respCode is not 200 still comes back as a normal result. Every failure is rethrown as
     * WebserviceException with a code from Global.Err.
     */
    public Object doTransaction(final String url, final String methodName, final Map<String, Object> params) throws WebserviceException {
        try {
            return getResponse(url, Global.WBS_NAME_SPACE, methodName, params);
        } catch (SoapFault e) {
            if (!Str.isNumber(e.faultcode)) {
                // A fault code that is not all digits is reported as Remote.UnKnown (8000) with
                // the fault string.
                throw new WebserviceException(Global.Err.Net.Remote.UnKnown, e.faultstring);
            }
            int errorCode = Integer.valueOf(e.faultcode);
            if (errorCode == Global.Err.Net.Remote.User_Logout) {
                // Dropping the cookie here means the next call goes out without one and can store
                // a fresh set-cookie.
                clearCookie();
                String message = "Remote session is invalid:" + e.faultstring;
                throw new WebserviceException(Global.Err.Net.Remote.User_Logout, message);
            }
            // Other numeric codes pass through unchanged, but the message is the whole fault's
            // toString rather than faultstring.
            throw new WebserviceException(errorCode, e.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Errors are classified by their text, not their type. Any toString containing
            // "timeout" in any case maps to Local.Time_Out, so "java.net.SocketTimeoutException:
            // ..." gives 4008. This test is looser than the one in request, which looks for
            // "sockettimeoutexception".
            if (ex.toString().toLowerCase().contains("timeout".toLowerCase())) {
                throw new WebserviceException(Global.Err.Net.Local.Time_Out, ex.toString());
            } else if (ex.toString().toLowerCase().contains("Failed to connect to".toLowerCase())) {
                throw new WebserviceException(Global.Err.Net.Local.Fail_To_Connection, ex.toString());
            } else {
                throw new WebserviceException(Global.Err.Net.Local.UnKnown, ex.toString());
            }
        }
    }

    /**
     * Reports network and SOAP errors through callBack instead of throwing them.
     */
    private void request(final String url, final String namespace, final String methodName, final Map<String, Object> params, final CallResponse callBack) {
        try {
            Object object = getResponse(url, namespace, methodName, params);
            // This call runs inside the try. An exception from parseHeadCode, or from the caller's
            // own onSucceed or onFailure, is therefore caught below and reported through onFailure
            // as a local error.
            callBack.onParseHeadCode(object);
        } catch (SoapFault e) {
            // Unlike the synchronous overload, numeric codes are passed on with faultstring, and
            // code 8001 clears the cookie before the callback runs.
            if (Str.isNumber(e.faultcode)) {
                int errorCode = Integer.valueOf(e.faultcode);
                if (errorCode == Global.Err.Net.Remote.User_Logout) {
                    clearCookie();
                }
                callBack.onFailure(errorCode, e.faultstring);
            } else {
                callBack.onFailure(Global.Err.Net.Remote.UnKnown, e.faultstring);
            }
        } catch (Exception ex) {
            // Lowercased once for matching. The timeout branch still reports the original text,
            // while the other branches report this lowercased copy.
            String error = ex.toString().toLowerCase();
            // Checked in order: timeout, then connection failure, then unknown host, else
            // Local.UnKnown. For example, "java.net.UnknownHostException: host" lowercases to text
            // containing "unknownhostexception" and is reported as 4001.
            if (error.contains("SocketTimeoutException".toLowerCase())) {
                callBack.onFailure(Global.Err.Net.Local.Time_Out, ex.toString());
            } else if (!error.contains("Failed to connect to".toLowerCase())) {
                if (error.contains("unknownhostexception")) {
                    // callBack is always a new adapter built by this class's own overloads, so it
                    // is non-null here.
                    if (callBack != null) {
                        callBack.onFailure(Global.Err.Net.Local.UnKnown_Host, error);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailure(Global.Err.Net.Local.UnKnown, error);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFailure(Global.Err.Net.Local.Fail_To_Connection, error);
                }
            }
        }
    }

    /**
     * Public so that callers can end the session; the next getResponse then sends no cookie and
     * keeps the next set-cookie it receives.
     */
    public void clearCookie() {
        mSessionHeader = null;
    }

    /**
     * A body that is not a JSON object with both keys yields null and counts as success. "200"
     * succeeds, and 8001 clears the cookie and fails with the full response text. Each listed code
     * fails with that code and respMsg, and any other code fails with 0 and the full text. For
     * example, respCode 8004 with respMsg m gives onFailure(8004, m), while respCode 500 gives
     * onFailure(0, whole body).
     */
    private void parseHeadCode(Object object, final CallResponse callBack) {
        String resp = object.toString();
        RequestHeaderBean bean = parserHeadJson(resp);
        if (bean == null) {
            if (callBack != null)
                callBack.onSucceed(object);
            return;
        }
        if ("200".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onSucceed(object);
        } else if ("8001".equals(bean.getRespCode())) {
            // This is the same session reset as a SOAP fault of 8001, which equals
            // Global.Err.Net.Remote.User_Logout.
            clearCookie();
            if (callBack != null)
                callBack.onFailure(Global.Err.Net.Remote.User_Logout, resp);
        } else if ("8024".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8024, bean.getRespMsg());
        } else if ("8027".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8027, bean.getRespMsg());
        } else if ("8025".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8025, bean.getRespMsg());
        } else if ("8003".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8003, bean.getRespMsg());
        } else if ("8004".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8004, bean.getRespMsg());
        } else if ("8009".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8009, bean.getRespMsg());
        } else if ("8011".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8011, bean.getRespMsg());
        } else if ("8019".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8019, bean.getRespMsg());
        } else if ("8020".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8020, bean.getRespMsg());
        } else if ("8012".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8012, bean.getRespMsg());
        } else if ("8030".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8030, bean.getRespMsg());
        } else if ("8040".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(8040, bean.getRespMsg());
        } else if ("1000".equals(bean.getRespCode())) {
            if (callBack != null)
                callBack.onFailure(1000, bean.getRespMsg());
        }
        else {
            if (callBack != null)
                callBack.onFailure(0, resp);
        }
    }

    /**
     * Public and static, so it can be used without the singleton. getString throws JSONException
     * for a missing key, and the constructor throws for text that is not a JSON object, so plain
     * XML or a JSON array returns null after the stack trace is printed.
     */
    public static RequestHeaderBean parserHeadJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");

            return new RequestHeaderBean(respCode, respMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the SOAP 1.1 body and sends it. The SOAPAction is namespace and methodName joined
     * with nothing between, so a namespace ending in "/" plus method "login" gives the namespace
     * followed directly by "login".
     */
    private Object getResponse(final String url, final String namespace, final String methodName, final Map<String, Object> params) throws IOException, XmlPullParserException {
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);
        // params must not be null; entries become properties in the map's iteration order.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            // Only String[] is turned into a Vector so that ksoap2 can serialize it as a list;
            // other values, including other array types, are added as they are.
            if (value instanceof String[]) {
                Vector<String> vList = new Vector<String>();
                String[] strings = (String[]) value;
                for (int i = 0; i < strings.length; i++) {
                    vList.add(strings[i]);
                }
                request.addProperty(param.getKey().toString(), vList);
            } else {
                request.addProperty(param.getKey().toString(), param.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        // Registering MarshalBase64 lets byte[] parameters be sent as base64 content.
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(envelope);
        envelope.setOutputSoapObject(request);

        List<HeaderProperty> httpHeaders = new LinkedList<HeaderProperty>();
        if (mSessionHeader != null) {
            // Only the value of the stored set-cookie header is sent back, under a cookie header.
            httpHeaders.add(new HeaderProperty("cookie", mSessionHeader.getValue()));
        }
        // 60 * 1000 = 60000 ms is the timeout for this transport; the call blocks the current
        // thread until the exchange ends or this limit is reached.
        HttpTransportSE ht = new HttpTransportSE(url, 60 * 1000);
        // 调用
        List<HeaderProperty> headerPropertys = ht.call(soapAction, envelope, httpHeaders);
        // Runs only while no session is stored and keeps only the first set-cookie header found,
        // so later cookies are ignored until clearCookie resets the field.
        if (mSessionHeader == null) {// 从返回的头里获取sessionHeader
            Iterator<HeaderProperty> iterator = headerPropertys.iterator();
            while (iterator.hasNext()) {
                HeaderProperty headerProperty = iterator.next();
                if (headerProperty != null && headerProperty.getKey() != null && headerProperty.getKey().equalsIgnoreCase("set-cookie")) {
                    mSessionHeader = headerProperty;
                    break;
                }
            }
        }
        // ksoap2 raises a SOAP fault in the reply as SoapFault, which the callers map to error
        // codes.
        return envelope.getResponse();
    }

    /**
     * Internal adapter: onParseHeadCode receives the raw response first, and each implementation
     * in this class hands it to parseHeadCode, which then calls onSucceed or onFailure on the same
     * object.
     */
    private interface CallResponse extends CallNetOnFailure {
        void onSucceed(Object object);

        void onParseHeadCode(Object object);
    }
}
