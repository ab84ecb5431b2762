/*
 * Shows one game's details (title, author, publish date, description, news, rating, badges and
 * recent comments) and the controls to download, update or play it. onCreate looks the game up by
 * the id in the launching intent, fills the views, picks the controls and starts a SummaryTask.
 * When that task finishes, onSummaryLoaded fills in the comments, the flagged state and the
 * badges. Commenting, flagging and viewing badges need a signed-in user, so guests are sent to
 * LoginActivity with startActivityForResult, and onActivityResult reopens the matching dialog once
 * they are signed in. userStats holds the current user's StatisticsManager; it is released
 * whenever it is replaced and again in onDestroy.
 */
package com.talmelio.android.arcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelio.android.arcade.library.GameLibrary;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.session.SessionManager;
import com.talmelio.android.arcade.session.StatisticsManager;
import com.talmelio.android.arcade.session.User;
import com.talmelio.android.arcade.badges.Badge;
import com.talmelio.android.arcade.image.BadgeImage;
import com.talmelio.android.arcade.image.IconImage;
import com.talmelio.android.arcade.image.RemoteImageLoader;
import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.arcade.game.Comment;
import com.talmelio.android.arcade.game.GameSummary;
import com.talmelio.android.arcade.game.SummaryListener;
import com.talmelio.android.arcade.game.SummaryTask;
import com.talmelio.android.arcade.widgets.BadgeDialog;
import com.talmelio.android.arcade.widgets.Callback;
import com.talmelio.android.arcade.widgets.CommentDialog;
import com.talmelio.android.arcade.widgets.CommentSubmitListener;
import com.talmelio.android.arcade.widgets.ConnectionStatusView;
import com.talmelio.android.arcade.widgets.RateDialog;
import com.talmelio.android.arcade.widgets.RatingBar;
import com.talmelio.android.arcade.widgets.StorageDialog;
import com.talmelio.android.arcade.widgets.SubmitProgressDialog;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class GameInfo extends Activity implements SummaryListener, Callback,
    CommentSubmitListener {
  /**
   * Bundle key for the failure text of the failed-download dialog; startDownload writes it and
   * onPrepareDialog reads it each time the dialog is shown.
   */
  public static String REASON_KEY = "reason";
  /**
   * Dialog ids passed to showDialog and switched on in both onCreateDialog and onPrepareDialog, so
   * each id must be distinct.
   */
  private static final int DIALOG_RATE = 0;
  private static final int DIALOG_STORAGE = 2;
  static final int DIALOG_FAILED_DOWNLOAD = 4;
  private static final int DIALOG_COMMENT = 7;
  private static final int DIALOG_FLAG_COMMENT = 8;
  private static final int DIALOG_FLAG_GAME = 9;

  /**
   * Holds one inflated row per comment; rows for comments with a positive id carry that id as an
   * Integer tag, which hideComment matches against.
   */
  ViewGroup recentCommentsList;
  private RateDialog rateDialog;
  Game game;
  SessionManager userSession;
  GameLibrary gameManager;
  private RemoteImageLoader imageLoader;
  private BadgeDialog badgeDialog;
  private StatisticsManager userStats;
  /**
   * Non-null while a summary load is running; syncUserData does nothing while it is set, and
   * onSummaryLoaded clears it.
   */
  private SummaryTask summaryTask;
  private View readAllLink;
  View flagGameButton;
  View flaggedLabel;
  private View allBadgesLink;
  /**
   * Flag request arguments kept while a guest signs in; onActivityResult passes them to showDialog
   * once the user is no longer a guest.
   */
  Bundle pendingDialogArgs;

  /**
   * Builds the submit path from author and permalink, e.g. author "bob" and permalink "space-race"
   * give "/games/bob/space-race/flags.json".
   */
  static void flagGame(GameInfo info) {
    Bundle args = SubmitProgressDialog.createArguments("/games/"
        + info.game.getAuthor() + "/" + info.game.getPermalink()
        + "/flags.json");
    // Guests are not shown the dialog yet; the arguments wait in pendingDialogArgs until the
    // sign-in result comes back.
    if (info.userSession.getCurrentUser().isGuest()) {
      // remember the arguments until the user has signed in
      info.pendingDialogArgs = args;
      final Intent kongLogin = new Intent(info, LoginActivity.class);
      kongLogin.putExtra("notification", Strings
          .getString(R.string.flag_game_login_required_message));
      info.startActivityForResult(kongLogin,
          R.id.requestCode_flag_game_prompt_sign_in);
    } else {
      info.showDialog(DIALOG_FLAG_GAME, args);
    }
  }

  /**
   * Same flow as flagGame, but for one comment, e.g. comment 42 gives
   * ".../comments/42/flaggings.json"; the id is also stored in the arguments under "commentId".
   */
  static void flagComment(GameInfo info, int commentId) {
    Bundle args = SubmitProgressDialog.createArguments("/games/"
        + info.game.getAuthor() + "/" + info.game.getPermalink()
        + "/comments/" + commentId + "/flaggings.json");
    args.putInt("commentId", commentId);
    if (info.userSession.getCurrentUser().isGuest()) {
      // remember the arguments until the user has signed in
      info.pendingDialogArgs = args;
      final Intent kongLogin = new Intent(info, LoginActivity.class);
      kongLogin.putExtra("notification", Strings
          .getString(R.string.flag_comment_login_required_message));
      info.startActivityForResult(kongLogin,
          R.id.requestCode_flag_comment_prompt_sign_in);
    } else {
      info.showDialog(DIALOG_FLAG_COMMENT, args);
    }
  }

  static void openBadge(GameInfo info, Badge badge) {
    info.showBadgeDialog(badge);
  }

  /**
   * Checks every row and hides each one whose tag equals the id. Rows without an id have no tag,
   * so they never match; equals compares Integer values, not object identity.
   */
  static void hideComment(GameInfo info, Integer commentId) {
    for (int i = 0; i < info.recentCommentsList.getChildCount(); i++) {
      View child = info.recentCommentsList.getChildAt(i);
      if (commentId.equals(child.getTag())) {
        child.setVisibility(View.GONE);
      }
    }
  }

  /**
   * When launch returns false, the controls are rebuilt so they show the game's current state.
   */
  static void playGame(GameInfo info) {
    if (!info.game.launch(info)) {
      info.updateControls();
    }
  }

  /**
   * The positive button is handled by GameInfoDialogListener; the negative button has no listener
   * and just closes the dialog.
   */
  static void showNoConnectionDialog(GameInfo info) {
    new AlertDialog.Builder(info).setTitle(R.string.no_connection_title)
        .setMessage(R.string.no_connection_message).setPositiveButton(
            R.string.try_anyway_button, new GameInfoDialogListener(info))
        .setNegativeButton(R.string.cancel_button, null).create().show();
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stops setup when checkInitialized reports false; in that case no layout is set and game,
    // userSession and the other fields stay null.
    if (!ArcadeApplication.checkInitialized(this)) {
      return;
    }
    setContentView(R.layout.game_info);
    ArcadeApplication app = (ArcadeApplication) getApplication();
    imageLoader = app.getImageLoader();
    gameManager = app.getLocalGameManager();
    userSession = app.getSessionManager();

    Intent intent = getIntent();
    // Defaults to 0 when the extra is missing; the game found for this id is dereferenced right
    // after without a null check.
    long gameId = intent.getLongExtra(ArcadeApplication.gameIdExtra, 0);
    game = gameManager.findGameById(gameId);

    ((TextView) findViewById(R.id.game_title)).setText(game.getTitle());
    ((TextView) findViewById(R.id.game_author)).setText(game.getAuthor());
    ((TextView) findViewById(R.id.game_published_date)).setText(Strings
        .getString(R.string.published_label, DateFormat.getDateInstance(
            DateFormat.MEDIUM).format(new Date(game.getPublishedDate()))));
    ((TextView) findViewById(R.id.game_description)).setText(game
        .getDescription());
    ((TextView) findViewById(R.id.game_instructions)).setText(game
        .getInstructions());
    imageLoader.display(game.getIconImage(),
        (ImageView) findViewById(R.id.game_icon));
    // The online-only note is visible only for streamed games.
    findViewById(R.id.online_only_info).setVisibility(
        game.isStreamed() ? View.VISIBLE : View.GONE);

    final String news = game.getNews();
    // Null or empty news clears the news container's children, so no empty news block is left on
    // screen.
    if (news != null && news.length() > 0) {
      ((TextView) findViewById(R.id.game_news)).setText(news);
    } else {
      ((ViewGroup) findViewById(R.id.game_news_container)).removeAllViews();
    }

    findViewById(R.id.add_comment_button).setOnClickListener(
        new GameInfoCommentListener(this));
    readAllLink = findViewById(R.id.read_all_link);
    readAllLink.setOnClickListener(new GameInfoAllCommentsListener(this));
    recentCommentsList = (ViewGroup) findViewById(R.id.recent_comments_list);
    flagGameButton = findViewById(R.id.flag_game_button);
    flagGameButton.setOnClickListener(new GameInfoFlagGameListener(this));
    flaggedLabel = findViewById(R.id.flagged_label);
    allBadgesLink = findViewById(R.id.all_badges_link);
    allBadgesLink.setOnClickListener(new BrowseAccountListener(this));
    updateRating();

    // The auto-install extra starts a download only if the game is not already busy; otherwise the
    // controls are built from the game's current state.
    if (intent.getBooleanExtra(ArcadeApplication.autoInstallExtra, false)
        && !game.isBusy()) {
      startDownload();
    } else {
      updateControls();
    }

    ConnectionStatusView statusOverlay = (ConnectionStatusView) findViewById(R.id.connection_status);
    statusOverlay.setConnectionStatus(app.isNetworkConnected());

    app.trackPageView("/" + game.getAuthor() + "/" + game.getPermalink()
        + "/info");
    game.startInfoRefresh();
    // Cleared so the syncUserData call below is not skipped by its pending-task guard.
    summaryTask = null;
    syncUserData();

    // A badge notification opens its badge.
    if (intent.hasExtra(ArcadeApplication.badgeIdExtra)) {
      // Opens the dialog for each badge of this game whose id matches the extra.
      long badgeId = intent.getLongExtra(ArcadeApplication.badgeIdExtra, 0);
      for (Badge b : (List<Badge>) game.getBadges()) {
        if (b.getId() == badgeId) {
          showBadgeDialog(b);
        }
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    ArcadeApplication.startSession(this);
    ((ArcadeApplication) getApplication()).trackEvent("GameInfo", "ShowScreen",
        ArcadeUtils.getGameDetails(game));
  }

  @Override
  protected void onStop() {
    super.onStop();
    ArcadeApplication.stopSession(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilds the badges, which also refetches userStats, and then updates an open badge dialog
    // with those fresh statistics.
    refreshBadges();
    if (badgeDialog != null) {
      Logger.info("Updating badge dialog");
      badgeDialog.showBadge(userStats);
    }
  }

  @Override
  protected void onDestroy() {
    // game is null if onCreate returned early; clearing the callback removes the download listener
    // that updateControls may have set.
    if (game != null) {
      game.setCallback(null);
    }
    DialogUtils.dismissDialog(badgeDialog);
    StatisticsManager.release(userStats);
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.game_info_menu, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // High scores appear only for games that have them, and uninstall only when the game has
    // files.
    menu.findItem(R.id.high_scores_button).setVisible(
        game.getHasHighScores());
    menu.findItem(R.id.uninstall_button).setVisible(game.hasFiles());
    return true;
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    // The framework calls this once per id; later showDialog calls reuse the same dialog and only
    // go through onPrepareDialog.
    Dialog dialog;
    SubmitProgressDialog d;
    switch (id) {
      case DIALOG_RATE:
        rateDialog = RateDialog.create(this, game, this);
        dialog = rateDialog;
        break;
      case DIALOG_STORAGE:
        dialog = new StorageDialog(this, null);
        break;
      case DIALOG_FAILED_DOWNLOAD:
        // The message starts empty because onPrepareDialog sets it from REASON_KEY each time the
        // dialog is shown.
        dialog = new AlertDialog.Builder(this).setTitle(
            R.string.download_failed_title).setMessage("").setPositiveButton(
            R.string.ok_button, null).create();
        break;
      case DIALOG_COMMENT:
        dialog = new CommentDialog(
            CommentDialog.createArguments(game), this, this);
        break;
      // args come from flagComment and carry the submit path and commentId.
      case DIALOG_FLAG_COMMENT:
        d = new SubmitProgressDialog(args, this,
            new FlagCommentListener(this));
        d.setTitle(R.string.flag_comment_title);
        d.setBodyText(R.string.flag_comment_body);
        d.setYesButtonText();
        d.setCancelButtonText();
        d.setSuccessMessageResId(R.string.flag_comment_successful_message);
        d.setFailureMessageResId(R.string.flag_comment_unsuccessful_message);
        dialog = d;
        break;
      case DIALOG_FLAG_GAME:
        d = new SubmitProgressDialog(args, this,
            new FlagGameListener(this));
        d.setTitle(R.string.flag_game_title);
        d.setBodyText(R.string.flag_game_body);
        d.setYesButtonText();
        d.setCancelButtonText();
        d.setSuccessMessageResId(R.string.flag_game_successful_message);
        d.setFailureMessageResId(R.string.flag_game_unsuccessful_message);
        dialog = d;
        break;
      default:
        dialog = super.onCreateDialog(id, args);
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    // The default case sits above the flag cases, so the failed-download case falls through into
    // the super call, while the flag cases skip it.
    switch (id) {
      case DIALOG_RATE:
        ((RateDialog) dialog).populate();
        break;
      case DIALOG_STORAGE:
        ((StorageDialog) dialog).refresh();
        break;
      case DIALOG_COMMENT:
        ((CommentDialog) dialog).reset(CommentDialog.createArguments(game));
        break;
      case DIALOG_FAILED_DOWNLOAD:
        ((AlertDialog) dialog).setMessage(args.getString(REASON_KEY));
        // fall through
      default:
        super.onPrepareDialog(id, dialog);
        break;
      case DIALOG_FLAG_COMMENT:
      case DIALOG_FLAG_GAME:
        ((SubmitProgressDialog) dialog).reset(args);
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rv = true;
    switch (item.getItemId()) {
      case R.id.rate_button:
        showDialog(DIALOG_RATE);
        break;
      case R.id.comment_button:
        startComment();
        break;
      case R.id.storage_options_button:
        showDialog(DIALOG_STORAGE);
        break;
      case R.id.high_scores_button:
        Intent sc = new Intent(this, HighScores.class);
        sc.putExtra(ArcadeApplication.gameIdExtra, game.getId());
        startActivity(sc);
        break;
      case R.id.uninstall_button:
        // Uninstalling changes which controls apply, so they are rebuilt right away.
        gameManager.uninstall(game);
        updateControls();
        break;
      default:
        rv = super.onOptionsItemSelected(item);
        break;
    }

    return rv;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Called after every result because signing in may have changed the user; it does nothing
    // while a summary task is still running.
    syncUserData();
    switch (requestCode) {
      case R.id.requestCode_rate_prompt_sign_in:
        // Repeats the OK press the guest made before signing in, provided the rate dialog is still
        // showing.
        if (rateDialog != null && rateDialog.isShowing()) {
          rateDialog.onOkClicked();
        }
        break;
      case R.id.requestCode_badge_prompt_sign_in:
        // Reopens the badge only if sign-in succeeded and the dialog made for the guest is not
        // already showing; showBadgeDialog builds a fresh one with the new user's statistics.
        if (!userSession.getCurrentUser().isGuest()
            && badgeDialog != null && !badgeDialog.isShowing()) {
          showBadgeDialog(badgeDialog.getBadge());
        }
        break;
      case R.id.requestCode_comment_prompt_sign_in:
        if (!userSession.getCurrentUser().isGuest()) {
          showDialog(DIALOG_COMMENT);
        }
        break;
      case R.id.requestCode_flag_comment_prompt_sign_in:
        if (!userSession.getCurrentUser().isGuest()) {
          showDialog(DIALOG_FLAG_COMMENT, pendingDialogArgs);
        }
        break;
      case R.id.requestCode_flag_game_prompt_sign_in:
        if (!userSession.getCurrentUser().isGuest()) {
          showDialog(DIALOG_FLAG_GAME, pendingDialogArgs);
        }
        break;
      default:
        Logger.warn("unrecognized activity request: " + requestCode);
    }
  }

  /**
   * Guests are sent to sign in, and the comment dialog opens from onActivityResult once they have
   * signed in.
   */
  protected final void startComment() {
    if (userSession.getCurrentUser().isGuest()) {
      final Intent kongLogin = new Intent(this, LoginActivity.class);
      kongLogin.putExtra("notification", Strings
          .getString(R.string.comment_login_required_message));
      startActivityForResult(kongLogin,
          R.id.requestCode_comment_prompt_sign_in);
    } else {
      showDialog(DIALOG_COMMENT);
    }
  }

  protected final void showAllComments() {
    ((ArcadeApplication) getApplication()).trackEvent("Comments",
        "ShowAllComments", ArcadeUtils.getGameDetails(game));
    Intent browser = new Intent(this, Browse.class);
    // Browse gets the comments path, e.g. "/games/bob/space-race/comments".
    browser.putExtra("path", "/games/" + game.getAuthor() + "/"
        + game.getPermalink() + "/comments");
    startActivity(browser);
  }

  protected final void showRateDialog() {
    showDialog(DIALOG_RATE);
  }

  /**
   * The guard stops a second task from starting while one is running. Statistics are refreshed
   * first so the task gets the current user's StatisticsManager.
   */
  private void syncUserData() {
    if (summaryTask != null)
      return;
    Logger.info("Synchronizing User Data");
    updateStatistics();
    summaryTask = new SummaryTask(game, userStats, this, this);
    summaryTask.execute();
  }

  private void updateStatistics() {
    User u = userSession.getCurrentUser();
    Logger.info("Updating statistic data for " + u.getUsername() + "["
        + u.getId() + "]");
    // The new instance is acquired before the previous one is released, so userStats always holds
    // an instance that is still acquired.
    StatisticsManager stats = StatisticsManager.getInstance(u.getId(), game);
    if (userStats != null) {
      StatisticsManager.release(userStats);
    }
    userStats = stats;
  }

  /**
   * Rebinds the rating bar and sets its label to the "my rating" text once the game has a local
   * rating.
   */
  private void updateRating() {
    ((RatingBar) findViewById(R.id.rating_bar)).bindMedRating(game, true);
    findViewById(R.id.rating_bar).setOnClickListener(
        new GameInfoRateListener(this));
    ((TextView) findViewById(R.id.rating_label)).setText(game.hasLocalRating() ? R.string.my_rating_label
        : R.string.rating_label);
  }

  /**
   * Does nothing when the game has no badges, so the badge section keeps its layout state.
   * Otherwise it refetches statistics and rebuilds every badge view; removeAllViews first stops
   * rows from doubling on repeated calls.
   */
  private void refreshBadges() {
    List<Badge> badges = game.getBadges();
    if (!badges.isEmpty()) {
      updateStatistics();
      findViewById(R.id.badges_section).setVisibility(View.VISIBLE);
      LinearLayout layout = (LinearLayout) findViewById(R.id.badges_container);
      layout.removeAllViews();
      // The link to all badges is hidden for guests.
      allBadgesLink.setVisibility(userSession.getCurrentUser().isGuest() ? View.GONE
          : View.VISIBLE);
      for (Badge b : badges) {
        // Earned badges show the earned label in bold; the others show their difficulty in normal
        // type, with the enum name lowercased, e.g. HARD becomes "hard".
        boolean completed = b.isCompletedBy(userStats);
        BadgeImage badgeIcon = new BadgeImage(b, completed);
        View badge = getLayoutInflater().inflate(R.layout.badge, null);
        layout.addView(badge);
        imageLoader.display(badgeIcon,
            (ImageView) badge.findViewById(R.id.badge_image));
        String difficulty = Strings.getString(
            R.string.badge_difficulty, b.getDifficulty().name().toLowerCase());
        TextView difficultyView = (TextView) badge
            .findViewById(R.id.badge_difficulty);
        difficultyView.setVisibility(View.VISIBLE);
        if (!completed) {
          difficultyView.setText(difficulty);
          difficultyView.setTypeface(null, Typeface.NORMAL);
        } else {
          difficultyView.setText(R.string.badge_earned_label);
          difficultyView.setTypeface(null, Typeface.BOLD);
        }
        badge
            .setOnClickListener(new GameInfoBadgeListener(this, b));
      }
    }
  }

  private void showBadgeDialog(Badge badge) {
    // Refreshes badges first so userStats is current before the dialog is built from it.
    refreshBadges();
    DialogUtils.dismissDialog(badgeDialog);
    // Created even for guests, so that after sign-in onActivityResult can read the badge back from
    // it with getBadge.
    badgeDialog = new BadgeDialog(this, badge,
        userStats);

    if (userSession.getCurrentUser().isGuest()) {
      final Intent kongLogin = new Intent(this, LoginActivity.class);
      kongLogin.putExtra("notification", Strings
          .getString(R.string.badge_login_required_message));
      startActivityForResult(kongLogin,
          R.id.requestCode_badge_prompt_sign_in);
    } else {
      DialogUtils.showDialog(this, badgeDialog);
    }
  }

  /**
   * Picks one state in order: busy, launchable, needs download, or else play online. A launchable
   * game with an update gets both an update row and a play row; a busy game gets a download
   * listener as its callback.
   */
  final void updateControls() {
    ViewGroup controlsContainer = (ViewGroup) findViewById(R.id.game_info_controls);
    controlsContainer.removeAllViews();
    ViewGroup controls = null;
    if (game.isBusy()) {
      controlsContainer.addView(LayoutInflater.from(this).inflate(
          R.layout.game_info_controls_downloading, null));
      game.setCallback(new GameInfoDownloadListener(this));
    } else if (game.isLaunchable()) {
      if (game.hasUpdate()) {
        controls = (ViewGroup) LayoutInflater.from(this).inflate(
            R.layout.game_info_controls_update, null);
        controls.findViewById(R.id.play_button).setOnClickListener(
            new GameInfoUpdateListener(this));
        controlsContainer.addView(controls);
      }
      controls = (ViewGroup) LayoutInflater.from(this).inflate(
          R.layout.game_info_controls_play, null);
      controls.findViewById(R.id.play_button).setOnClickListener(
          new GameInfoPlayListener(this));
      controlsContainer.addView(controls);
    } else if (game.requiresDownload()) {
      controls = (ViewGroup) LayoutInflater.from(this).inflate(
          R.layout.game_info_controls_download, null);
      controls.findViewById(R.id.download_button).setOnClickListener(
          new GameInfoDownloadButtonListener(this));
      controlsContainer.addView(controls);
    } else {
      controls = (ViewGroup) LayoutInflater.from(this).inflate(
          R.layout.game_info_controls_play_online, null);
      controls.findViewById(R.id.play_online_button).setOnClickListener(
          new GameInfoPlayOnlineListener(this));
      controlsContainer.addView(controls);
    }
  }

  public final void startDownload() {
    // Converts free bytes to whole megabytes, e.g. 52428800 bytes gives 50, then compares the
    // result with the required space from AppSession.
    long freeSpaceInMb = FileUtils.getFreeSpace() / 1048576L;
    long requiredSpace = AppSession.getInstance().getRequiredSpace();

    // With too little space the failure dialog gets its reason through the args, and the controls
    // are rebuilt instead of starting a download.
    if (freeSpaceInMb < requiredSpace) {
      Bundle args = new Bundle();
      args.putString(REASON_KEY,
          getString(R.string.download_failed_low_space));
      showDialog(DIALOG_FAILED_DOWNLOAD, args);
      updateControls();
    } else {
      ((ArcadeApplication) getApplication()).trackPageView("/"
          + game.getAuthor() + "/" + game.getPermalink() + "/download");
      ((ArcadeApplication) getApplication()).trackEvent("GameInfo", "Download",
          ArcadeUtils.getGameDetails(game));
      new DownloadCompleteTask(this).execute();
    }
  }

  @Override
  public final void onFinished() {
    updateRating();
  }

  @Override
  public final void onCommentSubmitted(Comment c) {
    ((ArcadeApplication) getApplication()).trackEvent("Comments", "AddComment",
        ArcadeUtils.getGameDetails(game));
    // A newly submitted comment goes in at index 0, above the existing rows.
    recentCommentsList.addView(createCommentView(c), 0);
  }

  @Override
  public final void onSummaryLoaded(GameSummary summary) {
    Logger.info("retrieved game summary result");
    // Leaves summaryTask set when the activity is finishing, so no new sync starts.
    if (isFinishing())
      return;

    summaryTask = null;
    updateRating();

    List<Comment> comments = summary.getComments();
    // An empty result leaves the existing rows and the read-all link as they are.
    if (!comments.isEmpty()) {
      ViewGroup container = (ViewGroup) findViewById(R.id.recent_comments_list);
      container.removeAllViews();
      for (Comment c : comments) {
        // Comments this user has flagged are left out.
        if (!game.getUserData().isCommentFlagged(c.getId())) {
          container.addView(createCommentView(c));
        }
      }
      // Counts the comments before flagged ones are removed: 5 or more returned shows the read-all
      // link, and 4 hides it.
      readAllLink.setVisibility(comments.size() >= 5 ? View.VISIBLE
          : View.GONE);
    }
    refreshBadges();
    // A flagged game hides the flag button and shows the flagged label instead.
    flagGameButton.setVisibility(summary.isFlagged() ? View.GONE : View.VISIBLE);
    flaggedLabel.setVisibility(summary.isFlagged() ? View.VISIBLE : View.GONE);
    // An open badge dialog is updated with the statistics that refreshBadges just fetched.
    if (badgeDialog != null) {
      badgeDialog.showBadge(userStats);
    }
  }

  private View createCommentView(Comment c) {
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    ArcadeApplication app = (ArcadeApplication) getApplication();
    View commentUi = getLayoutInflater().inflate(R.layout.comment, null);
    TextView commentText = (TextView) commentUi.findViewById(R.id.comment);
    commentText.setText(c.getContent());
    ((TextView) commentUi.findViewById(R.id.username)).setText(c.getUsername());
    ((TextView) commentUi.findViewById(R.id.comment_date)).setText(dateFormat
        .format(c.getCreatedAt()));
    app.getImageLoader().display(
        new IconImage(c.getUsername(), c.getAvatarUrl()),
        (ImageView) commentUi.findViewById(R.id.avatar_icon));

    // Only comments with a positive id get a flag listener, the Integer tag used by hideComment,
    // and a layout listener on their text.
    if (c.getId() > 0) {
      commentUi.findViewById(R.id.flag_comment).setOnClickListener(
          new GameInfoFlagCommentListener(this, c));
      commentUi.setTag(new Integer(c.getId()));
      commentText.getViewTreeObserver().addOnGlobalLayoutListener(
          new GameInfoLayoutListener(this,
              commentText, commentUi));
    } else {
      // comments without an id cannot be flagged
      commentUi.findViewById(R.id.flag_comment).setVisibility(View.GONE);
    }
    return commentUi;
  }
}
