/*
 * Supplies TLS sockets to HttpClient for https, either by opening a new connection or by layering
 * TLS over an existing socket. Each time, it checks the server certificate against the host name.
 * The SSLContext is created lazily on first use and kept for later sockets. Any failure to build
 * the context is reported as an IOException.
 */
package com.talmelio.android.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory
{    
    private static SSLContext createSslContext() throws IOException
    {
        try
        {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // The nulls select the platform's default key managers, trust managers and
            // SecureRandom.
            ctx.init(null, null, null);

            return ctx;
        }
        catch (Exception ex)
        {
            // Only the cause's text is kept; the original exception is not attached as the cause.
            throw new IOException("Couldn't create SSL context: " + ex.toString());
        }

    }
    
    private SSLContext getSslContext() throws IOException
    {
        if (this.sslContext == null)
            this.sslContext = createSslContext();
        
        return this.sslContext;
    }

    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
            int localPort, HttpParams params) throws IOException
    {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in by the caller is cast to SSLSocket, so it must come from
        // createSocket.
        SSLSocket sslSocket = (SSLSocket)(sock != null ? sock : createSocket());
        
        if ((localAddress != null) || (localPort > 0))
        {
            // A local address given with a negative port binds to port 0, so the system chooses
            // the port.
            if (localPort < 0)
                localPort = 0;
            
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }
        
        // A connection timeout of 0 in the params means waiting without limit.
        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        
        try
        {
            // On a mismatch the verifier throws an SSLException, which is an IOException. The
            // socket is closed before rethrowing, so the caller never receives an unverified
            // connection.
            hostnameVerifier.verify(host, sslSocket);
        }
        catch (IOException ex)
        {
            try
            {
                sslSocket.close();
            }
            catch (IOException ignored) {}
            throw ex;
        }
        
        return sslSocket;
    }

    public Socket createSocket() throws IOException
    {
        return getSslContext().getSocketFactory().createSocket();
    }

    public boolean isSecure(Socket socket)
    {
        return true;
    }

    /**
     * Runs TLS over an already connected socket; autoClose decides whether closing the TLS socket
     * also closes the underlying one.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        SSLSocket sslSocket = (SSLSocket)getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        hostnameVerifier.verify(host, sslSocket);
        return sslSocket;
    }

    public boolean equals(Object o)
    {
        // All instances compare equal, and hashCode agrees, so Schemes built with separate
        // instances are treated alike.
        return o != null && o.getClass().equals(TlsSocketFactory.class);
    }

    public int hashCode()
    {
        return TlsSocketFactory.class.hashCode();
    }
    
    /**
     * Browser-compatible matching lets a wildcard certificate name cover subdomains at any depth.
     */
    private static final X509HostnameVerifier hostnameVerifier =
            org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
    /**
     * Stays null until the first socket is requested.
     */
    private SSLContext sslContext = null;

}
