package com.renlano.dragontrader;

import java.io.Serializable;

/**
 * A level class.
 *
 * Holds the player's xp as well as
 * the enabled features.
 *
 */
public class PlayerLevel implements Serializable {

    /** The maximum levels number. */
    public static final int MAX_LEVELS = 20;

    /** The enabled features for this level. */
    private boolean[] enabledFeat = new boolean[MAX_LEVELS];

    /** The xp. */
    private long xp;

    /**
     * Instantiates a new player level.
     *
     * By default, set all features to disabled.
     */
    PlayerLevel() {
        for (int i=0; i<MAX_LEVELS; i++) {
            enabledFeat[i] = false;
        }
        setXp(0);
    }

    /**
     * Adds the xp.
     *
     * @param xp the xp
     */
    void addXp(int xp) {
        setXp(getXp() + xp);
    }

    /**
     * Gets the enabled features.
     *
     * @return the enabled features
     */
    public boolean[] getEnabledFeat() {
        return enabledFeat;
    }

    /**
     * Gets the xp.
     *
     * @return the xp
     */
    int getXp() {
        // Inverts setXp: the value is sqrt((stored + 34857) / 3). A new object reads 0, since the
        // constructor stores it with setXp.
        return (int) Math.sqrt( (xp + 34857.0) / 3.0);
    }

    /**
     * Sets the xp.
     *
     * @param xp the new xp
     */
    void setXp(int xp) {
        // Stored as 3 × value² − 34857. For example, 200 is stored as 120000 − 34857 = 85143,
        // which reads back as 200. The cast to long comes before the multiply by 3, so the product
        // does not overflow an int.
        this.xp = (long) Math.pow((double) xp, 2) * 3 - 34857;
    }
}
