/*
 * Refreshes the locally stored game manifest. It asks the server for the latest manifest version,
 * and possibly a new build tag, then downloads a newer manifest to a temporary file and checks its
 * version and game count. Only then does it rename the file into place and reload the local game
 * manager under the application's init lock. The application's updating flag lets only one run do
 * this at a time.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.arcade.build.BuildTag;
import com.talmelio.android.arcade.build.BuildVariant;
import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.JsonParser;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;
import com.talmelio.android.util.Strings;
import com.talmelio.android.util.DeviceInfo;

import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONArray;

/**
 * Task for updating the game list in the background
 * 
 * @internal
 */
final class ManifestUpdateTask extends TimerTask {

    private ArcadeApplication application;

    /**
     * Constructs a new ManifestUpdateTask for the given application
     * @param application The parent application
     */
    ManifestUpdateTask(ArcadeApplication application) {
        this.application = application;
    }


    @Override
    public final void run() {
        // Guard against concurrent access; a run that returns here leaves the flag to the running one
        if (!application.updating.compareAndSet(false, true)) {
            // The return sits before the try, so a run that loses the compareAndSet does not clear
            // the flag the running one still holds. The finally below clears it for every run that
            // got past this point, including one that throws.
            return;
        }

        try { 

        // Load the server-side application manifest
        String path = "/mobile_app_manifests.json";
        
        // See if we know our device id
        String deviceId = DeviceInfo.getDeviceId();
        
        // If we know our device ID, then add it to the path
        if (Strings.isNotEmpty(deviceId)) {
            // Without a device id the bare path is requested; with one, the request also carries
            // the lower-case build tag name and the extra device parameters.
            path = "/mobile_app_manifests.json?mobile_device_id=" + deviceId +
                        "&arcade_build_tag=" + application.buildVariant.getBuildTag().name().toLowerCase() +
                        "&" + DeviceInfo.getDeviceParams(); 
        }

        Logger.info("Requesting application info: " + path);
        final ServerResponse appInfoResponse = ApiClient.getInstance().get(path);
        if (appInfoResponse.isSuccess()) {
            final JSONObject appInfo = appInfoResponse.getJson();
            // A response lacking either "version" or "url" is handled like a parse failure, and
            // nothing is downloaded.
            if (appInfo != null && appInfo.has("version") && appInfo.has("url")) {

                // Check for special build tag
                String tag = appInfo.optString("arcade_build_tag", null);
                if (Strings.hasText(tag)) {
                    Logger.info("Server informed us that our build should be tagged " + tag);
                    // The new tag is saved and the build variant rebuilt before the version check,
                    // so later requests use the updated tag even if no download follows.
                    BuildVariant.saveBuildTag(application, BuildTag.fromTag(tag));
                    application.buildVariant = BuildVariant.createForContext(application);
                }

                // A version value that cannot be read as a number becomes 0, and 0 triggers a
                // download only when the stored manifest version is negative.
                final int version = appInfo.optInt("version", 0);

                Logger.info("Latest manifest version is: " + version);

                // If this update includes new game or metadata information, proceed with download
                if (version > application.getLocalGameManager().getManifestVersion()) {

                    Logger.info("Updating game manifest");

                    final String BASE_URL = "http://" + AppSession.getConfig().getHost();

                    final String url = appInfo.optString("url", BASE_URL +
                        "/mobile_app_manifests/" +
                        version + ".json.gz");

                    Logger.info("Attempting to update game list from " + url);

                    final String newListFile = FileUtils.getPath("all_games.json.gz");
                    String newListTempFile = FileUtils.getPath("all_games.json.tmp.gz");
                    // The download lands in a temporary file, so a failed or rejected download
                    // never replaces the manifest already in use.
                    final ResultCode gameListResponse = FileUtils.download(url, newListTempFile);
                    if (gameListResponse.isSuccess()) {
                        // Let's perform a quick sanity test on our manifest before we save it
                        boolean valid = true;
                        JSONObject gameList = JsonParser.readJsonObject(FileUtils.openInputStream(newListTempFile));
                        // A file that isn't a JSON object fails the checks below
                        if (gameList == null) gameList = new JSONObject();
                        final int fileVersion = gameList.optInt("version", -1);
                        final int fileGamesCount = gameList.optInt("games_count", -1);
                        final JSONArray fileGames = gameList.optJSONArray("games");
                        // For example, with version 12 from the server, a file holding version 12,
                        // a games array of 3 entries and games_count 3 passes. games_count 4, file
                        // version 11 or a missing games array fails, and the temporary file is
                        // deleted.
                        if (fileVersion != version || (fileGames == null) || (fileGamesCount != fileGames.length())) {
                            valid = false;
                        }
                        if (valid) {
                            Logger.info("New manifest looks good, will attempt to parse");
                            // The rename happens before the reload, so load reads the newly
                            // validated file.
                            FileUtils.rename(newListTempFile, newListFile);
                            // Reloading under initLock keeps it from overlapping other code that
                            // holds the same lock; when the manager is null, nothing is reloaded
                            // now.
                            synchronized (application.initLock) {
                                if (application.localGameManager != null) {
                                    application.localGameManager.load();
                                }
                            }
                            Logger.info("Game list successfully downloaded");
                        } else {
                            Logger.warn("Invalid manifest downloaded");
                            FileUtils.delete(newListTempFile);
                        }
                    } else {
                        // On a download failure the temporary file is neither checked nor renamed,
                        // and the previous manifest stays in place.
                        Logger.warn("Failed to fetch game list: HTTP Error");
                    }
                } else {
                    Logger.info("Current manifest is up to date");
                }
            } else {
                Logger.warn("Failed to fetch latest manifest version: JSON parsing failed");
            }
        } else {
            Logger.warn("Failed to fetch latest manifest version: HTTP Error");
        }

        } finally {
            application.updating.set(false);
        }
    }


}
