/*
 * Tests three network pieces under Robolectric. The first is how ResponseBodyHandler maps a raw
 * HTTP response to a ServerResponse status, body and JSON. The second is how PersistentCookieStore
 * reads a cookie set through the platform CookieManager. The third is that PlatformTrustManager
 * rejects a chain that no installed root signs. Responses are built in memory, so no connection is
 * opened.
 */
package com.talmelio.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talmelio.android.util.ResultCode;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
  /**
   * Adds the Location header and the string body only when they are non-null, so each case can
   * leave either out before the handler sees it.
   */
  private static ServerResponse handle(int status, String location, String body) throws Exception {
    HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
    if (location != null) {
      response.addHeader("Location", location);
    }
    if (body != null) {
      response.setEntity(new StringEntity(body));
    }
    return new ResponseBodyHandler().handleResponse(response);
  }

  @Test
  public void statusMapsToResultCode() throws Exception {
    // A 302 means a lost session only when it carries a Location. Without one, the same redirect
    // is ERROR_HTTP, and its body is still kept.
    assertEquals(ResultCode.ERROR_SESSION, handle(302, "/session/new", "moved").getStatus());
    ServerResponse noLocation = handle(302, null, "moved");
    assertEquals(ResultCode.ERROR_HTTP, noLocation.getStatus());
    assertEquals("moved", noLocation.getBody());
    ServerResponse ok = handle(200, null, "{\"success\":true}");
    assertEquals(ResultCode.SUCCESS, ok.getStatus());
    assertEquals(true, ok.getJson().optBoolean("success"));
    // A 422 is ERROR_HTTP even with a JSON body. A 200 with no body at all is FAILURE rather than
    // SUCCESS.
    assertEquals(ResultCode.ERROR_HTTP, handle(422, null, "{\"errors\":[]}").getStatus());
    assertEquals(ResultCode.FAILURE, handle(200, null, null).getStatus());
    // A body that parses as a JSON array rather than an object leaves getJson null.
    assertNull(handle(200, null, "[1]").getJson());
  }

  @Test
  public void storedCookieKeepsTheEqualsSignsOfItsValue() {
    CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
    // The value itself ends in '=' signs, so the assertions check that the store splits name from
    // value only at the first '='.
    CookieManager.getInstance().setCookie("localhost", "token=YWJjZA==");
    Cookie cookie = new PersistentCookieStore("localhost").getCookies().get(0);
    assertEquals("token", cookie.getName());
    assertEquals("YWJjZA==", cookie.getValue());
  }

  /** A self-signed certificate for localhost, which no installed root signs. */
  private static final String SELF_SIGNED = "-----BEGIN CERTIFICATE-----\n"
      + "MIIBfzCCASWgAwIBAgIUMFyl+fPDQcZAnOarksSUwFc6g9MwCgYIKoZIzj0EAwIw\n"
      + "FDESMBAGA1UEAwwJbG9jYWxob3N0MCAXDTI2MTIxNTIxMTkzMVoYDzIxMjYxMTIx\n"
      + "MjExOTMxWjAUMRIwEAYDVQQDDAlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjO\n"
      + "PQMBBwNCAARLemWAVr3e82div+n0feuzq+iWmcgqSYQ87tRt5n6VziAcCXitDBdL\n"
      + "x30JLNgzgT1yIqAFy9cVcHTcqCwN/t+9o1MwUTAdBgNVHQ4EFgQUZieb8ovFhAY9\n"
      + "x/HaR0dikEBb9zEwHwYDVR0jBBgwFoAUZieb8ovFhAY9x/HaR0dikEBb9zEwDwYD\n"
      + "VR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiAU6C5me6yDiVSwPv3SeBS1\n"
      + "5pjGw3LJA8n1VlNP5/ld/gIhAInIVHqviNDNUhEohgqWSCRS6rOLsvAbMLH+icD6\n"
      + "7OJM\n"
      + "-----END CERTIFICATE-----\n";

  @Test
  public void trustManagerRefusesCertificatesNoRootSigns() throws Exception {
    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(SELF_SIGNED.getBytes("US-ASCII")));
    try {
      // A chain holding only the self-signed certificate must make checkServerTrusted throw
      // CertificateException. Returning normally reaches fail.
      new PlatformTrustManager().checkServerTrusted(new X509Certificate[] {cert}, "ECDHE_ECDSA");
      fail("a self-signed certificate was trusted");
    } catch (CertificateException expected) {
    }
  }
}
