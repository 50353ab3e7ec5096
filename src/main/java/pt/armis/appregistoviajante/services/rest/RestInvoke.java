/*
 * Performs one HTTP exchange per instance against urlRequest and leaves the outcome in fields that
 * the caller reads afterwards. HttpRequest, HttpRequestAnonymous and HttpRequestCredentiated
 * differ only in the header they pass to HttpRequestInvoker. That header is a session cookie, a
 * credentials header, or none. HttpRequestInvoker buffers the body into contentResponse, decodes
 * it into jsonResponse, records the response headers, and then lets RestInvokeHttpResponseHandler
 * throw for any status except 200 and 407. HttpRequestImages and HttpRequestNotAuthenticated
 * follow separate paths with their own handling. The URL and body setters must be called before a
 * request method runs.
 */
package pt.armis.appregistoviajante.services.rest;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pt.armis.appregistoviajante.services.AppSettings;
import pt.armis.appregistoviajante.services.LogCatUtils;

public class RestInvoke {

    /**
     * Must be set before any request method is called. The invoker and HttpRequestNotAuthenticated
     * pass it through RestInvokeRequestMessageHandler, which replaces spaces with %20, but
     * HttpRequestImages hands it straight to new URI.
     */
    protected String urlRequest;
    /**
     * Starts empty, so a fresh instance sends a GET. Any non-empty value makes
     * RestInvokeRequestMessageHandler build an HttpPost, and the cast that attaches the body
     * depends on that.
     */
    protected String jsonRequest = "";
    /**
     * Text decoded from the body. It stays null, or keeps an earlier value, when a response has no
     * entity.
     */
    protected String jsonResponse;
    protected InputStream streamResponse;
    /**
     * Raw body bytes, written by both HttpRequestImages and the invoker. It is not reset at the
     * start of a call, so a reused instance can still hold bytes from a previous response.
     */
    protected byte[] contentResponse;
    /**
     * Response headers mapped by name, set only by the invoker and before the status is checked.
     */
    private Map<String, List<String>> headers;
    /**
     * 60000 ms, or 60 s. It is used for the connect timeout everywhere, and for the read timeout
     * only in HttpRequestInvoker.
     */
    private final static int HTTP_TIMEOUT = 60000;
    private final static String TAG = "Registo RestInvoke";

    /**
     * When AppSettings.securityToken is null or empty, Handle returns null instead of a cookie
     * header.
     */
    public void HttpRequest() throws Exception {
        Header requestHeader = RestInvokeSessionHandler.Handle();
        HttpRequestInvoker(requestHeader);
    }

    public void HttpRequestAnonymous() throws Exception {
        HttpRequestInvoker(null);
    }

    /**
     * A later HttpRequest can reuse the session, because the response handler stores any Token
     * header into AppSettings.securityToken.
     */
    public void HttpRequestCredentiated(String username, String password) throws Exception {
        Header requestHeader = RestInvokeSessionHandler.HandleCredentiated(username, password);
        HttpRequestInvoker(requestHeader);
    }

    /**
     * Plain GET for binary content. The bytes go to contentResponse only; jsonResponse and headers
     * are not set, and the status never reaches RestInvokeHttpResponseHandler, so a non-200 code
     * throws nothing. An IOException from execute or the body read is logged, not thrown, and
     * contentResponse keeps its earlier value.
     */
    public void HttpRequestImages() throws Exception {

        HttpUriRequest requestMessage = new HttpGet();
        ((HttpGet) requestMessage).setURI(new URI(this.urlRequest));
        requestMessage.setHeader("Accept", "application/xml, text/xml, */*; q=0.01");
        requestMessage.setHeader("User-Agent", System.getProperty("http.agent"));

        // The body is read as it arrives and never decompressed.
        requestMessage.setHeader("Accept-Encoding", "identity");

        // Only the connect timeout is applied on this path; no read timeout is set.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
        int currentapiVersion = Build.VERSION.SDK_INT;
        HttpClient httpclient;
        if (currentapiVersion > Build.VERSION_CODES.FROYO) {
            httpclient = new DefaultHttpClient(params);


        } else {

            httpclient = new DefaultHttpClient(params);

        }

        try {
            HttpResponse response;

            response = httpclient.execute(requestMessage);
            if (response.getEntity() != null) {
                InputStream streamResponse = response.getEntity().getContent();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                try {
                    byte[] buffer = new byte[1024];
                    int numRead;
                    // read returns -1 only at end of stream. For example, a 2500-byte body may be
                    // collected as chunks of 1024, 1024 and 452.
                    while ((numRead = streamResponse.read(buffer)) > -1) {
                        baos.write(buffer, 0, numRead);

                    }

                    baos.flush();
                } catch (IOException e) {
                    // A body cut short is not kept as a whole one.
                    throw e;
                }

                streamResponse.close();

                contentResponse = baos.toByteArray();

                baos.close();
            }
        } catch (IOException e) {
            String type = "HttpRequestImages";
            String message = "";
            Log.d(type, message, e);

        } finally {
            // Runs on success and on failure, and closes every connection of this one-off client.
            httpclient.getConnectionManager().shutdown();
        }

    }

