package com.talmelio.android.util;

/**
 * Task that forces the AdRefresher to pull a new
 * ad from AdMob.
 * 
 */
final class RefreshTask implements Runnable {
    
  private AdRefresher refresher;
  
  RefreshTask(AdRefresher refresher) {
    this.refresher = refresher;
  }
  
  @Override
  public final void run() {
    // Runs on the refresher's executor thread; requestFreshAd is synchronized.
    refresher.requestFreshAd();
  }
  
}
