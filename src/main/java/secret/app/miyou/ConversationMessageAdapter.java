/*
 * Adapts a caller-owned list of Chat messages to chat rows and reuses convertView when the list
 * recycles one. Each row's gravity, date and text come from the Chat at that position.
 */
package secret.app.miyou;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import secret.app.R;
import secret.app.model.Chat;

/**
 * A row a message, with its date and text: the user's own on the right, the friend's on the left.
 */
public class ConversationMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the caller must call notifyDataSetChanged after changing it.
     */
    private List<Chat> data;

    public ConversationMessageAdapter(Context context, List<Chat> data) {
        this.context = context;
        this.data = data;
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
        // The position doubles as the id, so ids shift when messages are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent but not attached, because the ListView attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chat, parent, false);
        }
        // Every property is set again on each call, since a recycled view still shows its previous
        // message.
        Chat chat = data.get(position);
        ((LinearLayout) convertView).setGravity(chat.getType() == 1 ? Gravity.RIGHT : Gravity.LEFT);
        ((TextView) convertView.findViewById(R.id.text_chat_date)).setText(chat.getDate());
        ((TextView) convertView.findViewById(R.id.text_chat_content)).setText(chat.getText());
        return convertView;
    }
}
