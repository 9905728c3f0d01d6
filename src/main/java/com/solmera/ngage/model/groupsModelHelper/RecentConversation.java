/*
 * Holds one recent conversation entry: the post's text, id and time, its up and down vote counts,
 * and the id and name of the group it belongs to. It is a plain bean with a getter and a setter
 * per field and no logic of its own.
 */
package com.solmera.ngage.model.groupsModelHelper;

public class RecentConversation {

    private String post_text;
    private String post_id;
    private int up_vote_count;
    private int down_vote_count;
    /**
     * Exposed through getGroup_Id and setGroup_Id, which use a capital I, unlike the field name.
     */
    private String group_id;
    /**
     * Kept as a string, so any date formatting happens before it is set.
     */
    private String post_time;
    private String group_name;


    public String getPost_text() {
        return post_text;
    }

    public void setPost_text(String post_text) {
        this.post_text = post_text;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public int getUp_vote_count() {
        return up_vote_count;
    }

    public void setUp_vote_count(int up_vote_count) {
        this.up_vote_count = up_vote_count;
    }

    public int getDown_vote_count() {
        return down_vote_count;
    }

    public void setDown_vote_count(int down_vote_count) {
        this.down_vote_count = down_vote_count;
    }

    public String getGroup_Id() {
        return group_id;
    }

    public void setGroup_Id(String group_id) {
        this.group_id = group_id;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
