/*
 * Lists broadcast messages in a ListView and lets the user mark unread ones as read. Each row
 * shows the HTML-rendered message, sender and date; for rows whose status is exactly "Unread",
 * tapping the mark-as-read text starts an UpdateBroadcastMessageAsRead request. When the server
 * accepts it, the request reports the stored unread count minus one to the OnDataChangeListener
 * and hides the tapped text. The listener lives in a static field, so every instance shares it and
 * the most recently constructed adapter sets it.
 */
package com.solmera.ngage.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.model.modelHelper.BroadcastMessage;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

public class BrodcastMessagesListAdapter extends ArrayAdapter implements Constants {
    /**
     * Static so the static nested request class can reach it; each constructor call replaces it.
     */
    static OnDataChangeListener mOnDataChangeListener;
    protected Context context;
    protected int resourceId;
    protected List<BroadcastMessage> broadcastMessages;

    public BrodcastMessagesListAdapter(Context context, int resource, List<BroadcastMessage> objects, OnDataChangeListener onDataChangeListener) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.broadcastMessages = objects;
        BrodcastMessagesListAdapter.mOnDataChangeListener = onDataChangeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so the visibility set below always starts from
        // the layout's defaults.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View singleItem = inflater.inflate(R.layout.boadcast_message_list_item, parent, false);

        TextView broadcastMessageTextView = (TextView) singleItem.findViewById(R.id.broadcastMessage_TV);
        TextView broadcastMessageSenderTextView = (TextView) singleItem.findViewById(R.id.broadcastSender_TV);
        TextView broadcastSentDateTextView = (TextView) singleItem.findViewById(R.id.broadcastDate_TV);
        TextView markAsRead_TV = (TextView) singleItem.findViewById(R.id.markAsRead_TV);

        broadcastMessageTextView.setText(Html.fromHtml(broadcastMessages.get(position).getBroadcastMessage()));

        broadcastMessageSenderTextView.setText(broadcastMessages.get(position).getBroadcastMessageSender());

        broadcastSentDateTextView.setText(broadcastMessages.get(position).getSentDateTime());

        // contentEquals is case-sensitive, so only the exact text "Unread" shows the link; any
        // other status hides it.
        if (broadcastMessages.get(position).getViewStatus().contentEquals("Unread")) {
            markAsRead_TV.setVisibility(View.VISIBLE);
            markAsRead_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UpdateBroadcastMessageAsRead(context, broadcastMessages.get(position), markAsRead_TV).start();
                }
            });
        } else {
            markAsRead_TV.setVisibility(View.GONE);
        }

        return singleItem;
    }

    protected void setBadge(TextView textView, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(5);
        shape.setColorFilter(color, PorterDuff.Mode.DARKEN);
        textView.setBackground(shape);
    }

    /**
     * One instance per tap: start sends the PUT with this object as the OkHttp callback, and the
     * callbacks post any UI work to mHandler.
     */
    public static class UpdateBroadcastMessageAsRead implements Callback {
        protected Context mContext;
        /**
         * Created with the object, on the main thread when built from the row click, so posted
         * Runnables run on that thread even if OkHttp calls back from another one.
         */
        private Handler mHandler = new Handler();
        private BroadcastMessage broadcastMessage;
        private TextView view;

        protected UpdateBroadcastMessageAsRead(Context context, BroadcastMessage broadcastMessageUpdateAsRead, TextView textView) {
            this.mContext = context;
            this.broadcastMessage = broadcastMessageUpdateAsRead;
            this.view = textView;
        }

        protected void start() {
            String clientName = Helper.pref(mContext).getString("clientName", "");
            // The stored mobile number is sent as the hostName parameter.
            String hostName = Helper.pref(mContext).getString("mobile", "");

            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clientName", clientName);
                params.put("hostName", hostName);
                params.put("userBroadcastMessageId", "" + broadcastMessage.getId());
                // Exceptions raised while building or sending the request are only logged, so the
                // row stays unchanged.
                Helper.httpPut("updateUserBroadcastMessageStatus", params, MediaType.parse("application/xml; charset=utf-8"), "", this);
            } catch (Exception ex) {
                Log.w(getClass().getName(), ex.getMessage(), ex);
            }
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            Log.e(getClass().getName(), e.getMessage(), e);

            // A connection failure only shows a toast; the row keeps its mark-as-read text so the
            // user can tap again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Cannot connect to the server at this point. Please check that you are connected to the internet and try again.", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // The body is not read, so it is closed at once to release the connection.
            response.close();
            // A non-success status is only logged, leaving the row as it was.
            if (!response.isSuccessful()) {
                Log.e(BrodcastMessagesListAdapter.class.getSimpleName(), "Failed to update status");
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the count update and hiding the text depend on a listener being
                        // set. Example: with 3 stored under unreadCountBroadcasts the listener
                        // receives 2.
                        if (mOnDataChangeListener != null) {
                            int unreadCountBroadcasts = Helper.pref(mContext).getInt("unreadCountBroadcasts", 0);
                            mOnDataChangeListener.onDataChanged(unreadCountBroadcasts - 1);
                            view.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    public interface OnDataChangeListener {
        public void onDataChanged(int count);
    }
}
