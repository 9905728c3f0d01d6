/*
 * Exercises the demo organisation's groups end to end: the groups board and its
 * recent-conversations toggle in BoardActivity, and ConversationsActivity's conversation tree with
 * new posts, replies, votes and server failures. Views are found by their text. row walks the view
 * tree for a shown TextView with exactly that text, post climbs from there to the enclosing tree
 * item, and tap climbs to the nearest view that takes clicks. stored and myVote read the server's
 * posts and votes back, so each test checks both the screen and what the server kept.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmera.ngage.start.Host;
import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.ConversationsActivity;
import com.solmera.ngage.ui.fragments.GroupsFragment;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: groups board, recent conversations, the conversation tree, posts, replies and votes. */
public class GroupsTest extends AppTestBase {

    /**
     * Opens board 4, the groups board, after registering. Callers still check the result, because
     * a disabled organisation gets a toast instead of the groups fragment.
     */
    private Activity openGroupsBoard() {
        registerDemoUser();
        Activity board = host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        board.findViewById(Constants.BOARD_IDS[4]).performClick();
        host.settle();
        return board;
    }

    /**
     * Starts the conversation screen directly with the group id and name extras. The cast fails if
     * settle returns any other activity.
     */
    private ConversationsActivity openGroup(String id, String name) {
        registerDemoUser();
        host.open(new Intent(host.app, ConversationsActivity.class)
                .putExtra("groupId", id).putExtra("groupName", name));
        return (ConversationsActivity) host.settle();
    }

    /** The row of the tree, the list or a dialog showing exactly this text, or null. */
    private static View row(View v, String text) {
        // The search is depth-first over children in order, so the first shown match wins. isShown
        // skips views that hold the text but are not visible.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View post(Activity a, String text) {
        View v = row(a.getWindow().getDecorView(), text);
        while (v != null && v.getId() != R.id.conversation_tree_item_RL) v = (View) v.getParent();
        return v;
    }

