package com.talmelio.android.arcade;

/**
 * The game screen for games at least as wide as tall (written for the missing class); the manifest
 * fixes its orientation to landscape.
 */
public class DisplayGameLandscape extends DisplayGame {
}
