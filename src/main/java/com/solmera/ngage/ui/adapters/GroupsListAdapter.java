/*
 * Adapts a list of FeedbackGroup objects for a ListView, one freshly inflated row per call. Each
 * row shows the group name and, for groups whose type is exactly "Private", an icon that shows a
 * short toast when tapped. Tapping a row opens ConversationsActivity with that group's id and name
 * as extras.
 */
package com.solmera.ngage.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.model.groupsModelHelper.FeedbackGroup;
import com.solmera.ngage.ui.activity.ConversationsActivity;

import java.util.List;

public class GroupsListAdapter extends ArrayAdapter<FeedbackGroup> {
    protected Context context;
    protected int resourceId;
    protected List<FeedbackGroup> feedbackGroups;

    public GroupsListAdapter(Context context, int resource, List<FeedbackGroup> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.feedbackGroups = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View singleItem = inflater.inflate(R.layout.group_list_item, parent, false);

        TextView groupNameTextView = (TextView) singleItem.findViewById(R.id.groupName_TV);
        final ImageView groupTypeImageView = (ImageView) singleItem.findViewById(R.id.groupType_IV);

        groupNameTextView.setText(feedbackGroups.get(position).getName());
        Log.v("feedbackGroupName", feedbackGroups.get(position).getName());
        // Only private groups change the icon; since each row is inflated anew, other rows keep
        // the visibility given in the layout.
        if (feedbackGroups.get(position).getGroupType().contentEquals("Private")) {
            groupTypeImageView.setVisibility(View.VISIBLE);
            groupTypeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Private Group", Toast.LENGTH_SHORT).show();
                }
            });
        }

        singleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConversationsActivity.class);
                // position is captured by the listener, so the tap reads whatever group is at that
                // index in the list when tapped.
                intent.putExtra("groupId", feedbackGroups.get(position).getId());
                intent.putExtra("groupName", feedbackGroups.get(position).getName());
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return singleItem;
    }

    /**
     * Same rounded, DARKEN-tinted background helper as in the other adapters.
     */
    protected void setBadge(TextView textView, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(5);
        shape.setColorFilter(color, PorterDuff.Mode.DARKEN);
        textView.setBackground(shape);
    }

}
