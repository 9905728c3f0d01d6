/*
 * Renders each FeedbackPost as a row of an AndroidTreeView and handles voting and replying from
 * that row. createNodeView picks either a question layout or a votable post layout and indents the
 * row by tree level. It adds a TreeNode for each child, so the tree grows as nodes are drawn. Vote
 * clicks update the counts and icons at once and then UpdateVotes sends the vote. The reply button
 * opens a dialog whose text SubmitPost sends as XML; on success the reply is added as a new child
 * node. The activity, groupId and dialog are static fields, so the nested request classes read
 * whatever the most recent holder set.
 */
package com.solmera.ngage.model.groupsModelHelper;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.ui.activity.ConversationsActivity;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class PostItemHolder extends TreeNode.BaseNodeViewHolder<FeedbackPost> implements Constants {

    /**
     * This is static and overwritten by every constructor call. The nested request classes use it
     * to run their results on the UI thread.
     */
    private static ConversationsActivity activity;

    /**
     * Taken from ConversationsActivity.getLatestContext() rather than from the constructor
     * argument, and cast to ConversationsActivity. That method must therefore return such an
     * activity.
     */
    private Context mContext;

    // TextViews
    private TextView conversation_text_TV;
    /**
     * The widget fields are filled in createNodeView and read by the click listeners it installs
     * on the same row.
     */
    private TextView upvote_TV;
    private TextView downvote_TV;
    private TextView postTime_TV;
    private TextView replies_TV;
    private TextView question_TV;

    // RelativeLayout
    private RelativeLayout feedback_RL;

    // ImageButtons
    private ImageButton upvote_IB;
    private ImageButton downvote_IB;
    private ImageButton post_IB;

    // View
    private View childView;

    // corresponding groupId
    private static String groupId;

    private boolean loaded;

    // Dialog for posting response to feeback
    private static Dialog dialog;


    /**
     * The context argument goes only to the superclass. The holder itself uses the latest
     * ConversationsActivity and reads the group id from its "groupId" intent extra, overwriting
     * the shared static values for all holders.
     */
    public PostItemHolder(Context context) {
        super(context);

        mContext = ConversationsActivity.getLatestContext();

        activity = (ConversationsActivity) mContext;
        groupId = ((ConversationsActivity)mContext).getIntent().getStringExtra("groupId");
    }

    @SuppressWarnings("deprecation")
    @Override
    public View createNodeView(final TreeNode node, final FeedbackPost value) {
        // Inflation uses the base class's context field, while the listeners below use mContext.
        final LayoutInflater inflater = LayoutInflater.from(context);

        final View view;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The left margin grows by 10 per tree level; for example, a level-3 reply is indented 30
        // pixels. Top, right and bottom margins stay at 2.
        params.setMargins(node.getLevel() * 10, 2, 2, 2);

        // A post is shown as a question only when is_question is exactly "1". The null check keeps
        // posts without that field on the votable layout.
        if (value.getIs_question()!= null && value.getIs_question().contentEquals("1")) {
            view = inflater.inflate(R.layout.question_view_tree_item, null, false);

            feedback_RL = (RelativeLayout) view.findViewById(R.id.question_tree_item_RL);
            question_TV = (TextView) view.findViewById(R.id.question_text_TextView);

            question_TV.setText(value.getText());
            // Children are attached to the node while its view is being built, so a question's
            // replies join the tree once this node is drawn. A null or empty list adds nothing.
            if (value.getChildren() != null){
                if (!value.getChildren().isEmpty()){
                    for (FeedbackPost post : value.getChildren()){
                        node.addChild(new TreeNode(post));
                    }
                }
            }

            // A question row gets the same level-based indent as a post row, but no vote, time or
            // reply widgets.
            feedback_RL.setLayoutParams(params);
        }
        else {
            view = inflater.inflate(R.layout.conversation_list_item, null, false);

            conversation_text_TV = (TextView) view.findViewById(R.id.conversation_text_TextView);
            upvote_TV = (TextView) view.findViewById(R.id.upvote_TextView);
            upvote_IB = (ImageButton) view.findViewById(R.id.upvote_IB);
            downvote_IB = (ImageButton) view.findViewById(R.id.downvote_IB);
            downvote_TV = (TextView) view.findViewById(R.id.downvote_TextView);
            postTime_TV = (TextView) view.findViewById(R.id.dateAndTime_TV);
            post_IB = (ImageButton) view.findViewById(R.id.post_IB);
            replies_TV = (TextView) view.findViewById(R.id.replies_TextView);
            feedback_RL = (RelativeLayout) view.findViewById(R.id.conversation_tree_item_RL);

            childView = view.findViewById(R.id.child_view);

            // The child_view marker is hidden on level-1 rows and shown on deeper ones.
            if (node.getLevel() == 1){
                childView.setVisibility(View.GONE);
            }
            else{
                childView.setVisibility(View.VISIBLE);
            }

            feedback_RL.setLayoutParams(params);

            postTime_TV.setText(value.getPost_time());
            conversation_text_TV.setText(value.getText());
            // "1" shows the up-voted icon and "0" the down-voted icon. Any other value, such as
            // "NA", leaves the layout's default icons.
            if (value.getIs_up_voted().contentEquals("1")) {
                upvote_IB.setBackgroundResource(R.drawable.upvoted);
            }
            else if (value.getIs_up_voted().contentEquals("0")){
                downvote_IB.setBackgroundResource(R.drawable.downvoted);
            }

            upvote_TV.setText(String.valueOf(value.getUpvote()));
            downvote_TV.setText(String.valueOf(value.getDownvote()));

            // The reply label counts the children list; three children show "Replies 3". With no
            // children the label is INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            if (value.getChildren() != null) {
                if (!value.getChildren().isEmpty()) {
                    replies_TV.setVisibility(View.VISIBLE);
                    replies_TV.setText("Replies " + value.getChildren().size());
                    for (FeedbackPost post : value.getChildren()) {
                        node.addChild(new TreeNode(post));
                    }
                }
                else{
                    replies_TV.setVisibility(View.INVISIBLE);
                }
            }
            else{
                replies_TV.setVisibility(View.INVISIBLE);
            }

            // detect if this is the post I need to navigate through
            if (ConversationsActivity.isFromNotification() &&
                    activity.getIntent().hasExtra("postId")) {
                if (activity.getIntent().getStringExtra("postId")
                        .contentEquals(value.getId())) {
                    node.setSelected(true);
                }
            }

            upvote_IB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A second up-vote on an already up-voted post does nothing, so the count
                    // cannot rise twice.
                    if (value.getIs_up_voted().contentEquals("1")){
                        return;
                    }

                    String isFeedback = (value.getIsFromFeedback() == 1) ? "true" : "false";

                    // Switching from a down-vote first takes one off the down count. For example,
                    // 2 up and 4 down become 3 up and 3 down.
                    if (value.getIs_up_voted().contentEquals("0")){
                        int downvotes = value.getDownvote();

                        downvotes -= 1;

                        downvote_TV.setText(downvotes + "");

                        value.setDownvote(downvotes);
                    }

                    // increase number of up-votes
                    int upvotes = value.getUpvote();

                    upvotes += 1;

                    upvote_TV.setText(upvotes + "");

                    value.setUpvote(upvotes);

                    // The model is updated along with the views so that later clicks on this row
                    // see the new vote state.
                    value.setIs_up_voted("1");

                    upvote_IB.setBackgroundResource(R.drawable.upvoted);
                    // Resetting the down icon clears any earlier down-vote highlight.
                    downvote_IB.setBackgroundResource(R.drawable.downvote);

                    // make POST request to record vote in datastore
                    UpdateVotes updateVotes = new UpdateVotes(mContext,
                            isFeedback, "true", value.getId());

                    // The display has already changed when the request starts. UpdateVotes does
                    // not touch these views, so the numbers shown are the local ones whatever the
                    // server replies.
                    updateVotes.start();

                }
            });

            downvote_IB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This mirrors the up-vote handler. A repeated down-vote is ignored, and an
                    // earlier up-vote is taken back first; for example, 3 up and 1 down become 2
                    // up and 2 down.
                    if (value.getIs_up_voted().contentEquals("0")){
                        return;
                    }
                    String isFeedback = (value.getIsFromFeedback() == 1) ? "true" : "false";

                    if (value.getIs_up_voted().contentEquals("1")){
                        // up arrow selected already
                        // hit downvote
                        int upvotes = value.getUpvote();

                        upvotes -= 1;

                        upvote_TV.setText(upvotes + "");

                        value.setUpvote(upvotes);

                    }
                    // increase number of down-votes
                    int downvotes = value.getDownvote();

                    downvotes += 1;

                    downvote_TV.setText(downvotes + "");

                    value.setDownvote(downvotes);

                    // Recording "0" makes the next down-vote click return early and lets an
                    // up-vote click undo this one.
                    value.setIs_up_voted("0");

                    upvote_IB.setBackgroundResource(R.drawable.upvote);
                    downvote_IB.setBackgroundResource(R.drawable.downvoted);

                    // make POST request to record vote in datastore
                    UpdateVotes updateVotes = new UpdateVotes(mContext,
                            isFeedback , "false", value.getId());

                    updateVotes.start();

                }
            });

            post_IB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // logic for opening dialog
                    dialog = new Dialog(mContext);
                    // The new dialog is stored in the static field, so the button handler below
                    // dismisses whichever dialog was opened most recently by any holder.
                    dialog.setTitle("Post Comment");
                    dialog.setContentView(R.layout.new_post_custom_dialog);

                    final TextView parentPost_TV = (TextView) dialog
                            .findViewById(R.id.parentPost_TV);
                    final EditText post_ET = (EditText) dialog
                            .findViewById(R.id.post_ET);
                    Button button = (Button) dialog.findViewById(R.id.post_Button);

                    // The text being answered is shown above the input box.
                    parentPost_TV.setText(value.getText());

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // toggle keyboard
                            InputMethodManager imm = (InputMethodManager)
                                    mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                            CharSequence postText = post_ET.getText();

                            // With empty text, the dialog stays open and nothing is sent.
                            if (postText == null || postText.toString().isEmpty()){
                                return;
                            }

                            // The dialog closes before the request starts. Success or failure is
                            // reported later through SubmitPost's callbacks.
                            dialog.dismiss();

                            // isPost 0 marks a reply, so SubmitPost uses this post's id as the
                            // parent. The node, tree view and value let the response add the new
                            // reply under this row.
                            SubmitPost submitPost = new SubmitPost(mContext,
                                    postText.toString(), value.getIsFromFeedback(),
                                    value.getId(), 0, node, getTreeView(), value);

                            submitPost.start();
                        }
                    });

                    // The dialog is shown only while the activity is not finishing.
                    if (!activity.isFinishing()){
                        dialog.show();
                    }



                }
            });
        }

        return view;
    }

    /**
     * Class for submitting vote to server
     */
    public static class UpdateVotes implements Callback {

        public Context mContext;
        private String isFromFeedback;
        private String isUpVote;
        private String feedbackId;


        /**
         * isFromFeedback and isUpVote are "true"/"false" strings sent as query parameters;
         * feedbackId is the voted post's id.
         */
        public UpdateVotes(Context mContext, String isFromFeedback,
                           String isUpVote, String feedbackId){
            // Both flags arrive as the strings "true" or "false" and are sent unchanged.
            this.mContext = mContext;
            this.isFromFeedback = isFromFeedback;
            this.isUpVote = isUpVote;
            this.feedbackId = feedbackId;
        }

        /**
         * The whole vote travels in query parameters with an empty body. gId is read from the
         * static groupId when the request is built.
         */
        public void start(){

            // The host name comes from the "mobile" preference and the client name from
            // "clientName". Each falls back to an empty string when unset.
            String hostname = Helper.pref(mContext)
                    .getString("mobile", "");
            String clientName =  Helper.pref(mContext)
                    .getString("clientName", "");

            try {
                Map<String, String> params = new HashMap<String, String>();

                params.put("clientName", clientName);
                params.put("hostName", hostname);
                params.put("isFromFeedback", isFromFeedback);
                params.put("isUpVote", isUpVote);
                params.put("fId", feedbackId);
                params.put("gId", groupId);

                // This object is passed as the okhttp Callback, so the outcome is handled by
                // onFailure or onResponse below. The body is an empty string.
                Helper.httpPost("submitVote", params,
                        MediaType.parse("application/xml; charset=utf-8"),
                        "", this);
            }
            catch (Exception e){
                // An exception while building or sending the request is only logged, and the vote
                // already shown stays on screen.
                Log.w(getClass().getName(), e.getMessage(), e);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // The body is not read, so it is closed at once to release the connection.
            response.close();
            // Any 2xx status counts as successful, but the toast appears only for code 200; a 204
            // reply passes silently.
            if (!response.isSuccessful()) {
                Log.e(UpdateVotes.class.getSimpleName(), "Failed to submit vote");
            } else {
                if (response.code() == 200){
                    // The toast is posted through the static activity's runOnUiThread because the
                    // callback may run on another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext,
                                    "Successfully submitted vote", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts comment on feedback to datastore
     */
    public static class SubmitPost implements Callback{

        public Context mContext;

        private AndroidTreeView aTv;
        private TreeNode node;

        private String postText;
        private long postTime;
        private int isFromFeedback;
        /**
         * For a reply, only one of the two parent ids is non-empty. For any other post, both are
         * empty.
         */
        private String parentResponseId;
        private String parentPostId;
        private int isPost;

        private FeedbackPost parent;

        public SubmitPost(Context mContext, String postText,
                          int isFromFeedback, String feedbackParentId, int isPost,
                          TreeNode node, AndroidTreeView aTv, FeedbackPost parent){
            this.mContext = mContext;

            this.postText = postText;
            // The time is captured when the object is built, not when the request is sent.
            postTime = System.currentTimeMillis();
            this.isFromFeedback = isFromFeedback;

            // isPost 0 means a reply. A reply to feedback (isFromFeedback 1) carries the parent id
            // as parentResponseId, and any other reply carries it as parentPostId. Any other
            // isPost leaves both ids empty, so the payload has no parent element.
            if (isPost == 0) {
                if (isFromFeedback == 1){
                    parentResponseId = feedbackParentId;
                    parentPostId = "";
                }
                else{
                    parentPostId = feedbackParentId;
                    parentResponseId = "";
                }
            }
            else{
                parentPostId = "";
                parentResponseId = "";
            }

            this.isPost = isPost;
            this.node = node;
            this.aTv = aTv;

            this.parent = parent;

        }

        /**
         * Only clientName and hostName go in query parameters; the comment itself goes in the
         * XML body.
         */
        public void start(){

            // The preference lookup is the same as in UpdateVotes, with empty-string defaults.
            String hostname = Helper.pref(mContext)
                    .getString("mobile", "");
            String clientName =  Helper.pref(mContext)
                    .getString("clientName", "");

            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("clientName", clientName);
                parameters.put("hostName", hostname);

                // The payload is built before the request, so a serializer error lands in the
                // catch and nothing is sent.
                String payload = createXmlPayload(hostname);

                Helper.httpPost("saveComment", parameters,
                        MediaType.parse("application/xml; charset=utf-8"), payload, this);
            }
            catch (Exception e){
                Log.w(getClass().getName(), e.getMessage(), e);
            }
        }

        /**
         * Writes a feedbackGroupPostPOJO element containing postText, postTime, groupId and
         * isPost, plus at most one parent element. A feedback reply, for example, yields isPost 0
         * and a parentResponseId but no parentPostId. startDocument is never called, so the output
         * carries no XML declaration.
         */
        protected String createXmlPayload(String hostname) throws Exception {

            XmlSerializer xml = Xml.newSerializer();
            StringWriter payload = new StringWriter();

            xml.setOutput(payload);
            xml.startTag("", "feedbackGroupPostPOJO");

            xml.startTag("", "postText");
            xml.text(postText);
            xml.endTag("", "postText");

            xml.startTag("", "postTime");
            // The millisecond time taken in the constructor is formatted by Helper.dateTime.
            xml.text(Helper.dateTime(new Date(postTime)));
            xml.endTag("", "postTime");

            xml.startTag("", "groupId");
            // groupId is the static value from the most recently constructed holder.
            xml.text(groupId);
            xml.endTag("", "groupId");

            xml.startTag("", "isPost");
            xml.text(String.valueOf(isPost));
            xml.endTag("", "isPost");

            // Empty ids are left out rather than sent as empty elements.
            if (!parentPostId.isEmpty()) {
                xml.startTag("", "parentPostId");
                xml.text(parentPostId);
                xml.endTag("", "parentPostId");
            }

            if (!parentResponseId.isEmpty()) {
                xml.startTag("", "parentResponseId");
                xml.text(parentResponseId);
                xml.endTag("", "parentResponseId");
            }

            xml.endTag("", "feedbackGroupPostPOJO");
            // endDocument flushes the serializer, so the writer holds the whole payload before
            // toString.
            xml.endDocument();

            return payload.toString();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // The reply dialog is already closed, so the user is told that the reply was not sent.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Cannot connect to the server at this point. Your reply was not posted.", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            // A failed status only closes the response and logs it. Unlike onFailure, no toast is
            // shown.
            if (!response.isSuccessful()) {
                response.close();
                Log.e(SubmitPost.class.getSimpleName(), "Failed to save post");
            } else {
                // The body is read to a string before switching threads. Parsing and the tree
                // changes run on the UI thread because they touch views.
                final String json = response.body().string();

                Log.i("saved post : ", json);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the "id" field of the reply is used. If it is missing, a
                            // JSONException is printed and the tree stays unchanged.
                            JSONObject jsonObject = new JSONObject(json);

                            // creating the child post, and adding it to the parent

                            // initiating feedback post object
                            FeedbackPost post = new FeedbackPost(jsonObject.getString("id"),
                                    postText, 0, 0, null, "NA", 0);

                            // The new reply starts with zero votes, no children, vote state "NA"
                            // and isFromFeedback 0. It is marked as a non-question so that it gets
                            // the votable layout.
                            post.setIs_question("0");

                            node.addChild(new TreeNode(post));

                            // The label is looked up in the parent row's current view, not in a
                            // stored field.
                            TextView replies_TV = ((TextView) node
                                    .getViewHolder().getView()
                                    .findViewById(R.id.replies_TextView));


                            // A visible label is recounted from the node's children, so a row that
                            // had 2 replies now shows "Replies 3". A hidden label means there were
                            // no replies before, so it shows "Replies 1".
                            if (replies_TV.isShown()) {
                                replies_TV.setText("Replies " + node
                                        .getChildren().size());
                            } else {
                                replies_TV.setVisibility(View.VISIBLE);
                                replies_TV.setText("Replies 1");
                            }

                            // Expanding the parent makes the new reply visible at once.
                            aTv.expandNode(node);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
