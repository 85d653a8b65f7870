/*
 * Shows a one-to-one chat with the friend named in the launch extras. Typed text is appended
 * locally as an outgoing Chat and sent Base64-encoded through SecretClient. Incoming messages
 * arrive as "tcp_message" broadcasts from ChatService: the receiver stores the line in tcp_json
 * and posts message 0 to the main-thread handler, which parses it and appends each decoded entry
 * as an incoming Chat. mDataArrays is the list the adapter displays, so changes to it are followed
 * by notifyDataSetChanged.
 */
package secret.app.miyou;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.model.Chat;
import secret.app.utils.Base64;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

public class ConversationMessageActivity extends Activity {
    RelativeLayout layout_chat;
    RelativeLayout layout_chat_top;
    RelativeLayout layout_back;
    Button back_ranking;
    TextView text_chat_name;
    RelativeLayout layout_right;
    Button button_right;
    ListView list_chat;
    RelativeLayout layout_chat_input;
    RelativeLayout layout_voice;
    ImageView image_chat_voice;
    RelativeLayout layout_edit;
    EditText edit_chat;
    RelativeLayout layout_send_message;
    Button button_send_message;

    public String friend_avatar;
    public String friend_name;
    public int friend_id;

    /**
     * Holds the most recent broadcast payload; the handler reads whatever value is current when it
     * runs, not a copy taken per message.
     */
    public String tcp_json;

    private ConversationMessageAdapter mAdapter;
    /**
     * The same instance is handed to the adapter in initData, so entries added here appear after a
     * notify.
     */
    private List<Chat> mDataArrays = new ArrayList<Chat>();

    private MyReceiver receiver = null;


