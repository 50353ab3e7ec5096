/*
 * Wraps RestInvoke, creating a new instance for every call and setting its URL and optional body.
 * It picks the anonymous, credentials or session path and returns the decoded text or the raw
 * bytes. The anonymous flag takes precedence over any username and password. Exceptions from
 * RestInvoke, including SystemException for non-200 statuses, pass straight through to the caller.
 */
package pt.armis.appregistoviajante.services.rest;

import android.util.Log;

import java.util.List;
import java.util.Map;

public class RestInvokeService {

    /**
     * Headers of the most recent call that returned. A call that throws leaves the previous value
     * in place.
     */
    private Map<String, List<String>> headers = null;
    private static String TAG = "App Registo Viajante RestInvokeService";
    private boolean anonymous = false;
    private String doRequest(String restMethodURL, String jsonRequest,
                             String username, String password) throws Exception {
        RestInvoke rs = new RestInvoke();

        rs.setUrlRequest(restMethodURL);

        // A null body keeps RestInvoke's empty default, so the request becomes a GET.
        if (jsonRequest != null) {
            rs.setJsonRequest(jsonRequest);
        }

        if (anonymous) {
            rs.HttpRequestAnonymous();

        } else {
            // Both values must be non-null to send credentials; otherwise the session cookie path
            // is used.
            if (username != null && password != null) {
                rs.HttpRequestCredentiated(username, password);
            } else {
                rs.HttpRequest();
            }
        }
        String ret = rs.getJsonResponse();
        headers = rs.getHeaders();
        if (ret != null) {
            Log.e("", ret);
        } else {

            Log.e("", restMethodURL);
        }
        return ret;

    }

    /**
     * Uses the session path, not HttpRequestImages, so the status is checked and the body is also
     * decoded as text. The buffered bytes are returned.
     */
    public byte[] getContentRaw(String restMethodURL, String jsonRequest)
            throws Exception {
        RestInvoke rs = new RestInvoke();
        rs.setUrlRequest(restMethodURL);
        if (jsonRequest != null) {
            rs.setJsonRequest(jsonRequest);
        }
        rs.HttpRequest();
        byte[] ret = rs.getContentResponse();
        headers = rs.getHeaders();
        if (ret != null) {
            Log.d("", "Binary content is not null. Length: " + ret.length);
        } else {
            Log.e("", "Binary content is null.");
        }
        return ret;
    }

    public String getCredentiatedDataString(String restMethodURL,
                                            String jsonRequest, String username, String password) throws Exception {
        return doRequest(restMethodURL, jsonRequest, username, password);
    }

    public String getDataString(String restMethodURL, String jsonRequest)
            throws Exception {
        return doRequest(restMethodURL, jsonRequest, null, null);
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

}
