package com.talmelio.android.arcade.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieSyncManager;

import com.admob.android.ads.q;
import com.admob.android.ads.t;
import com.talmelio.android.net.ApiClient;
import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.LoginActivity;
import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.GameLibrary;
import com.talmelio.android.arcade.statistics.Priority;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class controls user login and statistics submission.
 */
public final class SessionManager {

    final Context context;
    volatile User currentUser = User.GUEST;
    private final ApiClient apiClient;
    private final GameLibrary dataStore;
    
    /**
     * Holds the StatisticsManager of the game being played, or null when there is none. It is read
     * by recordStatistic and swapped by onGameEntered and onGameLeft.
     */
    private final AtomicReference currentGameSession;
    
    private final ScheduledExecutorService executor;
    private final List<ScheduledFuture> scheduledTasks;
    
    /**
     * Builds a new SessionManager
     */
    public SessionManager(Context applicationContext, GameLibrary dataStore) {
        // Starts with no game session, so recordStatistic drops values until onGameEntered sets
        // one.
        this.currentGameSession = new AtomicReference(null);
        
        // single-thread executor: execution order is guaranteed
        this.executor = Executors.newSingleThreadScheduledExecutor();
        // Handles of the periodic tasks of the current game session. onGameLeft cancels and
        // empties them.
        this.scheduledTasks = new LinkedList<ScheduledFuture>();
        
        this.context = applicationContext;
        // CookieSyncManager needs createInstance before any later getInstance call.
        CookieSyncManager.createInstance(context);
        
        this.apiClient = ApiClient.getInstance();
        this.dataStore = dataStore;
        // Runs last because loadUser uses dataStore and executor, which must already be assigned.
        this.loadUser();
    }

    /**
     * Loads the current user's data from the app's user preferences.
     * 
     * @return
     * 		the current User object, which is also kept as this SessionManager's current user.
     */
    public final User loadUser() {
        context.getApplicationContext();
        User storedUser = User.parse(ArcadeApplication.getPreferences().getString("user_data", null));
        
        // A guest parse result is replaced by the shared User.GUEST instance.
        if (!storedUser.isGuest()) { this.currentUser = storedUser; }
        else { this.currentUser = User.GUEST; }
        
        dataStore.reloadUserData(currentUser);

        // Only a logged-in user with a network connection flushes. One BadgeAwardTask is queued
        // per game that has pending user data items.
        if (!currentUser.isGuest() && ((ArcadeApplication)context.getApplicationContext()).isNetworkConnected()) {
            try {
                List<Game> games = dataStore.filterGames(null);
                for (Game g: games) {
                    if (g.getUserData().getPendingCount() > 0) {
                        executor.submit(new BadgeAwardTask(this, g));
                    }
                }
            } catch(RejectedExecutionException e) {
                // A shut-down executor rejects the task. Loading the user still completes.
                Logger.infoWithThrowable("Flush dirty statistics rejected by thread pool", e);
            }
        }
        
        // configure AdMob targeting info
        int age = currentUser.getAge();
        // An age of zero or less counts as unknown and clears the birth date.
        if(age > 0) {
            Random r = new Random();
            GregorianCalendar bdate = new GregorianCalendar();
            // roll changes only the YEAR field. For age 30 the year moves back 30. The day then
            // moves back 0 to 364 days, wrapping inside that year instead of crossing into the
            // previous one.
            bdate.roll(Calendar.YEAR, -age);
            bdate.roll(Calendar.DAY_OF_YEAR, -r.nextInt(365));
            q.a(bdate);
        } else q.a((GregorianCalendar) null);
        String gender = currentUser.getGender();
        // The match is exact and case-sensitive. Any other value, null included, passes null.
        if("Male".equals(gender)) q.a(t.MALE);
        else if("Female".equals(gender)) q.a(t.FEMALE);
        else q.a((t) null);

        Logger.info("Current User: " + currentUser.getUsername());
        return this.currentUser;
    }
    
    /**
     * Saves the serialized user data; an empty value removes it.
     * 
     * @param userData
     */
    public void saveUserData(String userData) {
        context.getApplicationContext();
        SharedPreferences.Editor editor = ArcadeApplication.getPreferences().edit();
        
        // An empty value removes the stored user, and logout relies on this by passing null.
        if (!Strings.isEmpty(userData)) {
        	editor.putString("user_data", userData);
        } else {
        	editor.remove("user_data");
        }
        // commit writes synchronously, so the loadUser call below reads the new value.
        editor.commit();
        // Reloads so that currentUser, library data and targeting all match what was just saved.
        loadUser();
        
    }

