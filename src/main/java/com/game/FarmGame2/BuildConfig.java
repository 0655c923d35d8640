package com.game.FarmGame2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
