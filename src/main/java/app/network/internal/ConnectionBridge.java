package app.network.internal;

import bd.a0_2;
import bd.c0_2;
import bd.e_2;
import bd.j_2;
import bd.k_2;
import bd.r_2;

import ed.g_2;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Every operation is abstract, so all behaviour comes from whichever subclass is supplied.
 */
public abstract class ConnectionBridge {

    /**
     * This starts null and nothing here assigns it; it must be set before any call goes through
     * it.
     */
    public static ConnectionBridge instance;

    public abstract void addLine(r_2.a_2 builder, String line);

    public abstract void addHeader(r_2.a_2 builder, String name, String value);

    public abstract void configureTls(k_2 conSpec, SSLSocket sslSocket, boolean isFallback);

    public abstract int getCode(a0_2.a_2 builder);

    public abstract boolean tryAcquire(j_2 pool, ed.c_2 connection);

    public abstract Socket takeIdleSocket(j_2 pool, bd.a_2 address, g_2 streamAllocation);

    public abstract boolean isSameAddress(bd.a_2 a, bd.a_2 b);

    public abstract ed.c_2 getConnection(j_2 pool, bd.a_2 address, g_2 streamAllocation, c0_2 route);

    public abstract void putConnection(j_2 pool, ed.c_2 connection);

    public abstract ed.d_2 getRouteDatabase(j_2 connectionPool);

    public abstract IOException wrapException(e_2 call, IOException e);

}
