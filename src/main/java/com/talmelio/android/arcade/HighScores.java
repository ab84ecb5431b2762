/*
 * Shows the high scores of one game, picked by the game id in the launching intent, for one
 * statistic and one time frame at a time. onCreate binds the views, selects the first displayed
 * statistic and the lifetime tab, then calls refreshScores, which reads the cached store for the
 * current statistic and scope. If nothing is cached, it shows the spinner and queues a
 * HighScoreFetcher on a background loader. The statistic dropdown (through showStatisticDialog and
 * selectStatistic) and the tabs (through onTabSelected) each change one of the two selection
 * fields, and refresh only when the value really changes after the first one is set.
 */
package com.talmelio.android.arcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.GameLibrary;
import com.talmelio.android.arcade.session.User;
import com.talmelio.android.arcade.statistics.Statistic;
import com.talmelio.android.arcade.widgets.Tab;
import com.talmelio.android.arcade.widgets.TabGroup;
import com.talmelio.android.arcade.widgets.TabSelectedListener;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Displays Talmelio high scores for the chosen game
 */
public class HighScores extends Activity implements TabSelectedListener {

    private GameLibrary gameManager;
    /**
     * The current user
     */
    User currentUser;
    /**
     * The current game
     */
    Game game;
    /**
     * Statistics with high scores for the current game
     */
    List statistics;
    /**
     * Statistic whose scores are shown; it is also the key into scoresByStatistic.
     */
    Statistic statistic;
    /**
     * The selected score time frame
     */
    private TimeFrame scope;
    private TextView statisticButton;
    private TextView statisticLabel;
    private View statisticDropdown;
    private ListView scoreList;
    private TabGroup tabGroup;
    /**
     * Layout controlling transitions between content states
     */
    ViewAnimator switcher;
    /**
     * Adapts scores to score row display
     */
    private HighScoreAdapter scoreAdapter;
    /**
     * Statistic picker dialog, if shown
     */
    AlertDialog statisticDialog;

    /**
     * Cached score data by statistic
     */
    final Map scoresByStatistic = Collections.synchronizedMap(new HashMap());

