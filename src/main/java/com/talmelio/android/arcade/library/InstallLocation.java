package com.talmelio.android.arcade.library;

import com.talmelio.android.util.FileUtils;

/**
 * Where a game's files are installed.
 */
public enum InstallLocation {
	NONE,
	EMBEDDED,
	EXTERNAL_FILE_SYSTEM,
	INTERNAL_FILE_SYSTEM;

	/**
	 * Only these two locations have files on disk to save or delete.
	 */
	public final boolean isOnDisk() { return equals(EXTERNAL_FILE_SYSTEM) || equals(INTERNAL_FILE_SYSTEM); }

	public final String getPath(long gameId) { return getPath(gameId, false); }	

	/**
	 * The directory for this InstallationRecord's game, within the system's file system.
	 *
	 * @param gameId The id of the game being stored.
	 * @param forZip True for the temporary ".tmp" directory instead of the final one.
	 * @return A file system path to the game data.
	 */
	public final String getPath(long gameId, boolean forZip) {
		final String base;
		switch (this) {
			case EXTERNAL_FILE_SYSTEM:
				base = FileUtils.getExternalGamesPath();
				break;
			case INTERNAL_FILE_SYSTEM:
				base = FileUtils.getInternalGamesPath();
				break;
			case EMBEDDED:
				base = "/android_asset/talmelio/games";
				break;
			case NONE:
				// NONE has no directory, so asking for its path is an error.
				throw new IllegalStateException("Can not calculate a path for an InstallationRecord of type NONE");
			default:
				// No constant reaches here, but base must be assigned on every path.
				base = "";
				break;
		}
		// EXTERNAL_FILE_SYSTEM with id 42 and forZip true gives the external games path plus
		// "/42.tmp/".
		return base + "/" + gameId + (forZip ? ".tmp" : "") + "/";
	}
}
