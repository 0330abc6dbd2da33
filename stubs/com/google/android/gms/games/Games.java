// Stand-in for Google Play Games services (no registry serves it): only what MainActivity calls.
package com.google.android.gms.games;

import com.google.android.gms.games.video.Videos;

public class Games {
    /**
     * A plain string here, not an Api object.
     */
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "games";

    /** The device's screen recorder; its public fields set what it answers. */
    public static Videos Videos = new Videos();
}
