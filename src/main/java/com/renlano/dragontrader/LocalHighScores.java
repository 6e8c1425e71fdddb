package com.renlano.dragontrader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scores class.
 *
 */
public class LocalHighScores implements Serializable {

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
            // Every list holds exactly NUMBER entries, filled with 0, so an empty table reads as
            // ten zeros.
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
            // The list is kept in descending order, so the last entry is the lowest. A score must
            // be strictly greater than that entry to enter. A score equal to the lowest is
            // rejected, and so is any score when all entries are at or above it.
            if (scores.get(NUMBER - 1) < score) {
                scores.set(NUMBER - 1, score);
                // Sorting ascending and then reversing gives descending order.
                Collections.sort(scores);
                Collections.reverse(scores);

                // Searching from the end finds the last entry equal to the score, so a new score
                // ranks below existing equal scores.
                for (pos=scores.size()-1; pos>=0; pos--) {
                    if (scores.get(pos)==(score)) {
                        break;
                    }
                }
            }
            // Turns the index into a 1-based rank, and -1 into 0 for "not added". For example,
            // adding 45 to [50, 40, ...] gives [50, 45, 40, ...], so the index is 1 and the rank
            // is 2.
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
    LocalHighScores() {
        // Indexed by [numDays - 1][difficulty - 1]. Both values run from 1 to 5. The callers check
        // them against the array lengths.
        scores = new OrderedScores[5][5];
        // The array has room for 50 challenges, but only numbers 1 to CHALLENGE_NUMBER (35) are
        // read or written.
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
        // Challenge numbers are 1-based. Numbers out of range give -1, which no stored score can
        // be, because stored scores are 0 or above.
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
            // Only a strictly higher score replaces the stored score. A tie returns false.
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
     * Valid numbers of days go from 1 to 5, and difficulties go from 1 to 5.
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
