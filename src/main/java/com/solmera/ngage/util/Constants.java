/*
 * Every field here is implicitly public, static and final. The server address values are read
 * once, when the interface is first initialised, so later changes to the ngage system properties
 * have no effect. The board tables are looked up by the board numbers given above, so an entry
 * added to one table has to be added at the same index in the others that cover that board.
 */
package com.solmera.ngage.util;

import com.solmera.ngage.BuildConfig;
import com.solmera.ngage.R;

/**
 * Shared names: the server address (a setting: the system properties ngage.scheme, ngage.host and
 * ngage.port, defaulting to BuildConfig), the board tables indexed by board (0 dashboard, 1 and 2
 * leaderboards, 3 inbox, 4 groups, 5 broadcasts, 6 on-demand feedback), the default categories
 * and the emotion names.
 */
public interface Constants {
    String SCHEME = System.getProperty("ngage.scheme", BuildConfig.SCHEME);
    String HOST = System.getProperty("ngage.host", BuildConfig.HOST);
    /**
     * The property, or BuildConfig.PORT when it is unset, must be a decimal integer string;
     * otherwise parseInt throws during initialisation and the first use of Constants fails.
     */
    int PORT = Integer.parseInt(System.getProperty("ngage.port", BuildConfig.PORT));

    // Endpoints: dashboard, leaderboard 1, leaderboard 2, feedback groups, broadcast messages
    String[] BOARD_PATH = {"dashboard", "teamLeaderboard", "userLeaderboard",
            "feedbackGroups", "broadcastMessages"};
    /**
     * BOARD_DATA and BOARD_TIME each hold six names, for boards 0 to 5; board 6 has no entry, so
     * index 6 is out of range for both.
     */
    String[] BOARD_DATA = {"BOARD_DATA_DASHBOARD", "BOARD_DATA_LEADERBOARD_1",
            "BOARD_DATA_LEADERBOARD_2", "BOARD_DATA_INBOX", "BOARD_DATA_GROUPS",
            "BOARD_DATA_BROADCASTS"};
    String[] BOARD_TIME = {"BOARD_TIME_DASHBOARD", "BOARD_TIME_LEADERBOARD_1",
            "BOARD_TIME_LEADERBOARD_2", "BOARD_TIME_INBOX", "BOARD_TIME_GROUPS",
            "BOARD_TIME_BROADCASTS"};
    String[] BOARD_TITLES = {"Dashboard", "Team Leaderboard", "Leaderboard", "Inbox",
            "Groups", "Broadcasts", "Feedback"};
    /**
     * Index 0 is empty, so only the two leaderboards, boards 1 and 2, have a key and a label.
     */
    String[] BOARD_KEYS = {"", "teams", "users"};
    String[] BOARD_LABELS = {"", "Team", "User"};

    /**
     * The tests open the inbox by clicking BOARD_IDS[3].
     */
    int[] BOARD_IDS = {R.id.board_btn_dashboard, R.id.board_btn_board1,
            R.id.board_btn_leaderboard, R.id.board_btn_inbox, R.id.board_btn_groups,
            R.id.board_btn_broadcast, R.id.board_btn_feedback};
    int[] BOARD_ICONS = {R.drawable.ic_board_dashboard, R.drawable.ic_board_board1,
            R.drawable.ic_board_leaderboard, R.drawable.ic_board_inbox,
            R.drawable.ic_board_groups, R.drawable.ic_board_broadcast,
            R.drawable.ic_board_feedback};
    int[] BOARD_ICONS_SEL = {R.drawable.ic_board_dashboard_sel, R.drawable.ic_board_board1_sel,
            R.drawable.ic_board_leaderboard_sel, R.drawable.ic_board_inbox_sel,
            R.drawable.ic_board_groups_sel, R.drawable.ic_board_broadcast_sel,
            R.drawable.ic_board_feedback_sel};

    /**
     * METRIC_LABELS and METRIC_ICONS pair up by index and have one entry each.
     */
    String[] METRIC_LABELS = {"Engagement"};
    String[] METRIC_ICONS = {""};

    /**
     * emotionMsgs has one message for each entry here, in the same order. The tests expect slider
     * positions 0 to 4 to be saved as these names in order, so slot 2 is Bored, where the answer
     * texts say Neutral.
     */
    String[] emotions = {"Happy", "Fine", "Bored", "Sad", "Frustrated"};
    String[] emotionMsgs = {"Great to hear that you are happy!", "Thanks, glad things are fine.",
            "Thanks, we will try to make it more interesting.", "Sorry to hear that. Thanks for telling us.",
            "Sorry to hear that. Thanks for telling us, we will look into it."};
}
