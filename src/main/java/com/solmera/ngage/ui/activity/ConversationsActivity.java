/*
 * Shows a group's conversation posts as an expandable tree and lets the user post new top-level
 * messages to it. onCreate reads the group from the launching intent, binds the views into static
 * fields and starts GetConversationsList. That loader fetches posts over HTTP and, on the UI
 * thread, rebuilds the tree under a fresh root; swipe-to-refresh repeats the same load. SubmitPost
 * serializes a post or reply as XML and sends it, and on success inserts the saved item into the
 * current tree, or builds the tree if the post list is empty. The nested classes reach the
 * activity's state only through static fields, and each casts its context to
 * ConversationsActivity.
 */
package com.solmera.ngage.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.model.groupsModelHelper.FeedbackPost;
import com.solmera.ngage.model.groupsModelHelper.PostItemHolder;
import com.solmera.ngage.util.Helper;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class ConversationsActivity extends AppCompatActivity {

  /**
   * Tree root shared by the loader, which replaces it on each successful load, and by SubmitPost,
   * which adds new top-level posts under it.
   */
  private static TreeNode root;
  private static ViewGroup containerView;
  /**
   * Null until the first non-empty load or first successful post; the failure handlers use null to
   * decide whether to show the inline no-connection message in place of a tree.
   */
  private static AndroidTreeView aTv;
  private static EditText startConv_ET;
  private static ImageButton postConv_IB;
  private static TextView noConversations_TV;
  /**
   * Posts from the latest load; SubmitPost checks whether it is empty to choose between building a
   * new tree view and inserting into the current one.
   */
  private static List<FeedbackPost> feedbackPostList;
  /**
   * Single progress dialog slot shared by every load; each start overwrites it, and the callbacks
   * and onDestroy dismiss whatever it holds.
   */
  private static ProgressDialog pd;
  /**
   * Read in onCreate and sent both in the conversations query and in the XML of every post.
   */
  private static String groupId;
  private static ScrollView treeScrollView;
  private static ViewTreeObserver vto;
  private static Context mContext;
  /**
   * Set when the activity was opened with a postId extra; the loader then expands and highlights
   * selected nodes, and clears it 1.5 s after highlighting.
   */
  private static boolean isFromNotification;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * Unlike isFromNotification, this per-instance flag is never cleared, so back always goes to
   * BoardActivity after a notification launch.
   */
  private boolean isNotificationBackPress = false;

  /**
   * Returns the context of the most recently created or resumed instance.
   *
   * @return Context
   */
  public static Context getLatestContext() {
    return mContext;
  }

  public static ScrollView getTreeScrollView() {
    return treeScrollView;
  }

  public static boolean isFromNotification() {
    return isFromNotification;
  }

  public static void clearIsFromNotification() {
    isFromNotification = false;
  }

  /**
   * Reads the observer from the current tree scroll view on each call and caches it in vto;
   * treeScrollView must already have been set by onCreate.
   */
  public static ViewTreeObserver getTreeObserver() {
    vto = getTreeScrollView().getViewTreeObserver();
    return vto;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set first, because the post handler and the loader read mContext and cast it to
    // ConversationsActivity.
    mContext = this;
    Intent data = getIntent();
    groupId = data.getStringExtra("groupId");
    // A postId extra marks a notification launch; only its presence is checked, its value is not
    // read here.
    if (data.hasExtra("postId")) {
      isFromNotification = true;
      isNotificationBackPress = true;
    } else {
      isFromNotification = false;
    }
    if (data.hasExtra("groupName"))
      this.getSupportActionBar().setTitle(data.getStringExtra("groupName") + " Conversations");
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setContentView(R.layout.group_conversations);
    noConversations_TV = findViewById(R.id.noConversations_TV);
    containerView = findViewById(R.id.container);
    treeScrollView = findViewById(R.id.tree_ScrollView);
    postConv_IB = findViewById(R.id.postConv_IB);
    startConv_ET = findViewById(R.id.startConv_ET);
    mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
    // A post can succeed before any load has: it then starts this group's tree.
    root = TreeNode.root();
    feedbackPostList = new ArrayList<>();
    // Reset so a new instance does not reuse a tree view that the static field still holds from an
    // earlier instance.
    aTv = null;

    postConv_IB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String postText = String.valueOf(startConv_ET.getText());
        // Blank or whitespace-only text sends nothing; otherwise the button stays disabled until a
        // SubmitPost callback re-enables it, which blocks double submission.
        if (postText != null && !postText.trim().isEmpty()) {
          postConv_IB.setEnabled(false);
          postConv_IB.setClickable(false);
          // Arguments mark a top-level post: isFromFeedback 0, empty parent id, isPost 1 and no
          // tree node, so the XML carries neither parent element.
          new SubmitPost(mContext, postText, 0, "", 1, null).start();
        }
      }
    });


    // One loader instance serves both the first load and every refresh; each start reissues the
    // same query and shows a new dialog.
    GetConversationsList getConversationsList = new GetConversationsList(mContext);
    mSwipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            getConversationsList.start();
            // The swipe spinner is stopped as soon as the request is sent; the progress dialog
            // shows the load instead.
            mSwipeRefreshLayout.setRefreshing(false);
          }
        }
    );

    getConversationsList.start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // dismiss progress dialog
    if (pd != null) {
      pd.dismiss();
      pd = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    mContext = this;
  }

  /**
   * Jelly Bean (API 16) introduced removeOnGlobalLayoutListener; older releases only have
   * removeGlobalOnLayoutListener.
   */
  public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    } else {
      v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home runs the same back logic, so a notification launch returns to BoardActivity; finish
    // then closes this screen in the normal case too.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    // For notification launches the board screen is started instead of returning to whatever was
    // behind, and this activity then finishes.
    if (isNotificationBackPress) {
      Helper.start(this, BoardActivity.class, true, true);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with ViewPump so view inflation in this activity passes through its
    // interceptors.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  /**
   * Loads the group's conversations for the month before today. Parameters go in the query string
   * and the JSON body is an empty object.
   */
  public static class GetConversationsList implements okhttp3.Callback {

    protected Context mContext;
    private ConversationsActivity activity;

    /**
     * The context must be a ConversationsActivity or the cast fails; activity is needed to post
     * results to the UI thread.
     */
    protected GetConversationsList(Context mContext) {
      this.mContext = mContext;
      activity = (ConversationsActivity)mContext;
    }

    protected void start() {
      // The dialog goes into the shared pd so the callbacks and onDestroy can dismiss it.
      pd = new ProgressDialog(mContext);
      pd.setMessage("Loading Conversations");
      pd.show();
      pd.setCanceledOnTouchOutside(false);

      // Missing preferences become empty strings and are sent as they are.
      String clientName = Helper.pref(mContext).getString("clientName", "");
      String hostName = Helper.pref(mContext).getString("mobile", "");
      JSONObject jsonOb;
      try {
        String today = Helper.getCurrentDateOnlyInNPulseFormat();
        String prior = Helper.getOneMonthPrior();
        Map<String, String> params = new HashMap<>();
        params.put("clientName", clientName);
        params.put("hostName", hostName);
        params.put("groupId", groupId);
        params.put("startDate", prior);
        params.put("endDate", today);
        jsonOb = new JSONObject();
        // This object is the callback, so the result arrives in onFailure or onResponse; an
        // exception while building the request is only logged and leaves the dialog showing.
        Helper.httpPost("getConversationData", params, MediaType.parse("application/json; charset=utf-8"),
            jsonOb.toString(), this);
      } catch (Exception e) {
        Log.w(getClass().getName(), e.getMessage(), e);
      }
    }

    @Override
    public void onFailure(Call call, IOException e) {
      Log.e(getClass().getName(), e.getMessage(), e);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // dismiss progress dialog
          if (pd != null) {
            pd.dismiss();
          }
          // The inline message only replaces an absent tree; an existing tree stays visible and
          // just the toast reports the error.
          if (aTv == null) {
            noConversations_TV.setText("Cannot connect to the server at this point.  Please check that you are connected to the internet and try again.");
            noConversations_TV.setVisibility(View.VISIBLE);
          }
          Toast.makeText(mContext, "Cannot connect to the server at this point. Please check that you are connected to the internet and try again.", Toast.LENGTH_LONG).show();
        }
      });
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
      // A non-success status closes the response unread and reports by toast; the tree and the
      // empty-state text are left as they were.
      if (!response.isSuccessful()) {
        response.close();
        pd.dismiss();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(mContext, "Can't fetch data right now \nPlease try later", Toast.LENGTH_LONG).show();
          }
        });
        Log.e(GetConversationsList.class.getSimpleName(), "Failed to fetch conversations");
      } else {
        try {
          // Parsing runs on the callback thread; only the tree building below is posted to the UI
          // thread.
          feedbackPostList = Helper.parseResponseToConversationsList(response);
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // A fresh root on every load means a refresh replaces the whole tree rather than
              // merging into it, while the existing tree view is reused through setRoot.
              root = TreeNode.root();
              if (!feedbackPostList.isEmpty()) {
                noConversations_TV.setVisibility(View.GONE);
                for (final FeedbackPost post : feedbackPostList) {
                  TreeNode parent = new TreeNode(post);
                  root.addChild(parent);
                }
                if (aTv == null)
                  aTv = new AndroidTreeView(mContext, root);
                else
                  aTv.setRoot(root);
                aTv.setUseAutoToggle(true);
                aTv.setDefaultViewHolder(PostItemHolder.class);
                aTv.setDefaultAnimation(false);
                aTv.setSelectionModeEnabled(true);
                // Cleared first so repeated loads leave a single tree view in the container.
                containerView.removeAllViews();
                containerView.addView(aTv.getView());
                // when opened from a notification, highlight the selected nodes and collapse the other top-level posts
                if (isFromNotification) {
                  // Expands every node so the selected ones are visible before they are
                  // highlighted.
                  aTv.expandAll();
                  for (TreeNode t : aTv.getSelected()) {
                    t.getViewHolder().getView().setBackgroundResource(R.color.accent_material_dark);
                    final View nodeView = t.getViewHolder().getView();
                    t.getViewHolder().getNodeItemsView().requestChildFocus(null, nodeView.findViewById(R.id.replies_TextView));
                    // walk up to the top-level post containing this node
                    TreeNode topLevelNode = t;
                    // Walks one parent per level above 1; a reply at level 3, for example, takes
                    // two steps and ends at the level-1 post that is a direct child of root.
                    int level = t.getLevel();
                    while (level > 1) {
                      topLevelNode = topLevelNode.getParent();
                      level--;
                    }
                    // Every other top-level post is collapsed, leaving open only the thread that
                    // holds the selected node.
                    for (TreeNode p : root.getChildren()) {
                      if (p != topLevelNode) {
                        aTv.collapseNode(p);
                      }
                    }
                    Handler handler = new Handler();
                    // After 1500 ms the highlight is removed and the notification flag cleared, so
                    // later refreshes skip this expand-and-highlight pass.
                    handler.postDelayed(new Runnable() {
                      public void run() {
                        nodeView.setBackgroundResource(0);
                        isFromNotification = false;
                      }
                    }, 1500);
                  }
                }
              } else {
                noConversations_TV.setVisibility(View.VISIBLE);
              }
              // dismiss progress dialog
              if (pd != null) {
                pd.dismiss();
              }
            }
          });
        } catch (Exception e) {
          // Parse errors are only logged; the dialog is dismissed, no message is shown and the
          // previous tree stays.
          e.printStackTrace();
          if (pd != null) {
            pd.dismiss();
          }
        }
      }
    }
  }


  /**
   * Sends one new post or reply to the server as XML and, on success, inserts it into the tree on
   * screen.
   */
  public static class SubmitPost implements okhttp3.Callback {
    public Context mContext;
    private String postText;
    private long postTime;
    private int isPost;
    private TreeNode node;
    private ConversationsActivity activity;
    private String parentResponseId;
    private String parentPostId;
    private int isFromFeedback;


    /**
     * isPost 1 marks a top-level post and ignores parentId; with isPost 0 the parentId becomes
     * parentResponseId when isFromFeedback is 1, else parentPostId, so (text, 0, "p1", 0, node)
     * yields parentPostId "p1" and an empty parentResponseId.
     */
    public SubmitPost(Context mContext, String postText, int isFromFeedback, String parentId, int isPost,
                      TreeNode node) {
      this.mContext = mContext;
      this.postText = postText;
      // Taken at construction, so the sent time is when the post was made rather than when the
      // request goes out.
      this.postTime = System.currentTimeMillis();
      this.isFromFeedback = isFromFeedback;
      if (isPost == 0) {
        if (isFromFeedback == 1) {
          this.parentResponseId = parentId;
          this.parentPostId = "";
        } else {
          this.parentPostId = parentId;
          this.parentResponseId = "";
        }
      } else {
        this.parentResponseId = "";
        this.parentPostId = "";
      }
      this.isPost = isPost;
      this.node = node;
      // Same precondition as the loader: the context must be a ConversationsActivity.
      this.activity = (ConversationsActivity) mContext;
    }

    public void start() {
      String clientName = Helper.pref(mContext).getString("clientName", "");
      String hostName = Helper.pref(mContext).getString("mobile", "");

      String xml;
      try {
        Map<String, String> params = new HashMap<>();
        params.put("clientName", clientName);
        params.put("hostName", hostName);
        // Only clientName and hostName travel as query parameters; the post itself goes in the XML
        // body.
        xml = createXmlPayload(hostName);
        Helper.httpPost("saveComment", params, MediaType.parse("application/xml; charset=utf-8"),
            xml, this);
      } catch (Exception e) {
        Log.w(this.getClass().getName(), e.getMessage(), e);
      }
    }

    protected String createXmlPayload(String hostName) throws Exception {
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter writer = new StringWriter();
      serializer.setOutput(writer);
      // groupId in the body comes from the static field that onCreate set.
      serializer.startTag("", "feedbackGroupPostPOJO");
      serializer.startTag("", "postText");
      serializer.text(postText);
      serializer.endTag("", "postText");
      serializer.startTag("", "postTime");
      serializer.text(Helper.dateTime(new Date(postTime)));
      serializer.endTag("", "postTime");
      serializer.startTag("", "groupId");
      serializer.text(groupId);
      serializer.endTag("", "groupId");
      serializer.startTag("", "isPost");
      serializer.text(String.valueOf(isPost));
      serializer.endTag("", "isPost");
      // Each parent element is written only when non-empty, so a top-level post omits both and a
      // reply carries exactly one.
      if (!parentPostId.isEmpty()) {
        serializer.startTag("", "parentPostId");
        serializer.text(parentPostId);
        serializer.endTag("", "parentPostId");
      }
      if (!parentResponseId.isEmpty()) {
        serializer.startTag("", "parentResponseId");
        serializer.text(parentResponseId);
        serializer.endTag("", "parentResponseId");
      }
      serializer.endTag("", "feedbackGroupPostPOJO");
      serializer.endDocument();
      return writer.toString();
    }

    @Override
    public void onFailure(Call call, IOException e) {
      Log.e(this.getClass().getName(), e.getMessage(), e);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // dismiss progress dialog
          if (pd != null) {
            pd.dismiss();
          }
          // As in the loader, the inline message appears only when no tree view exists.
          if (aTv == null) {
            noConversations_TV.setText("Cannot connect to the server at this point.  Please check that you are connected to the internet and try again.");
            noConversations_TV.setVisibility(View.VISIBLE);
          }
          Toast.makeText(mContext, "Cannot connect to the server at this point. Please check that you are connected to the internet and try again.", Toast.LENGTH_LONG).show();
          // Re-enabled so the user can retry the same text, which stays in the field.
          postConv_IB.setEnabled(true);
          postConv_IB.setClickable(true);
        }
      });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      // On a non-success status only the button is re-enabled; the text stays in the field for
      // another try.
      if (!response.isSuccessful()) {
        response.close();
        // Views may only be changed on the UI thread.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            postConv_IB.setEnabled(true);
            postConv_IB.setClickable(true);
          }
        });
        Log.e(SubmitPost.class.getSimpleName(), "Failed to save post");
      } else {
        // The body is read here, off the UI thread, and handed to the UI runnable as a final
        // string.
        final String json = response.body().string();
        Log.i("saved post : ", json);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              JSONObject jsonOb = new JSONObject(json);
              int upVotes = 0;
              int downVotes = 0;
              // A new post starts with no up or down votes.
              FeedbackPost fbPost = new FeedbackPost(jsonOb.getString("id"), postText, upVotes, downVotes,
                  null, "NA", 0);
              // An empty list is treated as having no tree view yet, so one is built around the
              // current root; this is the only branch that adds to feedbackPostList.
              if (feedbackPostList.isEmpty()) {
                noConversations_TV.setVisibility(View.GONE);
                TreeNode parent = new TreeNode(fbPost);
                root.addChild(parent);
                feedbackPostList.add(fbPost);
                aTv = new AndroidTreeView(mContext, root);
                aTv.setDefaultViewHolder(PostItemHolder.class);
                aTv.setDefaultAnimation(false);
                aTv.setUseAutoToggle(true);
                containerView.addView(aTv.getView());
              } else {
                // isPost 1 appends under root through the tree view; otherwise the reply goes
                // under the given node, which is then expanded so it shows.
                if (isPost == 1) {
                  TreeNode parent = new TreeNode(fbPost);
                  aTv.addNode(root, parent);
                } else {
                  TreeNode parent = new TreeNode(fbPost);
                  node.addChild(parent);
                  aTv.expandNode(node);
                }
              }
              postConv_IB.setEnabled(true);
              postConv_IB.setClickable(true);
              // After a successful save the field is cleared and the soft keyboard toggled.
              startConv_ET.setText("");
              ((InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            } catch (JSONException e1) {
              // Reached when the body is not JSON or has no id; the button is re-enabled but
              // nothing is added to the tree.
              e1.printStackTrace();
              postConv_IB.setEnabled(true);
              postConv_IB.setClickable(true);
            }
          }
        });
      }
    }
  }
}
