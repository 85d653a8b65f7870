/*
 * Tests the list of the user's own articles, whose user comes from the cached user_id. User 1 has
 * more than one page of articles, and user 3 has none.
 */
package secret.app.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import secret.app.R;
import secret.app.Screens;
import secret.app.SpecificArticleActivity;

@RunWith(RobolectricTestRunner.class)
public class MyAllArticlesActivityTest {

	MyAllArticlesActivity open(int userId) {
		// Stored before the activity is built, so its first load sees this user.
		RuntimeEnvironment.getApplication().getSharedPreferences("secret_app", 0).edit().putInt("user_id", userId).commit();
		return Robolectric.buildActivity(MyAllArticlesActivity.class).setup().get();
	}

	@Test
	public void showsTheUsersArticlesPageByPageAndOpensOne() throws Exception {
		final MyAllArticlesActivity activity = open(1);
		// The title is expected to show the subclass's title text.
		assertEquals("我的倾诉", ((TextView) activity.findViewById(R.id.text_view_ranking)).getText().toString());
		Screens.waitUntil(() -> activity.data.size() == 20);
		assertEquals("我的第1篇倾诉", activity.data.get(0).content);
		Screens.pullUp(activity.list_view);
		// The second page is expected to add a single article, taking 20 to 21.
		Screens.waitUntil(() -> activity.data.size() == 21);

		// Clicking position 2 on the inner ListView is expected to send extra_aid 2 along with the
		// subclass's from tag.
		activity.list_view.getRefreshableView().performItemClick(null, 2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpecificArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("other_profile_anonymous", intent.getStringExtra("extra_from"));
		assertEquals(2, intent.getIntExtra("extra_aid", 0));
	}

	@Test
	public void aUserWithNoArticlesSeesTheHint() throws Exception {
		MyAllArticlesActivity activity = open(3);
		// One idle round lets the empty reply arrive; with no rows, the list shows text_empty_hint
		// as its empty view.
		Screens.idle();
		TextView hint = (TextView) activity.findViewById(R.id.text_empty_hint);
		assertEquals("倾诉列表为空", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
	}
}
