/*
 * Exercises the Find tab of MainActivity under Robolectric against a StubServer: the article list,
 * praise toggling, paging and pull-down refresh, the detail screen, and the messages
 * VolleyErrorHelper picks for Volley errors. Each UI test signs in, calls openFind to build
 * MainActivity and switch to the tab, then reads rows through row(), which forces a layout so the
 * ListView has child views. Waits go through idleUntil-based helpers that compare a row's count
 * text or the article count. serverFind and praiseOnServer call route handlers directly, so they
 * read or change server state without the app seeing it.
 */
package com.lm.robin.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.views.AutoLoadingListView;
import com.lm.robin.JobSupport;
import com.lm.robin.R;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.bean.Find;
import com.lm.robin.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** 发现列表（分页、点赞），发现详情（页面、点赞、返回刷新列表）；VolleyErrorHelper 的提示 */
public class FindJobsTest extends JobSupport {

	/**
	 * Stays null until openFind runs, so closeMain does nothing for tests that never open the home
	 * screen, such as volleyErrorsGiveTheGeneralMessages.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Assigned inside openFind's wait condition; every helper that reads it must run after
	 * openFind.
	 */
	private AutoLoadingListView list;

	@After
	public void closeMain() {
		if (main != null) {
			// Takes the activity through the rest of its lifecycle in order, so it is ended before
			// the next test.
			main.pause().stop().destroy();
		}
	}

