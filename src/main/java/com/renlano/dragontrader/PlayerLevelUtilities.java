/*
 * Holds the game's XP rules as static lookups: fixed awards by rank for challenges, daily results,
 * dragons, dragon survival, victories and rewarded ads, and the thresholds that turn an XP total
 * into a player level from 0 to 11. getLevel and getXPNeededForLevel read the same eleven
 * threshold constants in opposite directions, and isLevelChanged compares two totals through
 * getLevel. PlayerLevelLayout reads the limits at the top to cap how many level features may be on
 * at once.
 */
package com.renlano.dragontrader;

class PlayerLevelUtilities {
	static final int NUM_SIMULTANEOUS_FEATS = 4; // Limit the player to 4 simultaneous level features by default
	static final int NUM_SIMULTANEOUS_FEATS_MORE = 6; // Limit when the feature of LEVEL_FOR_MORE_SIMULTANEOUS_FEATS is enabled
	static final int LEVEL_FOR_MORE_SIMULTANEOUS_FEATS = 11; // Level whose feature raises the simultaneous feature limit
	static final int NUM_LEVELS = 11; // The levels and features are numbered from 1
	
	/**
	 * The thresholds must stay in increasing order, because getLevel tests them from lowest to
	 * highest and stops at the first one the total is below.
	 */
	private static final int XP_FOR_LEVEL_1 = 1000;
	private static final int XP_FOR_LEVEL_2 = 4000;
	private static final int XP_FOR_LEVEL_3 = 10000;
	private static final int XP_FOR_LEVEL_4 = 20000;
	private static final int XP_FOR_LEVEL_5 = 35000;
	private static final int XP_FOR_LEVEL_6 = 60000;
	private static final int XP_FOR_LEVEL_7 = 100000;
	private static final int XP_FOR_LEVEL_8 = 160000;
	private static final int XP_FOR_LEVEL_9 = 240000;
	private static final int XP_FOR_LEVEL_10 = 350000;
	private static final int XP_FOR_LEVEL_11 = 500000;
	
	static int getChallengeXP() {
		return 1000;
	}
	
	/**
	 * Only ranks 1 to 4 earn XP; any other rank, including 0, gives 0.
	 */
	static int getDailyXP(int rank) {
		switch (rank) {
			case 1:
				return 10;
			case 2:
				return 20;
			case 3:
				return 30;
			case 4:
				return 40;
			default:
				return 0;
		}
	}
	
	/**
	 * Uses the same rank range as getDailyXP, with larger amounts.
	 */
	static int getDragonXP(int rank) {
		switch (rank) {
			case 1:
				return 250;
			case 2:
				return 500;
			case 3:
				return 1000;
			case 4:
				return 2000;
			default:
				return 0;
		}
	}
	
	static int getDragonSurvivalXP(int rank) {
		switch (rank) {
			case 1:
				return 250;
			case 2:
				return 500;
			case 3:
				return 800;
			case 4:
				return 1000;
			default:
				return 0;
		}
	}
	
	/** 
	 * @return XP granted for a rewarded ad
	 */
	static int getRewardedAdXP(int numAttempts, int refugees, int rank) {
		// The refugee count picks the multiplier; counts of 0, 1 or above 5 leave the base amount
		// unchanged.
		float bonus;
		
		// Bonus multiplier
		switch (refugees) {
			case 2:
				bonus = 1.1f;
				break;
			case 3:
				bonus = 1.2f;
				break;
			case 4:
			case 5:
				bonus = 1.5f;
				break;
			default:
				bonus = 1;
				break;
		}
		
		// Base XP
		switch (rank) {
			case 0:
				return (int)(200 * bonus);
			case 1:
				return (int)(300 * bonus);
			case 2:
				return (int)(400 * bonus);
			case 3:
				return (int)(600 * bonus);
			case 4:
				return (int)(800 * bonus);
			case 5:
				return (int)(1100 * bonus);
			case 6:
				return (int)(1400 * bonus);
			case 7:
				return (int)(1800 * bonus);
			case 8:
				return (int)(2200 * bonus);
			case 9:
				return (int)(2700 * bonus);
			case 10:
				return (int)(3200 * bonus);
			case 11:
				return (int)(3700 * bonus);
			default:
				return 0;
		}
	}
	
	static int getVictoryXP(int rank) {
		switch (rank) {
			case 1:
				return 500;
			case 2:
				return 1000;
			case 3:
				return 1500;
			case 4:
				return 3000;
			default:
				return 0;
		}
	}
	
	/**
	 * The argument is an XP total, and each bound is exclusive: 34999 XP returns 4, 35000 returns
	 * 5, any total of 500000 or more returns 11, and a negative total returns 0.
	 */
	static int getLevel(int highestLevelReached) {
		// Translate the number of XP into a user level
		// Automatic start at level 0
		if (highestLevelReached < XP_FOR_LEVEL_1) {
			return 0;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_2) {
			return 1;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_3) {
			return 2;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_4) {
			return 3;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_5) {
			return 4;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_6) {
			return 5;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_7) {
			return 6;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_8) {
			return 7;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_9) {
			return 8;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_10) {
			return 9;
		}
		else if (highestLevelReached < XP_FOR_LEVEL_11) {
			return 10;
		}	
		else {
			return 11;
		}
	}
	
	/**
	 * Compare the player level before and after the XP update 
	 * to know if he managed to level up 
	 * @param xpBefore
	 * @param xpAfter
	 * @return boolean level change
	 */
	static boolean isLevelChanged(int xpBefore, int xpAfter) {
		// Returns true for a drop as well as a rise; for example, 3999 to 4000 moves from level 1
		// to level 2.
		return getLevel(xpBefore) != getLevel(xpAfter);
	}

	/**
	 * Returns the lowest total that getLevel maps to the given level, so
	 * getLevel(getXPNeededForLevel(n)) == n for n from 0 to 11; levels outside that range give 0.
	 */
	static int getXPNeededForLevel(int level) {
		switch (level) {
			case 0:
				return 0;
			case 1:
				return XP_FOR_LEVEL_1;
			case 2:
				return XP_FOR_LEVEL_2;
			case 3:
				return XP_FOR_LEVEL_3;
			case 4:
				return XP_FOR_LEVEL_4;
			case 5:
				return XP_FOR_LEVEL_5;
			case 6:
				return XP_FOR_LEVEL_6;
			case 7:
				return XP_FOR_LEVEL_7;
			case 8:
				return XP_FOR_LEVEL_8;
			case 9:
				return XP_FOR_LEVEL_9;
			case 10:
				return XP_FOR_LEVEL_10;
			case 11:
				return XP_FOR_LEVEL_11;
			default:
				return 0;
		}
	}
}
