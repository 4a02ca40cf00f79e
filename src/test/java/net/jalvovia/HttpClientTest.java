/*
 * Runs HttpClient's GET helpers against a JDK HttpServer on loopback, which is started fresh
 * before each test and stopped after it. /hello answers 200 with a UTF-8 body holding accented
 * letters, and /missing answers 404. The tests expect the 200 body back as the same string, and
 * null for a non-200 status, for a refused connection and for text that is no URL.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The HTTP GET client against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "héllo wörld".getBytes(StandardCharsets.UTF_8);
            // The length is in bytes, not chars: the 11 characters encode to 13 bytes, because é
            // and ö take two each, so a char count would not match what is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            byte[] body = "not here".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The real port is known only after binding, so the base URL is read back from the server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void fetchStringReadsA200Body() {
        assertEquals("héllo wörld", HttpClient.fetchString(base + "/hello"));
    }

    @Test
    public void otherStatusesAndFailuresGiveNull() throws Exception {
        assertNull(HttpClient.fetchString(base + "/missing"));
        int closedPort;
        // The socket closes when this block ends, so the port was free a moment ago and nothing
        // listens on it now; connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(HttpClient.fetch("http://127.0.0.1:" + closedPort + "/", 2000, 2000,
                new StringResponseParser()));
        assertNull(HttpClient.fetchString("not a url"));
    }
}
