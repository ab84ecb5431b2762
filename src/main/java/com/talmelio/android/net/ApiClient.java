/*
 * Sends HTTP GET and form POST requests to the host held by AppSession through one shared Apache
 * HttpClient, and turns each reply into a ServerResponse. init builds the single instance and must
 * run before getInstance, which returns null until then. The constructor fixes the socket schemes,
 * timeouts and a PersistentCookieStore for the session host once. resolveUrl reads the host again
 * on every call, so a later host change reaches relative URLs but not the cookie domain. Replies
 * are read by ResponseBodyHandler, and network failures come back as ERROR_NETWORK results instead
 * of exceptions.
 */
package com.talmelio.android.net;

import android.net.SSLCertificateSocketFactory;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class ApiClient
{
    public static void init(ArcadeApplication app)
    {
        // Replaces any earlier instance along with its cookie store. Because the field is
        // volatile, threads calling getInstance afterwards see the new client.
        instance = new ApiClient(app);
    }
    
    public static ApiClient getInstance()
    {
        return instance;
    }

    private static String getBaseUrl()
    {
        return "http://" + AppSession.getInstance().getHost();
    }
        
    private ApiClient(ArcadeApplication app)
    {
        // Parsed only to pass its host to the cookie store; a host with a port, such as "h:8080",
        // yields just "h".
        URI baseUri = URI.create(getBaseUrl());
        
        SchemeRegistry schemeReg = new SchemeRegistry();
        schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        
        // When AppSession reports SSL enabled, https uses the platform factory with a 30000 ms
        // handshake timeout and no session cache; otherwise it uses TlsSocketFactory on the
        // default TLS context.
        SocketFactory sslFactory = AppSession.getInstance().isSslEnabled() ?
                SSLCertificateSocketFactory.getHttpSocketFactory(30000, null) :
                new TlsSocketFactory();
        
        schemeReg.register(new Scheme("https", sslFactory, 443));
        // The thread-safe manager lets several threads share this one client at the same time.
        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(new BasicHttpParams(), schemeReg);
        
        this.httpClient = new DefaultHttpClient(connManager, new BasicHttpParams());
        
        HttpParams httpParams = this.httpClient.getParams();
        // Requests identify as "HttpClient/4.0" followed by the application's suffix.
        HttpProtocolParams.setUserAgent(httpParams, "HttpClient/4.0" + app.getUserAgentSuffix());
        // Connecting may take 15 s and each socket read 20 s. A timeout surfaces as an IOException
        // and so as ERROR_NETWORK.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        // Redirects are not followed, so a 302 reaches ResponseBodyHandler, which maps a 302
        // carrying a Location header to ERROR_SESSION.
        HttpClientParams.setRedirecting(httpParams, false);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        // With stale checking off, a pooled connection is not probed before it is reused.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
                
        // Cookies are loaded from and written back to the WebView cookie manager under this host,
        // so the client and WebViews share them.
        CookieStore cookieStore = new PersistentCookieStore(baseUri.getHost());
        this.httpClient.setCookieStore(cookieStore);
    }
    
    // Relative paths are prefixed with the session host; https only when requested and enabled
    private static String resolveUrl(String url, boolean ssl)
    {        
        if (url.indexOf("http") != 0)
        {
            String base = ssl && AppSession.getInstance().isHttpsEnabled() ?
                    "https://" + AppSession.getInstance().getHost() :
                    getBaseUrl();
            url = base + url;
        }
        
        return url;
    }

    /**
     * The cast holds because the constructor always installs a PersistentCookieStore. Cookies
     * already held stay unless a reloaded cookie with the same name replaces them.
     */
    public final void reloadCookies()
    {
        ((PersistentCookieStore)this.httpClient.getCookieStore()).reloadCookies();
    }
    
    public final void clearCookies()
    {
        // Dispatches to PersistentCookieStore.clear, which also wipes every WebView cookie, not
        // only this host's.
        this.httpClient.getCookieStore().clear();
    }
    
    public final ServerResponse get(String url)
    {
        return executeGet(url);
    }
    
    private ServerResponse executeGet(String url)
    {
        HttpGet getRequest = new HttpGet(resolveUrl(url, false));
        ServerResponse res;
        
        try
        {
            // ResponseBodyHandler reads the whole body before execute returns, so no stream stays
            // open for the caller.
            res = this.httpClient.execute(getRequest, new ResponseBodyHandler());
        }
        catch (IOException ex)
        {
            // Logs the caller's URL, not the resolved one.
            Logger.errorWithThrowable("IOException during HTTP get: " + url, ex);
            res = new ServerResponse(ResultCode.ERROR_NETWORK);
        }
        
        return res;
    }
    
    public final ServerResponse post(String url, Map<String, String> postData)
    {
        return executePost(url, postData, false);
    }
    
    public final ServerResponse postSecure(String url, Map<String, String> postData)
    {
        return executePost(url, postData, true);
    }
    
    private ServerResponse executePost(String url, Map<String, String> postData, boolean useSSL)
    {
        HttpPost postRequest = new HttpPost(resolveUrl(url, useSSL));
        
        // A null map sends a POST with no body. An empty map sends an empty form entity.
        if (postData != null)
        {
            List<NameValuePair> formParams = new ArrayList<NameValuePair>(postData.size());
            
            // The map's iteration order decides the field order in the encoded form.
            for (Map.Entry<String, String> entry:postData.entrySet())
                formParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            
            try
            {
                postRequest.setEntity(new UrlEncodedFormEntity(formParams));
            }
            catch (UnsupportedEncodingException ex)
            {
                // Rethrown unchecked, so unlike network errors this failure does not become a
                // ServerResponse.
                throw new IllegalArgumentException("Unsupported encoding while posting to " + url, ex);
            }
        }
        
        ServerResponse res;
        
        try
        {
            res = this.httpClient.execute(postRequest, new ResponseBodyHandler());
        }
        catch (IOException ex)
        {
            Logger.errorWithThrowable("IOException during HTTP post: " + url, ex);
            res = new ServerResponse(ResultCode.ERROR_NETWORK);
        }
        
        return res;
    }
    
    private static volatile ApiClient instance = null;

    private final DefaultHttpClient httpClient;

}
