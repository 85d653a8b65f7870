/*
 * Subclasses supply the title, empty hint, from tag, navigation flag and page URL. onCreate wires
 * the layout, the day or night backgrounds, an adapter over data and the pull listeners, and both
 * pull directions go through LoadNetData. LoadNetData asks SecretClient for one page. On a reply
 * with err 0 it updates page, then rewrites or extends data and notifies the adapter, so data,
 * adapter and page move together. The tap handler stores the chosen Article in
 * SecretApp.currentSecret before it starts the article screen.
 */
package secret.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.model.Article;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * A titled list of articles, fetched page by page from getURL(page). Pulling down reloads page 1,
 * pulling up appends the next page; tapping a row opens the article.
 */
public abstract class BasePullToRefreshActivity extends DefaultActivity {

	public PullToRefreshListView list_view;
	/**
	 * The adapter wraps this list by reference, so change it only on the main thread and call
	 * notifyDataSetChanged afterwards.
	 */
	public ArrayList<Article> data = new ArrayList<Article>();
	protected ArrayAdapter<Article> adapter;
	/**
	 * The last page loaded. It stays 0 until the first successful reply, so a pull-up before any
	 * load asks for page 1.
	 */
	protected int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_to_refresh);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		TextView text_view_ranking = (TextView) findViewById(R.id.text_view_ranking);
		TextView text_empty_hint = (TextView) findViewById(R.id.text_empty_hint);
		list_view = (PullToRefreshListView) findViewById(R.id.list_view);

		text_view_ranking.setText(getTitleText());
		text_empty_hint.setText(getArticleEmpytHint());
		if (hasNavigation()) {
			layout_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			layout_back.setVisibility(View.GONE);
		}
		// The mode is read once at creation, so a change shows only when the screen is created
		// again.
		boolean night = isNightMode();
		findViewById(R.id.layout_answer).setBackgroundResource(night ? R.drawable.bg : R.drawable.bg_day);
		findViewById(R.id.layout_ranking_bar).setBackgroundResource(night ? R.drawable.head_background : R.drawable.head_background_day);
		findViewById(R.id.back_ranking).setBackgroundResource(night ? R.drawable.back : R.drawable.back_day);
		text_view_ranking.setTextColor(getResources().getColor(night ? R.color.text_color : R.color.comment_title_bg_day));

		adapter = new ArrayAdapter<Article>(this, R.layout.list_item_article, data) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// ArrayAdapter needs the row layout to be a bare TextView here; its default
				// toString text is replaced by the article content.
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).content);
				return row;
			}
		};
		// BOTH turns on pull-down for a reload and pull-up for the next page.
		list_view.setMode(PullToRefreshBase.Mode.BOTH);
		list_view.setAdapter(adapter);
		list_view.setEmptyView(text_empty_hint);
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadNetData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadNetData(false);
			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// currentSecret is set first because the aid extra below reads its id from it.
				SecretApp.currentSecret = (Article) parent.getItemAtPosition(position);
				Intent intent = new Intent(getContext(), SpecificArticleActivity.class);
				intent.putExtra("extra_from", getFromTag());
				intent.putExtra("extra_aid", SecretApp.currentSecret.id);
				startActivity(intent);
			}
		});
	}

	/**
	 * With isRefresh true, loads page 1 in place of the list; else appends the next page.
	 */
	public void LoadNetData(final boolean isRefresh) {
		// A refresh always asks for page 1, and an append asks for page+1. For example, after
		// pages 1 and 2 have loaded, page is 2 and a pull-up asks for 3.
		final int nextPage = isRefresh ? 1 : page + 1;
		SecretClient.get(getContext(), getURL(nextPage), new SimpleJSONResponseHandler() {

			@Override
			public void success(JSONObject response) {
				// A nonzero err leaves page and data untouched, and onFinish still releases the
				// spinner.
				if (response.optInt("err") != 0)
					return;
				// page advances only on a good reply, so a failed append retries the same page
				// number next time.
				page = nextPage;
				// Clearing waits for a good reply, so a failed reload keeps the old rows on
				// screen.
				if (isRefresh)
					data.clear();
				JSONArray list = response.optJSONArray("list");
				// A missing list array adds no rows; on a refresh that empties the list and the
				// empty hint shows.
				for (int n = 0; list != null && n < list.length(); n++) {
					JSONObject row = list.optJSONObject(n);
					Article article = new Article();
					article.id = row.optInt("id");
					article.content = row.optString("content");
					data.add(article);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void networkFail() {
			}

			@Override
			public void logicalFail(int errCode) {
			}

			@Override
			public void onFinish() {
				// onFinish runs after success and after failure alike, so the pull indicator is
				// released in every case.
				list_view.onRefreshComplete();
			}
		});
	}

	public abstract boolean needLoadNetDataFirst();

	public abstract boolean hasNavigation();

	protected abstract String getFromTag();

	protected abstract String getRefreshArticleListAction();

	public abstract BottomStatus getBottomStatus();

	protected abstract String getArticleEmpytHint();

	/**
	 * Gets the 1-based page number: 1 on refresh, page+1 on append.
	 */
	protected abstract String getURL(int page);

	public abstract String getTitleText();

	protected abstract boolean isNeedToAddCache();

	protected abstract String getUniqueId();

	protected abstract void resetUniqueId(String unique_id);

	protected abstract String getRefreshTag();

	protected abstract boolean isNeedBaiduAnalysis();

	public abstract boolean isAnonymous();
}
