/*
 * Lists recent group posts in a ListView, showing each post's text, group name, time and up and
 * down vote counts. Tapping a row opens ConversationsActivity for that post's group, passing the
 * group id and name as extras.
 */
package com.solmera.ngage.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solmera.ngage.R;
import com.solmera.ngage.model.groupsModelHelper.RecentConversation;
import com.solmera.ngage.ui.activity.ConversationsActivity;

import java.util.List;

public class RecentConversationListAdapter extends ArrayAdapter<RecentConversation> {
    protected List<RecentConversation> conversations;
    protected Context context;
    protected int resourceId;

    public RecentConversationListAdapter(Context context, int resource, List<RecentConversation> conversations) {
        super(context, resource, conversations);
        this.resourceId = resource;
        this.context = context;
        this.conversations = conversations;
    }

    /**
     * Inflates a fresh row on every call and never reuses convertView, so each scroll step builds
     * new views and attaches a new click listener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false lets the root's layout parameters resolve against
        // the ListView without adding the row to it here.
        View view = layoutInflater.inflate(R.layout.recent_conversation_list_item, parent, false);
        final TextView conversationTextView = (TextView) view.findViewById(R.id.conversation_text_TextView);
        TextView voteCountMainTextView = (TextView) view.findViewById(R.id.upvote_TextView);
        TextView downVotesTextView = (TextView) view.findViewById(R.id.downvote_TextView);
        TextView dateTimeTextView = (TextView) view.findViewById(R.id.dateAndTime_TV);
        TextView groupNameTextView = (TextView) view.findViewById(R.id.groupName_TV);

        conversationTextView.setText(conversations.get(position).getPost_text());
        groupNameTextView.setText(conversations.get(position).getGroup_name());
        dateTimeTextView.setText(conversations.get(position).getPost_time());
        // Counts are prefixed with a space for spacing, so an up-vote count of 3 shows as " 3".
        voteCountMainTextView.setText(" "+String.valueOf(conversations.get(position).getUp_vote_count()));
        downVotesTextView.setText(" "+String.valueOf(conversations.get(position).getDown_vote_count()));

        // position is captured as final, and the list is read at tap time, so if the list changed
        // since this row was drawn the extras come from whatever now sits at that index.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ConversationsActivity.class);
                // NEW_TASK allows starting the activity from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("groupId",conversations.get(position).getGroup_Id());
                intent.putExtra("groupName",conversations.get(position).getGroup_name());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Builds a new rounded drawable (corner radius 5) tinted with the given color in DARKEN mode
     * and replaces the view's whole background.
     */
    protected void setBadge(TextView view, int color) {
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(5);
        bgShape.setColorFilter(color, PorterDuff.Mode.DARKEN);
        view.setBackground(bgShape);
    }
}
