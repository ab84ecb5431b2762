package com.talmelio.android.util;

import com.admob.android.ads.AdView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Periodically refreshes an AdMob ad by re-requesting it.
 * 
 */
public final class AdRefresher {
  
  private final ScheduledExecutorService executor;
  private final AdView adView;
  private final long refreshIntervalSeconds;
  
  /**
   * Constructs an AdRefresher to refresh the given ad view.
   * 
   * @param adView The ad view to refresh
   */
  public AdRefresher(AdView adView) {
    // A single thread, so scheduled refreshes never overlap each other.
    executor = Executors.newSingleThreadScheduledExecutor();
    
    this.adView = adView;
    // With the interval fixed at zero, nothing is scheduled and refreshes happen only through
    // direct requestFreshAd calls.
    this.refreshIntervalSeconds = 0;
    
    if (refreshIntervalSeconds > 0) {
      executor.scheduleAtFixedRate(new RefreshTask(this), refreshIntervalSeconds,
          refreshIntervalSeconds, TimeUnit.SECONDS);
    }
  }
  
  /**
   * Requests a fresh ad from AdMob.
   */
  public final synchronized void requestFreshAd() {
    // A null adView makes every request a no-op.
    if (adView != null) {
      Logger.info("Requesting fresh ad");
      adView.a();
    }
  }
  
  /**
   * A refresh already running finishes; no new scheduled run starts afterwards.
   */
  public final void stop() {
    // Shutdown the executor service
    executor.shutdown();
  }
  
}
