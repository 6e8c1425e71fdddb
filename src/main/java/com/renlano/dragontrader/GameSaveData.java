/*
 * Serializable container that holds the player level together with the local high scores.
 */
package com.renlano.dragontrader;

import java.io.Serializable;

class GameSaveData implements Serializable {
    PlayerLevel playerLevel;
    LocalHighScores localHighScores;

}
