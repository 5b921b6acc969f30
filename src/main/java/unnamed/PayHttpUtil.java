/*
 * Builds the HTTP client used for payment requests and signs request parameters. The client
 * registers plain HTTP on port 80 and HTTPS on 443. HTTPS sockets come from a
 * TrustAllSocketFactory with browser-compatible host name checks. The signer URL-encodes each
 * pair, sorts the pairs case-insensitively, joins them with '&', and appends an MD5 signature
 * computed over that text plus a secret.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class PayHttpUtil {

    /**
     * Any failure while setting up the custom HTTPS scheme falls back to a DefaultHttpClient with
     * the library's stock settings.
     */
    public static HttpClient createHttpClient() {
        HttpClient ret = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // A KeyStore must be loaded before use; loading with null creates it empty, and it
            // serves only as the base class argument of the socket factory.
            trustStore.load(null, null);
            TrustAllSocketFactory sf = new TrustAllSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            // A thread-safe connection manager lets the client be used from background threads;
            // callers release it by shutting the manager down.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);
            ret = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            ret = new DefaultHttpClient();
        }
        return ret;
    }
    
    /**
     * Example: {b=2, A=1} encodes to "b=2" and "A=1", sorts to "A=1","b=2", and returns
     * "A=1&b=2&sign=" plus md5Hex("A=1&b=2", secret). An exception, for example from a null key or
     * value, is printed, and whatever was built so far is returned, which is an empty string if it
     * happens while encoding.
     */
    public static String buildSignedQuery(HashMap<String, String> params, String secret){
        ArrayList<String> kvList = new ArrayList<String>();
        StringBuffer signBuilder = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                kvList.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        	// Pairs are compared as whole encoded "key=value" strings, so a key that is a prefix
        	// of another key can change the order through the '=' character.
        	Collections.sort(kvList, new IgnoreCaseComparator());

            for (String s : kvList) {
                signBuilder.append(s);
                signBuilder.append("&");
            }
        	
            // An empty map leaves the builder empty, so the signature is taken over the secret
            // alone and the result is just "sign=<hex>".
            if (TextUtils.isEmpty(signBuilder.toString())) {
                signBuilder.append("sign=" + md5Hex(signBuilder.toString(), secret));
            } else {
                // Drops the trailing '&' before hashing, so the signed text is exactly the joined
                // pairs.
                signBuilder.append("sign=" + md5Hex(signBuilder.substring(0, signBuilder.length()-1), secret));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
        return signBuilder.toString();
    }

	/**
	 * Returns 32 lowercase hex characters for the MD5 of input followed by secret, using UTF-8
	 * bytes; on failure it prints the error and returns what was built, possibly an empty string.
	 */
	private static String md5Hex(String input, String secret){
        String md5Src = input + secret;
        StringBuffer sb = new StringBuffer();

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(md5Src.getBytes("UTF-8"));
            byte[] encode = md.digest();
            for (byte b: encode) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads, so
                // byte 0x0A becomes "0a" and byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();			
	}
}