    /**
     * The steps run in a fixed order: build the request, add headers and body, log outside release
     * builds, execute, buffer the body, shut the client down, and only then decode and check the
     * status. The body has to be copied out before shutdown because the entity stream reads
     * through the connection. Status handling comes after the finally block, so the client is
     * already closed when HandleResponse throws.
     */
    private void HttpRequestInvoker(Header requestHeader) throws Exception, IOException {

        HttpUriRequest requestMessage = RestInvokeRequestMessageHandler.Handle(this.urlRequest, this.jsonRequest);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
        // These come on top of the APP-Version and APP-Device headers that addAppHeaders has
        // already added.
        requestMessage.setHeader("X-APPVERSION", AppSettings.appVersion);
        requestMessage.setHeader("X-OPERATINGSYSTEM", AppSettings.appDevice);
        requestMessage.setHeader(requestHeader);
        // This uses the same non-empty test as RestInvokeRequestMessageHandler.Handle, so
        // requestMessage is always an HttpPost here. getBytes encodes with the platform default
        // charset.
        if (this.jsonRequest != null && !this.jsonRequest.equals("")) {
            ByteArrayEntity requestEntry = new ByteArrayEntity(getJsonOutputStream(this.jsonRequest)
                    .toByteArray());
            ((HttpPost) requestMessage).setEntity(requestEntry);
        }
        HttpClient httpclient;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion > Build.VERSION_CODES.FROYO) {
            httpclient = new DefaultHttpClient(params);
        } else {
            httpclient = new DefaultHttpClient(params);
        }

        HttpResponse responseMessage;
        try {
            // Release builds skip all request and response logging, including header values such
            // as the session cookie.
            if (AppSettings.isReleaseBuild) {
            } else {
                StringBuilder sbHeaders = new StringBuilder();
                for (Header header : requestMessage.getAllHeaders()) {
                    sbHeaders.append(header.getName() + " " + header.getValue());
                    sbHeaders.append("\r\n");

                }
                Log.v(TAG, "Headers: " + sbHeaders.toString());

                if (this.jsonRequest != null) {

                    Log.v(TAG, "Request: " + urlRequest);
                    LogCatUtils.v(TAG, this.jsonRequest);
                } else {

                    Log.v(TAG, "Request: " + urlRequest);
                }

            }
            responseMessage = httpclient.execute(requestMessage);
            if (responseMessage.getEntity() != null) {
                InputStream streamResponse = responseMessage.getEntity().getContent();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                try {
                    byte[] buffer = new byte[1024];
                    int numRead;
                    while ((numRead = streamResponse.read(buffer)) > -1) {
                        baos.write(buffer, 0, numRead);

                    }

                    baos.flush();
                } catch (IOException e) {
                    // A body cut short is not kept as a whole one.
                    throw e;
                }

                streamResponse.close();

                contentResponse = baos.toByteArray();

                baos.close();
            }
        } catch (IOException e) {
            // An IOException from execute or from the body read is logged and rethrown.
            // contentResponse then keeps any earlier value.
            Log.d("HttpRequest", "", e);
            throw e;
        } finally {
            // The body is buffered above, so the client's connections can go.
            httpclient.getConnectionManager().shutdown();
        }

