package de.jalvolia.clicker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