	@Test
	public void listShowsArticlesAndPraiseTogglesWithServerCount() {
		Map<String, Object> me = signIn("13800138000", "123456");
		openFind();
		assertEquals(5, count());
		View first = row(0);
		assertEquals("开学季：帮孩子调整作息的五个小方法", text(first, R.id.find_top));
		assertEquals("2024-09-01", text(first, R.id.tv_find_time));
		assertEquals("0", text(first, R.id.tv_find_num));
		assertEquals(3, ((GridView) first.findViewById(R.id.find_gv)).getAdapter().getCount());
		assertEquals(0, ((GridView) row(2).findViewById(R.id.find_gv)).getAdapter().getCount());

		// Praising waits for row 0's count to read "1", then checks this user's isPraised on the
		// server and the prise_ok icon.
		first.findViewById(R.id.iv_priase).performClick();
		waitForNum(0, "1");
		assertEquals(1, serverFind(1, me.get("id")).get("isPraised"));
		assertEquals(R.drawable.prise_ok, icon(row(0).findViewById(R.id.iv_priase)));

		// 另一位用户也点了赞：下拉刷新后显示服务器的总数
		Map<String, Object> other = server.addUser("13900139000", "123456");
		// The handler is called directly, so the app only learns of the second praise when the
		// pull-down reload brings the server total of 2.
		praiseOnServer(1, other.get("id"));
		pullDown();
		waitForNum(0, "2");

		// Clicking again cancels only this user's praise: the count falls from 2 to 1 because the
		// other user's praise remains, and isPraised returns to 0.
		row(0).findViewById(R.id.iv_priase).performClick();
		waitForNum(0, "1");
		assertEquals(0, serverFind(1, me.get("id")).get("isPraised"));
		assertEquals(R.drawable.prise_cancel, icon(row(0).findViewById(R.id.iv_priase)));

		server.stop(); // offline: told so, and the loading dialog goes away
		row(0).findViewById(R.id.iv_priase).performClick();
		toast(context().getString(R.string.general_no_internet));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pagesByTwentyAndRefreshStartsOver() throws Exception {
		// deepCopy leaves server.seed unchanged when the finds array is replaced below.
		JsonObject seed = server.seed.deepCopy();
		JsonArray finds = new JsonArray();
		// Article i gets publish day i, so newest-first order puts 文章25 at row 0 and 文章1 last; 25
		// articles make a full first page of 20, a second page of 5 and an empty third page.
		for (int i = 1; i <= 25; i++) {
			JsonObject f = new JsonObject();
			f.addProperty("id", i);
			f.addProperty("title", "文章" + i);
			f.addProperty("content", "内容" + i);
			f.addProperty("publishTime", String.format("2024-05-%02d 08:00:00", i));
			f.addProperty("page", "<html><body>文章" + i + "</body></html>");
			finds.add(f);
		}
		seed.add("finds", finds);
		// StubServer is built from a file path, so the edited seed is written to a temporary JSON
		// file that is removed when the JVM exits.
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The inherited server field is replaced, so later route calls and URLs in this test use
		// the 25-article seed.
		server.stop();
		server = new StubServer(file.getPath());
		server.listen();

		signIn("13800138000", "123456");
		openFind();
		assertEquals(20, count());
		assertEquals("文章25", text(row(0), R.id.find_top));

		scrollToEnd();
		waitForCount(25);
		// getItemAtPosition counts header views, so the 25th article sits at index 24 plus the
		// header count.
		assertEquals("文章1", ((Find) list.getRefreshableView().getItemAtPosition(24 + headers())).title);
		scrollToEnd(); // 第3页是空的：列表不变
		// An empty page leaves the count at 25, so the wait is on the refresh ending rather than
		// on a count change.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		assertEquals(25, count());

		pullDown(); // 下拉刷新：从第一页重新开始
		waitForCount(20);
		scrollToEnd();
		waitForCount(25);
	}

	@Test
	public void detailShowsPageAndPraiseAndBackReloadsList() throws Exception {
		Map<String, Object> me = signIn("13800138000", "123456");
		openFind();
		// Row 1 is the article with id 2, which is why the WebView URL checked below ends in
		// /find/2.html.
		row(1).findViewById(R.id.ll_find).performClick();
		final FindDetailActivity detail = next(main.get(), FindDetailActivity.class);
		final TextView num = detail.findViewById(R.id.tv_finddetail_num);
		// The count text stays empty until the detail answer has been applied, so a non-empty
		// count marks the screen as loaded.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return num.getText().length() > 0;
			}
		});
		View root = detail.getWindow().getDecorView();
		assertEquals("家长会上，老师最想对家长说的话", text(root, R.id.find_detail_topic));
		assertEquals("2024-08-20", text(root, R.id.tv_finddetail_time));
		assertEquals("0", num.getText().toString());
		// The detail WebView loads the article by server URL, not as inline HTML data.
		String url = shadowOf((WebView) detail.findViewById(R.id.find_detail_content)).getLastLoadedUrl();
		assertEquals(server.url("/find/2.html"), url);

		detail.findViewById(R.id.iv_finddeatil_priase).performClick();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(num.getText().toString());
			}
		});
		assertEquals(1, serverFind(2, me.get("id")).get("isPraised"));
		assertEquals(R.drawable.prise_ok, icon(detail.findViewById(R.id.iv_finddeatil_priase)));

		// 返回：关闭详情，列表重新加载（显示新的赞数）
		assertEquals("0", text(row(1), R.id.tv_find_num));
		// Row 1 still showed 0 before going back; finishing the detail screen makes the list
		// reload, and row 1 then shows 1.
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(detail.isFinishing());
		waitForNum(1, "1");
	}

	@Test
	public void volleyErrorsGiveTheGeneralMessages() {
		Context c = context();
		// Timeouts and a 500 map to general_server_down, a missing connection to
		// general_no_internet, a 404 whose JSON body has an error field to that field's text, and
		// a 404 with a non-JSON body or a bare VolleyError to general_error.
		assertEquals(c.getString(R.string.general_server_down), VolleyErrorHelper.getMessage(new TimeoutError(), c));
		assertEquals(c.getString(R.string.general_no_internet),
				VolleyErrorHelper.getMessage(new NoConnectionError(), c));
		assertEquals(c.getString(R.string.general_server_down),
				VolleyErrorHelper.getMessage(new ServerError(response(500, "")), c));
		// The expected string is the JSON error field's value after its escapes are read, so the
		// message comes from the body itself.
		assertEquals("\u6587\u7ae0\u4e0d\u5b58\u5728", VolleyErrorHelper.getMessage(
				new ServerError(response(404, "{\"error\":\"\\u6587\\u7ae0\\u4e0d\\u5b58\\u5728\"}")), c));
		assertEquals(c.getString(R.string.general_error),
				VolleyErrorHelper.getMessage(new ServerError(response(404, "not json")), c));
		assertEquals(c.getString(R.string.general_error), VolleyErrorHelper.getMessage(new VolleyError(), c));
	}

	// ---- helpers ----

	/** 启动首页（自动登录），点底部的“发现”，等列表加载 */
	private void openFind() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.rb_content_fragment_find).performClick();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is looked up on each poll because the fragment's view may not exist
				// until the tab switch has run; the wait also needs an adapter and at least one
				// article.
				list = main.get().findViewById(R.id.lsv_find);
				return list != null && list.getRefreshableView().getAdapter() != null && count() > 0;
			}
		});
	}

	/** the articles in the list (without the list's header/footer views) */
	private int count() {
		ListView lv = list.getRefreshableView();
		// Example: one header, one footer and 5 articles give getCount() 7, and 7 - 1 - 1 = 5.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Used to turn an article position into a ListView position, since header views come first.
	 */
	private int headers() {
		return list.getRefreshableView().getHeaderViewsCount();
	}

	/** the list's row for the position, as laid out on the screen */
	private View row(int position) {
		ListView lv = list.getRefreshableView();
		View decor = main.get().getWindow().getDecorView();
		// An exact 720 by 4000 measure and layout makes the ListView create child views; the large
		// height leaves room for many rows at once.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 4000);
		// getChildAt indexes only laid-out children, so the article position is shifted by the
		// headers and the first visible position: position 1 with one header and first visible 0
		// gives child 2.
		return lv.getChildAt(position + headers() - lv.getFirstVisiblePosition());
	}

	/** 下拉刷新（列表的刷新监听） */
	private void pullDown() {
		((FindFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fl_container))
				.onPullDownToRefresh(list);
	}

	/** 滚动到底部（列表的滚动回调） */
	private void scrollToEnd() {
		ListView lv = list.getRefreshableView();
		// Reports every item as visible (first 0, visible and total both getCount()) and then an
		// idle scroll state, as a user reaching the bottom would.
		list.onScroll(lv, 0, lv.getCount(), lv.getCount());
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void waitForCount(final int n) {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count() == n;
			}
		});
	}

	private void waitForNum(final int position, final String num) {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// row() lays the list out again on each poll, so the text comes from the current
				// row view.
				return num.equals(text(row(position), R.id.tv_find_num));
			}
		});
	}

	private static int icon(View view) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so it can be
		// compared with R.drawable.prise_ok or prise_cancel.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> serverFind(long id, Object userId) {
		// Asks the details route for one article as seen by one user; isPraised in the returned
		// FindDetails map is per user.
		StubServer.Req req = new StubServer.Req();
		req.params.put("discoveryId", "" + id);
		req.params.put("userId", String.valueOf(userId));
		Map<String, Object> data = (Map<String, Object>) server.routes.get("Find/getFindDetails.htm").handle(req)
				.get("data");
		return (Map<String, Object>) data.get("FindDetails");
	}

	private void praiseOnServer(long id, Object userId) {
		StubServer.Req req = new StubServer.Req();
		req.params.put("discoveryId", "" + id);
		req.params.put("userId", String.valueOf(userId));
		// flag "1" is the value this helper uses to add a praise.
		req.params.put("flag", "1");
		server.routes.get("Find/praiseAndCancel.htm").handle(req);
	}

	private static NetworkResponse response(int code, String body) {
		// A response with the given status and UTF-8 body, no headers and notModified false, for
		// building ServerError.
		return new NetworkResponse(code, body.getBytes(StandardCharsets.UTF_8),
				Collections.<String, String>emptyMap(), false);
	}
}
