/*
 * Binds AnswerModel rows to list_item_answer views for AnswerActivity, reading the same ArrayList
 * the activity fills, so new items appear after notifyDataSetChanged. getView inflates a row once,
 * caches its child views in a ViewHolder kept as the view tag and applies night or day colours;
 * resetData then fills the question text and shows or hides the best-answer block. Tapping a row
 * sets SecretApp.currentSecret and opens SpecificArticleActivity for request code 101.
 */
package secret.app.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.base.DefaultActivity;
import secret.app.model.AnswerModel;
import secret.app.model.Article;

@SuppressLint("ViewHolder")
public class AnswerAdapter extends BaseAdapter{
	
	/**
	 * Overwritten by every resetData call, so these hold the values of the most recently bound
	 * row, not of a fixed position.
	 */
	public String quiz_title;
	public String content;
	public int article_id;
	public String source_content;
	public String pos;
	public String neg;
	public JSONObject comment;


	DefaultActivity context;
	ArrayList<AnswerModel> data = null;
	SharedPreferences mSharedPreferences;
	
	public AnswerAdapter(DefaultActivity context, ArrayList<AnswerModel> data) {
		this.context = context;
		// Only tag_is_night_mode is read from these preferences.
		this.mSharedPreferences = context.getSharedPreferences("secret_app",Context.MODE_PRIVATE);
		// The activity's list is kept, not copied, so its additions show here.
		this.data = data;
	}

	public DefaultActivity getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items shift.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_item_answer, null);
			
			viewholder.linearLayout_answer_item = (LinearLayout) convertView.findViewById(R.id.linearLayout_answer_item);
			viewholder.layout_the_question = (RelativeLayout) convertView.findViewById(R.id.layout_the_question);
			viewholder.view_01 = convertView.findViewById(R.id.view_01);
			
			viewholder.text_the_question = (TextView) convertView.findViewById(R.id.text_the_question);
			viewholder.text_the_question_content = (TextView) convertView.findViewById(R.id.text_the_question_content);
			viewholder.text_the_question_button = (TextView) convertView.findViewById(R.id.text_the_question_button);
			
			viewholder.layout_the_best_answer = (RelativeLayout) convertView.findViewById(R.id.layout_the_best_answer);
			viewholder.view_02 = convertView.findViewById(R.id.view_02);
			viewholder.text_the_best_title = (TextView) convertView.findViewById(R.id.text_the_best_title);
			
			viewholder.layout_best = (RelativeLayout) convertView.findViewById(R.id.layout_best);
			viewholder.text_yes = (TextView) convertView.findViewById(R.id.text_yes);
			viewholder.text_yes_count = (TextView) convertView.findViewById(R.id.text_yes_count);
			viewholder.text_no = (TextView) convertView.findViewById(R.id.text_no);
			viewholder.text_no_count = (TextView) convertView.findViewById(R.id.text_no_count);
			viewholder.text_best_content = (TextView) convertView.findViewById(R.id.text_best_content);
			

			
			
			// Colours are applied only when a row is first inflated; a recycled row keeps the
			// theme it was created with.
			if(mSharedPreferences.getBoolean("tag_is_night_mode", false)){
				viewholder.linearLayout_answer_item.setBackgroundResource(R.drawable.bg);
				viewholder.view_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
				viewholder.view_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
	
			}else{
				viewholder.linearLayout_answer_item.setBackgroundResource(R.drawable.bg_day);
				viewholder.view_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
				viewholder.view_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			}

			// Stored so a recycled convertView skips the findViewById lookups.
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		resetData(position,viewholder);

		// Set on every bind so a recycled row opens the article of its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the id of the new Article is set before SpecificArticleActivity starts.
				SecretApp.currentSecret = new Article();
				SecretApp.currentSecret.id = data.get(position).getArticle_id();
				Intent comment_i = new Intent(context, SpecificArticleActivity.class);
				comment_i.putExtra("extra_from", getFromTag());
				comment_i.putExtra("is_launch_from_message", true);
				comment_i.putExtra("extra_aid", data.get(position).getArticle_id());
				context.startActivityForResult(comment_i, 101);
			}
		});
		return convertView;
	}
	
	/**
	 * A null item leaves the holder with whatever an earlier row put there.
	 */
	void resetData(int position,ViewHolder myviewholder){

				
        AnswerModel item = data.get(position);
		
		if (item != null) {
			quiz_title = item.getQuiz_title();
			content = item.getContent();
			article_id = item.getArticle_id();
			comment = item.getComment();
			Log.d("comment", ":  "+ comment);
			// JSONObject.length counts keys: with source_content, pos and neg it is 3, so the
			// block shows the text and both counts; with two or fewer keys, such as an empty
			// object, the block is set GONE so a reused row drops an earlier row's answer.
			if(comment.length()>2){
				source_content = comment.optString("source_content");
				pos = comment.optString("pos");
				neg = comment.optString("neg");

				myviewholder.layout_the_best_answer.setVisibility(View.VISIBLE);
				
				myviewholder.text_best_content.setText(source_content);
				myviewholder.text_yes_count.setText(pos);
				myviewholder.text_no_count.setText(neg);
			}else{

				myviewholder.layout_the_best_answer.setVisibility(View.GONE);
			}
			
			myviewholder.text_the_question.setText(quiz_title);
			myviewholder.text_the_question_content.setText(content);
			
			
		}
		
	}
	
	public static class ViewHolder {
		
		
		LinearLayout linearLayout_answer_item;
		RelativeLayout layout_the_question,layout_the_best_answer;
		View view_01,view_02;
		TextView text_the_question,text_the_question_content,text_the_question_button,
		text_the_best_title,text_best_content,text_yes,text_yes_count,text_no,text_no_count;
		
		RelativeLayout layout_best;

	}
	
	/**
	 * Value sent as extra_from when a row opens SpecificArticleActivity.
	 */
	public String getFromTag(){
		return "answer";
	}


}