    /**
     * Created on the main thread with the default constructor, so handleMessage runs on that
     * thread's looper, where views may be updated. The payload is an object such as
     * {"uid":"7","contents":...}; contents is read as a string and parsed again as a JSON array.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.d("Tcp_Udp", "receive_broadcast_one:" + tcp_json);
                    // Stays null until a broadcast has arrived, and is also null when the
                    // broadcast carried no line.
                    if (tcp_json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcp_json);
                            String uid = jsonObject.getString("uid");
                            String contents = jsonObject.getString("contents");
                            JSONArray jsonArray = new JSONArray(contents);
                            fillDatasource(jsonArray);
                            Log.d("Tcp_Udp", "receive_uid:" + uid);
                            Log.d("Tcp_Udp", "receive_contents:" + contents);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Only the night-mode flag is read; when it is false, day drawables and a day text color
        // replace the layout's defaults below.
        SharedPreferences sp = getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        boolean isNightMode = sp.getBoolean("tag_is_night_mode", false);

        // getInt returns 0 when friend_id is absent, so that id would be sent with messages.
        friend_id = getIntent().getExtras().getInt("friend_id");
        friend_name = getIntent().getExtras().getString("friend_name");
        friend_avatar = getIntent().getExtras().getString("friend_avatar");


        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tcp_message");
        // Paired with unregisterReceiver in onDestroy, so broadcasts are handled only while this
        // activity exists.
        registerReceiver(receiver, intentFilter);


        // The message is handled on the main thread, which is busy in onCreate, so it runs after
        // the views below are found. tcp_json is still null then, so the handler only logs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
            }
        }).start();

        layout_chat = (RelativeLayout) findViewById(R.id.layout_chat);
        layout_chat_top = (RelativeLayout) findViewById(R.id.layout_chat_top);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        back_ranking = (Button) findViewById(R.id.back_ranking);
        text_chat_name = (TextView) findViewById(R.id.text_chat_name);
        layout_right = (RelativeLayout) findViewById(R.id.layout_right);
        button_right = (Button) findViewById(R.id.button_right);
        list_chat = (ListView) findViewById(R.id.list_chat);
        layout_chat_input = (RelativeLayout) findViewById(R.id.layout_chat_input);
        layout_voice = (RelativeLayout) findViewById(R.id.layout_voice);
        image_chat_voice = (ImageView) findViewById(R.id.image_chat_voice);
        layout_edit = (RelativeLayout) findViewById(R.id.layout_edit);
        edit_chat = (EditText) findViewById(R.id.edit_chat);
        layout_send_message = (RelativeLayout) findViewById(R.id.layout_send_message);
        button_send_message = (Button) findViewById(R.id.button_send_message);

        if (!isNightMode) {
            //白天
            layout_chat.setBackgroundResource(R.drawable.bg_day);
            layout_chat_top.setBackgroundResource(R.drawable.head_background_day);
            back_ranking.setBackgroundResource(R.drawable.back_day);
            text_chat_name.setTextColor(getResources().getColor(R.color.comment_title_bg_day));
            button_right.setBackgroundResource(R.drawable.add_friend_day);
        }
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        text_chat_name.setText(friend_name);
        initData();


    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * A nonzero "err" in a successful response, a network failure and a logical failure all show
     * the same toast. The entry that send already added stays in the list either way.
     */
    public void send_message(String content) {
        SecretClient.chatSendMessage(this, friend_id, content, 0, new SimpleJSONResponseHandler() {

            @Override
            public void success(JSONObject response) {
                if (response.optInt("err") != 0) {
                    Toast.makeText(ConversationMessageActivity.this, "请检查您的网络!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void networkFail() {
                Toast.makeText(ConversationMessageActivity.this, "请检查您的网络!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void logicalFail(int errCode) {
                Toast.makeText(ConversationMessageActivity.this, "请检查您的网络!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            }

        });
    }

    public void initData() {
        mAdapter = new ConversationMessageAdapter(this, mDataArrays);
        list_chat.setAdapter(mAdapter);
    }

    private void send() {
        String contString = edit_chat.getText().toString();
        // The length is checked without trimming, so text made only of spaces is still sent, while
        // an empty field only shows a toast.
        if (contString.length() > 0) {
            Chat entity = new Chat();
            entity.setDate(getDate());
            // Type 1 here and 0 in fillDatasource are the two values that separate sent entries
            // from received ones.
            entity.setType(1);
            entity.setText(contString);
            mDataArrays.add(entity);
            mAdapter.notifyDataSetChanged();
            edit_chat.setText("");
            list_chat.setSelection(list_chat.getCount() - 1);
            // The list shows the plain text, while the server receives the Base64-encoded form.
            send_message(Base64.encode(contString));
        } else {
            Toast.makeText(this, "请不要发送空内容", Toast.LENGTH_SHORT).show();
        }
    }

    public void getMessage(String msg) {
        if (msg != null) {
            JSONArray jsonArray_tcp;
            try {
                // Expects a bare JSON array, not the uid/contents object the handler parses; both
                // go through fillDatasource.
                jsonArray_tcp = new JSONArray(msg);
                Log.d("Tcp_Udp", "receive_json:" + jsonArray_tcp);
                fillDatasource(jsonArray_tcp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 时间戳
     */
    private String getDate() {
        // No zero padding is applied: Calendar.MONTH is 0-based, so 2 becomes "3", and hour 9 with
        // minute 5 gives "9:5".
        Calendar c = Calendar.getInstance();

        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));

        return year + "-" + month + "-" + day + " " + hour + ":" + mins;
    }

    private void fillDatasource(JSONArray jsonArray_tcp) {
        // Each element is expected to be an object with a "content" field holding Base64 text.
        for (int n = 0; n < jsonArray_tcp.length(); n++) {
            Chat entity = new Chat();
            // Keeps the still-encoded value in content, while setText below stores the decoded
            // form for display.
            entity.content = jsonArray_tcp.optJSONObject(n).optString("content");
            // The timestamp is the time of receipt on this device, not a time taken from the
            // payload.
            entity.setDate(getDate());
            entity.setType(0);
            entity.setText(Base64.decodeString(this, jsonArray_tcp.optJSONObject(n).optString("content")));
            Log.d("Tcp_Udp", "receive_content:" + jsonArray_tcp.optJSONObject(n).optString("content"));
            mDataArrays.add(entity);
            list_chat.setSelection(list_chat.getCount() - 1);
        }
        // One notify after the loop covers all appended entries instead of one per entry.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread. It only records the payload and hands off to a thread that posts
     * message 0, so parsing still happens in the handler.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("tcp_message")) {
                tcp_json = intent.getStringExtra("tcp_line");
                Log.d("Tcp_Udp", "receive_broadcast:" + tcp_json);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }
    }


}
