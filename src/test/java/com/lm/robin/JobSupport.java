package com.lm.robin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lm.robin.device.AndroidKeyStoreStandIn;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.ClassManager;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.server.StubServer;
import com.lm.robin.util.PersonalHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Runs each test against a fresh stand-in server, in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a new server.
		server = StubServer.start();
		AndroidKeyStoreStandIn.install();
		// a new process: no screens left on the event bus, no managers holding an earlier test's preferences
		forget(EventBus.class, "defaultInstance");
		// Every singleton must be listed here by its static field "instance". A new one left out
		// keeps the previous test's preferences, and a different field name makes getDeclaredField
		// throw.
		for (Class<?> c : new Class<?>[] { ClassManager.class, CircleManager.class, DynamicManager.class,
				LoginManager.class, PersonalHelper.class }) {
			forget(c, "instance");
		}
	}

	private static void forget(Class<?> type, String staticField) throws Exception {
		Field f = type.getDeclaredField(staticField);
		f.setAccessible(true);
		// The field is static, so the target object is null.
		f.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** idles the main looper until the condition holds (Volley answers on its own threads) */
	public static void idleUntil(Callable<Boolean> condition) {
		// The limit is 10 s. Each pass runs the pending main-looper tasks, checks the condition,
		// then sleeps 10 ms so Volley's threads can progress. An exception from the condition
		// fails the test.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for the server's answer");
	}

	/** a user on the server, logged in on the device as LoginActivity leaves it */
	protected Map<String, Object> signIn(String phone, String password) {
		Map<String, Object> user = server.addUser(phone, password);
		// The keys match what the app reads: LoginManager.getUid reads "userId", and clearUserInfo
		// removes "psw".
		SharedPreferencesUtil sp = new SharedPreferencesUtil(context(), "Robin");
		sp.saveString("tel", phone);
		sp.saveSecret("psw", password);
		sp.saveString("userId", String.valueOf(user.get("id")));
		return user;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** waits for `from` to start an activity of the given class and creates it from that intent */
	protected static <T extends Activity> T next(final Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so each poll sees only intents
				// started since the last one.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertNotNull(started[0].getComponent());
		if (!started[0].getComponent().getClassName().equals(type.getName())) {
			fail("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
		}
		// setup() runs create, start and resume, as a real launch would.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** waits until the latest toast says text */
	protected static void toast(String text) {
		// Only the latest toast counts. An earlier toast with this text does not satisfy the wait.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** the ListView inside a pull-to-refresh list */
	protected static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** the i-th row after the list's header views */
	protected static View row(ListView lv, int i) {
		// With no convertView, each call builds a new row view. i counts from the first row after
		// the headers.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** the rows without the list's header views (-1 before it has an adapter) */
	protected static int rows(ListView lv) {
		// -1 separates "no adapter yet" from an empty list, which gives 0.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** the texts of the visible TextViews under the view */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// An invisible or gone view is skipped with all its children, and empty texts are left
		// out. Texts come in depth-first child order.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
