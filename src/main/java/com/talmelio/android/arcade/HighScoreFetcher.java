/*
 * Fetches high scores for one game statistic from the server and caches them in the parent
 * HighScores, keyed by statistic. It always hands itself to a HighScoreResultRunnable on the UI
 * thread, and fetched tells whether scores are available.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.arcade.statistics.Statistic;
import com.talmelio.android.util.Logger;

import org.json.JSONObject;

/**
 * Task for asynchronously pulling down high scores from the server
 * 
 * @internal
 */
final class HighScoreFetcher implements Runnable {

    /** The parent HighScores object */
    final HighScores scores;
    
    /** The statistic to fetch */
    final Statistic statistic;
    
    /** A flag to set after the task is run */
    volatile boolean fetched;

    /**
     * Constructs a new HighScoreFetcher
     * @param scores the parent HighScores object
     * @param statistic the statistic to fetch
     */
    public HighScoreFetcher(HighScores scores, Statistic statistic) {
    	this.scores = scores;
    	this.statistic = statistic;
    }

    /**
     * Running this again after a failure retries the request, because only successful results are
     * cached.
     */
    @Override
    public final void run() {

        // If we don't have scores for this statistic yet...
    	if (!scores.scoresByStatistic.containsKey(statistic)) {
    		// Assume failure to start
    		fetched = false;

    		final ApiClient apiClient = ApiClient.getInstance();

            // then go get them; if we fail, this method may be called again to refetch
    		final ServerResponse highScoreResponse =
    			apiClient.get("/high_scores.json?game_id=" + scores.game.getId() +
    					      "&statistic_id=" + statistic.getId());

    		// If we succeeded...
    		if (highScoreResponse.isSuccess()) {

    			// get the data
    			final JSONObject data = highScoreResponse.getJson();

    			// if it was valid data...
    			if (data != null && data.optBoolean("success", false)) {
    				// Only a response that parses and has "success" set to true is stored; an HTTP
    				// error, missing JSON or a false flag leaves fetched false and the map
    				// unchanged.
    				Logger.info("High scores downloaded: " + data);

                	// store the results
            		scores.scoresByStatistic.put(statistic, new HighScoreStore(data));

            		// then mark that we're done
        			fetched = true;
        		}
    		}
    	} else {
            // otherwise mark that we're done, since we already have the data
			Logger.info("High Scores download for " + statistic.getName() + " skipped, scores already exist");
			// A cached entry counts as fetched without any request, so repeated runs for the same
			// statistic cost nothing.
			fetched = true;
    	}

    	// execute the post-download code on the scores in the UI thread
    	scores.runOnUiThread(new HighScoreResultRunnable(this));
    }

}
