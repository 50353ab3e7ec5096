/*
 * Static helpers for raw HTTP responses: reading the scheme from an authentication challenge,
 * reading a body stream into text, and grouping Apache HttpClient headers by name.
 */
package pt.armis.appregistoviajante.services.rest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class HttpUtils {

	private static final Pattern WWW_AUTHENTICATE_PATTERN = Pattern.compile("(Bearer|Basic) \\s*realm\\s*=\\s*\"([^\"]*)\"");

    /**
     * Returns the first group, the scheme word, not the realm: for Bearer realm="api" the result
     * is "Bearer"; a header with no match gives null.
     */
    public static String parseWWWAuthenticate(String wwwAuthenticate) {
        try {
            Matcher m = WWW_AUTHENTICATE_PATTERN.matcher(wwwAuthenticate);
            if(m.find()) {
                return m.group(1);
            } else {
                return null;
            }
        }
        catch(IllegalStateException e) {
            return null;
        }
    }

    /**
     * converts an InputStream into a String, each line terminated by LF
     * the stream is automatically closed
     */
    public static String getInputStreamToString(InputStream in) throws Exception {
    	String linha="";
    	// Decoded as UTF-8; only the underlying stream is closed, in the finally block, which also
    	// runs when readLine throws.
    	BufferedReader r = new BufferedReader(new InputStreamReader(in, "utf8"));
    	StringBuilder total = new StringBuilder();
    	try {
	    	while((linha=r.readLine())!=null) {
	    		// readLine strips line endings, so LF is added back after every line, including
	    		// the last: lines "a" and "b" give "a\nb\n".
	    		linha+="\n";
	    		total.append(linha);
	    	}
    	} finally {
    		in.close();
    	}
    	return total.toString();
    }
    
    public static Map<String,List<String>> getHeadersMap(Header[] headers){
        // Values for a repeated header name are collected in array order; names match
        // case-sensitively, so Set-Cookie and set-cookie get separate lists.
        Map<String,List<String>> headersMap= new Hashtable<String, List<String>>();
        for (Header header: headers){
            if (headersMap.get(header.getName())!=null) {
                headersMap.get(header.getName()).add(header.getValue());
            } else {

                List<String> header_list = new ArrayList<String>();
                header_list.add(header.getValue());
                headersMap.put(header.getName(),header_list);
            }
        }
        return headersMap;
    }

}
