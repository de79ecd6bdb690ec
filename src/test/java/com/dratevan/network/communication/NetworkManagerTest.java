/*
 * Exercises NetworkManager over plain HTTP against an in-process HttpServer on a free loopback
 * port. Its single handler picks a reply by path and records the method, override header and body
 * of each request in `received`. Tests assert both on the returned Response objects and on what
 * the server saw. The `stalled` latch lets one test hold a response open partway through its body
 * until the test releases it.
 */
package com.dratevan.network.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private static final String NO_CONNECTION = NetworkConstants.NO_INTERNET_ACCESS;

    private HttpServer server;
    private String url;
    private NetworkManager networkManager;
    private Context context;
    /** What the server received: method, X-HTTP-Method-Override, body. */
    private final List<String[]> received = new ArrayList<>();
    /**
     * The /stall handler waits on this for at most 5 seconds; the timeout test counts it down in
     * finally so the handler returns at once.
     */
    private final CountDownLatch stalled = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // No executor is set, so the server handles exchanges one at a time on its own dispatcher
        // thread; while /stall waits, no other request is answered.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        // No trailing path, so a request to `url` itself asks for "/" and reaches the default
        // envelope branch.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        // A new manager each test keeps settings such as the timeout from carrying over between
        // tests.
        networkManager = new NetworkManager(context);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // The whole body is read before replying, so it is recorded even for the /status paths;
        // ISO_8859_1 maps each byte to one char, so multipart bytes survive unchanged in the
        // String.
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (received) {
            received.add(new String[] { exchange.getRequestMethod(),
                    exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"), new String(body, StandardCharsets.ISO_8859_1) });
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/stall")) {
            // Starts a 10000-byte body, then sends nothing more until the test lets it go.
            exchange.sendResponseHeaders(200, 10000);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            try {
                stalled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
            return;
        }
        byte[] reply;
        int code = 200;
        if (path.startsWith("/status/")) {
            // "/status/" has 8 characters, so "/status/401" gives 401; a non-numeric tail throws
            // NumberFormatException inside the handler.
            code = Integer.parseInt(path.substring(8));
            reply = new byte[0];
        } else if (path.equals("/plain")) {
            reply = "plain text".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/file")) {
            reply = new byte[10000];
            for (int i = 0; i < reply.length; i++) {
                // The cast keeps the low 8 bits, so for example index 9999 holds 69993 mod 256 =
                // 105, which the download test checks.
                reply[i] = (byte) (i * 7);
            }
        } else {
            // The request method is echoed in data, so a test can see which method actually
            // reached the server.
            reply = ("{\"status\":\"SUCCESS\",\"message\":\"done\",\"data\":[\"" + exchange.getRequestMethod() + "\"]}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        // For sendResponseHeaders, -1 means no body at all, while 0 would mean chunked data of
        // unknown length, so empty replies must use -1.
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static RequestHeader jsonBody(String body) {
        RequestHeader header = new RequestHeader();
        header.setHeaderValueForFieldContentType("application/json");
        header.setRequestBody(body);
        return header;
    }

    /**
     * Failures are checked on three fields at once; statusCode is 0 in the cases where no HTTP
     * status arrived.
     */
    private static void assertFailure(String message, int statusCode, Response response) {
        assertEquals(NetworkConstants.FAILURE, response.getStatus());
        assertEquals(message, response.getMessage());
        assertEquals(statusCode, response.getStatusCode());
    }

    @Test
    public void postUnwrapsTheEnvelopeAndPassesOtherBodiesOn() {
        Response response = networkManager.sendPostRequest(url + "/envelope", jsonBody("{\"a\":1}"));
        assertEquals("SUCCESS", response.getStatus());
        assertEquals("done", response.getMessage());
        assertEquals("[\"POST\"]", response.getData().toString());
        assertEquals(200, response.getStatusCode());
        assertEquals("{\"a\":1}", received.get(0)[2]);

        Response plain = networkManager.sendPostRequest(url + "/plain", jsonBody("{}"));
        assertEquals("SUCCESS", plain.getStatus());
        // A body that is not the JSON envelope is expected to come back as SUCCESS with the raw
        // text as data.
        assertEquals("plain text", plain.getData());
    }

    @Test
    public void postErrorsComeBackAsFailureResponses() {
        assertFailure("Unauthorized", 401, networkManager.sendPostRequest(url + "/status/401", jsonBody("{}")));
        assertFailure("Server Not Found", 404, networkManager.sendPostRequest(url + "/status/404", jsonBody("{}")));
        assertFailure("Internal Server Error", 500, networkManager.sendPostRequest(url + "/status/500", jsonBody("{}")));
        // Nothing is expected to be listening on loopback port 1, so this is expected to be
        // reported the same way as having no network, with status code 0.
        assertFailure(NO_CONNECTION, 0, networkManager.sendPostRequest("http://127.0.0.1:1/", jsonBody("{}")));
        // This and the next checks are expected to be rejected with status code 0, before anything
        // reaches the server.
        assertFailure("Invalid Url", 0, networkManager.sendPostRequest("no url", jsonBody("{}")));
        assertFailure("Invalid Post Request", 0, networkManager.sendPostRequest(url, null));
        assertFailure("Invalid Request Body Configuration", 0, networkManager.sendPostRequest(url, jsonBody("")));
        RequestHeader noFields = new RequestHeader();
        noFields.setRequestBody("{}");
        assertFailure("Invalid Request Header Configuration", 0, networkManager.sendPostRequest(url, noFields));
        noFields.setHeaderValueForFieldAuthorization("Basic YTpi");
        assertFailure("Configure Content Type", 0, networkManager.sendPostRequest(url, noFields));
        // Removing the shadowed active network makes the manager see no connection even though the
        // server is up.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFailure(NO_CONNECTION, 0, networkManager.sendPostRequest(url, jsonBody("{}")));
        // Only the 401, 404 and 500 requests reached this server; every other case failed before
        // sending or targeted port 1.
        assertTrue(received.size() == 3);
    }

    @Test
    public void getAndTheOtherMethodsReachTheServerAsSent() {
        assertEquals("[\"GET\"]", networkManager.sendGetRequest(url + "/get", null).getData().toString());
        assertEquals("SUCCESS", networkManager.sendRequest(url, jsonBody("{\"b\":2}"), NetworkManager.HttpMethod.PUT).getStatus());
        networkManager.sendRequest(url, jsonBody("{\"c\":3}"), NetworkManager.HttpMethod.DELETE);
        networkManager.sendRequest(url, jsonBody("{\"d\":4}"), NetworkManager.HttpMethod.PATCH);
        // GET and DELETE are expected to arrive with empty bodies, and PUT with its body as given.
        assertArrayEquals(new String[] { "GET", null, "" }, received.get(0));
        assertArrayEquals(new String[] { "PUT", null, "{\"b\":2}" }, received.get(1));
        assertArrayEquals(new String[] { "DELETE", null, "" }, received.get(2));
        // PATCH is expected to travel as POST, with the real method in X-HTTP-Method-Override and
        // the body kept.
        assertArrayEquals(new String[] { "POST", "PATCH", "{\"d\":4}" }, received.get(3));
    }

    @Test
    public void downloadFileWritesTheServedBytes() throws IOException {
        File folder = new File(context.getFilesDir(), "downloads");
        Response response = networkManager.downloadFile(url + "/file", null, folder.getPath(), "a.bin");
        assertEquals("SUCCESS", response.getStatus());
        byte[] bytes = Files.readAllBytes(new File(folder, "a.bin").toPath());
        assertEquals(10000, bytes.length);
        assertEquals((byte) (9999 * 7), bytes[9999]);
    }

    @Test
    public void aDownloadThatStallsEndsAtTheReadTimeout() {
        // The stall test relies on this timeout firing long before the handler's 5-second wait
        // ends.
        networkManager.setConnectionTimeout(1);
        try {
            Response response = networkManager.downloadFile(url + "/stall", null, context.getFilesDir().getPath(), "b.bin");
            // Status code 200 is expected because the headers arrived before the body stalled.
            assertFailure("Socket Timeout", 200, response);
        } finally {
            // Releasing the latch in finally frees the server thread even when an assertion fails,
            // so stopServer is not held up.
            stalled.countDown();
        }
    }

    @Test
    public void uploadSendsTheTextAndFileParts() throws IOException {
        File file = new File(context.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "file content 123".getBytes(StandardCharsets.UTF_8));
        MultipartRequestHeader header = new MultipartRequestHeader();
        header.getDataParams().put("remark", "hello part");
        header.getFileData().put("attachment", file.getPath());
        assertEquals("SUCCESS", networkManager.uploadRequest(url + "/upload", header).getStatus());
        String body = received.get(0)[2];
        // Contains checks are used because the multipart boundary and the part order are not fixed
        // by the test.
        assertTrue(body.contains("name=\"remark\"") && body.contains("hello part"));
        assertTrue(body.contains("name=\"attachment\"; filename=\"note.txt\"") && body.contains("file content 123"));
    }

    @Test
    public void asyncCallsHandTheResponseAndTagToTheCallback() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Results go through an array because the lambda can only capture effectively final
        // locals.
        Object[] result = new Object[2];
        networkManager.sendAsyncPostRequest(url + "/async", jsonBody("{}"), (response, tag) -> {
            result[0] = response;
            result[1] = tag;
            done.countDown();
        }, 42);
        // The callback comes on another thread, so the test waits up to 10 seconds and fails if it
        // never arrives.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("done", ((Response) result[0]).getMessage());
        // The tag goes in and comes back as a boxed Integer, so equals compares it with 42 by
        // value.
        assertEquals(42, result[1]);
    }
}
