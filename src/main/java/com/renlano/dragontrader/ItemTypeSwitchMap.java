/*
 * Gives each GameState.ItemType a small integer so code can switch on an int. The array is filled
 * once, when the class first loads. Twenty-three types get the numbers 1 to 23 in the order
 * written here. Every other type, such as CARAVANEER, SWORDSMAN or TAVERN_KEEPER, keeps the
 * default 0.
 */
package com.renlano.dragontrader;

// Case numbers for a switch over item types, indexed by ordinal.
class ItemTypeSwitchMap {
    /**
     * The size comes from values().length at load time, so every ordinal fits; a lookup is
     * ITEM_TYPE_CASES[type.ordinal()], e.g. CALENDAR reads 23.
     */
    static final int[] ITEM_TYPE_CASES = new int[GameState.ItemType.values().length];

    static {
        // Each entry has its own try: if a constant is missing from the enum at run time, the
        // NoSuchFieldError is swallowed, that slot stays 0, and the remaining entries are still
        // filled.
        try {
            ITEM_TYPE_CASES[GameState.ItemType.CARAVAN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.CARAVAN_BIG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.TRADERS_RUMOR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.TRADERS_RUMOR_LOW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.WEAPON_LO.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.WEAPON_MID.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.WEAPON_HI.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.ARMOR_LO.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.ARMOR_MID.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.ARMOR_HI.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.HEAL.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.TELEPORT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.INVISIBILITY.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.MONSTER_FRAGRANCE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.RESURRECTION.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.BOUNTY.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.DEMON_BANE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.UNDEAD_BANE.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.HUMANOID_BANE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.WILDHUMANOID_BANE.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.BEAST_BANE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.SLUM_FIGHT.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            ITEM_TYPE_CASES[GameState.ItemType.CALENDAR.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
    }
}
