/*
 * Downloads a game off the UI thread for the GameInfo screen and, when the download succeeds,
 * records the installation with the game manager.
 */
package com.talmelio.android.arcade;

import android.os.AsyncTask;

import com.talmelio.android.util.Logger;

/**
 * Task for asynchronously completing a download
 * 
 * @internal
 */
final class DownloadCompleteTask extends AsyncTask {

    /** The parent activity */
    private GameInfo info;

    /**
     * Constructs a new DownloadCompleteTask
     * @param info The parent activity
     */
    public DownloadCompleteTask(GameInfo info) {
        // The game is marked busy and the controls refreshed on the creating thread, so the busy
        // state already shows before the download starts.
        this.info = info;
        
        // flag the game as busy
        info.game.setBusy(true);

        // refresh the controls for the new state
        info.updateControls();
    }

    @Override
    protected final Object doInBackground(Object[] ignored) {    	
        // A failed download saves nothing here; only a success adds the install record.
        if (info.game.download().isSuccess()) {
            Logger.info("Download successful, adding to game manager");
            info.gameManager.saveInstallation(info.game.getInstallRecord());
        }
        return null;
    }

}
