/*
 * Checks HttpGetRequest against a local HTTPS server: the request URL carries the parameters as a
 * query, added headers are sent, and the response gives back status and body. selfSignedTls makes
 * a key pair with keytool and uses one keystore for both key and trust material, so the server and
 * the client share one SSLContext. The default HTTPS socket factory is swapped for the test and
 * restored in the finally block.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class HttpGetRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getOverHttpsReturnsStatusAndBody() throws Exception {
        SSLContext tls = selfSignedTls();
        // Port 0 lets the system pick a free port; backlog 0 uses the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The handler echoes the query and the X-Token header, so the body shows exactly what the
        // client sent.
        server.createContext("/settings", exchange -> {
            byte[] body = (exchange.getRequestURI().getQuery() + " " + exchange.getRequestHeaders().getFirst("X-Token"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Saved so the process-wide default can be put back afterwards.
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            // LinkedHashMap keeps insertion order, so the query reads a then b.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("a", "1");
            // A null value still produces the key with an empty value, "b=".
            params.put("b", null);
            HttpResponse response = new HttpGetRequest("https://127.0.0.1:" + server.getAddress().getPort() + "/settings", params)
                    .addHeader("X-Token", "t1")
                    .execute();
            assertEquals(200, response.code());
            // Query "a=1&b=", a space, then the header value "t1".
            assertEquals("a=1&b= t1", response.body());
        } finally {
            // Restoring the default keeps later tests from inheriting this self-signed trust.
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            server.stop(0);
        }
    }

    /** A key and certificate for 127.0.0.1 made by keytool, trusted by the same context. */
    private SSLContext selfSignedTls() throws Exception {
        File store = new File(folder.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "1").inheritIO().start();
        // A nonzero exit means no keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same keystore makes the server's own certificate trusted by the client.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider use its default source.
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }
}
