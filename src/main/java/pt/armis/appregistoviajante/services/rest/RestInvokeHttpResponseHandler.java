/*
 * Turns an HTTP status, body and headers into either a normal return or a thrown SystemException
 * or subclass carrying "type", "result" and "message" data entries. HandleResponse first copies
 * any Token or TOKEN header into AppSettings.securityToken, which RestInvokeSessionHandler.Handle
 * later sends as the JSESSIONID cookie. It forwards the body only when Content-Type contains
 * application/json and passes an empty string otherwise. HandleStatusCode then chooses a handler:
 * 200 and 407 return, and every other code reaches a handler that always throws. Most handlers
 * take their message, and sometimes their result, from the body parsed by FillExceptionResponse.
 */
package pt.armis.appregistoviajante.services.rest;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pt.armis.appregistoviajante.services.AppSettings;
import pt.armis.appregistoviajante.services.LogCatUtils;

@SuppressWarnings("deprecation")
public class RestInvokeHttpResponseHandler {

    private static String TAG = "pt.armis.appregistoviajante.services.rest.RestInvokeHttpResponseHandler";

    /**
     * An empty string, or a body that is not a JSON object, yields a default
     * ExceptionResponseBody, so a non-JSON error page never causes a parse failure. A null input
     * would throw at equals.
     */
    private static ExceptionResponseBody FillExceptionResponse(
            String jsonResponse) {
        ExceptionResponseBody response;
        if (jsonResponse.equals("")) {
            response = new ExceptionResponseBody();
        } else {
            try {
                JSONObject json = new JSONObject(jsonResponse);
                response = new ExceptionResponseBody(json);
            } catch (JSONException je) {
                //nao foi devolvido uma excepcao em json
                response = new ExceptionResponseBody();
            }

        }
        return response;
    }

    /**
     * Throws with type Autenticao and result ContratoPin, taking the message from the body.
     */
    private static void HandleBasic(String jsonResponse) throws SystemException {

        ExceptionResponseBody response;

        response = FillExceptionResponse(jsonResponse);
        SystemException se;

        se = new SystemException();

        se.addDataEntry("type", "Autenticao");
        se.addDataEntry("result", "ContratoPin");
        se.addDataEntry("message", response.getMensagem());
        throw se;

    }

    /**
     * Handles 403. When exactly one WWW-Authenticate value parses to a challenge, it throws
     * ExpiredSessionException with that challenge; zero values, several values or no parse result
     * give a plain SystemException. The result is SessaoExpirada in every case.
     */
    private static void HandleForbidden(String jsonResponse,
                                        Map<String, List<String>> headers) throws SystemException {


        List<String> authenticateHeader = headers.get("WWW-Authenticate");
        SystemException e = new SystemException();
        if (authenticateHeader != null && authenticateHeader.size() == 1) {
            String challenge = HttpUtils
                    .parseWWWAuthenticate(authenticateHeader.get(0));
            if (challenge != null) {
                e = new ExpiredSessionException(challenge);
            }

        }
        e.addDataEntry("type", "Sessao");
        ExceptionResponseBody response = FillExceptionResponse(jsonResponse);
        e.addDataEntry("result", "SessaoExpirada");
        e.addDataEntry("message", response.getMensagem());
        throw e;
    }

    /**
     * Handles 401 and selects the exception the same way as HandleForbidden, here
     * InvalidLoginException. The result comes from the body's tipo.
     */
    private static void HandleUnauthorized(String jsonResponse,
                                           Map<String, List<String>> headers) throws SystemException {

        List<String> authenticateHeader = headers.get("WWW-Authenticate");
        SystemException e = new SystemException();
        if (authenticateHeader != null && authenticateHeader.size() == 1) {
            String challenge = HttpUtils
                    .parseWWWAuthenticate(authenticateHeader.get(0));
            if (challenge != null) {
                e = new InvalidLoginException(challenge);
            }

        }
        e.addDataEntry("type", "NaoAutorizado");
        ExceptionResponseBody response = FillExceptionResponse(jsonResponse);
        e.addDataEntry("result", response.getTipo());
        e.addDataEntry("message", response.getMensagem());
        throw e;

    }

    /**
     * Handles 502, which is reported as a TimeoutException with result Timeout.
     */
    private static void HandleTimeout(String jsonResponse,
                                      Map<String, List<String>> headers) throws SystemException {

        SystemException e = new TimeoutException();
        e.addDataEntry("type", "Timeout");
        ExceptionResponseBody response = FillExceptionResponse(jsonResponse);
        e.addDataEntry("result", "Timeout");
        e.addDataEntry("message", response.getMensagem());
        throw e;

    }

