/*
 * Covers account flows against the StubServer: auto login at launch, tab switching and double-back
 * exit on MainActivity, password login and how the password is stored, the user-notice page from
 * both login screens, SMS-code login, setting a password, and joining a circle by registration
 * code. Activities are built directly with Robolectric, and each step waits for the next started
 * activity or a toast. watch wraps a server route so a test can wait until the app's request has
 * been answered. settle then idles for half a second before asserting that something did not
 * happen, and smsCode reads codes from the server's SMS log.
 */
package com.lm.robin.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.lm.robin.JobSupport;
import com.lm.robin.R;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.activity.WebActivity;
import com.lm.robin.activity.circle.CircleFragment;
import com.lm.robin.activity.dynamic.DynamicFragment;
import com.lm.robin.activity.find.FindFragment;
import com.lm.robin.activity.mine.MineFragment;
import com.lm.robin.server.StubServer;
import com.lm.robin.util.PersonalHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Launch, password login, 用户须知, SMS login, set password, registration code. */
public class AccountJobsTest extends JobSupport {

	/** waits for `from` to start an activity and gives its intent */
	private static Intent started(Activity from, Class<?> type) {
		// A one-element array lets the lambda keep the intent it finds.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null result is
		// kept rather than fetched again.
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static String saved(String key) {
		// Reads the "Robin" preferences through SharedPreferencesUtil; the tests check the tel,
		// psw and userId keys.
		return new SharedPreferencesUtil(context(), "Robin").getStringByKey(key);
	}

	/** the code the SMS gateway sent to phone, once it has */
	private String smsCode(String phone) {
		// Only the last log line is checked, so an earlier send to another phone does not count.
		idleUntil(() -> !server.smsLog.isEmpty() && server.smsLog.get(server.smsLog.size() - 1).contains(phone));
		String line = server.smsLog.get(server.smsLog.size() - 1);
		// The code is the text after the last space: a line ending in " 123456" gives "123456".
		return line.substring(line.lastIndexOf(' ') + 1);
	}

	/** flags when the stand-in has answered the route */
	private boolean[] watch(String route) {
		final boolean[] answered = new boolean[1];
		// The original handler is captured before being replaced, so the wrapper returns the same
		// answer and only adds the flag.
		final StubServer.Route handler = server.routes.get(route);
		server.routes.put(route, req -> {
			Map<String, Object> answer = handler.handle(req);
			// Set after the handler returns, so the flag means the answer has been built; the
			// wrapper stays installed for the rest of the test.
			answered[0] = true;
			return answer;
		});
		return answered;
	}

	/** idles the main looper for half a second, for the app to take in an answer */
	private static void settle() {
		// Idles in a loop for half a second of wall-clock time, so work posted after the first
		// idle still runs before a test asserts that nothing was started or shown.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** SMS login as far as SetPasswordActivity */
	private SetPasswordActivity smsLogin(String phone) {
		// The phoneNumber extra supplies the phone, so only the code has to be typed.
		MessagLoginActivity sms = Robolectric.buildActivity(MessagLoginActivity.class,
				new Intent(context(), MessagLoginActivity.class).putExtra("phoneNumber", phone)).setup().get();
		sms.findViewById(R.id.btn_get_vcode).performClick();
		type(sms, R.id.edt_register_psw, smsCode(phone));
		sms.findViewById(R.id.btn_register_login).performClick();
		return next(sms, SetPasswordActivity.class);
	}

	@Test
	public void launchWithSavedAccountStaysHomeTabsSwitchBackTwiceExits() {
		signIn("13800000001", "abc123");
		// Watching starts before MainActivity is built, so the auto-login request at launch is
		// caught.
		boolean[] answered = watch("appLogin.htm");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> answered[0]);
		settle();
		// No started activity and no bad-account toast mean the saved account was accepted.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(ShadowToast.showedToast("账号密码错误,请重新登录"));

		int[] tabs = { R.id.rb_content_fragment_dynamic, R.id.rb_content_fragment_circle,
				R.id.rb_content_fragment_find, R.id.rb_content_fragment_mine };
		Class<?>[] fragments = { DynamicFragment.class, CircleFragment.class, FindFragment.class, MineFragment.class };
		// Goes from the last tab to the first, idling after each click so the fragment transaction
		// has run before fl_container is read.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.fl_container).getClass());
		}
		// The first back press only shows the toast; a second press right after finishes the
		// activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("2秒内再次点击退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void launchWithoutOrWithWrongAccountOpensLogin() {
		// Without an account the app still requests the dynamic feed; waiting for that answer and
		// then settling lets the test check that no 用户不存在 toast follows.
		boolean[] fed = watch("Dynamic/getDynamicList.htm");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		started(main, LoginActivity.class);
		assertTrue(ShadowToast.showedToast("账号密码错误,请重新登录"));
		idleUntil(() -> fed[0]); // no account: an empty feed, no refusal
		settle();
		assertFalse(ShadowToast.showedToast("用户不存在"));

		signIn("13800000001", "abc123");
		// saveSecret stores the wrong password the way the app stores one, and the toast reset
		// keeps the first launch's toast from passing the second check.
		new SharedPreferencesUtil(context(), "Robin").saveSecret("psw", "wrong1");
		ShadowToast.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		started(main, LoginActivity.class);
		assertTrue(ShadowToast.showedToast("账号密码错误,请重新登录"));
	}

