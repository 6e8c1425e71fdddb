package com.renlano.dragontrader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scores class in the former 4 x 3 layout.
 *
 */
public class LocalHighScoresOld implements Serializable {

    /**
     * A class to implement a scores list.
     *
     */
    private class OrderedScores implements Serializable {

        /** The Constant NUMBER. */
        private static final int NUMBER = 10;

        /** The scores. */
        private List<Integer> scores;

        /**
         * Instantiates a new ordered scores.
         */
        OrderedScores() {
            // Every list holds exactly NUMBER entries, filled with 0.
            scores = new ArrayList<Integer>();

            for (int i=0; i<NUMBER; i++) {
                scores.add(0);
            }
        }

        /**
         * Adds the score.
         *
         * @param score
         *            the score
         * @return the position
         */
        public int addScore(int score) {
            int pos = -1;
            // Descending order puts the lowest entry last. A score must be strictly greater than
            // that entry to enter, so ties with the lowest entry are rejected.
            if (scores.get(NUMBER - 1) < score) {
                scores.set(NUMBER - 1, score);
                // Sorting ascending and then reversing gives descending order.
                Collections.sort(scores);
                Collections.reverse(scores);

                // Searching from the end finds the last equal entry, so a new score ranks below
                // existing equal scores.
                for (pos=scores.size()-1; pos>=0; pos--) {
                    if (scores.get(pos)==(score)) {
                        break;
                    }
                }
            }
            // Gives a 1-based rank, or 0 when the score was not added. For example, adding 45 to
            // [50, 40, ...] returns 2.
            pos++;
            return pos;
        }

        /**
         * Clear.
         */
        public void clear() {
            for (int i=0; i<NUMBER; i++) {
                scores.set(i, 0);
            }
        }

        /**
         * Gets the score.
         *
         * @param index
         *            the index
         * @return the score
         */
        public int getScore(int index) {
            // Only the upper bound is checked. An index above 9 gives -1.
            if (index > NUMBER - 1) return -1;
            return scores.get(index);
        }
    }

    /**
     * The maximum number of challenges.
     */
    private static final int MAX_CHALLENGE_NUMBER = 50;

    /** The challenges high scores. */
    private int[] challengesScores;

    /** A matrix of scores.
     *
     * One dimension is the number of days.
     * The other dimension is the level of difficulty.
     * Each index has an OrderedScores object, which
     * consists in a top ten scores.
     */
    private OrderedScores[][] scores;

    /**
     * The current challenge number.
     */
    public static final int CHALLENGE_NUMBER = 35;

    /**
     * Instantiates a new scores.
     */
    LocalHighScoresOld() {
        // The layout is 4 day options by 3 difficulties. Validation uses the array lengths, so
        // only 1 to 4 days and 1 to 3 difficulties are accepted.
        scores = new OrderedScores[4][3];
        // The array has room for 50 challenges, but only numbers 1 to 35 are used.
        challengesScores = new int[MAX_CHALLENGE_NUMBER];

        for (int i=0; i<scores.length; i++) {
            for (int j=0; j<scores[i].length; j++) {
                scores[i][j] = new OrderedScores();
            }
        }
    }

    /**
     * Clear.
     */
    public void clear() {
        for (int i=0; i<scores.length; i++) {
            for (int j=0; j<scores[i].length; j++) {
                scores[i][j].clear();
            }
        }
        for (int i=0; i<challengesScores.length; i++) {
            challengesScores[i] = 0;
        }
    }

    /**
     * Gets the challenge high score.
     *
     * @param challengeNumber
     *            the challenge number
     * @return the challenge high score
     */
    public int getChallengeHighScore(int challengeNumber) {
        // Challenge numbers are 1-based. Numbers out of range give -1.
        if (challengeNumber >= 1 && challengeNumber <= CHALLENGE_NUMBER) {
            return challengesScores[challengeNumber - 1];
        }
        return -1;
    }

    /**
     * Gets the scores.
     *
     * @param numDays
     *            the number of days
     * @param difficulty
     *            the level of difficulty
     * @param index
     *            the scores index
     * @return the scores
     */
    public int getHighScore(int numDays, int difficulty, int index) {
        if (numDays >= 1 && numDays <= scores.length
                && difficulty >=1 && difficulty <= scores[0].length) {
            return scores[numDays - 1][difficulty - 1].getScore(index);
        }
        return -1;
    }

    /**
     * Sets a challenge high score if it beats the previous high score.
     *
     * Returns true if the current score beats the previous high score, or false otherwise.
     *
     * @param score
     *            the high score
     * @param challengeNumber
     *            the challenge number
     * @return true, if successful
     */
    public boolean setChallengeHighScore(int score, int challengeNumber) {
        if (challengeNumber >= 1 && challengeNumber <= CHALLENGE_NUMBER) {
            // Only a strictly higher score is stored.
            if (score > challengesScores[challengeNumber - 1]) {
                challengesScores[challengeNumber - 1] = score;
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a high score.
     *
     * Adds a score to the high score list, then returns its position.
     * Valid numbers of days go from 1 to 4, and difficulties go from 1 to 3.
     * Returns -1 if either number of days or difficulty is invalid, otherwise
     * adds the score to its OrderedScores object and returns the score position
     * in that list.
     *
     * @param score
     *            the score
     * @param numDays
     *            the number of days
     * @param difficulty
     *            the level of difficulty
     * @return the high score position
     */
    public int setHighScore(int score, int numDays, int difficulty) {
        if (numDays >= 1 && numDays <= scores.length
                && difficulty >= 1 && difficulty <= scores[0].length) {
            // Returns the 1-based rank, or 0 if the score did not make the top ten.
            return scores[numDays - 1][difficulty - 1].addScore(score);
        }
        return -1;
    }
}
