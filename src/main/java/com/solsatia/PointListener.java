package com.solsatia;

/** The host app's listener for point results: code 0 when the server did it, and the user's points. */
public interface PointListener {
    void givePointResult(int code, int points);
}
