/*
 * Runs a small HTTP server on a loopback port chosen by the system, passing every request to the
 * given handler on daemon threads until stop is called. The socket is bound during field
 * initialization, before the constructor body hands it to a RequestListener thread. buildUrl then
 * produces addresses that reach this server.
 */
package com.talmelio.android.net;

import com.talmelio.android.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.http.protocol.HttpRequestHandler;

public final class LocalServer
{    
    public LocalServer(HttpRequestHandler requestHandler)
    {
        this.running = true;
        RequestListener requestListener = new RequestListener(this, this.serverSocket, requestHandler);
        this.listenerThread = new Thread(requestListener);
        this.listenerThread.setDaemon(true);
        this.listenerThread.start();

        Logger.info("Server active, waiting for requests");
    }
    
    public final void stop()
    {
        Logger.info("Shutting down server");
        
        this.running = false;
        
        try
        {
            // Closing the socket makes the blocked accept in RequestListener throw, which ends its
            // loop; the interrupt alone would not unblock accept.
            this.serverSocket.close();
        }
        catch (IOException ex) {}

        this.listenerThread.interrupt();
    }
    
    public final String buildUrl(String path)
    {
        if (path == null)
            path = "/";
        
        if (path.indexOf("/") != 0)
            path = "/" + path;
        
        return "http://localhost:" + this.port + path;
    }
    
    private ServerSocket createServerSocket()
    {
        ServerSocket serverSocket = null;
        
        try
        {
            serverSocket = new ServerSocket();
            // Port 0 lets the system pick a free port, which is read back just below.
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName("localhost"), 0));
            
            this.port = serverSocket.getLocalPort();
        }
        catch (IOException ex)
        {
            Logger.errorWithThrowable("IOException while creating ServerSocket", ex);
            // The failure propagates out of field initialization, so the LocalServer constructor
            // itself throws.
            throw new RuntimeException("Couldn't create HTTP ServerSocket", ex);
        }
        
        return serverSocket;
    }
    
    /**
     * Declared before serverSocket so its initializer runs first; declared after, it would reset
     * the port set by createServerSocket to 0.
     */
    private volatile int port = 0;
    volatile boolean running = false;
    private final ServerSocket serverSocket = createServerSocket();
    private final Thread listenerThread;
    
}
