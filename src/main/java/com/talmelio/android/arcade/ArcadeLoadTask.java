/*
 * Runs start-up loading on a background thread, then tells the launching Kongdroid activity that
 * its pre-launch work is done so it can check whether it is ready to continue.
 */
package com.talmelio.android.arcade;

import android.os.AsyncTask;

/**
 * @internal
 */
final class ArcadeLoadTask extends AsyncTask {

	/** The application resource */
    private final ArcadeApplication app;
    
    /** The launching activity */
    private Kongdroid kongdroid;

    public ArcadeLoadTask(Kongdroid kongdroid) {
        this.kongdroid = kongdroid;
        // The application is taken from the activity here, so doInBackground works only with the
        // application and not with the activity.
        app = (ArcadeApplication)kongdroid.getApplication();
    }

    @Override
    protected final Object doInBackground(Object[] ignored) {
        // These three steps run in this order on the worker thread, and the game list load comes
        // last, after initialize.
        app.storePreviousVersion();
        app.initialize();
        app.getLocalGameManager().load();
    	return null;
    }

    @Override
    protected final void onPostExecute(Object ignored) {
        // the pre-launch tasks are done
        if (!kongdroid.isFinishing()) {
            // The flag is set before checkReady so that check sees the finished pre-launch work;
            // both steps are skipped when the activity is finishing.
            kongdroid.preLaunchTasksFinished = true;
            kongdroid.checkReady();
        }
    }

}
