/*
 * Runs LoginTask against a one-route JDK HttpServer bound to a free loopback port, with
 * ServerSetting pointed at it. After starting the task through TaskExecutor, each test blocks on
 * get and then idles the main looper so the post-execute handler runs before any assertion. The
 * finally blocks reset the setting and stop the server even when an assertion fails.
 */
package net.eltatra.doctor.task;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.eltatra.doctor.bean.LoginInfo2;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.util2.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	@Test
	public void postsTheCredentialsToTheSetServerAndHandsTheParsedReplyToItsHandler() throws Exception {
		// Filled on the server's thread with the raw request body.
		final String[] request = new String[1];
		// Port 0 lets the system choose a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/DoctorAPI/api/registerlogin/login", exchange -> {
			request[0] = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			byte[] reply = "{\"dpnumber\":\"100001\",\"status\":\"success\",\"token\":\"t1\"}".getBytes(UTF_8);
			// The exact length is sent so the client reads a complete body.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		ServerSetting.set("http://127.0.0.1:" + server.getAddress().getPort());
		try {
			final LoginInfo2[] handled = new LoginInfo2[1];
			LoginTask task = new LoginTask();
			task.setOnPostExecuteHandler(result -> handled[0] = result);
			// Phone then password, which the request body must carry as phone= and password=.
			TaskExecutor.execute(task, "13800000000", "secret");
			// Waits up to 10 seconds for the background work; the handler is posted to the main
			// looper, hence the idle below.
			task.get(10, SECONDS);
			shadowOf(Looper.getMainLooper()).idle();

			// The body is the failure message, so a mismatch shows what was actually posted.
			assertTrue(request[0], request[0].contains("phone=13800000000") && request[0].contains("password=secret"));
			assertEquals("100001", handled[0].getDpnumber());
			assertEquals("success", handled[0].getStatus());
		} finally {
			ServerSetting.set(null);
			server.stop(0);
		}
	}

	@Test
	public void aReplyThatIsNotTheLoginsJsonReachesTheHandlerAsNoReply() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/DoctorAPI/api/registerlogin/login", exchange -> {
			// A 200 reply whose body is an HTML page rather than the login JSON.
			byte[] page = "<html><body>Wi-Fi sign-in</body></html>".getBytes(UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		ServerSetting.set("http://127.0.0.1:" + server.getAddress().getPort());
		try {
			final boolean[] handled = new boolean[1];
			LoginTask task = new LoginTask();
			// Stays false if the handler never runs, so the assertion also proves it was called.
			task.setOnPostExecuteHandler(result -> handled[0] = result == null);
			TaskExecutor.execute(task, "13800000000", "secret");
			task.get(10, SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(handled[0]);
		} finally {
			ServerSetting.set(null);
			server.stop(0);
		}
	}
}
