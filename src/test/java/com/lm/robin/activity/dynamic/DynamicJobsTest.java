/*
 * Drives the feed, post detail, comments, praise, report, picture viewer, profile and welcome
 * screens under Robolectric against a StubServer. circle() seeds a signed-in student and a teacher
 * who created one class circle. Tests then add posts, praises and comments straight into the
 * server's lists, open screens through feed, detail or taps, and compare what the screens show
 * with what the server recorded. Controllers built by feed and detail are kept in started and torn
 * down after each test.
 */
package com.lm.robin.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lm.robin.JobSupport;
import com.lm.robin.R;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.activity.circle.ClassActivity;
import com.lm.robin.activity.circle.OthersInformationActivity;
import com.lm.robin.bean.Dynamic;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.server.StubServer;
import com.lm.robin.widget.TouchImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class DynamicJobsTest extends JobSupport {

	/**
	 * Image bytes the server keeps as the upload behind each picture in
	 * bigPicturesOpenAtTappedOne.
	 */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);
	private final List<ActivityController<?>> started = new ArrayList<>();
	private Map<String, Object> me, author;
	private long circleId;

	@After
	public void closeScreens() {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy(); // the feed leaves EventBus on its onDestroyView
		}
	}

	/** me (student) and a teacher who manages 一年级一班 */
	private void circle() {
		// The student is the signed-in user; the teacher creates the circle with role 0 and the
		// student joins it with role 1.
		me = signIn("13800000001", "123456");
		me.put("userName", "小明");
		author = server.addUser("13800000002", "123456");
		author.put("userName", "王老师");
		circleId = (Long) server.addCircle("一年级一班", "0", (Long) author.get("id"), 0).get("communityId");
		server.join((Long) me.get("id"), circleId, 1, 0);
	}

	private MainActivity feed() {
		// With no extras the main screen opens on its first tab, the feed, whose list appears once
		// the fragment is attached.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(c);
		final MainActivity a = c.get();
		idleUntil(() -> a.findViewById(R.id.lsv_dynamic) != null); // the first tab
		return a;
	}

	private static Dynamic item(ListView lv, int i) {
		// The adapter's positions include the list's headers, so the index is shifted by
		// getHeaderViewsCount to reach the Dynamic bean.
		return (Dynamic) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
	}

	/** the post detail as the feed opens it */
	private CardDetailActivity detail(Map<String, Object> post) {
		Intent intent = new Intent(context(), CardDetailActivity.class);
		// All three ids go as strings; the wait below ends once the post text has loaded.
		intent.putExtra("tieziId", "" + post.get("tieziId"));
		intent.putExtra("userId", "" + post.get("userId"));
		intent.putExtra("communityId", "" + post.get("communityId"));
		ActivityController<CardDetailActivity> c = Robolectric.buildActivity(CardDetailActivity.class, intent).setup();
		started.add(c);
		final CardDetailActivity a = c.get();
		idleUntil(() -> text(a, R.id.tv_user_content).length() > 0);
		return a;
	}

	private void comment(Map<String, Object> post, Map<String, Object> user, String content) {
		// flag 0 marks a top-level comment, while a reply sent through the app is stored with flag
		// 1; publishTime and sortTime share one timestamp.
		String time = server.now();
		server.comments.add(StubServer.map("id", server.newId(), "tieziId", post.get("tieziId"), "flag", 0,
				"userId", user.get("id"), "content", content, "publishTime", time, "sortTime", time));
	}

	/** types into the comment popup and sends */
	private static void send(String message) {
		// Works on the most recently opened popup, so the write bar or a reply button must have
		// been tapped first.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.et_common_sendreply)).setText(message);
		pop.getContentView().findViewById(R.id.btn_common_sendreply).performClick();
	}

	@Test
	public void feedPagesByLastTimeAndReloads() {
		circle();
		Map<String, Object> stranger = server.addUser("13800000003", "123456");
		long other = (Long) server.addCircle("别的圈子", "1", (Long) stranger.get("id"), 2).get("communityId");
		server.addPost((Long) stranger.get("id"), other, 0, "别人的帖子");
		for (int i = 1; i <= 12; i++) {
			server.addPost((Long) author.get("id"), circleId, 0, "帖子" + i);
		}
		MainActivity a = feed();
		final ListView lv = list(a, R.id.lsv_dynamic);
		// The stranger's post belongs to a circle the student is not in, so the feed holds 12: the
		// first page shows 帖子12 down to 帖子3, and paging adds 帖子2 and 帖子1.
		idleUntil(() -> rows(lv) == 10);
		assertEquals("帖子12", item(lv, 0).content);
		assertEquals("帖子3", item(lv, 9).content);
		List<String> first = texts(row(lv, 0));
		assertTrue(first.toString(), first.contains("王老师") && first.contains("一年级一班") && first.contains("帖子12"));

		DynamicFragment f = (DynamicFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		f.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.lsv_dynamic));
		idleUntil(() -> rows(lv) == 12);
		assertEquals("帖子1", item(lv, 11).content);

		final Map<String, Object> newest = server.addPost((Long) me.get("id"), circleId, 0, "新帖子");
		// A pull-down restarts from the newest post, so the list drops back to 10 rows with the
		// new post on top.
		f.onPullDownToRefresh((PullToRefreshListView) a.findViewById(R.id.lsv_dynamic));
		idleUntil(() -> rows(lv) == 10 && "新帖子".equals(item(lv, 0).content));

		server.posts.remove(newest); // deleted elsewhere
		// A MsgEvent with -1 on the default EventBus makes the feed reload; with the new post gone
		// the top is 帖子12 again.
		EventBus.getDefault().post(new MsgEvent(-1, null));
		idleUntil(() -> rows(lv) == 10 && "帖子12".equals(item(lv, 0).content));
	}

	@Test
	public void feedTellsFailuresAndPagingGoesOn() {
		circle();
		for (int i = 1; i <= 12; i++) {
			server.addPost((Long) author.get("id"), circleId, 0, "帖子" + i);
		}
		MainActivity a = feed();
		final ListView lv = list(a, R.id.lsv_dynamic);
		idleUntil(() -> rows(lv) == 10);
		final PullToRefreshListView ptr = a.findViewById(R.id.lsv_dynamic);
		DynamicFragment f = (DynamicFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		server.stop(); // the next page fails twice: told each time, and still the next page after
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			f.onPullUpToRefresh(ptr);
			// The reset before each try makes sure the toast checked is a new one.
			toast(a.getString(R.string.general_no_internet));
		}
		server.listen();
		// With the server back, the same pull-up still fetches the second page, so the failed
		// attempts did not move the paging position.
		f.onPullUpToRefresh(ptr);
		idleUntil(() -> rows(lv) == 12);

		// a reload fails and empties the list: pulling up then ends its spinner
		server.stop();
		ShadowToast.reset();
		f.onPullDownToRefresh(ptr);
		toast(a.getString(R.string.general_no_internet));
		long t = SystemClock.uptimeMillis();
		// A drag from y 900 up to y 100 at x 10, sent straight to the pull-to-refresh view, is the
		// pull-up gesture on the emptied list; it must start refreshing and then stop.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 900 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			ptr.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		assertTrue(ptr.isRefreshing());
		idleUntil(() -> !ptr.isRefreshing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the praise icon as the device does
	public void feedPraiseTakesServerCountIntoTappedPost() {
		circle();
		Map<String, Object> older = server.addPost((Long) author.get("id"), circleId, 0, "旧帖子");
		server.addPost((Long) author.get("id"), circleId, 0, "新帖子");
		MainActivity a = feed();
		final ListView lv = list(a, R.id.lsv_dynamic);
		idleUntil(() -> rows(lv) == 2);
		// Row 1 is the older post, and row 0 is bound after it, so the view bound last belongs to
		// another post than the one tapped.
		View tapped = row(lv, 1);
		ImageView icon = (ImageView) tapped.findViewById(R.id.iv_praise);
		idleUntil(() -> icon.getDrawable() != null); // Picasso loaded the icon
		row(lv, 0); // bound after it
		// With the teacher's praise added before the tap, the tapped post must show the server's
		// count of 2 while the newer post keeps 0.
		server.praises.add(StubServer.map("tieziId", older.get("tieziId"), "userId", author.get("id"))); // meanwhile
		tapped.findViewById(R.id.iv_praise).performClick();
		idleUntil(() -> item(lv, 1).praiseNumber == 2);
		assertEquals(0, item(lv, 0).praiseNumber);
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.ll_praise).getVisibility());
		assertEquals("2", text(row(lv, 1), R.id.tv_dynamic_praisenum));
	}

	@Test
	public void postDetailFromFeedPraisesAndListsComments() {
		circle();
		Map<String, Object> post = server.addPost((Long) author.get("id"), circleId, 0, "今天春游");
		server.praises.add(StubServer.map("tieziId", post.get("tieziId"), "userId", author.get("id")));
		comment(post, author, "大家准时到");
		MainActivity a = feed();
		final ListView lv = list(a, R.id.lsv_dynamic);
		idleUntil(() -> rows(lv) == 1);
		row(lv, 0).findViewById(R.id.ll_dynamic).performClick();
		final CardDetailActivity d = next(a, CardDetailActivity.class);
		idleUntil(() -> text(d, R.id.tv_user_content).length() > 0 && text(d, R.id.tv_comment_number).length() > 0);
		assertEquals("王老师", text(d, R.id.tv_user_name));
		assertEquals("一年级一班", text(d, R.id.tv_user_class));
		assertEquals("今天春游", text(d, R.id.tv_user_content));
		assertEquals("1", text(d, R.id.tv_praise_number));
		assertEquals("1", text(d, R.id.tv_comment_number));
		ListView comments = d.findViewById(R.id.lv_comment);
		assertTrue(texts(row(comments, 0)).contains("大家准时到"));
		// the comment's circle opens, not the one visited last
		new SharedPreferencesUtil(context(), "Robin").saveString("communityId", "999");
		row(comments, 0).findViewById(R.id.tv_comment_class).performClick();
		ListView posts = list(next(d, ClassActivity.class), R.id.lsv_circle_class);
		idleUntil(() -> rows(posts) == 1);

		// The praise button toggles: the first tap adds the student's praise for 2 in all, the
		// second removes it back to 1.
		d.findViewById(R.id.iv_praise).performClick();
		idleUntil(() -> "2".equals(text(d, R.id.tv_praise_number)));
		assertEquals(2, StubServer.all(server.praises, "tieziId", post.get("tieziId")).size());
		d.findViewById(R.id.iv_praise).performClick();
		idleUntil(() -> "1".equals(text(d, R.id.tv_praise_number)));
		assertEquals(1, StubServer.all(server.praises, "tieziId", post.get("tieziId")).size());

		assertFalse(d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
		// Back is consumed and finishes the detail screen.
		assertTrue(d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(d.isFinishing());
	}

	@Test
	public void commentThenReplyShownAsReplyToName() {
		circle();
		Map<String, Object> post = server.addPost((Long) author.get("id"), circleId, 0, "家长会通知");
		comment(post, author, "请准时参加");
		final CardDetailActivity d = detail(post);
		final ListView comments = d.findViewById(R.id.lv_comment);
		idleUntil(() -> rows(comments) == 1);

		d.findViewById(R.id.ll_carddetail_write).performClick();
		// Empty text and 151 characters are refused with their own toasts, the second naming 150
		// as the limit.
		send("");
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		send(new String(new char[151]).replace('\0', '字'));
		assertEquals("评论的字数不能超过150字！", ShadowToast.getTextOfLatestToast());
		send("收到");
		// The accepted comment adds a row, raises the count to 2 and is stored under the signed-in
		// student's id.
		idleUntil(() -> rows(comments) == 2);
		assertEquals("2", text(d, R.id.tv_comment_number));
		Map<String, Object> mine = StubServer.find(server.comments, "content", "收到");
		assertEquals(me.get("id"), mine.get("userId"));

		// Replying to the teacher's comment places the reply right after it at row 1, ahead of the
		// student's earlier comment, and stores it with flag 1.
		row(comments, 0).findViewById(R.id.tv_comment_replay).performClick();
		send("好的老师");
		idleUntil(() -> rows(comments) == 3);
		// the reply follows the comment it answers
		assertTrue(texts(row(comments, 1)).contains("回复 @王老师:好的老师"));
		assertEquals(1, StubServer.find(server.comments, "content", "好的老师").get("flag"));
	}

	@Test
	public void managerDeletesComment() {
		circle();
		Map<String, Object> post = server.addPost((Long) me.get("id"), circleId, 0, "我的作业");
		comment(post, me, "不小心发的");
		final CardDetailActivity d = detail(post); // 小明 is no manager
		final ListView own = d.findViewById(R.id.lv_comment);
		idleUntil(() -> rows(own) == 1);
		// The student wrote both the post and the comment but is no manager, and the comment's
		// delete button stays hidden.
		assertEquals(View.GONE, row(own, 0).findViewById(R.id.tv_comment_delete).getVisibility());

		new SharedPreferencesUtil(context(), "Robin").saveString("userId", "" + author.get("id")); // 王老师 manages the circle
		final CardDetailActivity managed = detail(post);
		idleUntil(() -> managed.findViewById(R.id.iv_card_delete).getVisibility() == View.VISIBLE);
		// As manager the teacher gets the post's delete button and no more-menu.
		assertEquals(View.GONE, managed.findViewById(R.id.ib_more).getVisibility());
		final ListView comments = managed.findViewById(R.id.lv_comment);
		idleUntil(() -> rows(comments) == 1
				&& row(comments, 0).findViewById(R.id.tv_comment_delete).getVisibility() == View.VISIBLE);
		row(comments, 0).findViewById(R.id.tv_comment_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comdialog_sure).performClick();
		// After the confirmed delete both the server's comments and the list end up empty.
		idleUntil(() -> server.comments.isEmpty() && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(comments));
	}

	@Test
	public void authorDeletesPostAndFeedReloads() {
		circle();
		server.addPost((Long) author.get("id"), circleId, 0, "老师的帖子");
		Map<String, Object> post = server.addPost((Long) me.get("id"), circleId, 0, "发错了");
		MainActivity a = feed();
		final ListView lv = list(a, R.id.lsv_dynamic);
		idleUntil(() -> rows(lv) == 2);
		// Row 0 is the student's own post, the newer of the two.
		row(lv, 0).findViewById(R.id.ll_dynamic).performClick();
		final CardDetailActivity d = next(a, CardDetailActivity.class);
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_card_delete).getVisibility());
		d.findViewById(R.id.iv_card_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comdialog_sure).performClick();
		// Confirming finishes the detail, removes the post from the server and reloads the feed
		// down to the teacher's post.
		idleUntil(d::isFinishing);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, StubServer.find(server.posts, "tieziId", post.get("tieziId")));
		idleUntil(() -> rows(lv) == 1 && "老师的帖子".equals(item(lv, 0).content));
	}

	@Test
	public void praiseListGroupedByRoleOpensProfile() {
		circle();
		Map<String, Object> parent = server.addUser("13800000004", "123456");
		parent.put("userName", "小明妈妈");
		server.join((Long) parent.get("id"), circleId, 2, 0);
		Map<String, Object> post = server.addPost((Long) author.get("id"), circleId, 0, "运动会");
		// Praises are added parent, student, teacher; the list must still group them teacher,
		// student, parent.
		for (Map<String, Object> u : new Map[] { parent, me, author }) {
			server.praises.add(StubServer.map("tieziId", post.get("tieziId"), "userId", u.get("id")));
		}
		CardDetailActivity d = detail(post);
		d.findViewById(R.id.ll_card_praise).performClick();
		final PraiseListActivity p = next(d, PraiseListActivity.class);
		final ListView lv = list(p, R.id.lv_praise);
		idleUntil(() -> rows(lv) == 3);
		assertEquals("点赞人列表", text(p, R.id.tv_title));
		assertEquals(List.of("老师", "王老师"), texts(row(lv, 0)));
		assertEquals(List.of("学生", "小明"), texts(row(lv, 1)));
		assertEquals(List.of("家长", "小明妈妈"), texts(row(lv, 2)));
		// Tapping a row opens that user's profile with the user id as a string extra.
		lv.performItemClick(row(lv, 2), lv.getHeaderViewsCount() + 2, 2);
		Intent intent = shadowOf(p).getNextStartedActivity();
		assertEquals(OthersInformationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("" + parent.get("id"), intent.getStringExtra("userId"));

		server.praises.clear(); // all taken back: a pull-down empties the list on screen too
		p.onPullDownToRefresh(null);
		// The ListView's own count must match the adapter once the emptied list is shown.
		idleUntil(() -> lv.getCount() == lv.getAdapter().getCount());
	}

	@Test
	public void reportNeedsReasonThenSucceeds() {
		circle();
		Map<String, Object> post = server.addPost((Long) author.get("id"), circleId, 0, "广告");
		CardDetailActivity d = detail(post);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ib_more).getVisibility());
		d.findViewById(R.id.ib_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
		ReportActivity r = next(d, ReportActivity.class);
		r.findViewById(R.id.btn_comfirm).performClick();
		// Confirming without a chosen reason only shows a toast, and no report is stored.
		assertEquals("请选着您要举报的内容", ShadowToast.getTextOfLatestToast());
		ListView reasons = r.findViewById(R.id.lv_report);
		// The reason is tapped at position 2 with no header offset, and that position is stored as
		// reportType 2.
		reasons.performItemClick(row(reasons, 2), 2, 0);
		r.findViewById(R.id.btn_comfirm).performClick();
		ReportSuccessActivity ok = next(r, ReportSuccessActivity.class);
		assertEquals("举报成功", text(ok, R.id.tv_title));
		assertEquals(1, server.reports.size());
		assertEquals(2, server.reports.get(0).get("reportType"));
		assertEquals(post.get("tieziId"), server.reports.get(0).get("tieziId"));
	}

	@Test
	public void bigPicturesOpenAtTappedOne() {
		circle();
		Map<String, Object> post = server.addPost((Long) author.get("id"), circleId, 0, "春游照片");
		for (int i = 1; i <= 3; i++) {
			post.put("img" + i, server.keepUpload(PNG));
		}
		final CardDetailActivity d = detail(post);
		final GridView gv = d.findViewById(R.id.gv);
		// Three pictures, each with its own upload URL; the grid is checked once its adapter holds
		// all three.
		idleUntil(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3);
		gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 0);
		BigPicActivity b = next(d, BigPicActivity.class);
		ViewPager pager = b.findViewById(R.id.dynamic_bigpic);
		// Tapping the second picture opens the viewer at index 1, titled 2 / 3.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("2 / 3", text(b, R.id.tv_title));
		View decor = b.getWindow().getDecorView();
		// The pager needs a real width for the fake drag, so the decor view is measured and laid
		// out at 720 by 1280 first.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		pager.beginFakeDrag(); // swipe one page to the left
		// Dragging left by one full width moves to index 2, and the title follows to 3 / 3.
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
		assertEquals("3 / 3", text(b, R.id.tv_title));
		assertEquals(2, pager.getCurrentItem());
		idleUntil(() -> ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null); // loaded from the stand-in
		assertTrue(pager.getChildAt(0) instanceof TouchImageView);
	}

	@Test
	public void othersPageShowsProfileAndPostsWithPraise() {
		circle();
		author.put("signature", "教书育人");
		server.addPost((Long) author.get("id"), circleId, 0, "开学通知");
		final Map<String, Object> post = server.addPost((Long) author.get("id"), circleId, 0, "期末复习");
		MainActivity a = feed();
		final ListView lv = list(a, R.id.lsv_dynamic);
		idleUntil(() -> rows(lv) == 2);
		// Tapping the author's name on the newest post opens the author's profile with the name,
		// signature and both posts.
		row(lv, 0).findViewById(R.id.tv_user_name).performClick();
		final OthersInformationActivity o = next(a, OthersInformationActivity.class);
		final ListView topics = list(o, R.id.lv_topic);
		idleUntil(() -> text(o, R.id.mine_name).length() > 0 && rows(topics) == 2);
		assertEquals("王老师", text(o, R.id.mine_name));
		assertEquals("教书育人", text(o, R.id.mine_desc));
		View postRow = row(topics, 0);
		assertTrue(texts(postRow).contains("期末复习"));
		postRow.findViewById(R.id.iv_praise).performClick();
		idleUntil(() -> StubServer.all(server.praises, "tieziId", post.get("tieziId")).size() == 1);
		// The first tap stores the student's praise for 期末复习.
		assertEquals(me.get("id"), server.praises.get(0).get("userId"));
		// the server's count goes to the tapped post, not to the row bound last
		server.praises.add(StubServer.map("tieziId", post.get("tieziId"), "userId", author.get("id")));
		row(topics, 0).findViewById(R.id.iv_praise).performClick(); // 取消我的赞
		View other = row(topics, 1);
		// Cancelling leaves only the teacher's praise, so row 0 must read 1.
		idleUntil(() -> "1".equals(text(row(topics, 0), R.id.tv_praise_number)));
		assertEquals("0", text(other, R.id.tv_praise_number));
		o.onPullDownToRefresh(null); // the list hears at once that it emptied, or a tap on a gone row crashes
		assertEquals(topics.getAdapter().getCount(), topics.getCount());
	}

	@Test
	public void welcomeShowsTimeAndGreeting() {
		WelcomeDynamicActivity w = Robolectric.buildActivity(WelcomeDynamicActivity.class).setup().get();
		// The time must read as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(w, R.id.tv_welcome_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("给自己力量,为自己打气！", text(w, R.id.tv_welcome_content));
	}
}
