/*
 * Mirrors the HttpClient cookies for one domain in the Android WebView cookie manager.
 * reloadCookies copies the manager's "name=value; ..." string into the store, and addCookie writes
 * each cookie the client receives back to the manager and syncs. clear empties both sides. The
 * methods are synchronized, so these copies never interleave.
 */
package com.talmelio.android.net;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talmelio.android.util.Logger;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class PersistentCookieStore extends BasicCookieStore
{

    public PersistentCookieStore(String domain)
    {
        this.domain = domain;
        // Works here because the field initializers have already fetched both managers before the
        // constructor body runs.
        reloadCookies();
    }
        
    public synchronized final void reloadCookies()
    {
        Logger.info("Reloading cookies for " + this.domain);
        String cookieString = this.cookieManager.getCookie(this.domain);
        if ( cookieString != null && cookieString.length() > 0)
        {            
            String[] cookies = cookieString.split("; ");
            for (String ck:cookies)
            {
                if (ck == null)
                    continue;
                
                // The limit of 2 keeps "=" inside values, so "t=a=b" gives name "t" and value
                // "a=b". Pieces with no "=" are skipped.
                String[] kv = ck.split("=", 2);
                if (kv == null || kv.length < 2)
                    continue;
                
                BasicClientCookie newCookie = new BasicClientCookie(kv[0], kv[1]);
                newCookie.setDomain(this.domain);
                newCookie.setPath("/");
                
                // super.addCookie stores the cookie without writing it back to the manager, which
                // the override below would do.
                super.addCookie(newCookie);
            }
        }
    }
    
    @Override
    public synchronized final void addCookie(Cookie cookie)
    {
        super.addCookie(cookie);
        String cookieString = cookie.getName() + "=" + cookie.getValue();
        
        // Only the name and value are written, under the cookie's own domain; path and expiry are
        // not passed on.
        this.cookieManager.setCookie(cookie.getDomain(), cookieString);
        this.syncManager.sync();
    }
    
    @Override
    public synchronized final void clear()
    {
        Logger.info("Clearing all cookies");
        
        super.clear();
        // Removes the manager's cookies for every domain, not only this one.
        this.cookieManager.removeAllCookie();
        this.cookieManager.setCookie(this.domain, "");
        this.syncManager.sync();
    }

    private final CookieSyncManager syncManager = CookieSyncManager.getInstance();
    private final CookieManager cookieManager = CookieManager.getInstance();
    private final String domain;
    
}
