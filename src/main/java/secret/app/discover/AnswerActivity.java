/*
 * Shows a pageable list of questions with their best answers, fetched through
 * SecretClient.get_answer in pages whose full size is 20. onCreate wires the views, inflates a
 * header with a note, a picture and a publish button, and starts the first load. Pulling up at the
 * list end increments page and appends the next page through LoadRemainData. Both loaders parse
 * the response's list string into AnswerModel items in data, the same list instance the
 * AnswerAdapter holds, and then notify it. An "action_refresh_gender" broadcast reloads the
 * current page, and the header button routes the user through registration or login before opening
 * Publish.
 */
package secret.app.discover;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.instruction.login.SetNickName;
import secret.app.model.AnswerModel;
import secret.app.publish.Publish;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;

@SuppressLint("InflateParams")
public class AnswerActivity extends DefaultActivity{


	
	RelativeLayout layout_back;
	
	RelativeLayout layout_ranking_bar;
	PullToRefreshListView list_view;
	int oldCommentNum = 0;
	View headerView;
	
	RelativeLayout layout_answer,layout_answer_header;
	
	Button back_ranking,button_make_answer;
	TextView text_view_ranking,text_note;
	
	String note;
	
	SimpleDraweeView answer_header_image;
	
	/**
	 * Item count of the last page received; onPullUpToRefresh compares it with 20 to decide
	 * whether another page can exist.
	 */
	public int refresh_count;
	public AnswerAdapter adapter;
	ImageView image_answer;
	boolean hasMore;
	/**
	 * Page number of the next request; it is incremented before LoadRemainData and decremented
	 * when that request fails, so a failed page is retried on the next pull.
	 */
	int page = 1;
	/**
	 * Set from has_next_page of each appended page; stays 1 until one arrives.
	 */
	int has_next_page = 1;
	String image_url;
	/**
	 * Shared by reference with the adapter, so every change here shows once
	 * adapter.notifyDataSetChanged runs.
	 */
	ArrayList<AnswerModel> data =  new ArrayList<AnswerModel>();
	
	/**
	 * Raw JSON text of the list field from the latest response, parsed into a JSONArray by each
	 * loader.
	 */
	public String list;
	
	int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		
		layout_ranking_bar = (RelativeLayout)findViewById(R.id.layout_ranking_bar);
		layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		layout_answer = (RelativeLayout)findViewById(R.id.layout_answer);
		
		back_ranking = (Button)findViewById(R.id.back_ranking);
		text_view_ranking = (TextView)findViewById(R.id.text_view_ranking);
		
		list_view = (PullToRefreshListView) findViewById(R.id.list_view);
		
		image_answer = (ImageView) findViewById(R.id.image_answer);
		
		
	

