/*
 * Accepts connections for LocalServer and serves each one on its own daemon thread. The
 * constructor prepares one HttpService that all connections share, with socket settings, response
 * interceptors and a handler registered for every path. run loops on accept until the thread is
 * interrupted, LocalServer.running turns false or accept fails. The last case is how closing the
 * server socket in stop ends the loop.
 */
package com.talmelio.android.net;

import com.talmelio.android.util.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

final class RequestListener implements Runnable
{
    public RequestListener(LocalServer server, ServerSocket serverSocket, HttpRequestHandler requestHandler)
    {
        this.server = server;
        this.serverSocket = serverSocket;
        this.params = new BasicHttpParams();
        
        // Each client connection gets a 10 s read timeout, 8 KB buffers and Nagle turned off.
        // ORIGIN_SERVER supplies the value that the ResponseServer interceptor puts in the Server
        // header.
        this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000)
            .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
            .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
            .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
            .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "KongArcade/1.1");
        
        BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
        // These interceptors add the Date, Server, Content-Length or Transfer-Encoding, and
        // Connection headers to each response.
        httpProcessor.addInterceptor(new ResponseDate());
        httpProcessor.addInterceptor(new ResponseServer());
        httpProcessor.addInterceptor(new ResponseContent());
        httpProcessor.addInterceptor(new ResponseConnControl());
        
        HttpRequestHandlerRegistry handlerRegistry = new HttpRequestHandlerRegistry();
        // The "*" pattern sends every request path to the one handler.
        handlerRegistry.register("*", requestHandler);
        
        // Each connection carries one request: RequestTask calls handleRequest once and then shuts
        // the connection down, and the no-reuse strategy matches that.
        this.service = new HttpService(httpProcessor, new NoConnectionReuseStrategy(), new DefaultHttpResponseFactory());
        this.service.setParams(this.params);
        this.service.setHandlerResolver(handlerRegistry);
    }

    public final void run()
    {
        // running is checked only before each accept, so a change takes effect after the next
        // connection arrives or the socket fails.
        while (!Thread.interrupted() && this.server.running)
        {
            try
            {
                Socket socket = this.serverSocket.accept();
                DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                Logger.info("Incoming connection from " + socket.getInetAddress());
                
                // Binding applies the params above, including the 10 s timeout, to the accepted
                // socket.
                serverConnection.bind(socket, this.params);
                Thread requestThread = new Thread(new RequestTask(this.service, serverConnection));
                requestThread.setDaemon(true);
                requestThread.start();
            }
            catch (IOException ex)
            {
                // Any IOException, including the one caused by closing the socket in stop, ends
                // the loop instead of retrying.
                break;
            }
        }
        
        Logger.info("RequestListener thread terminated");
    }
  
    
    private LocalServer server;
    private final ServerSocket serverSocket;
    private final HttpParams params;
    private final HttpService service;
}
