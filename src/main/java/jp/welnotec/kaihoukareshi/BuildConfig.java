package jp.welnotec.kaihoukareshi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
