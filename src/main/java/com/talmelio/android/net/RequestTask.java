/*
 * Serves a single request on one bound server connection, then shuts the connection down whatever
 * the outcome. An IOException, such as a client disconnect or read timeout, ends the task
 * silently, while a protocol violation is logged.
 */
package com.talmelio.android.net;

import com.talmelio.android.util.Logger;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

final class RequestTask implements Runnable
{
    public RequestTask(HttpService httpService, HttpServerConnection conn)
    {
        this.service = httpService;
        this.connection = conn;
    }
    
    public final void run()
    {
        // A fresh context with no parent is made per request, so no attributes carry over between
        // connections.
        HttpContext context = new BasicHttpContext(null);
        try
        {
            this.service.handleRequest(this.connection, context);
        }
        catch (IOException ex)
        {
        }
        catch (HttpException ex)
        {
            Logger.errorWithThrowable("Unrecoverable HTTP protocol violation", ex);
        }
        finally
        {
            try
            {
                // shutdown closes the socket at once without flushing. It runs in finally, so it
                // also runs after errors.
                this.connection.shutdown();
            }
            catch (IOException ex) {}
            
            Logger.info("Request thread terminated");
        }
    }
    
    private final HttpService service;
    private final HttpServerConnection connection;
    
}
