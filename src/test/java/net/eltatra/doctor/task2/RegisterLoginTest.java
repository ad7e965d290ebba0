/*
 * Runs the registration and sign-in tasks against a Backend started for each test, with
 * ServerSetting pointed at it. run starts any task through TaskExecutor and blocks up to 20
 * seconds for its result. Verification codes are read from the back end's SMS record instead of a
 * phone.
 */
package net.eltatra.doctor.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.LoginInfo2;
import net.eltatra.doctor.bean.RegisterResult;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.task.LoginTask;
import net.eltatra.doctor.task.NeteasyTokenTask;
import net.eltatra.doctor.util2.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

	private Backend server;

	@Before
	public void startServer() throws Exception {
		server = Backend.start(0);
		ServerSetting.set(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@SafeVarargs
	private static <P, R> R run(TaskCallbacks<P, ?, R> task, P... params) throws Exception {
		TaskExecutor.execute(task, params);
		return task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Returns the verification task's result string, "ok" when the code matches.
	 */
	private String verify(String phone, String code) throws Exception {
		return run(new VerifyRegistCodeTask(), new VerifyRegistCodeTask.VerifyCodeParams(phone, code));
	}

	@Test
	public void registersWithTheSentCodeThenSignsInAndGetsTheImToken() throws Exception {
		String phone = "13912345678";
		assertEquals("ok", run(new CreateRegistVerifyCodeTask(),
				new CreateRegistVerifyCodeTask.CreateRegistVerifyCodeParams(phone, "android")));
		assertEquals("ok", verify(phone, server.store.sms.lastCode(phone)));
		// Type 2 registers a patient, as the user type returned by sign-in confirms.
		RegisterResult registered = run(new RegisterTask(2, phone, "secret1", null));
		assertEquals("success", registered.getStatus());

		LoginInfo2 login = run(new LoginTask(), phone, "secret1");
		assertEquals(registered.getDpnumber(), login.getDpnumber());
		assertEquals("patient", login.getUsertype());
		// The IM token fetched for the new account must equal the one returned at registration.
		String token = run(new NeteasyTokenTask(), login.getDpnumber());
		assertEquals(registered.getToken(), token);
	}

	@Test
	public void registrationNeedsTheRightCodeAndANewPhone() throws Exception {
		String phone = "13912340000";
		run(new CreateRegistVerifyCodeTask(), new CreateRegistVerifyCodeTask.CreateRegistVerifyCodeParams(phone, "android"));
		String code = server.store.sms.lastCode(phone);
		// Picks whichever of two codes differs from the real one, so the wrong guess can never
		// match.
		assertEquals("failed", verify(phone, code.equals("000000") ? "111111" : "000000"));
		// Registering before the code is verified fails with a status containing 1002.
		assertTrue(run(new RegisterTask(1, phone, "secret1", null)).getStatus().contains("1002"));
		assertEquals("ok", verify(phone, code));
		// 13800000001 already exists as the seed account, so registering it fails with a status
		// containing 1001.
		assertTrue(run(new RegisterTask(1, "13800000001", "secret1", null)).getStatus().contains("1001"));
		// A five-digit number is not accepted as a phone for sending a code.
		assertNotEquals("ok", run(new CreateRegistVerifyCodeTask(),
				new CreateRegistVerifyCodeTask.CreateRegistVerifyCodeParams("12345", "android")));
	}

	@Test
	public void signInTellsAWrongPasswordFromAnUnknownPhone() throws Exception {
		// A known phone with a wrong password and an unknown phone report different statuses.
		assertEquals("could not match", run(new LoginTask(), "13800000001", "wrong").getStatus());
		assertEquals("phone not found", run(new LoginTask(), "13999999999", "123456").getStatus());
	}
}