		// Only pulling up from the list end is offered, so pull-down never reloads page 1.
		list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		// Must run before the click listener and theme code below, which use button_make_answer,
		// text_note and layout_answer_header from the header layout.
		initHeaderView();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter("action_refresh_gender"));
		
		page = 1;
		
		
		// The response handler calls adapter.notifyDataSetChanged, so adapter must exist by the
		// time the reply is handled.
		LoadNetData(page);
		
		adapter = new AnswerAdapter(this,data);
		
		
		
		list_view.setAdapter(adapter);
		list_view.getRefreshableView().addHeaderView(headerView);
		// image_answer stands in for the list while data is empty.
		list_view.setEmptyView(image_answer);
		
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// fewer than a full page of 20 items means there is nothing more to load
				if (refresh_count < 20){
					Toast.makeText(AnswerActivity.this, "内容已经到底了", Toast.LENGTH_SHORT).show();
				}else{

					// Example: a first page of 20 sets refresh_count to 20, so page becomes 2 and
					// is requested; if it returns 7 items, the next pull only shows the toast and
					// page stays 2.
					page++ ;
					LoadRemainData();
					list_view.onRefreshComplete();
				}
				// Runs on both branches, so the pull indicator is released even on the toast path,
				// where no request is sent.
				new FinishRefresh().execute();
			}
		});
		button_make_answer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 1 is forwarded to Publish as extra_tag_quiz.
				onClickPublishArticle(1);
			}
		});
		
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Night or day resources are chosen once, here at creation.
		if(isNightMode()){
			layout_ranking_bar.setBackgroundResource(R.drawable.head_background);
			back_ranking.setBackgroundResource(R.drawable.back);
			text_view_ranking.setTextColor(getResources().getColor(R.color.text_color));
			layout_answer_header.setBackgroundResource(R.drawable.article_row_bg);
			button_make_answer.setBackgroundResource(R.drawable.button_active);
			button_make_answer.setTextColor(getContext().getResources().getColor(R.color.tag_post));
			text_note.setTextColor(getResources().getColor(R.color.tag_info));
			layout_answer.setBackgroundResource(R.drawable.bg);
			
		}else{
			layout_ranking_bar.setBackgroundResource(R.drawable.head_background_day);
			back_ranking.setBackgroundResource(R.drawable.back_day);
			text_view_ranking.setTextColor(getResources().getColor(R.color.comment_title_bg_day));
			layout_answer_header.setBackgroundResource(R.drawable.article_row_bg_day);
			button_make_answer.setBackgroundResource(R.drawable.button_active_day);
			button_make_answer.setTextColor(getContext().getResources().getColor(R.color.tag_post_day));
			text_note.setTextColor(getResources().getColor(R.color.tag_info_day));
			layout_answer.setBackgroundResource(R.drawable.bg_day);
		}
	}
	@Override
	protected void onDestroy() {
		// Without this the registered receiver would outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	public void initHeaderView() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflated without a parent.
		headerView = mInflater.inflate(R.layout.activity_answer_header, null,true);
		
		layout_answer_header = (RelativeLayout) headerView.findViewById(R.id.layout_answer_header);
		button_make_answer = (Button)headerView.findViewById(R.id.button_make_answer);
		text_note = (TextView) headerView.findViewById(R.id.text_note);
		
		answer_header_image = (SimpleDraweeView) headerView.findViewById(R.id.answer_header_image);
	}
	
	/**
	 * Picks one of five paths from the login state: an unregistered user goes to SetNickName, a
	 * user without an entered password goes to LoginActivity, a login still trying with no cached
	 * user id only shows a toast, a failed login is retried behind waitingDialog, and otherwise
	 * Publish opens directly. editor and waitingDialog come from DefaultActivity.
	 */
	protected void onClickPublishArticle(int quiz){
		LoginInstance loginInstance = LoginInstance.getInstance();
		if(InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_REGISTERED){
			editor.putBoolean("tag_is_need_to_show_bg_setting", false);editor.commit();
			Intent setnickname_i = new Intent(getApplicationContext(), SetNickName.class);
			setnickname_i.putExtra("extra_launch_type", 100);
			setnickname_i.putExtra("set_nick_name_type", 1);
			startActivity(setnickname_i);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}else if(InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD){
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);	
		}
		else if(loginInstance.getCachedUserId(getContext()) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING){
			Toast.makeText(getContext(), R.string.logining_please_wait, Toast.LENGTH_SHORT).show();
		}else if(loginInstance.getCachedUserId(getContext()) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED){
			waitingDialog.show();
			// A retried login that succeeds opens Publish like the final branch, with
			// REORDER_TO_FRONT added, and a notRegistered reply goes to SetNickName.
			loginInstance.login(this, new OnLoginStatusChangedListener() {

				@Override
				public void onSucceed() {
					waitingDialog.dismiss();
					Intent publish_i = new Intent(getContext(), Publish.class);
					publish_i.putExtra("status", 0);
					publish_i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					publish_i.putExtra("extra_tag_quiz", quiz);
					// Request code 100 is shared with the direct path in the final branch.
					startActivityForResult(publish_i, 100);
					overridePendingTransition(R.anim.roll_bottom_to_middle, R.anim.hold);
				}

				@Override
				public void onFailed() {
					waitingDialog.dismiss();
					Toast.makeText(getContext(), R.string.login_failed_please_restart_app, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void notRegistered() {
					waitingDialog.dismiss();
					editor.putBoolean("tag_is_need_to_show_bg_setting", false);editor.commit();
					Intent setnickname_i = new Intent(getApplicationContext(), SetNickName.class);
					setnickname_i.putExtra("extra_launch_type", 100);
					setnickname_i.putExtra("set_nick_name_type", 1);
					startActivity(setnickname_i);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
				
				
			});
		}else{
			Intent publish_i = new Intent(this, Publish.class);
			publish_i.putExtra("status", 0);
			publish_i.putExtra("extra_tag_quiz", quiz);
			startActivityForResult(publish_i, 100);
			overridePendingTransition(R.anim.roll_bottom_to_middle, R.anim.hold);
		}
	}
	
	/**
	 * Replaces the list with one page: data is cleared on every successful reply, before err is
	 * checked, and fillDatasource then appends the parsed items.
	 */
	private void LoadNetData(int page) {
		SecretClient.get_answer(getContext(), page,new SimpleJSONResponseHandler() {

			@Override
			public void success(JSONObject response) {
				data.clear();

				if (response.optInt("err") == 0) {


					note = response.optString("note");
					
					image_url = response.optString("image_url");

					text_note.setText(note);
					
					// The header picture is set from a constant URI, not from image_url.
					Uri myUri = Uri.parse("http://image-host.example/guide/cc88bcc839d74a1e781cce24dd476e4d.png");
					answer_header_image.setImageURI(myUri);
					
					list = response.optString("list");
					


					try {
						JSONArray jsonArray = new JSONArray(list);
						// Saved so the pull-up handler can tell whether more pages may follow.
						refresh_count = jsonArray.length();
						
						fillDatasource(jsonArray, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
					adapter.notifyDataSetChanged();
					list_view.onRefreshComplete();
				}
			}

			@Override
			public void networkFail() {
				if (data.size() == 0) {
					
				}
			}

			@Override
			public void logicalFail(int errCode) {
				if (data.size() == 0) {
					
				}
			}

			@Override
			public void onFinish() {
			}

		});
	}
	
	
	/**
	 * Appends one page to data; the caller has already incremented page, so a non-zero err,
	 * networkFail or logicalFail each decrement it back.
	 */
	private void LoadRemainData() {
		SecretClient.get_answer(getContext(), page,new SimpleJSONResponseHandler() {

			@Override
			public void success(JSONObject response) {
				
				if (response.optInt("err") == 0) {
				SystemUtils.getGson();

				try {
					// getInt throws when has_next_page is missing or not numeric; the catch keeps
					// the previous value and parsing goes on.
					has_next_page = response.getInt("has_next_page");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int oldCount = data.size();
				list = response.optString("list");


				try {
					JSONArray jsonArray = new JSONArray(list);
					refresh_count = jsonArray.length();
					
					fillDatasource(jsonArray, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Example: 20 items before and 5 appended give a size of 25, so hasMore is false;
				// it is true only when the total is exactly 20.
				if(data.size()==20){
					hasMore = true;
				}else{
					hasMore = false;
				}
				
				adapter.notifyDataSetChanged();
				list_view.onRefreshComplete();
				
				// A page that added nothing clears hasMore whatever the size check above set.
				if (data.size() == oldCount) {
					hasMore = false;
				}
				adapter.notifyDataSetChanged();
				}else{
					page--;
				}
			}

			@Override
			public void networkFail() {
				page--;
				if (data.size() == 0) {
				}
			}

			@Override
			public void logicalFail(int errCode) {
				page--;
				if (data.size() == 0) {
				}
			}

			@Override
			public void onFinish() {
			}

		});
	}
	
	/**
	 * With isLoadRemain false the list is replaced, otherwise appended; both callers pass true.
	 * Each element goes through AnswerModel.fromJsonData in array order, then the adapter is
	 * notified and the pull indicator reset.
	 */
	private void fillDatasource(JSONArray jsonArray_theme, boolean isLoadRemain) {
		
		if (!isLoadRemain)
			data.clear();

		for (int n = 0; n < jsonArray_theme.length(); n++) {
			AnswerModel item = AnswerModel.fromJsonData(jsonArray_theme.optJSONObject(n));
			data.add(item);
			
		}
		adapter.notifyDataSetChanged();
		list_view.onRefreshComplete();
	}
	
	/**
	 * ImageLoader is a process-wide singleton, so this configuration reaches every display call
	 * without its own options, not just this screen.
	 */
	public void Image() {

		// Create default options which will be used for every displayImage(...)
		// call if no options will be passed to this method
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				// RGB_565 consumes 2x less memory than ARGB_8888
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
				.cacheInMemory(true)
				.build();

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		ImageLoader.getInstance().init(config);
	}

	
	/**
	 * 异步操作
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		/** 后台处理部分 */
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// doInBackground does nothing, so this runs on the main thread after the refresh
			// callback has already returned.
			list_view.onRefreshComplete();
		}
	}

	/**
	 * Reloads with the current page number, so after paging to page 3 the list is replaced by page
	 * 3 alone.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action_refresh_gender")){
				LoadNetData(page);
			}
		}
	};
	
}
