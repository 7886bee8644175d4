/*
 * Gives the network code one entry point to OkHttp's internal hooks. The abstract class declares
 * eleven operations, and the static instance implements each one by forwarding it to
 * okhttp3.internal.Internal.instance. Several are renamed on the way: addLine and addHeader both
 * go to addLenient, configureTls to apply, getCode to code, getConnection to get, putConnection to
 * put, getRouteDatabase to routeDatabase and wrapException to timeoutExit.
 */
package app.network.internal;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.Internal;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

public abstract class ConnectionBridge {

    /**
     * Hands every call on to OkHttp's own hooks, which OkHttpClient installs when it is loaded.
     */
    public static ConnectionBridge instance = new ConnectionBridge() {
        // Reads Internal.instance on every call instead of caching it, and the OkHttpClient built
        // here is thrown away at once, since only its class loading matters.
        private Internal okhttp() {
            if (Internal.instance == null) {
                new OkHttpClient(); // loading OkHttpClient installs Internal.instance
            }
            return Internal.instance;
        }

        // The two header methods differ only in taking one raw header line versus a separate name
        // and value.
        @Override public void addLine(Headers.Builder builder, String line) { okhttp().addLenient(builder, line); }
        @Override public void addHeader(Headers.Builder builder, String name, String value) { okhttp().addLenient(builder, name, value); }
        @Override public void configureTls(ConnectionSpec conSpec, SSLSocket sslSocket, boolean isFallback) { okhttp().apply(conSpec, sslSocket, isFallback); }
        @Override public int getCode(Response.Builder builder) { return okhttp().code(builder); }
        @Override public boolean connectionBecameIdle(ConnectionPool pool, RealConnection connection) { return okhttp().connectionBecameIdle(pool, connection); }
        @Override public Socket deduplicate(ConnectionPool pool, Address address, StreamAllocation streamAllocation) { return okhttp().deduplicate(pool, address, streamAllocation); }
        @Override public boolean equalsNonHost(Address a, Address b) { return okhttp().equalsNonHost(a, b); }
        @Override public RealConnection getConnection(ConnectionPool pool, Address address, StreamAllocation streamAllocation, Route route) { return okhttp().get(pool, address, streamAllocation, route); }
        @Override public void putConnection(ConnectionPool pool, RealConnection connection) { okhttp().put(pool, connection); }
        @Override public RouteDatabase getRouteDatabase(ConnectionPool connectionPool) { return okhttp().routeDatabase(connectionPool); }
        // Hands the call and exception straight to timeoutExit and returns its result, which may
        // be a different exception object.
        @Override public IOException wrapException(Call call, IOException e) { return okhttp().timeoutExit(call, e); }
    };

    /**
     * Implementations must supply all eleven methods; the anonymous instance above is the only one
     * given here.
     */
    public abstract void addLine(Headers.Builder builder, String line);

    public abstract void addHeader(Headers.Builder builder, String name, String value);

    public abstract void configureTls(ConnectionSpec conSpec, SSLSocket sslSocket, boolean isFallback);

    public abstract int getCode(Response.Builder builder);

    public abstract boolean connectionBecameIdle(ConnectionPool pool, RealConnection connection);

    public abstract Socket deduplicate(ConnectionPool pool, Address address, StreamAllocation streamAllocation);

    public abstract boolean equalsNonHost(Address a, Address b);

    public abstract RealConnection getConnection(ConnectionPool pool, Address address, StreamAllocation streamAllocation, Route route);

    public abstract void putConnection(ConnectionPool pool, RealConnection connection);

    public abstract RouteDatabase getRouteDatabase(ConnectionPool connectionPool);

    public abstract IOException wrapException(Call call, IOException e);

}
