/*
 * Adapts a list of FeedbackPost objects for a ListView, inflating a fresh row per call. Posts with
 * no children use the compact recent-conversation layout, while those with children use the
 * conversation layout and show a replies count; both show the post text and its upvote and
 * downvote values.
 */
package com.solmera.ngage.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solmera.ngage.R;
import com.solmera.ngage.model.groupsModelHelper.FeedbackPost;

import java.util.List;

public class ConversationsListAdapter extends ArrayAdapter<FeedbackPost> {
    protected Context context;
    protected int resourceId;
    protected List<FeedbackPost> feedbackPosts;

    public ConversationsListAdapter(Context context, int resource, List<FeedbackPost> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.feedbackPosts = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View singleItem = null;
        // Posts without replies use the compact layout; others show the reply count
        if (feedbackPosts.get(position).getChildren().isEmpty()) {
            singleItem = inflater.inflate(R.layout.recent_conversation_list_item, parent, false);
        } else {
            // For a post with three children this shows "Replies 3"; the view is made visible here
            // so the count shows whatever that view's default visibility in the layout.
            singleItem = inflater.inflate(R.layout.conversation_list_item, parent, false);
            TextView repliesTextView = (TextView) singleItem.findViewById(R.id.replies_TextView);
            repliesTextView.setVisibility(View.VISIBLE);
            repliesTextView.setText("Replies " + feedbackPosts.get(position).getChildren().size());
        }

        // Both layouts must contain these three view ids, since they are looked up the same way
        // whichever layout was inflated.
        TextView conversationTextTextView = (TextView) singleItem.findViewById(R.id.conversation_text_TextView);
        TextView numberOfUpvotesTextView = (TextView) singleItem.findViewById(R.id.upvote_TextView);
        TextView numberOfDownvotesTextView = (TextView) singleItem.findViewById(R.id.downvote_TextView);

        conversationTextTextView.setText(feedbackPosts.get(position).getText());    // Conversation

        numberOfUpvotesTextView.setText(feedbackPosts.get(position).getUpvote());

        numberOfDownvotesTextView.setText(feedbackPosts.get(position).getDownvote());

        return singleItem;
    }

    /**
     * Gives the view a rounded background (corner radius 5) tinted with color in DARKEN mode.
     */
    protected void setBadge(TextView textView, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(5);
        shape.setColorFilter(color, PorterDuff.Mode.DARKEN);
        textView.setBackground(shape);
    }
}
