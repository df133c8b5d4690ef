/*
 * Measures wall-clock time since construction or start(), excluding paused spans. pausedAt doubles
 * as the state flag: zero means running, and any other value freezes elapsedMillis at the pause
 * moment. resume() moves startTime forward by the paused duration.
 */
package com.pelrevik.optquest;

class ElapsedTimer  {
    private static double millisPerUnit = 1000.0;
    private long startTime = 0;
    private long pausedAt = 0;

    ElapsedTimer() {
        startTime = System.currentTimeMillis();
    }

    void start() {
        startTime = System.currentTimeMillis();
        pausedAt = 0;
    }

    void pause() {
        pausedAt = System.currentTimeMillis();
    }

    void resume() {
        startTime += (System.currentTimeMillis() - pausedAt);
        pausedAt = 0;
    }

    int elapsedSeconds() {
        return (int) Math.round(elapsedMillis() / millisPerUnit);
    }

    long elapsedMillis() {
        long endTime = pausedAt != 0 ? pausedAt : System.currentTimeMillis();
        return endTime - startTime;
    }
}
