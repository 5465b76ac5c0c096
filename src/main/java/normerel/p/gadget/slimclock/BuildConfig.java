package normerel.p.gadget.slimclock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
