package com.talmelio.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talmelio.android.util.ResultCode;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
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
    assertEquals(ResultCode.ERROR_SESSION, handle(302, "/session/new", "moved").getStatus());
    ServerResponse noLocation = handle(302, null, "moved");
    assertEquals(ResultCode.ERROR_HTTP, noLocation.getStatus());
    assertEquals("moved", noLocation.getBody());
    ServerResponse ok = handle(200, null, "{\"success\":true}");
    assertEquals(ResultCode.SUCCESS, ok.getStatus());
    assertEquals(true, ok.getJson().optBoolean("success"));
    assertEquals(ResultCode.ERROR_HTTP, handle(422, null, "{\"errors\":[]}").getStatus());
    assertEquals(ResultCode.FAILURE, handle(200, null, null).getStatus());
    assertNull(handle(200, null, "[1]").getJson());
  }
}
