/*
 * Runs NetworkManager against a local HTTPS server that presents a self-signed "localhost"
 * certificate, and checks what the tests expect of pinning. Requests should fail while pinning is
 * off and succeed once the matching certificate is pinned. A chain that merely carries the pinned
 * certificate behind another leaf should be refused, connecting by IP should need
 * allowInvalidHost, and a plain http URL should be refused while pinning is on. @Before starts a
 * fresh server and manager for each test, and @After stops whichever server the test left running.
 */
package com.dratevan.network.communication;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * An HTTPS server on 127.0.0.1 with a self-signed certificate for "localhost" (test assets);
 * other.p12 holds another self-signed "localhost" certificate with its own key.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpsPinningTest {

    /**
     * Both .p12 files are opened with this one value, as store password and as key password, so
     * load and serve work only while the two match.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    private HttpsServer server;
    private NetworkManager networkManager;

    @Before
    public void startServer() throws Exception {
        // Each test starts out with the pinned certificate's own key store being served.
        serve(load("/localhost.p12"));
        networkManager = new NetworkManager(RuntimeEnvironment.getApplication());
    }

    private static KeyStore load(String resource) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The leading slash resolves the resource from the classpath root; a missing resource
        // gives a null stream, which KeyStore.load turns into an empty store rather than an error.
        try (InputStream in = HttpsPinningTest.class.getResourceAsStream(resource)) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    private void serve(KeyStore keyStore) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and random source pick the platform defaults; the server only has to
        // present its key and chain, since clients are not authenticated.
        sslContext.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which get() reads back; backlog 0 means the
        // system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        // Every path gives the same envelope, so a completed handshake shows up as status SUCCESS
        // with message "secure".
        server.createContext("/", exchange -> {
            byte[] reply = "{\"status\":\"SUCCESS\",\"message\":\"secure\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Response get(String host) {
        return networkManager.sendGetRequest("https://" + host + ":" + server.getAddress().getPort() + "/", null);
    }

    @Test
    public void onlyAPinnedCertificateIsTrusted() {
        assertEquals("FAILURE", get("localhost").getStatus());
        networkManager.setIsSSLPinningEnable(true);
        networkManager.setPinnedCertificates(new String[] { "localhost.cer" });
        Response pinned = get("localhost");
        assertEquals("SUCCESS", pinned.getStatus());
        assertEquals("secure", pinned.getMessage());
    }

    @Test
    public void aChainThatOnlyCarriesThePinnedCertificateIsRefused() throws Exception {
        KeyStore other = load("/other.p12");
        // The "localhost" entry keeps other.p12's key, but its chain becomes [other's own
        // certificate, the pinned one], so the leaf belongs to other.p12's key and the pinned
        // certificate is only second.
        other.setKeyEntry("localhost", other.getKey("localhost", PASSWORD), PASSWORD,
                new Certificate[] { other.getCertificate("localhost"), load("/localhost.p12").getCertificate("localhost") });
        // The SSL context is fixed when serve runs, so the new key store needs a new server; serve
        // replaces the field, and get() and @After then use the new port.
        server.stop(0);
        serve(other);
        networkManager.setIsSSLPinningEnable(true);
        networkManager.setPinnedCertificates(new String[] { "localhost.cer" });
        // The test expects the pinning refusal, not success, even though the pinned certificate is
        // present further down the chain.
        assertEquals("Server certificate is not pinned", get("localhost").getMessage());
    }

    @Test
    public void allowInvalidHostSkipsTheHostNameCheck() {
        networkManager.setIsSSLPinningEnable(true);
        networkManager.setPinnedCertificates(new String[] { "localhost.cer" });
        assertEquals("FAILURE", get("127.0.0.1").getStatus());
        networkManager.allowInvalidHost(true);
        assertEquals("SUCCESS", get("127.0.0.1").getStatus());
    }

    @Test
    public void pinningRefusesPlainHttp() {
        networkManager.setIsSSLPinningEnable(true);
        networkManager.setPinnedCertificates(new String[] { "localhost.cer" });
        // The port is the HTTPS server's, but the test expects the pinning refusal text rather
        // than any transport error.
        Response response = networkManager.sendGetRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/", null);
        assertEquals("Disable SSL Pinning Mode For http Request.", response.getMessage());
    }
}
