package pt.armis.appregistoviajante.services.rest;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

import pt.armis.appregistoviajante.services.AppSettings;

public class RestInvokeRequestMessageHandler {
    private static final String APP_USERAGENT_HEADER = "User-Agent";
    private static final String APP_VERSION_HEADER = "APP-Version";
    private static final String APP_DEVICE_HEADER = "APP-Device";
    private static final String APP_AUTHORIZATION_HEADER = "Authorization";
    private static final String APP_FPF_USER_ID = "FPF_USER_ID";
    private static final String APP_MOBILE_MODULE = "FPF_MOBILE_APP";
    /**
     * Builds a POST with a JSON content type when jsonRequest is non-empty, and a GET otherwise.
     * Any exception inside the try, such as a URI syntax error, is thrown on with its cause. A null
     * restMethodURL throws before the try is reached.
     */
    public static HttpUriRequest Handle(String restMethodURL, String jsonRequest)
            throws IOException {
        // java.net.URI rejects raw spaces, so they are encoded first; any other illegal character
        // still fails.
        restMethodURL = restMethodURL.replaceAll(" ", "%20");

        HttpUriRequest requestMessage = null;
        try {
            if (jsonRequest != null && jsonRequest.length() > 0) {

                requestMessage = new HttpPost();

                ((HttpPost) requestMessage).setURI(new URI(restMethodURL));
                requestMessage.addHeader("content-Type", "application/json");
            } else {
                requestMessage = new HttpGet();
                ((HttpGet) requestMessage).setURI(new URI(restMethodURL));
            }


            addAppHeaders(requestMessage);
        } catch (Exception e) {
            throw new IllegalArgumentException(restMethodURL, e);
        }

        return requestMessage;

    }
    public static void addAppHeaders(HttpUriRequest requestMessage) {
        requestMessage.addHeader(APP_DEVICE_HEADER, AppSettings.appDevice);
        requestMessage.addHeader(APP_VERSION_HEADER, AppSettings.appVersion);
        requestMessage.addHeader(APP_USERAGENT_HEADER, AppSettings.appUserAgent);
        // The body is read as it arrives and never decompressed.
        requestMessage.addHeader("Accept-Encoding","identity");
    }
}
