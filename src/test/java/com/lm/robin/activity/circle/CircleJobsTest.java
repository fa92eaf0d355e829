/*
 * Drives the circle screens end to end under Robolectric against a StubServer. Each test seeds
 * users, circles, memberships, posts and codes on the server and picks the acting user by writing
 * userId into the Robin preferences. It then opens screens and taps views, and checks both what
 * the screens show and what the server recorded. Activities are built through start, which keeps
 * each controller in screens so closeScreens can tear them down after the test. A screen opened by
 * a tap is picked up with go, and a finished screen's result is delivered to its opener by hand
 * with back.
 */
package com.lm.robin.activity.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.lm.robin.JobSupport;
import com.lm.robin.R;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.activity.dynamic.PraiseListActivity;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleJobsTest extends JobSupport {

	/**
	 * Every controller built by start, in build order; closeScreens pauses, stops and destroys
	 * each one after the test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Set by circle(): the two users' server maps, their ids and the class circle's id; tests that
	 * skip circle() leave them null or zero.
	 */
	private Map<String, Object> teacher, student;
	private long tid, sid, cid;

	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy(); // leaves EventBus
		}
	}

	/** 王老师 (me) created 三年二班 and manages it; 小明 is a student in it */
	private void circle() {
		teacher = signIn("13800000001", "123456");
		// Later assertions expect this name on screen, so changes to the returned map reach what
		// the server answers for this user.
		teacher.put("userName", "王老师");
		student = server.addUser("13800000002", "123456");
		student.put("userName", "小明");
		tid = (Long) teacher.get("id");
		sid = (Long) student.get("id");
		// The teacher creates the class circle with role 0, shown as 老师 in the members list; the
		// student then joins with role 1, shown as 学生.
		cid = (Long) server.addCircle("三年二班", "0", tid, 0).get("communityId");
		server.join(sid, cid, 1, 0);
	}

	private static void as(Map<String, Object> user) {
		// Switches the acting user: screens opened afterwards read the id, stored as a string
		// under userId, and act as that user.
		new SharedPreferencesUtil(context(), "Robin").saveString("userId", "" + user.get("id"));
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// already on screen.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** waits for `from` to start a screen of the type and creates it */
	private <T extends Activity> T go(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so this waits for the first launch not yet
		// taken; a launch of a different type fails the assertion rather than being skipped.
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return start(type, next[0]);
	}

	/** waits for `done` to finish and hands its result to `to` */
	private static void back(Activity to, Activity done) {
		idleUntil(done::isFinishing);
		// receiveResult finds the request by the intent that started done, then calls the opener's
		// onActivityResult with done's result code and data.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** the circle page as JoinCircleActivity opens it, once the server answered */
	private ClassActivity page() {
		// The circle id goes as a string extra.
		ClassActivity a = start(ClassActivity.class, new Intent().putExtra("communityId", "" + cid).putExtra("icode", 1));
		// The page counts as loaded once the header's member label matches the server; after
		// circle() there are two member rows, so it waits for 圈子成员(2).
		String members = "圈子成员(" + StubServer.all(server.members, "communityId", cid).size() + ")";
		idleUntil(() -> members.equals(text(header(a), R.id.class_memeber)));
		return a;
	}

	/** another circle's page opened later: it stores its circle as the current one */
	private void otherPage() {
		// A second circle owned by the student with the teacher as a member; tests calling this
		// then check that the earlier page still acts on its own circle.
		long home = (Long) server.addCircle("小明家", "1", sid, 2).get("communityId");
		server.join(tid, home, 0, 0);
		ClassActivity other = start(ClassActivity.class, new Intent().putExtra("communityId", "" + home).putExtra("icode", 1));
		idleUntil(() -> "小明家".equals(text(other, R.id.tv_title)));
	}

	private static View header(ClassActivity a) {
		ListView lv = list(a, R.id.lsv_circle_class);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv); // after the list's loading header
	}

	/** the + menu of the navigation bar; `manager`: once get_manager_flag has answered 1 */
	private static View menu(Activity a, boolean manager) {
		View[] menu = new View[1];
		// The popup is reopened on every poll because the manager flag may answer after the first
		// open. A manager is recognised by the send-notice entry turning visible, while manager
		// false accepts the first popup found.
		idleUntil(() -> {
			click(a, R.id.iv_add);
			menu[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			return !manager || menu[0].findViewById(R.id.tv_sendNotice).getVisibility() == View.VISIBLE;
		});
		return menu[0];
	}

	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.comdialog_sure).performClick();
	}

	private MainActivity circleTab() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "1"));
		click(main, R.id.rb_content_fragment_circle);
		// The circle list exists only once the circle tab's fragment is shown, so the test waits
		// for lv_circle before using it.
		idleUntil(() -> main.findViewById(R.id.lv_circle) != null);
		return main;
	}

	@Test
	public void circleListMarksMineAndOpensTheCircle() {
		circle();
		// The empty loop only draws ids from the server; the assertion after addUser checks the
		// suffix rather than trusting the count.
		while (server.newId() < tid + 999) { } // 小明妈妈的 id 1101 以我的 id 101 结尾，她的圈子不是我的
		long mom = (Long) server.addUser("13800000003", "123456").get("id");
		assertTrue(("" + mom).endsWith("" + tid));
		// The teacher joins this circle as role 2 without being its creator.
		server.join(tid, (Long) server.addCircle("小明家", "1", mom, 2).get("communityId"), 2, 0);
		MainActivity main = circleTab();
		ListView lv = list(main, R.id.lv_circle);
		idleUntil(() -> rows(lv) == 2);
		// The family circle's row must not carry 我的 even though its creator's id ends with the
		// teacher's, so the mine mark must depend on the whole id; the class circle's row does
		// carry it.
		assertEquals(List.of("小明家", "2人"), texts(row(lv, 0)));
		assertEquals(List.of("三年二班", "我的", "2人"), texts(row(lv, 1)));
		// A non-manager popup on the main screen offers join and create; its create entry uses the
		// tv_sendNotice id, which the next test clicks.
		assertEquals(List.of("加入圈子", "创建圈子"), texts(menu(main, false)));
		// 30 a page: scrolling on adds the next page, pull-down starts again at the first
		for (int i = 1; i <= 30; i++) {
			server.addCircle("圈子" + i, "0", tid, 0);
		}
		CircleFragment f = (CircleFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		// Two rounds over 32 circles in all: a pull-down shows the first 30 rows and a pull-up
		// adds the remaining 2. The second round checks that a pull-down restarts at page one
		// instead of appending.
		for (int i = 0; i < 2; i++) {
			f.onPullDownToRefresh(null);
			idleUntil(() -> rows(lv) == 30);
			f.onPullUpToRefresh(null);
			idleUntil(() -> rows(lv) == 32);
		}
		// Row 31 is the last row of the second page and belongs to the class circle; the header
		// count is added because performItemClick takes list positions.
		lv.performItemClick(row(lv, 31), lv.getHeaderViewsCount() + 31, 0);
		ClassActivity page = go(main, ClassActivity.class);
		// The class circle has no posts yet, so its post list stays empty.
		idleUntil(() -> "三年二班".equals(text(page, R.id.tv_title)) && rows(list(page, R.id.lsv_circle_class)) == 0);
	}

	@Test
	public void createdCircleAppearsWithMeAsCreatorAndManager() {
		teacher = signIn("13800000001", "123456");
		MainActivity main = circleTab();
		menu(main, false).findViewById(R.id.tv_sendNotice).performClick();
		CreateCircleActivity create = go(main, CreateCircleActivity.class);
		type(create, R.id.et_name, "四年一班");
		click(create, R.id.classroom);
		click(create, R.id.teacher);
		click(create, R.id.btn_create);
		// The create screen's result, delivered here by back, is what lets the circle list reload
		// to the new circle.
		back(main, create);
		ListView lv = list(main, R.id.lv_circle);
		idleUntil(() -> rows(lv) == 1);
		assertEquals(List.of("四年一班", "我的", "1人"), texts(row(lv, 0)));
		Map<String, Object> circle = StubServer.find(server.circles, "communityName", "四年一班");
		Map<String, Object> member = server.member(teacher.get("id"), circle.get("communityId"));
		// The new circle keeps the class type 0 chosen by classroom, and the creator is stored
		// with role 0 and manager 1.
		assertEquals(List.of("0", 0, 1), List.of(circle.get("communityType"), member.get("userRole"), member.get("manager")));
	}

	@Test
	public void inviteAndRegistrationCodesJoinWithTheirRole() {
		circle();
		server.codes.add(StubServer.map("invitationCode", "482913", "communityId", cid, "roler", "2"));
		server.codes.add(StubServer.map("invitationCode", "Z1001", "communityId", cid, "roler", "1"));
		// The second code is typed in lower case and must still join with role 1, so code matching
		// ignores case; the six-digit code joins as role 2.
		String[][] joins = { { "13800000003", "482913" }, { "13800000004", "z1001" } };
		for (String[] j : joins) {
			Map<String, Object> user = signIn(j[0], "123456");
			JoinCircleActivity join = start(JoinCircleActivity.class, new Intent());
			type(join, R.id.ed_invite_code, j[1]);
			click(join, R.id.btn_join);
			ClassActivity page = go(join, ClassActivity.class);
			idleUntil(() -> "三年二班".equals(text(page, R.id.tv_title)));
			assertEquals(j[1].startsWith("z") ? 1 : 2, server.member(user.get("id"), cid).get("userRole"));
		}
		// The two seeded members plus the two who joined give 4.
		assertEquals(4, StubServer.all(server.members, "communityId", cid).size());
	}

	@Test
	public void circlePageTabsPagingPraiseReceiptAndMenu() {
		circle();
		// Thirteen posts, newest first on screen: the score post, the notice, then 帖子11 down to
		// 帖子4 fill the first page of 10. That is why row 1 is the notice and row 9 is 帖子4; the
		// pull-up adds the last 3.
		for (int i = 1; i <= 11; i++) {
			server.addPost(tid, cid, 0, "帖子" + i);
		}
		server.addPost(tid, cid, 1, "明天开家长会");
		server.addPost(tid, cid, 2, "期中数学平均分85");
		as(student);
		ClassActivity page = page();
		ListView lv = list(page, R.id.lsv_circle_class);
		assertEquals(10, rows(lv));
		assertTrue(texts(row(lv, 1)).contains("[通知] 明天开家长会"));
		assertTrue(texts(row(lv, 9)).contains("[] 帖子4"));
		page.onPullUpToRefresh(null);
		idleUntil(() -> rows(lv) == 13);

		// Row 2 is 帖子11, so the praise the server records must name that post.
		row(lv, 2).findViewById(R.id.iv_praise).performClick();
		idleUntil(() -> server.praises.size() == 1);
		assertEquals("帖子11", StubServer.find(server.posts, "tieziId", server.praises.get(0).get("tieziId")).get("content"));

		click(page, R.id.rl_category_2);
		idleUntil(() -> rows(lv) == 1);
		// The notice tab holds the single notice, whose footer reads 0 confirmed out of 2 before
		// the student confirms.
		assertEquals(List.of("0", " / 2, ", " 查看通知反馈"), texts(row(lv, 0).findViewById(R.id.ll_all_praise)));
		row(lv, 0).findViewById(R.id.btn_notice_confirm).performClick();
		idleUntil(() -> server.praises.size() == 2);
		server.addPost(tid, cid, 1, "周五春游");
		page.onPullDownToRefresh(null);
		// After the new notice and a reload, the old notice sits at row 1 and keeps its 已收到 state
		// from the server.
		idleUntil(() -> rows(lv) == 2 && "已收到".equals(text(row(lv, 1), R.id.btn_notice_confirm)));
		// a row of 周五春游 bound again for the confirmed notice: its button confirms nothing
		for (int[] tab : new int[][] { { R.id.rl_category_2, 1 }, { R.id.rl_category_1, 2 } }) {
			click(page, tab[0]);
			idleUntil(() -> rows(lv) > tab[1] && "已收到".equals(text(row(lv, tab[1]), R.id.btn_notice_confirm)));
			View recycled = row(lv, 0);
			lv.getAdapter().getView(lv.getHeaderViewsCount() + tab[1], recycled, lv).findViewById(R.id.btn_notice_confirm).performClick();
			assertEquals("确认收到", text(row(lv, 0), R.id.btn_notice_confirm));
		}

		click(page, R.id.rl_category_3);
		idleUntil(() -> rows(lv) == 1 && texts(row(lv, 0)).contains("[成绩] 期中数学平均分85"));
		// The scores tab shows only the score post, and a student's menu lacks the notice entry.
		assertEquals(List.of("发布帖子", "生成邀请码", "退出并删除圈子"), texts(menu(page, false)));
	}

	@Test
	public void managerRenamesTheCircle() {
		circle();
		ClassActivity page = page();
		// Tapping the circle name in the header opens the rename screen prefilled with the current
		// name; saving must update the title, the header and the server record.
		header(page).findViewById(R.id.class_name).performClick();
		UpdateNameActivity rename = go(page, UpdateNameActivity.class);
		assertEquals("三年二班", text(rename, R.id.et_name));
		type(rename, R.id.et_name, "三年二班(新)");
		click(rename, R.id.tv_save);
		back(page, rename);
		idleUntil(() -> "三年二班(新)".equals(text(page, R.id.tv_title)));
		assertEquals("三年二班(新)", text(header(page), R.id.class_name));
		assertEquals("三年二班(新)", server.circles.get(0).get("communityName"));
	}

	@Test
	public void memberPublishesAPostListedInCircle() throws Exception {
		circle();
		as(student);
		ClassActivity page = page();
		menu(page, false).findViewById(R.id.tv_post).performClick();
		ReleasePostActivity release = go(page, ReleasePostActivity.class);
		type(release, R.id.et_release_content, "今天学了分数");
		click(release, R.id.btn_right);
		back(page, release);
		ListView lv = list(page, R.id.lsv_circle_class);
		idleUntil(() -> rows(lv) == 1);
		assertTrue(texts(row(lv, 0)).containsAll(List.of("小明", "[] 今天学了分数")));
		// tieziType 0 marks a plain post, as opposed to the types 1 and 2 that addPost seeds for
		// notices and scores.
		assertEquals(0, server.posts.get(0).get("tieziType"));

		// a picture handed to the publishing call goes up with the post
		File jpg = new File(context().getFilesDir(), "photo.jpg");
		Files.write(jpg.toPath(), new byte[] { 1, 2, 3 });
		// The post is sent through CircleManager directly, with a three-byte file as its only
		// picture.
		new CircleManager(context()).createNoticeOrPost("" + sid, "" + cid, "0", "春游照片", "0,1,2", new File[] { jpg }, null);
		// The size is read inside synchronized (server), as the list may be written from another
		// thread.
		idleUntil(() -> { synchronized (server) { return server.posts.size() == 2; } });
		String img = (String) server.posts.get(1).get("img1");
		// img1 holds a URL whose path is the key under which the server kept the uploaded bytes;
		// they must equal the file's three bytes.
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.uploads.get(URI.create(img).getPath()));
	}

	@Test
	public void managerPublishesANoticeWithOwnReceiptAndLettersForItsRoles() {
		circle();
		// A parent member with role 2 gives the notice a recipient for letters.
		long pid = (Long) server.addUser("13800000003", "123456").get("id");
		server.join(pid, cid, 2, 0);
		ClassActivity page = page();
		menu(page, true).findViewById(R.id.tv_sendNotice).performClick();
		ReleaseNoticeActivity release = go(page, ReleaseNoticeActivity.class);
		type(release, R.id.et_release_content, "周五春游");
		click(release, R.id.teacher); // for 家长 only
		click(release, R.id.student);
		click(release, R.id.btn_right);
		back(page, release);
		idleUntil(() -> server.praises.size() == 1);
		Map<String, Object> receipt = server.praises.get(0);
		// Publishing also records the author's own receipt: one praise row by the teacher for the
		// new notice.
		assertEquals(List.of(server.posts.get(0).get("tieziId"), tid), List.of(receipt.get("tieziId"), receipt.get("userId")));
		assertEquals(List.of(pid), server.letters.stream().map(l -> l.get("userId")).toList()); // no student
		ListView lv = list(page, R.id.lsv_circle_class);
		// The row's confirmed count of 1 is that own receipt.
		idleUntil(() -> rows(lv) == 1 && "1".equals(text(row(lv, 0), R.id.tv_praise_number)));
		assertTrue(texts(row(lv, 0)).containsAll(List.of("[通知] 周五春游", " / 2, ")));
	}

	@Test
	public void inviteCodeForARoleIsShownAndCopied() {
		circle();
		ClassActivity page = page();
		otherPage(); // the code is still for the page's circle
		menu(page, true).findViewById(R.id.tv_invite_code).performClick();
		InviteCodeActivity invite = go(page, InviteCodeActivity.class);
		assertEquals(View.VISIBLE, invite.findViewById(R.id.teacher).getVisibility());
		click(invite, R.id.parents);
		click(invite, R.id.btn_invite_code);
		// The generated code has six characters; the role label and the server row must both say
		// parents, stored as roler 2.
		idleUntil(() -> text(invite, R.id.invite_code).length() == 6);
		String code = text(invite, R.id.invite_code);
		assertEquals("家长", text(invite, R.id.invite_role));
		Map<String, Object> row = StubServer.find(server.codes, "invitationCode", code);
		assertEquals(List.of(cid, "2"), List.of(row.get("communityId"), row.get("roler")));
		click(invite, R.id.tv_copy);
		ClipboardManager cm = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void membersByRoleManagerDeletesAndCalls() {
		circle();
		server.join((Long) server.addUser("13800000003", "1").get("id"), cid, 2, 0);
		ClassActivity page = page();
		otherPage();
		header(page).findViewById(R.id.class_memeber).performClick();
		CircleMememberActivity members = go(page, CircleMememberActivity.class);
		ListView lv = list(members, R.id.lsv_memeber);
		// The wait also covers row 0's phone button, which becomes visible later than the rows
		// appear.
		idleUntil(() -> rows(lv) == 3 && row(lv, 0).findViewById(R.id.iv_memeber_phone).getVisibility() == View.VISIBLE);
		assertEquals("圈子成员(3)", text(members, R.id.tv_title));
		// Rows come ordered teacher, student, parent; the parent has no name set, so the phone
		// number shows instead. The teacher's role label ends with a space and the row carries 管理.
		assertEquals(List.of("老师 ", "王老师", "管理", "电话"), texts(row(lv, 0)));
		assertEquals(List.of("学生", "小明", "电话"), texts(row(lv, 1)));
		assertEquals(List.of("家长", "13800000003", "电话"), texts(row(lv, 2)));

		row(lv, 1).findViewById(R.id.iv_memeber_phone).performClick();
		// The call starts only after the dialog is confirmed, as an ACTION_CALL intent with a tel:
		// URI of the student's phone.
		confirmDialog();
		Intent call = shadowOf(members).getNextStartedActivity();
		assertEquals(List.of(Intent.ACTION_CALL, "tel:13800000002"), List.of(call.getAction(), call.getDataString()));

		// iv_delete turns on delete mode, in which the manager's own row gets no delete button.
		click(members, R.id.iv_delete);
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_memeber_delete).getVisibility());
		row(lv, 1).findViewById(R.id.iv_memeber_delete).performClick();
		idleUntil(() -> rows(lv) == 2 && "圈子成员(2)".equals(text(members, R.id.tv_title)));
		assertNull(server.member(sid, cid));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitRemovesTheCircleFromMyList() {
		circle();
		server.addCircle("小明家", "1", sid, 2);
		as(student);
		MainActivity main = circleTab();
		ListView lv = list(main, R.id.lv_circle);
		idleUntil(() -> rows(lv) == 2);
		// Row 1 is the class circle; row 0 is the student's own family circle, which remains after
		// the exit.
		lv.performItemClick(row(lv, 1), lv.getHeaderViewsCount() + 1, 0);
		ClassActivity page = go(main, ClassActivity.class);
		idleUntil(() -> "三年二班".equals(text(page, R.id.tv_title)));
		menu(page, false).findViewById(R.id.tv_exit).performClick();
		confirmDialog();
		// Exiting finishes the page, and its result, delivered by back, makes the main list reload
		// to one circle.
		back(main, page);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> rows(lv) == 1);
		assertEquals("小明家", texts(row(lv, 0)).get(0));
		assertNull(server.member(sid, cid));
	}

	@Test
	public void noticeDetailReceiptFeedbackAndDelete() {
		circle();
		server.addPost(tid, cid, 1, "周五春游");
		as(student);
		ClassActivity page = page();
		ListView lv = list(page, R.id.lsv_circle_class);
		idleUntil(() -> rows(lv) == 1);
		row(lv, 0).performClick();
		InformDetailActivity detail = go(page, InformDetailActivity.class);
		idleUntil(() -> text(detail, R.id.tv_user_content).length() > 0);
		assertEquals(List.of("王老师", "三年二班", "刚刚", "周五春游"), List.of(text(detail, R.id.tv_user_name),
				text(detail, R.id.tv_user_class), text(detail, R.id.tv_user_time), text(detail, R.id.tv_user_content)));
		// The student is neither author nor manager, so the delete button is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.iv_delete).getVisibility());
		click(detail, R.id.btn_praise);
		idleUntil(() -> "1".equals(text(detail, R.id.tv_praise_number)));
		assertEquals(" / 2, ", text(detail, R.id.tv_praise_number_right));
		// After confirming, the count reads 1 of 2 and the button no longer takes taps.
		assertFalse(detail.findViewById(R.id.btn_praise).isClickable());
		click(detail, R.id.ll_card_praise);
		PraiseListActivity feedback = go(detail, PraiseListActivity.class);
		assertEquals("1", feedback.getIntent().getStringExtra("tieziType"));
		ListView confirmed = list(feedback, R.id.lv_praise);
		idleUntil(() -> rows(confirmed) == 1);
		assertTrue(texts(row(confirmed, 0)).contains("小明"));

		as(teacher); // the author deletes
		// A fresh detail screen is built from the same intent so that it acts as the newly set
		// user.
		InformDetailActivity mine = start(InformDetailActivity.class, new Intent(detail.getIntent()));
		click(mine, R.id.iv_delete);
		confirmDialog();
		idleUntil(mine::isFinishing);
		// Deleting the notice must also remove its receipt.
		assertTrue(server.posts.isEmpty() && server.praises.isEmpty());

		Map<String, Object> next = server.addPost(tid, cid, 1, "周六补课");
		as(student); // the receipt fails: told so, and can tap again
		// The server is stopped only after this detail has loaded, so just the receipt request
		// fails.
		InformDetailActivity again = start(InformDetailActivity.class, new Intent(detail.getIntent()).putExtra("tieziId", "" + next.get("tieziId")));
		idleUntil(() -> "周六补课".equals(text(again, R.id.tv_user_content)));
		server.stop();
		click(again, R.id.btn_praise);
		toast("网络未连接，请检查网络设置");
		// After the failure the button takes taps again, so the user can retry.
		assertTrue(again.findViewById(R.id.btn_praise).isClickable());
	}

	@Test
	public void scoreDetailFromTheServerAndManagerDeletes() {
		circle();
		server.addPost(tid, cid, 2, "期中数学平均分85");
		as(student);
		ClassActivity page = page();
		click(page, R.id.rl_category_3);
		ListView lv = list(page, R.id.lsv_circle_class);
		idleUntil(() -> rows(lv) == 1);
		row(lv, 0).performClick();
		RecordDetailsActivity score = go(page, RecordDetailsActivity.class);
		idleUntil(() -> text(score, R.id.tv_class_content).length() > 0);
		assertEquals(List.of("王老师", "三年二班", "刚刚", "期中数学平均分85"), List.of(text(score, R.id.score_name),
				text(score, R.id.score_class), text(score, R.id.score_time), text(score, R.id.tv_class_content)));
		assertEquals(View.GONE, score.findViewById(R.id.iv_delete).getVisibility());

		as(teacher); // a manager of the circle
		RecordDetailsActivity mine = start(RecordDetailsActivity.class, new Intent(score.getIntent()));
		// The delete button appears only after the manager check answers, so the test waits for it
		// before tapping.
		idleUntil(() -> mine.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		click(mine, R.id.iv_delete);
		confirmDialog();
		idleUntil(() -> server.posts.isEmpty());
	}

	@Test
	public void createCircleNeedsNameTypeAndRole() {
		signIn("13800000001", "123456");
		CreateCircleActivity create = start(CreateCircleActivity.class, new Intent());
		click(create, R.id.btn_create);
		// Checks run in order name, circle type, creator role; each failure shows its own toast
		// and the server gets no circle.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(create, R.id.et_name, "四年一班");
		click(create, R.id.btn_create);
		assertEquals("请选择圈子类型", ShadowToast.getTextOfLatestToast());
		click(create, R.id.classroom);
		click(create, R.id.teacher);
		click(create, R.id.family); // no teacher in a family circle
		// Choosing family hides the teacher option and drops the teacher choice made before, so
		// the role toast follows.
		assertEquals(View.GONE, create.findViewById(R.id.teacher).getVisibility());
		click(create, R.id.btn_create);
		assertEquals("请选择创建圈子的角色", ShadowToast.getTextOfLatestToast());
		assertTrue(server.circles.isEmpty());
	}

	@Test
	public void joinNeedsACodeAndInviteNeedsARole() {
		circle();
		JoinCircleActivity join = start(JoinCircleActivity.class, new Intent());
		click(join, R.id.btn_join);
		assertEquals("注册码不能为空", ShadowToast.getTextOfLatestToast());

		InviteCodeActivity invite = start(InviteCodeActivity.class, new Intent());
		assertEquals(View.GONE, invite.findViewById(R.id.teacher).getVisibility()); // not started by a manager
		click(invite, R.id.btn_invite_code);
		assertEquals("选择邀请对象", ShadowToast.getTextOfLatestToast());
		assertTrue(server.codes.isEmpty());
	}
}