    /** Taps the view, or its nearest ancestor that takes taps (a tree node toggles there). */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static String label(View post, int id) {
        return ((TextView) post.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first server post with exactly this text, or null, so a post the server refused
     * shows up as null.
     */
    private StubServer.Post stored(String text) {
        for (StubServer.Post p : server.org("DemoCorp").posts) if (p.text.equals(text)) return p;
        return null;
    }

    /**
     * Returns this user's vote on the post: TRUE for up, FALSE for down, null for none. The count
     * check asserts the server keeps at most one vote per user and post, so a second vote must
     * replace the first.
     */
    private Boolean myVote(String postId) {
        Boolean up = null;
        int n = 0;
        for (StubServer.Vote v : server.org("DemoCorp").votes) {
            if (v.postId.equals(postId) && v.user.equals("EMP001")) { up = v.up; n++; }
        }
        assertTrue(n <= 1);
        return up;
    }

    @Test
    public void groupListOpensConversationTree() {
        Activity board = openGroupsBoard();
        ListView groups = board.findViewById(R.id.groupsdata_ListView);
        // Rows are built through the adapter. Index 0 is All company and index 1 is Product team,
        // as the label and extras below confirm.
        assertEquals(2, groups.getAdapter().getCount());
        View product = groups.getAdapter().getView(1, null, groups);
        assertEquals("Product team", label(product, R.id.groupName_TV));
        assertEquals(View.VISIBLE, product.findViewById(R.id.groupType_IV).getVisibility());
        // The click is performed on the built row itself, so the row, not the ListView, must own
        // the handler that starts the conversation screen.
        groups.getAdapter().getView(0, null, groups).performClick();
        Intent started = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(ConversationsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("groupId"));
        assertEquals("All company", started.getStringExtra("groupName"));

        Activity conv = host.settle();
        assertTrue(conv instanceof ConversationsActivity);
        assertEquals("All company Conversations", ((ConversationsActivity) conv).getSupportActionBar().getTitle());
        View welcome = post(conv, "Welcome to the new groups space!");
        // The welcome post comes from the server's data with two up-votes and one reply.
        assertEquals("2", label(welcome, R.id.upvote_TextView));
        assertEquals("Replies 1", label(welcome, R.id.replies_TextView));
        assertNotNull(row(conv.getWindow().getDecorView(), "How can we make Monday meetings better?"));
    }

    @Test
    public void recentConversationsToggleAndOpenTheirGroup() {
        Activity board = openGroupsBoard();
        TextView toggle = board.findViewById(R.id.groupsConvtoggleLink_TV);
        assertTrue(toggle.isShown());
        toggle.performClick();
        assertEquals("Show groups", toggle.getText().toString());
        ListView recent = board.findViewById(R.id.recentConvdata_ListView);
        assertTrue(recent.isShown());
        View newest = recent.getAdapter().getView(0, null, recent);
        assertEquals("Release planning moves to Thursday this week.", label(newest, R.id.conversation_text_TextView));
        assertEquals("Product team", label(newest, R.id.groupName_TV));
        // The down-vote count text carries a leading space, so the exact string is compared.
        assertEquals(" 1", label(newest, R.id.downvote_TextView));
        // A recent conversation opens its own group, group 2, not the first group in the list.
        newest.performClick();
        Intent started = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(ConversationsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("groupId"));
        toggle.performClick();
        assertEquals("Show recent conversations", toggle.getText().toString());
        assertTrue(board.findViewById(R.id.groupsdata_ListView).isShown());
    }

    @Test
    public void groupsBoardIsRefusedWhenOrganisationDisablesGroups() {
        // Groups are disabled before registering, so the fetched config must make board 4 refuse
        // to open.
        server.org("DemoCorp").config.isGroupsEnabled = false;
        Activity board = openGroupsBoard();
        assertEquals("Groups feature has not been enabled for your organisation", ShadowToast.getTextOfLatestToast());
        assertFalse(((BoardActivity) board).getSupportFragmentManager().findFragmentById(R.id.container) instanceof GroupsFragment);
    }

    @Test
    public void newPostIsStoredAndShownInTree() {
        ConversationsActivity conv = openGroup("2", "Product team");
        EditText text = conv.findViewById(R.id.startConv_ET);
        View send = conv.findViewById(R.id.postConv_IB);
        send.performClick();
        host.settle();
        // An empty post is dropped, and the button must stay enabled for the next attempt.
        assertTrue("an empty tap must not lock the post button", send.isEnabled());
        text.setText("Demo moved to Friday.");
        send.performClick();
        host.settle();
        StubServer.Post p = stored("Demo moved to Friday.");
        assertNotNull(p);
        assertEquals("2", p.groupId);
        assertEquals("EMP001", p.author);
        assertNull(p.parentId);
        assertNotNull(post(conv, "Demo moved to Friday."));
        // A successful post clears the text box and leaves the button enabled.
        assertEquals("", text.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void firstPostsOfAnEmptyGroupAreShownOnce() {
        // Removing every group 2 post on the server makes the group start empty, so its
        // no-conversations text shows.
        server.org("DemoCorp").posts.removeIf(p -> p.groupId.equals("2"));
        ConversationsActivity conv = openGroup("2", "Product team");
        assertTrue(conv.findViewById(R.id.noConversations_TV).isShown());
        EditText text = conv.findViewById(R.id.startConv_ET);
        for (String t : new String[] {"First topic", "Second topic"}) {
            text.setText(t);
            conv.findViewById(R.id.postConv_IB).performClick();
            host.settle();
        }
        assertFalse(conv.findViewById(R.id.noConversations_TV).isShown());
        // Host.texts collects the screen's texts. A count of one for each topic means neither post
        // was shown twice after the empty group got its first posts.
        assertEquals(1, Host.texts(conv).stream().filter("First topic"::equals).count());
        assertEquals(1, Host.texts(conv).stream().filter("Second topic"::equals).count());
    }

    /**
     * Opens the reply dialog from the parent's post button and checks the dialog shows the
     * parent's text. It then sends the reply and expects the dialog closed; callers check the
     * server and the tree.
     */
    private void reply(ConversationsActivity conv, View parent, String text) {
        parent.findViewById(R.id.post_IB).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(row(dialog.getWindow().getDecorView(), label(parent, R.id.conversation_text_TextView)));
        ((EditText) dialog.findViewById(R.id.post_ET)).setText(text);
        dialog.findViewById(R.id.post_Button).performClick();
        host.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void repliesToPostsAndFeedbackResponsesAreStoredAndShown() {
        ConversationsActivity conv = openGroup("1", "All company");
        View welcome = post(conv, "Welcome to the new groups space!");
        reply(conv, welcome, "Glad to be here.");
        // The reply takes the welcome post's server id 301 as its parent, and the replies count
        // goes from 1 to 2.
        assertEquals("301", stored("Glad to be here.").parentId);
        assertNotNull(post(conv, "Glad to be here."));
        assertEquals("Replies 2", label(welcome, R.id.replies_TextView));

        // Tapping the question toggles its tree node open, so its responses become shown and can
        // be found by row.
        tap(row(conv.getWindow().getDecorView(), "How can we make Monday meetings better?"));
        host.settle();
        View response = post(conv, "Send the notes afterwards.");
        reply(conv, response, "Yes, within a day.");
        // A reply to a response takes the response's id 305 as its parent, just as a reply to a
        // top-level post does.
        assertEquals("305", stored("Yes, within a day.").parentId);
        assertEquals("Replies 1", label(response, R.id.replies_TextView));
        assertNotNull(post(conv, "Yes, within a day."));
    }

    @Test
    public void postingWorksAfterAFailedLoadAndFailuresAreShown() throws Exception {
        // With the server stopped, the group's first load fails. A new server on the same port
        // then has to accept posts from that screen.
        server.stop();
        ConversationsActivity conv = openGroup("2", "Product team");
        // Assigned back to the field, so stopBackend stops this new server after the test.
        server = StubServer.start(Constants.PORT);
        EditText text = conv.findViewById(R.id.startConv_ET);
        text.setText("Back online.");
        conv.findViewById(R.id.postConv_IB).performClick();
        host.settle();
        assertNotNull(post(conv, "Back online."));

        // An unknown organisation name makes the server refuse the post; the button must come back
        // enabled and nothing may be stored.
        Helper.edit(host.app).putString("clientName", "NoSuchCorp").commit();
        text.setText("Refused.");
        conv.findViewById(R.id.postConv_IB).performClick();
        host.settle();
        assertTrue(conv.findViewById(R.id.postConv_IB).isEnabled());
        assertNull(stored("Refused."));

        // With the server down, the reply fails and its toast is checked. The restart at the end
        // leaves stopBackend a started server to stop.
        server.stop();
        reply(conv, post(conv, "Back online."), "Lost?");
        assertEquals("Cannot connect to the server at this point. Your reply was not posted.", ShadowToast.getTextOfLatestToast());
        server = StubServer.start(Constants.PORT);
    }

    @Test
    public void votesChangeServerCountsAndReplaceEarlierVote() {
        ConversationsActivity conv = openGroup("1", "All company");
        View welcome = post(conv, "Welcome to the new groups space!");
        // Up falls from 2 to 1 while down shows 1, so this user's earlier vote on post 301 is
        // replaced, not added to; myVote confirms one stored down-vote.
        welcome.findViewById(R.id.downvote_IB).performClick();
        host.settle();
        assertEquals("Successfully submitted vote", ShadowToast.getTextOfLatestToast());
        assertEquals("1", label(welcome, R.id.upvote_TextView));
        assertEquals("1", label(welcome, R.id.downvote_TextView));
        assertEquals(Boolean.FALSE, myVote("301"));

        tap(row(conv.getWindow().getDecorView(), "How can we make Monday meetings better?"));
        host.settle();
        View response = post(conv, "Send the notes afterwards.");
        // The response's up count reaching 1, with a TRUE vote stored for 305, shows a first vote
        // is kept on the server.
        response.findViewById(R.id.upvote_IB).performClick();
        host.settle();
        assertEquals("1", label(response, R.id.upvote_TextView));
        assertEquals(Boolean.TRUE, myVote("305"));

        // reopening shows the server's counts
        conv.finish();
        // Reopening loads the tree again from the server, so a down count of 1 shows the vote was
        // stored, not only drawn.
        ConversationsActivity again = openGroup("1", "All company");
        assertEquals("1", label(post(again, "Welcome to the new groups space!"), R.id.downvote_TextView));
    }
}
