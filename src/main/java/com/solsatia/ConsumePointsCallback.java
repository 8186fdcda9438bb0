package com.solsatia;

/** The answer to consumePoints: the code and the points left. */
class ConsumePointsCallback extends GetPointsCallback {
    ConsumePointsCallback(PointListener listener) {
        super(listener);
    }
}