        try {
            // This is null only when this call returned no entity and no earlier call had stored
            // bytes.
            if (contentResponse != null) {
                InputStream streamResponse = new ByteArrayInputStream(contentResponse);
                // The text is decoded from the buffered copy because the network stream has
                // already been closed.
                this.jsonResponse = HttpUtils.getInputStreamToString(streamResponse);
                if (AppSettings.isReleaseBuild) {
                } else {
                    StringBuilder sbHeaders = new StringBuilder();
                    for (Header header : responseMessage.getAllHeaders()) {
                        sbHeaders.append(header.getName() + " " + header.getValue());
                        sbHeaders.append("\r\n");
                    }
                    Log.v(TAG, "Headers: " + sbHeaders.toString());

                    Log.v(TAG, "Response:");
                    LogCatUtils.v(TAG, this.jsonResponse);

                }
            }
            if (responseMessage.getStatusLine() == null) {
                Log.i("HttpRequest", "");
            }
            // Stored before HandleResponse can throw, so getHeaders reflects this response even
            // when the status leads to an exception.
            headers = HttpUtils.getHeadersMap(responseMessage.getAllHeaders());
            // Throws a SystemException or subclass for every status except 200 and 407, and may
            // also update AppSettings.securityToken from a Token header.
            RestInvokeHttpResponseHandler.HandleResponse(responseMessage.getStatusLine().getStatusCode(), this.jsonResponse, headers);
        } catch (IOException e) {
            Log.d("HttpRequest", "", e);
            throw e;
        }
    }

    /**
     * Unlike the invoker, this path sets no read timeout and adds no X- headers. It decodes the
     * body straight from the network stream, shuts the client down before checking the status, and
     * leaves the headers field unset. The Cookie value comes from HandleNotAuthenticated, which
     * returns an empty string.
     */
    public void HttpRequestNotAuthenticated() throws Exception {


        HttpUriRequest requestMessage = RestInvokeRequestMessageHandler.Handle(this.urlRequest, this.jsonRequest);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
        requestMessage.setHeader("Cookie", RestInvokeSessionHandler.HandleNotAuthenticated());

        HttpClient httpclient;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion > Build.VERSION_CODES.FROYO) {
            httpclient = new DefaultHttpClient(params);
        } else {
            httpclient = new DefaultHttpClient(params);
        }

        HttpResponse responseMessage;
        InputStream streamResponse;
        if (this.jsonRequest != null && !this.jsonRequest.equals("")) {
            ByteArrayEntity requestEntry = new ByteArrayEntity(getJsonOutputStream(this.jsonRequest)
                    .toByteArray());
            ((HttpPost) requestMessage).setEntity(requestEntry);
        }

        try {
            responseMessage = httpclient.execute(requestMessage);
            // A response without an entity gives a null jsonResponse.
            streamResponse = responseMessage.getEntity() != null ? responseMessage.getEntity().getContent() : null;
        } catch (IOException e) {
            Log.e("", "", e);
            throw e;
        }


        this.jsonResponse = streamResponse != null ? HttpUtils.getInputStreamToString(streamResponse) : null;
        // Shutdown waits until after decoding because the entity stream reads through the
        // connection.
        httpclient.getConnectionManager().shutdown();
        RestInvokeHttpResponseHandler.HandleResponse(responseMessage.getStatusLine().getStatusCode(), this.jsonResponse,
                HttpUtils.getHeadersMap(responseMessage.getAllHeaders()));
    }

    public byte[] getContentResponse() {
        return contentResponse;
    }

    public void setContentResponse(byte[] contentResponse) {
        this.contentResponse = contentResponse;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Returns null for null or empty input. Both callers run the same non-empty check first, so
     * toByteArray is never called on null.
     */
    private ByteArrayOutputStream getJsonOutputStream(String json) throws Exception {
        if (json != null && json.length() > 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            baos.write(json.getBytes());

            return baos;
        }
        return null;
    }

    public String getJsonRequest() {
        return jsonRequest;
    }

    public void setJsonRequest(String jsonRequest) {
        this.jsonRequest = jsonRequest;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public String getUrlRequest() {
        return urlRequest;
    }

    public void setUrlRequest(String urlRequest) {
        this.urlRequest = urlRequest;
    }

}
