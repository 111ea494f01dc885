package de.rennovia.autorast;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
