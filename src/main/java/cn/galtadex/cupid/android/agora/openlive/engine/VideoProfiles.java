/*
 * Keeps the engine profile constants in index order, so a saved preference index becomes a profile
 * through a plain array lookup.
 */
package cn.galtadex.cupid.android.agora.openlive.engine;

/**
 * The video profiles that the "pref_profile_index" setting picks from (index 2 is the default):
 * the engine's 180P, 240P, 360P, 480P and 720P profiles.
 */
public class VideoProfiles {
    public static final int[] videoProfiles = {10, 20, 30, 40, 50};
}
