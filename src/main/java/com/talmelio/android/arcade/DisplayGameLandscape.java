package com.talmelio.android.arcade;

/**
 * The game screen for games at least as wide as tall; the manifest
 * fixes its orientation to landscape.
 */
public class DisplayGameLandscape extends DisplayGame {
}
