/*
 * Holds an immutable pair of a ResultCode and the raw response bytes, with helpers that read the
 * bytes as text or as a JSON object. Network and empty-entity failures carry no body, so both
 * helpers return null for them.
 */
package com.talmelio.android.net;

import com.talmelio.android.util.JsonParser;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;

import java.io.UnsupportedEncodingException;

public final class ServerResponse
{
    public ServerResponse(ResultCode result, byte[] body)
    {
        this.body = body;
        this.status = result;
    }
    
    public ServerResponse(byte[] body)
    {
        // A response built from a body alone counts as SUCCESS.
        this(ResultCode.SUCCESS, body);
    }
    
    public ServerResponse(ResultCode result)
    {
        this(result, null);
    }
    
    public final ResultCode getStatus() { return this.status; }
    public final boolean isSuccess()    { return this.status.isSuccess(); }
    
    public final String getBody()
    {
        String result = null;
        try
        {
            // A null body throws NullPointerException here, and the catch below turns that into a
            // null result.
            result = new String(this.body, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            Logger.errorWithThrowable("Unsupported encoding!", ex);
        }
        catch (NullPointerException ex) {}
        
        return result;
    }

    public final org.json.JSONObject getJson()
    {
        org.json.JSONObject json = null;
        byte[] body = this.body;
        
        if (body != null)
            json = JsonParser.parseJsonObject(new String(body));
        
        return json;
    }
    
    private final byte[] body;
    private final ResultCode status;

}