    /**
     * Responsible for loading high score data in background
     */
    private final ExecutorService loader =
        new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Shows a picker listing the game's other statistics
     * @param activity the host activity
     */
    static void showStatisticDialog(HighScores activity) {
        // Any picker already open is closed first, so repeated taps never stack dialogs.
        DialogUtils.dismissDialog(activity.statisticDialog);
        List others = new LinkedList();
        others.addAll(activity.statistics);
        // The current statistic is removed by equality, so the picker lists only the others in
        // their original order. For example, with statistics [A, B, C] and B showing, names
        // becomes [A, C].
        others.remove(activity.statistic);
        String[] names = new String[others.size()];
        for(int i = 0; i < names.length; i++) {
            names[i] = ((Statistic)others.get(i)).getName();
        }
        // The listener is given the same names array that is displayed, in the same order.
        activity.statisticDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.statistics_title)
            .setItems(names, new HighScoreCategoryListener(activity, names))
            .show();
    }

    /**
     * Static entry point for helper classes, since showStatistic is private.
     */
    static void selectStatistic(HighScores activity, Statistic stat) {
        activity.showStatistic(stat);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // When the application is not initialized, nothing is bound and the activity does no
        // further setup here.
        if(ArcadeApplication.checkInitialized(this)) {
            Logger.debug("HighScores onCreate");
            // Bind views
            setContentView(R.layout.high_scores);
            statisticButton = (TextView)findViewById(R.id.statistic_dropdown_button);
            statisticLabel = (TextView)findViewById(R.id.statistic_label);
            statisticDropdown = findViewById(R.id.statistic_dropdown);
            switcher = (ViewAnimator)findViewById(R.id.switcher);
            tabGroup = (TabGroup)findViewById(R.id.tabs);

            // Show spinner initially
            switcher.setDisplayedChild(0);

            // Bind score list adapter
            scoreList = (ListView)findViewById(R.id.list);
            // Hide list dividers
            scoreList.setDividerHeight(0);
            scoreAdapter = new HighScoreAdapter(this);
            scoreList.setAdapter(scoreAdapter);

            ArcadeApplication app = ((ArcadeApplication)getApplication());
            gameManager = app.getLocalGameManager();
            currentUser = app.getSessionManager().getCurrentUser();

            // Hide friend scores for guests
            if(currentUser.isGuest()) {
                findViewById(R.id.scores_friends).setVisibility(View.GONE);
            }

            // Get game and initial statistic to show
            boolean loaded = false;
            Intent intent = getIntent();
            // A missing extra gives id 0.
            long gameId = intent.getLongExtra(ArcadeApplication.gameIdExtra, 0L);
            game = gameManager.findGameById(gameId);
            statistics = game.getStatisticsDisplayed();
            // loaded stays false unless the game has at least one statistic to show.
            if(statistics != null && !statistics.isEmpty()) {
                // Offer a statistic picker only when there are several statistics
                if(statistics.size() > 1) {
                    statisticLabel.setVisibility(View.GONE);
                    statisticDropdown.setOnClickListener(new HighScoresClickListener(this));
                } else {
                    statisticDropdown.setVisibility(View.GONE);
                }

                // Setup refresh button
                findViewById(R.id.retry_button).setOnClickListener(new HighScoresRefreshListener(this));
                // Show title
                SpannableString title = new SpannableString(game.getTitle());
                // The underline spans the whole title, from index 0 to its length.
                title.setSpan(new UnderlineSpan(), 0, title.length(), 0);
                ((TextView)findViewById(R.id.high_scores_game_title)).setText(title);
                // Show current scores
                showStatistic((Statistic)statistics.get(0));
                loaded = true;
            }

            // Print error and close when the game has no statistics
            if(!loaded) {
                Logger.error("Game " + game.getTitle() + "[" + game.getId() + "] high score activity failed!");
                finish();
            }

            // Listen for tab changes and default to lifetime scores
            tabGroup.setOnTabChangedListener(this);
            tabGroup.setCurrentTab((Tab)findViewById(R.id.scores_lifetime));
            // onTabSelected skips refreshing while no scope was previously set, so this call
            // performs the first load once both statistic and scope are chosen.
            refreshScores();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ArcadeApplication.startSession(this);
        ((ArcadeApplication)getApplication()).trackEvent("HighScores", "ShowScreen", null, ArcadeUtils.getGameDetails(game));
    }

    @Override
    protected void onStop() {
        super.onStop();
        ArcadeApplication.stopSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(statisticDialog);
        // shutdownNow interrupts any running fetch and drops queued ones. With DiscardPolicy,
        // later submits are silently ignored instead of throwing.
        loader.shutdownNow();
    }

    @Override
    public final void onTabSelected(Tab tab) {
        // Tab changed
        TimeFrame oldScope = scope;
        // Tabs with other ids return early, leaving scope unchanged and nothing refreshed.
        switch(tab.getId()) {
        case R.id.scores_today:
            scope = TimeFrame.TODAY;
            break;
        case R.id.scores_week:
            scope = TimeFrame.WEEKLY;
            break;
        case R.id.scores_lifetime:
            scope = TimeFrame.LIFETIME;
            break;
        case R.id.scores_friends:
            scope = TimeFrame.FRIENDS;
            break;
        default:
            return;
        }
        Logger.info("Changing tab to: " + scope.name());
        // Refreshes only on a real change after the first selection. Reselecting the same tab, or
        // setting the initial scope, does no work.
        if(oldScope != scope && oldScope != null) {
            refreshScores();
        }
    }

    /**
     * Update active statistic
     * @param stat the statistic to show
     */
    private void showStatistic(Statistic stat) {
        // A null statistic is ignored and keeps the current one.
        if(stat != null) {
            Logger.info("Setting statistic to: " + stat.getName());
            statisticLabel.setText(stat.getName());
            statisticButton.setText(stat.getName());

            Statistic oldStat = statistic;
            statistic = stat;

            // Compares by reference. The first call, with statistic still null, only records the
            // choice.
            if(statistic != oldStat && oldStat != null) {
                refreshScores();
            }
        }
    }

    /**
     * Show high score list for tab
     */
    final void refreshScores() {
        // Use cached scores if already loaded
        HighScoreStore store = (HighScoreStore)scoresByStatistic.get(statistic);
        // A cache miss covers both "never fetched" and "still fetching". In either case the
        // spinner is shown and another fetch is queued.
        if(store != null) {
            // Resolve scores
            List filtered = store.getScores(scope);
            // Child 1 is the empty-state view, shown when the time frame has no entries.
            if(filtered.isEmpty()) {
                switcher.setDisplayedChild(1);
            } else {
                // Contains scores
                HighScoreAdapter adapter = scoreAdapter;
                // The adapter is cleared first so rows from the previous statistic or scope do not
                // remain, then refilled and notified once.
                adapter.clear();
                for(Iterator iterator = filtered.iterator(); iterator.hasNext(); ) {
                    adapter.add((HighScoreEntry)iterator.next());
                }
                adapter.notifyDataSetChanged();
                // Child 3 shows the populated score list; child 0 is the spinner.
                switcher.setDisplayedChild(3);
            }
        } else {
            // Show loader
            switcher.setDisplayedChild(0);
            // Send score loader request
            loader.submit(new HighScoreFetcher(this, statistic));
        }
    }
}