    /**
     * Reloads cached cookies from storage.
     */
    public void reloadCookies() {
        this.apiClient.reloadCookies();
    }
    
    /**
     * Returns the current user.
     * 
     * @return
     * 		the current {User}, which will be the guest user if the user is not logged in.
     */
    public User getCurrentUser() {
        return this.currentUser;
    }

    /**
     * Logs out the current user, and clears cookies.
     */
    public void logout() {
        // Cookies are cleared first, then the user data is removed and the guest is reloaded.
        this.apiClient.clearCookies();
        this.saveUserData(null);
    }

    /**
     * Logs out the current user, and shows login activity.
     */
    public void logoutAndShowLogin(Context c) {
        this.logout();
        Intent loginIntent = new Intent(c, LoginActivity.class);
        loginIntent.putExtra("notification", Strings.getString(R.string.session_expired_message));
        c.startActivity(loginIntent);
    }

    public void onGameEntered(Game game) {
        Logger.info("user [" + this.currentUser.getUsername() + "] entering game [" + game.getTitle() + "]");

        // Statistics are tracked only for logged-in users in games that have statistics.
        if(game.hasStatistics() && !currentUser.isGuest()) {
            this.currentGameSession.set(StatisticsManager.getInstance(currentUser.getId(), game));
            // getInstance may return null, and then no tasks are scheduled.
            if (this.currentGameSession.get() != null) {
                try {
                	// All four tasks share the single executor thread, so they never overlap. Each
                	// fixed delay counts from the end of the previous run. LOW runs every 60000 ms
                	// and MEDIUM every 15000 ms, each starting after one period.
                	StatisticsManager gameSession = (StatisticsManager)currentGameSession.get();
                    // setup statistics submission tasks - submit the work and hold on to the handles
                	// in case we need to cancel it
                    scheduledTasks.add(executor.scheduleWithFixedDelay(new BadgeAwardTask(this, gameSession, Priority.LOW), 1 * 60 * 1000, 1 * 60 * 1000, TimeUnit.MILLISECONDS));
	                scheduledTasks.add(executor.scheduleWithFixedDelay(new BadgeAwardTask(this, gameSession, Priority.MEDIUM), 15 * 1000, 15 * 1000, TimeUnit.MILLISECONDS));
	                // HIGH starts at 3750 ms, half of its 7500 ms period, which offsets it from
	                // the other tasks.
	                scheduledTasks.add(executor.scheduleWithFixedDelay(new BadgeAwardTask(this, gameSession, Priority.HIGH), 3750, 7500, TimeUnit.MILLISECONDS));
	                // CRITICAL runs immediately and then every 2500 ms.
	                scheduledTasks.add(executor.scheduleWithFixedDelay(new BadgeAwardTask(this, gameSession, Priority.CRITICAL), 0, 2500, TimeUnit.MILLISECONDS));
                } catch(RejectedExecutionException e) {
            		// thrown when the executor no longer accepts tasks
                	Logger.infoWithThrowable("Statistic submission rejected by ThreadPool", e);
                }
            }
        }
    }

    public void onGameLeft(Game game) {
        Logger.info("user [" + this.currentUser.getUsername() + "] leaving game [" + game.getTitle() + "]");
        StatisticsManager gameSession = (StatisticsManager)currentGameSession.get();
        if (gameSession != null) {        
		   	// submit one last task for completeness
        	executor.submit(new BadgeAwardTask(this, gameSession));
        	// The final task was queued before release and keeps its own reference to gameSession.
        	StatisticsManager.release((StatisticsManager)currentGameSession.get());
		   	// Clearing the session stops recordStatistic from feeding the released session.
		   	currentGameSession.set(null);
        }

        // clean up outstanding tasks (otherwise they'll happily jump the gun for the next game session)
        for (ScheduledFuture task: scheduledTasks) { task.cancel(false); } 
        // cancel(false) lets a running task finish. Emptying the list means the next game starts
        // with no tasks.
        scheduledTasks.clear();
    }

    public void recordStatistic(String name, long incr) {
        StatisticsManager gameSession = (StatisticsManager)currentGameSession.get();
        // With no session (guest user, game without statistics, or after leaving), the value is
        // dropped.
        if(gameSession != null) gameSession.submit(name, incr);
    }
    
}
