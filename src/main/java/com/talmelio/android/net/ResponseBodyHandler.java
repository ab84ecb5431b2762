/*
 * Turns an HttpClient response into a ServerResponse that carries the whole body and a ResultCode.
 * A missing entity gives FAILURE with no body. Otherwise 200 gives SUCCESS and a 302 with a
 * Location header gives ERROR_SESSION. Any other status, including a 302 without Location, gives
 * ERROR_HTTP.
 */
package com.talmelio.android.net;

import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

final class ResponseBodyHandler implements ResponseHandler<ServerResponse>
{
    public final ServerResponse handleResponse(HttpResponse response) throws IOException
    {
        ServerResponse result;
        HttpEntity hE = response.getEntity();
        
        if ( hE != null )
        {
            // The body is read before the status check, so every outcome with an entity keeps it;
            // a 500 page, for example, stays readable through getBody.
            byte[] body = EntityUtils.toByteArray(hE);
            int code = response.getStatusLine().getStatusCode();
            
            if ( code == HttpStatus.SC_MOVED_TEMPORARILY )
            {
                if ( response.getFirstHeader("Location") != null )
                {
                    Logger.warn("Session error, invalid session");
                    result = new ServerResponse(ResultCode.ERROR_SESSION, body);
                }
                else
                    result = new ServerResponse(ResultCode.ERROR_HTTP, body);
            }
            else if ( code == HttpStatus.SC_OK )
                result = new ServerResponse(body);
            else
                result =  new ServerResponse(ResultCode.ERROR_HTTP, body);
        }
        else
            result =  new ServerResponse(ResultCode.FAILURE);
        
        return result;
    }
}
