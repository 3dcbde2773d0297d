/*
 * Two conversions between a player position and a seek bar value from 0 to 100, one in each
 * direction.
 */
package com.velvanex.controlcenter.AH;

/**
 * Converts between a player position and the 0..100 progress of a seek bar.
 */
public class Utilities {

    /**
     * The share of totalDuration that currentDuration has reached, as a whole percent 0..100. A
     * zero or unknown total gives 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // For example, 30000 ms of 120000 ms gives 3000000 / 120000 = 25; integer division drops
        // any fraction.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in ms that a progress of 0..100 stands for in a song of totalDuration ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // The long cast keeps the product from overflowing int: 100 times 30000000 ms is
        // 3000000000, over the int limit. Progress 25 of 240000 ms gives 60000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
