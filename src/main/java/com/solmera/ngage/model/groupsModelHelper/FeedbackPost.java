/*
 * Holds one post in a feedback conversation tree: its text, vote counts, the current user's vote
 * state, its replies and a display time. The children list nests more posts of the same type, so a
 * whole thread is one FeedbackPost graph that PostItemHolder walks to build tree nodes. The vote
 * buttons change the counts and the vote state in place, so the object also serves as the row's
 * live state.
 */
package com.solmera.ngage.model.groupsModelHelper;

import com.solmera.ngage.util.Helper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FeedbackPost implements Serializable {

    private String id;
    private String text;
    private int upvote;
    private int downvote;
    /**
     * Direct replies. This may be null, which the view treats the same as an empty list: no reply
     * label and no child nodes.
     */
    private List<FeedbackPost> children;
    private String post_time;
    /**
     * "1" marks an up-vote by the user and "0" a down-vote. Any other value, such as "NA", means
     * no vote. The holder calls contentEquals on it for every votable row, so it must be set for
     * those rows.
     */
    private String is_up_voted;
    /**
     * 1 marks a post that comes from feedback. It becomes the "true"/"false" vote parameter and
     * decides which parent id a reply carries.
     */
    private int isFromFeedback;

    /**
     * Only "1" renders the post as a question. Null or any other value renders it as a votable
     * post.
     */
    private String is_question;

    public String getIs_question() {
        return is_question;
    }

    public void setIs_question(String is_question) {
        this.is_question = is_question;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getIs_up_voted() {
        return is_up_voted;
    }

    public void setIs_up_voted(String is_up_voted) {
        this.is_up_voted = is_up_voted;
    }

    public int getIsFromFeedback() {
        return isFromFeedback;
    }

    public void setIsFromFeedback(int isFromFeedback) {
        this.isFromFeedback = isFromFeedback;
    }

    /**
     * post_time is stamped with the current moment, formatted by Helper.longDate, rather than
     * taken as an argument. setPost_time can replace it afterward.
     */
    public FeedbackPost(String id, String text, int upVote, int downVote,
                        List<FeedbackPost> children, String isUpvoted, int isFromFeedback){
        this.id = id;
        this.text = text;
        this.upvote = upVote;
        this.downvote = downVote;
        this.children = children;
        this.is_up_voted = isUpvoted;
        this.isFromFeedback = isFromFeedback;

        // setting post time
        post_time = Helper.longDate(new Date(System.currentTimeMillis()));

    }

    public List<FeedbackPost> getChildren() {
        return children;
    }

    public void setChildren(List<FeedbackPost> children) {
        this.children = children;
    }

    public int getDownvote() {
        return downvote;
    }

    public void setDownvote(int downvote) {
        this.downvote = downvote;
    }

    public int getUpvote() {
        return upvote;
    }

    public void setUpvote(int upvote) {
        this.upvote = upvote;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
