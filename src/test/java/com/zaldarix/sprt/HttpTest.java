/*
 * Tests HTTP against a com.sun HttpServer bound to a free loopback port, started before and
 * stopped after each test, with /plain, /echo, /missing and /slow handlers. Requests go either
 * through SprtActivity's id-based calls, which keep HttpConn objects in the static s_conn map, or
 * straight through an HttpConn. Gzip is served from a raw socket instead.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** HTTP through the engine's calls, and HttpConn's codes, headers and end of stream. */
public class HttpTest extends AppTestBase {
	private HttpServer server;
	private String base;

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		// A length of -1 tells HttpExchange there is no body; close ends the exchange.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, and base is built from the port it got.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/plain", exchange -> {
			exchange.getResponseHeaders().add("X-Test", "one");
			reply(exchange, 200, "hello".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			byte[] body = in.readAllBytes();
			// The reply shows the method, headers A and B and the body, so a test can see exactly
			// what was sent.
			String seen = exchange.getRequestMethod() + " A=" + exchange.getRequestHeaders().getFirst("A")
					+ " B=" + exchange.getRequestHeaders().getFirst("B") + " " + new String(body, StandardCharsets.UTF_8);
			reply(exchange, 201, seen.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/missing", exchange -> reply(exchange, 404, new byte[0]));
		server.createContext("/slow", exchange -> {
			try {
				// Three seconds is longer than the one-second timeout the slow test gives.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			reply(exchange, 200, "late".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Serves one gzip body from a plain socket: the JDK's server would send the header name as
	 * "Content-encoding", where a device's connection matches names whatever their case.
	 */
	private static int serveGzipOnce(ServerSocket socket) throws IOException {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write("unzipped".getBytes(StandardCharsets.UTF_8));
		}
		new Thread(() -> {
			try (Socket client = socket.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
				// Reads request lines up to the blank line that ends the headers before replying.
				while (!request.readLine().isEmpty()) {
				}
				OutputStream out = client.getOutputStream();
				// Content-Length and Connection: close let the client find the end of the body.
				out.write(("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nContent-Length: " + zipped.size()
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(zipped.toByteArray());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}).start();
		return socket.getLocalPort();
	}

	private static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	public void engineReadsPlainAndGzipBodiesToTheirEnd() throws IOException {
		int id = SprtActivity.OpenURLConnection(base + "/plain", "GET", 5);
		// An empty body string sends a GET; the header text lists each value in brackets, and it
		// is the message if the check fails.
		assertEquals(200, SprtActivity.RequestURLConnection(id, "", null));
		assertTrue(SprtActivity.ReadURLConnectionHeader(id), SprtActivity.ReadURLConnectionHeader(id).contains("[one]"));
		assertEquals("hello", text(SprtActivity.ReadURLConnection(id)));
		// After the body, a read gives an empty array at the end, then null.
		assertArrayEquals(new byte[0], SprtActivity.ReadURLConnection(id));
		assertNull(SprtActivity.ReadURLConnection(id));
		SprtActivity.CloseURLConnection(id);
		// Once closed the id is gone: reads give null, the header text is empty and a request
		// returns -1.
		assertNull(SprtActivity.ReadURLConnection(id));
		assertEquals("", SprtActivity.ReadURLConnectionHeader(id));
		assertEquals(-1, SprtActivity.RequestURLConnection(id, "", null));

		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			int zipped = SprtActivity.OpenURLConnection("http://127.0.0.1:" + serveGzipOnce(socket) + "/", "GET", 5);
			// The body arrives gzip-encoded and is read back decompressed.
			assertEquals(200, SprtActivity.RequestURLConnection(zipped, null, null));
			assertEquals("unzipped", text(SprtActivity.ReadURLConnection(zipped)));
			SprtActivity.CloseURLConnection(zipped);
		}
	}

	@Test
	public void bodiesArePostedAndOnlyNameValueHeaderLinesAreSent() {
		HttpConn conn = new HttpConn();
		// Header lines must be name:value; "B:x:y" has two colons and "C" has none, so neither is
		// sent. A second OpenHttp on an open connection returns false.
		assertTrue(conn.OpenHttp(base + "/echo", "A:1\nB:x:y\nC", 5));
		assertFalse(conn.OpenHttp(base + "/echo", "", 5));
		// A byte body is POSTed.
		assertEquals(201, conn.RequestHttp(null, "bytes".getBytes(StandardCharsets.UTF_8)));
		assertEquals("POST A=1 B=null bytes", text(conn.ReadHttp()));
		conn.CloseHttp(null);

		assertTrue(conn.OpenHttp(base + "/echo", "", 5));
		assertEquals(201, conn.RequestHttp("text", null));
		assertEquals("POST A=null B=null text", text(conn.ReadHttp()));
		conn.CloseHttp(null);

		assertTrue(conn.OpenHttp(base + "/echo", "", 5));
		// An empty text body sends a GET, where non-empty text was POSTed.
		assertEquals(201, conn.RequestHttp("", null));
		assertEquals("GET A=null B=null ", text(conn.ReadHttp()));
	}

	@Test
	public void failuresHaveTheirOwnCodes() throws IOException {
		// 901 means the connection was never opened.
		assertEquals(901, new HttpConn().RequestHttp(null, null));

		HttpConn missing = new HttpConn();
		missing.OpenHttp(base + "/missing", "", 5);
		// 902 means the server answered 404, and the connection is dropped.
		assertEquals(902, missing.RequestHttp(null, null));
		assertFalse(missing.IsConnect());

		int closedPort;
		// Binding a port and then closing the socket leaves a port nobody listens on, so the
		// request is refused with 903.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		HttpConn refused = new HttpConn();
		refused.OpenHttp("http://127.0.0.1:" + closedPort + "/", "", 5);
		assertEquals(903, refused.RequestHttp(null, null));

		HttpConn slow = new HttpConn();
		slow.OpenHttp(base + "/slow", "", 1);
		// A passed timeout returns 0 and drops the connection.
		assertEquals(0, slow.RequestHttp(null, null));
		assertFalse(slow.IsConnect());

		Map<Integer, HttpConn> open = ReflectionHelpers.getStaticField(SprtActivity.class, "s_conn");
		int before = open.size();
		// An unparseable URL returns -1 and adds nothing to s_conn.
		assertEquals(-1, SprtActivity.OpenURLConnection("not a url", "", 5));
		assertEquals(before, open.size());
	}
}