    /**
     * For example, a 500 sent with text/html arrives here as "" because HandleResponse dropped the
     * body. It then yields result ErroInterno and an empty message; a JSON body supplies tipo and
     * mensagem instead.
     */
    private static void HandleInternalServerError(String jsonResponse)
            throws SystemException {
        SystemException e = new SystemException("HTTP 500");
        if (!jsonResponse.equals("")) {
            ExceptionResponseBody response = FillExceptionResponse(jsonResponse);
            e.addDataEntry("type", "Erro");
            e.addDataEntry("result", response.getTipo());
            e.addDataEntry("message", response.getMensagem());
        } else {
            e.addDataEntry("type", "Erro");
            e.addDataEntry("result", "ErroInterno");
            e.addDataEntry("message", "");

        }
        throw e;
    }

    /**
     * A 204 also throws, so callers get an exception with type SemConteudo instead of an empty
     * success.
     */
    private static void HandleNoContent(String jsonResponse)
            throws SystemException {
        SystemException e = new SystemException();
        e.addDataEntry("type", "SemConteudo");
        e.addDataEntry("result", "Vazio");
        e.addDataEntry("message", "");
        throw e;
    }

    /**
     * Handles 501, reported as type Versao with result VersaoNaoSuportada.
     */
    private static void HandleNotImplemented(String jsonResponse)
            throws SystemException {
        SystemException e = new SystemException();
        ExceptionResponseBody response;

        response = FillExceptionResponse(jsonResponse);
        e.addDataEntry("type", "Versao");
        e.addDataEntry("result", "VersaoNaoSuportada");
        e.addDataEntry("message", response.getMensagem());
        throw e;
    }

    /**
     * Every code without a case of its own ends up here, for example 404 or even 201, giving Erro
     * and Generico.
     */
    private static void HandleOther(String jsonResponse)
            throws SystemException {
        SystemException e = new SystemException();
        ExceptionResponseBody response = FillExceptionResponse(jsonResponse);
        e.addDataEntry("type", "Erro");
        e.addDataEntry("result", "Generico");
        e.addDataEntry("message", response.getMensagem());
        throw e;
    }

    /**
     * headers must not be null. If both Token and TOKEN are present, the value from Token wins;
     * only the first value of the header is stored.
     */
    public static void HandleResponse(int httpCode, String jsonResponse,
                                      Map<String, List<String>> headers) throws SystemException {

        List<String> tokenLowerCase = headers
                .get("Token");
        if (tokenLowerCase != null && tokenLowerCase.size() >  0) {
            AppSettings.securityToken = tokenLowerCase.get(0);
        }else{
            List<String> tokenUpperCase = headers
                    .get("TOKEN");
            if (tokenUpperCase != null && tokenUpperCase.size() >  0) {
                AppSettings.securityToken = tokenUpperCase.get(0);
            }
        }


        List<String> contentType = headers.get("Content-Type");
        if ( contentType != null && contentType.size() > 0) {
            String c = contentType.get(0)
                    ;
            // Only the first Content-Type value is checked. A substring match means
            // "application/json; charset=utf-8" also counts as JSON.
            if (c.contains("application/json")) {
                HandleStatusCode(httpCode, headers, jsonResponse);
            } else {
                HandleStatusCode(httpCode, headers, "");
            }
        } else {
            HandleStatusCode(httpCode, headers, "");
        }


    }

    private static void HandleStatusCode(int httpCode,
                                         Map<String, List<String>> headers, String jsonResponse)
            throws SystemException {
        if (200 != httpCode) {
            if (!AppSettings.isReleaseBuild) {
                Log.e(TAG, "HTTP CODE:" + httpCode);
                LogCatUtils.v(TAG, jsonResponse);
            }


        }
        switch (httpCode) {
            case 200:

                break;
            case 500:
                HandleInternalServerError(jsonResponse);
                break;
            case 204:

                HandleNoContent(jsonResponse);
                break;
            case 401:

                HandleUnauthorized(jsonResponse, headers);
                break;
            case 501:

                HandleNotImplemented(jsonResponse);
                break;
            case 403:

                HandleForbidden(jsonResponse, headers);
                break;
            // A 407 returns normally, the same as 200.
            case 407:

                break;

            case 502:
                HandleTimeout(jsonResponse, headers);
                break;

            default:
                HandleOther(jsonResponse);
                break;
        }

    }

}