	@Test
	public void passwordLoginSavesAccountAndGoesHome() {
		Map<String, Object> user = server.addUser("13800000002", "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_login_tel, "13800000002");
		type(login, R.id.edt_login_psw, "abc999");
		login.findViewById(R.id.btn_login_new).performClick();
		toast("账号或密码错误");

		type(login, R.id.edt_login_psw, "abc123");
		login.findViewById(R.id.btn_login_new).performClick();
		assertEquals("1", next(login, MainActivity.class).getIntent().getStringExtra("flag"));
		assertEquals("13800000002", saved("tel"));
		// 密码只以密文保存
		assertNotEquals("abc123", saved("psw"));
		assertEquals("abc123", new SharedPreferencesUtil(context(), "Robin").getSecretByKey("psw"));
		assertEquals("abc123", PersonalHelper.getInstance(context()).getUserPassWord());
		assertFalse(context().getSharedPreferences("Robin_personal", Context.MODE_PRIVATE).getAll().containsValue("abc123"));
		assertEquals(String.valueOf(user.get("id")), saved("userId"));
	}

	@Test
	public void userNoticeFromBothLoginScreens() {
		// The expected page is entry "1" of the seed's pages.
		String page = server.seed.getAsJsonObject("pages").get("1").getAsString();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MessagLoginActivity sms = Robolectric.buildActivity(MessagLoginActivity.class).setup().get();
		for (Activity from : new Activity[] {login, sms}) {
			from.findViewById(from == login ? R.id.btn_login_user : R.id.btn_register_user).performClick();
			WebActivity web = next(from, WebActivity.class);
			assertTrue(texts(web.getWindow().getDecorView()).contains("用户须知"));
			WebView view = web.findViewById(R.id.webview);
			// Here the page is handed to the WebView as data with a base URL, unlike the Find
			// detail, which loads a URL.
			assertEquals(page, shadowOf(view).getLastLoadDataWithBaseURL().data);
		}
	}

	@Test
	public void smsLoginMakesNewUser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A 7-digit number is refused with the messageLogin_phone toast before any code is sent.
		type(login, R.id.edt_login_tel, "1390000");
		login.findViewById(R.id.btn_login_sms).performClick();
		MessagLoginActivity sms = next(login, MessagLoginActivity.class);
		Button getCode = sms.findViewById(R.id.btn_get_vcode);
		getCode.performClick();
		assertEquals(sms.getString(R.string.messageLogin_phone), ShadowToast.getTextOfLatestToast());

		type(sms, R.id.edt_register_tel, "13900000004");
		getCode.performClick();
		String code = smsCode("13900000004");
		toast(sms.getString(R.string.messageLogin_vCode_ok));
		// After a send the button shows a "N秒" countdown and cannot be clicked; 61 seconds of
		// looper time end it and the text becomes 重新发送.
		assertTrue(getCode.getText().toString().matches("\\d+秒"));
		assertFalse(getCode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", getCode.getText().toString());

		// Picks a code that cannot equal the real one, so the wrong-code path is taken.
		type(sms, R.id.edt_register_psw, code.equals("000000") ? "111111" : "000000");
		sms.findViewById(R.id.btn_register_login).performClick();
		toast("验证码错误");
		type(sms, R.id.edt_register_psw, code);
		sms.findViewById(R.id.btn_register_login).performClick();
		Intent set = started(sms, SetPasswordActivity.class);
		// The login created the user on the server and saved its id locally.
		assertEquals("0", set.getStringExtra("isTeacher"));
		Map<String, Object> user = StubServer.find(server.users, "phone", "13900000004");
		assertNotNull(user);
		assertEquals(String.valueOf(user.get("id")), saved("userId"));
	}

	@Test
	public void setPasswordNewUserThenExistingUser() {
		SetPasswordActivity set = smsLogin("13900000005");
		// "123" is refused with the setPsw_newPsw toast.
		type(set, R.id.edt_setPsw_psw, "123");
		set.findViewById(R.id.btn_setPsw_submit).performClick();
		assertEquals(set.getString(R.string.setPsw_newPsw), ShadowToast.getTextOfLatestToast());
		type(set, R.id.edt_setPsw_psw, "new1234");
		set.findViewById(R.id.btn_setPsw_submit).performClick();
		// A new user goes on to RegistrationCodeActivity; the server keeps the new password while
		// the locally saved psw differs from it.
		started(set, RegistrationCodeActivity.class);
		assertEquals("new1234", StubServer.find(server.users, "phone", "13900000005").get("password"));
		assertNotEquals("new1234", saved("psw"));
		// 新密码登录：登录页带出保存的手机号和密码
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Nothing is typed: the login relies on the phone and password that were saved.
		login.findViewById(R.id.btn_login_new).performClick();
		next(login, MainActivity.class);

		// An existing user goes straight to MainActivity with flag "1" instead of the
		// registration-code screen.
		server.addUser("13900000006", "old123");
		set = smsLogin("13900000006");
		type(set, R.id.edt_setPsw_psw, "new5678");
		set.findViewById(R.id.btn_setPsw_submit).performClick();
		assertEquals("1", started(set, MainActivity.class).getStringExtra("flag"));
		assertEquals("new5678", StubServer.find(server.users, "phone", "13900000006").get("password"));
	}

	@Test
	public void registrationCodeJoinsCircleOrSkips() {
		// The owner creates both circles; the signed-in user is the one who joins.
		long owner = (Long) server.addUser("13800000007", "abc123").get("id");
		long userId = (Long) signIn("13800000008", "abc123").get("id");
		long classId = (Long) server.addCircle("三年二班", "0", owner, 0).get("communityId");
		long homeId = (Long) server.addCircle("我家", "1", owner, 2).get("communityId");
		// 123456 joins the class circle with roler "2"; Z12345 joins the home circle with roler
		// "1".
		server.codes.add(StubServer.map("invitationCode", "123456", "communityId", classId, "roler", "2"));
		server.codes.add(StubServer.map("invitationCode", "Z12345", "communityId", homeId, "roler", "1"));
		// Each case is a code and the toast it should give; an empty toast means the join
		// succeeds. An unknown 6-digit code gives 邀请码不存在 and an unknown Z code gives 注册码不存在.
		String[][] cases = {{"654321", "邀请码不存在"}, {"Z99999", "注册码不存在"}, {"123456", ""}, {"Z12345", ""}};
		for (String[] c : cases) {
			RegistrationCodeActivity reg = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
			type(reg, R.id.edt_regist_code, c[0]);
			reg.findViewById(R.id.btn_associated).performClick();
			if (!c[1].isEmpty()) {
				toast(c[1]);
				continue;
			}
			Intent home = started(reg, MainActivity.class);
			String circle = String.valueOf(c[0].startsWith("Z") ? homeId : classId);
			assertEquals(1, home.getIntExtra("icode", 0));
			assertEquals(circle, home.getStringExtra("communityId"));
			// The member's userRole follows the code's roler: 1 for the Z code, 2 for the other.
			assertEquals(c[0].startsWith("Z") ? 1 : 2, server.member(userId, circle).get("userRole"));
		}
		RegistrationCodeActivity reg = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
		// Skipping goes home with flag "1" without joining a circle.
		reg.findViewById(R.id.skip).performClick();
		assertEquals("1", started(reg, MainActivity.class).getStringExtra("flag"));
	}
}
