/*
 * Robolectric tests for the answers screen against the test server. open builds the activity and
 * waits for its first 20 answers, and row builds a fresh row view from the adapter. Each test
 * checks one path: display and night theme, paging and the end toast, tapping a row, publish
 * routing by login state, the refresh broadcast, and image setup. Preferences written in a test
 * stay in place for the rest of that test, so each test sets the keys it needs.
 */
package secret.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.Screens;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.SetNickName;
import secret.app.publish.Publish;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

	/**
	 * The same secret_app file the app reads, so writes here steer the screen.
	 */
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("secret_app", 0);

	AnswerActivity open() throws InterruptedException {
		final AnswerActivity activity = Robolectric.buildActivity(AnswerActivity.class).setup().get();
		// 20 is a full first page; waiting on data keeps later asserts from racing the reply.
		Screens.waitUntil(() -> activity.data.size() == 20);
		return activity;
	}

	View row(AnswerActivity activity, int position) {
		// No convertView is passed, so each call reflects only that position's data.
		return activity.adapter.getView(position, null, new FrameLayout(activity));
	}

	String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void pageOneShowsNoteRowsAndBestAnswers() throws Exception {
		// Set before open, so the screen is created in night mode.
		prefs.edit().putBoolean("tag_is_night_mode", true).commit();
		AnswerActivity activity = open();
		assertEquals("每天回答一个问题", activity.text_note.getText().toString());
		assertNotNull(activity.answer_header_image.getController());
		// Night mode gives head_background, while the paging test, without the flag, expects
		// head_background_day.
		assertEquals(R.drawable.head_background, shadowOf(activity.layout_ranking_bar.getBackground()).getCreatedFromResId());
		View first = row(activity, 0);
		assertEquals("问题1", text(first, R.id.text_the_question));
		assertEquals("第1个问题的内容", text(first, R.id.text_the_question_content));
		assertEquals("最佳答案1", text(first, R.id.text_best_content));
		assertEquals("1", text(first, R.id.text_yes_count));
		assertEquals(View.VISIBLE, first.findViewById(R.id.layout_the_best_answer).getVisibility());
		// The best-answer block is expected per row: shown for row 0, gone for row 1.
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.layout_the_best_answer).getVisibility());
		activity.layout_back.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pullingUpAppendsTheNextPageThenToastsTheEnd() throws Exception {
		final AnswerActivity activity = open();
		assertEquals(R.drawable.head_background_day, shadowOf(activity.layout_ranking_bar.getBackground()).getCreatedFromResId());
		// One pull-up is expected to take the list from 20 to 22 rows, so the second page is
		// short.
		Screens.pullUp(activity.list_view);
		Screens.waitUntil(() -> activity.data.size() == 22);
		assertEquals("问题21", activity.data.get(20).getQuiz_title());
		// Waits for the first refresh to end, so the second pull starts from an idle list.
		Screens.waitUntil(() -> !activity.list_view.isRefreshing());
		Screens.pullUp(activity.list_view);
		Screens.idle();
		// After the short page, the next pull-up is expected to toast the end message and add no
		// rows.
		assertEquals("内容已经到底了", ShadowToast.getTextOfLatestToast());
		assertEquals(22, activity.data.size());
	}

	@Test
	public void tappingARowOpensItsArticle() throws Exception {
		AnswerActivity activity = open();
		// The click goes to the row view itself, not through the list's item click.
		row(activity, 2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpecificArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("answer", intent.getStringExtra("extra_from"));
		assertTrue(intent.getBooleanExtra("is_launch_from_message", false));
		// Row 2 is expected to carry article 103 on the first page.
		assertEquals(103, intent.getIntExtra("extra_aid", 0));
		assertEquals(103, SecretApp.currentSecret.id);
	}

	@Test
	public void publishRoutesByLoginState() throws Exception {
		final AnswerActivity activity = open();
		// With no nick_name the publish button leads to SetNickName; with a nick_name but no
		// password it leads to LoginActivity.
		assertEquals(SetNickName.class.getName(), publish(activity).getComponent().getClassName());
		prefs.edit().putString("nick_name", "小明").commit();
		assertEquals(LoginActivity.class.getName(), publish(activity).getComponent().getClassName());

		// With both keys set, a click attempts a login, and the wrong password ends in the restart
		// toast.
		prefs.edit().putString("password", "wrong").commit();
		activity.button_make_answer.performClick();
		Screens.waitUntil(() -> activity.getString(R.string.login_failed_please_restart_app).equals(ShadowToast.getTextOfLatestToast()));

		// With this name the login is expected to end at SetNickName, the notRegistered path.
		prefs.edit().putString("nick_name", "无名").commit();
		activity.button_make_answer.performClick();
		Screens.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(SetNickName.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		prefs.edit().putString("nick_name", "小明").putString("password", "123456").commit();
		// Two quick clicks: the second lands while the first login is TRYING and is expected to
		// toast the wait message.
		activity.button_make_answer.performClick();
		activity.button_make_answer.performClick();
		assertEquals(activity.getString(R.string.logining_please_wait), ShadowToast.getTextOfLatestToast());
		Screens.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(Publish.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The successful login stored the server's uid 1 as user_id.
		assertEquals(1, prefs.getInt("user_id", 0));

		// Once logged in, a click goes straight to Publish with extra_tag_quiz 1.
		Intent intent = publish(activity);
		assertEquals(Publish.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("extra_tag_quiz", 0));
	}

	Intent publish(AnswerActivity activity) {
		activity.button_make_answer.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void refreshBroadcastReloads() throws Exception {
		final AnswerActivity activity = open();
		activity.data.clear();
		// Clearing data first means the wait below passes only if this broadcast reloads the 20
		// rows.
		activity.sendBroadcast(new Intent("action_refresh_gender"));
		Screens.waitUntil(() -> activity.data.size() == 20);
	}

	@Test
	public void imageSetsUpTheImageLoader() throws Exception {
		// Calling Image is expected to initialize the global ImageLoader.
		open().Image();
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
