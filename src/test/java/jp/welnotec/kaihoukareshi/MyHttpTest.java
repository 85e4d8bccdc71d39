/*
 * Checks MyHttp against a loopback HttpServer that is started before each test and stopped after
 * it. GET must carry its added parameters in the query, and POST must send its parameters as a
 * URL-encoded UTF-8 body. getString, getBinary, getBitmap and getFile then read the answer of the
 * last request. A 404 answer must make GET return false, getString return null and getFile return
 * false. The count of entries under /proc/self/fd shows whether repeated getFile calls leave files
 * open.
 */
package jp.welnotec.kaihoukareshi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyHttpTest {
	private HttpServer server;
	private String authority;

	/** Loopback server: /echo answers "method query|body", /png a 2x3 image, others 404. */
	@Before
	public void startServer() throws Exception {
		// The PNG bytes are made once here, so /png always answers with the same 2x3 image that
		// the test decodes.
		Bitmap image = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);

		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			int status = 200;
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/echo")) {
				InputStream in = exchange.getRequestBody();
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// A request without a query gives getRawQuery null, which is why the POST answer
				// starts with "POST null|".
				answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "|" + body).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/png")) {
				answer = png.toByteArray();
			} else {
				status = 404;
				answer = "missing".getBytes(StandardCharsets.UTF_8);
			}
			// Passing the exact length makes the server send a fixed-length body rather than
			// chunked output.
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		authority = "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getAndPostCarryTheirParametersAndTheReadersTakeTheAnswer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MyHttp http = new MyHttp();

		http.setAdress("http", authority, "/echo");
		http.addGETParam("a", "1");
		http.addGETParam("b", "2");
		assertTrue(http.GET());
		// The two parameters arrive in the order they were added, joined by "&", and the empty
		// body leaves nothing after "|".
		assertEquals("GET a=1&b=2|", http.getString());

		http.setAdress("http", authority, "/echo");
		http.addPOSTParam("name", "一号");
		assertTrue(http.POST());
		// 一号 is percent-encoded as its UTF-8 bytes, and the POST request has no query string.
		assertArrayEquals("POST null|name=%E4%B8%80%E5%8F%B7".getBytes(StandardCharsets.UTF_8), http.getBinary());

		http.setAdress("http", authority, "/png");
		assertTrue(http.GET());
		Bitmap bitmap = http.getBitmap();
		assertEquals(2, bitmap.getWidth());
		assertEquals(3, bitmap.getHeight());

		// A second GET to /png comes first, because getFile saves the answer of the last request
		// into the app's files directory.
		assertTrue(http.GET());
		assertTrue(http.getFile(context, "got.png"));
		assertTrue(Files.size(new File(context.getFilesDir(), "got.png").toPath()) > 0);
		// Each save closes its file, so repeated saves keep no descriptor open.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			http.getFile(context, "again.png");
		}
		// Up to ten extra descriptors are tolerated, so unrelated opens do not fail the check,
		// while twenty files left open would fail it.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);

		http.setAdress("http", authority, "/none");
		// The 404 from the catch-all context must count as a failure for every reader.
		assertFalse(http.GET());
		assertNull(http.getString());
		assertFalse(http.getFile(context, "none.txt"));
	}
}
