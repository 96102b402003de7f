package com.jh.pangle;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "found.find.out.hidden.object.games.it.hunt.seek";
    public static final String BUILD_TYPE = "release";
}
