/*
 * Holds the whole state of one trading run and builds it from tables. initGame fills the city,
 * shop, item, event and enemy tables, then tunes days, funds, prices and danger from the origin,
 * the route and the challenge flags. applyChallenge rebuilds a fixed origin-1, route-2 game and
 * then layers one numbered challenge's edits on top. The nested types are inner classes, so each
 * City, Goods, Shop, Item, Enemy and Progress holds a link to its GameState, and Item.priceAt
 * reads the shared priceMultiplier through it. Tables refer to each other by array position, so
 * reordering any array literal changes which entry the index-based tweaks touch.
 */
package com.renlano.dragontrader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import lombok.SneakyThrows;

/**
 * Serializable, so saving this one object captures every table, flag and counter below, including
 * the nested objects through their inner-class links. Field initialisers run once at construction,
 * and initGame then assigns most of the remaining fields.
 */
public class GameState implements java.io.Serializable{

    /**
     * A named map entry with two small integer indices. In initGame's table both indices lie
     * between 0 and 4, each of 0 to 4 appears exactly twice over the first five cities, and the
     * last entry uses 0 for both.
     */
    public class City implements Serializable {
        public int nameRes;
        public int firstIndex;
        public int secondIndex;

        City(int nameRes_, int firstIndex_, int secondIndex_) {
            nameRes = nameRes_;
            firstIndex = firstIndex_;
            secondIndex = secondIndex_;
        }
    }

    /**
     * One trade good with a price band. minValue is the lowest possible roll and range is the
     * number of distinct values from there upward. available starts true, and only challenges 1,
     * 2, 4 and 32 in applyChallenge clear it.
     */
    public class Goods implements Serializable {
        public int nameRes;
        public int minValue;
        public int range;
        public boolean available;

        Goods(int nameRes_, int minValue_, int range_) {
            nameRes = nameRes_;
            minValue = minValue_;
            range = range_;
            available = true;
        }

        /**
         * Returns a uniform value in [minValue, minValue + range - 1], so goods0 (3, 4) rolls 3 to
         * 6 and goods8 (68, 64) rolls 68 to 131. Random.nextInt needs a positive bound, so range
         * must stay at least 1. The halving in challenges 28 and 32 turns the smallest shown
         * range, 4, into 2. A new Random is created on every call.
         */
        int roll() {
            Random rand = new Random();
            return minValue + rand.nextInt(range);
        }
    }

    /**
     * Selects which fixed list of item positions a Shop's constructor loads into goodsIds.
     */
    enum ShopType {
        MAGES_GUILD,
        MERCHANTS_GUILD,
        HEROES_GUILD,
        TEMPLE,
        SLUMS,
    }

    /**
     * A shop with name, description and two icon resources, an enabled switch that several
     * challenges clear, and the list of items it offers.
     */
    public class Shop implements Serializable {
        ShopType type;

        public int nameRes;
        int descRes;
        public int iconRes;
        public int disabledIconRes;
        public boolean enabled;
        
        /**
         * Holds positions in the items array that initGame builds, not ItemType ordinals. The two
         * orders part after RESURRECTION: items[17] is TRADERS_RUMOR_LOW, while ordinal 17 is
         * SWORDSMAN. Challenges 4, 14 and 34 clear this list and refill it.
         */
        ArrayList<Integer> goodsIds = new ArrayList<>();

        Shop(ShopType type_, int nameRes_, int descRes_, int iconRes_, int disabledIconRes_) {
            type = type_;
            nameRes = nameRes_;
            descRes = descRes_;
            iconRes = iconRes_;
            disabledIconRes = disabledIconRes_;
            enabled = true;

            // Runs once per construction, so each new Shop starts from its type's default list,
            // and initGame's fresh shops undo any earlier challenge edits.
            switch (type) {
                // Positions 0, 1, 18, 19 and 20 are TELEPORT, INVISIBILITY and the humanoid,
                // wild-humanoid and beast banes.
                case MAGES_GUILD:
                    goodsIds.add(0);
                    goodsIds.add(1);
                    goodsIds.add(18);
                    goodsIds.add(19);
                    goodsIds.add(20);
                    break;

                // CARAVAN, CARAVAN_BIG, TRADERS_RUMOR and TRADERS_RUMOR_LOW. Challenge 4 trims
                // this shop to the first two.
                case MERCHANTS_GUILD:
                    goodsIds.add(2);
                    goodsIds.add(15);
                    goodsIds.add(3);
                    goodsIds.add(17);
                    break;

                // Positions 4 to 10 are the three weapons, the three armors and BOUNTY.
                case HEROES_GUILD:
                    goodsIds.add(4);
                    goodsIds.add(5);
                    goodsIds.add(6);
                    goodsIds.add(7);
                    goodsIds.add(8);
                    goodsIds.add(9);
                    goodsIds.add(10);
                    break;

                // HEAL, UNDEAD_BANE, DEMON_BANE and RESURRECTION. Challenge 34 keeps only HEAL and
                // RESURRECTION.
                case TEMPLE:
                    goodsIds.add(11);
                    goodsIds.add(12);
                    goodsIds.add(13);
                    goodsIds.add(16);
                    break;

                // SLUM_FIGHT (base price 0) and MONSTER_FRAGRANCE.
                case SLUMS:
                    goodsIds.add(14);
                    goodsIds.add(21);
                    break;

            }
        }
    }

    /**
     * The events array holds one weighted entry per constant in this same order, so events[i].type
     * is the i-th constant. The index-based weight edits in initGame and applyChallenge rely on
     * this order, for example events[5] for GOODS_NOT_AVAILABLE and events[14] for COMBAT.
     */
    enum EventType {
        GOODS_FOUND,
        GOODS_LOST,
        WANDERING_SALESMAN,
        HIGH_PRICE,
        LOW_PRICE,
        GOODS_NOT_AVAILABLE,
        BAD_WEATHER,
        SAFE_ROAD,
        WANDERING_SWORDSMAN,
        HEALING_POOL,
        FALL_FROM_HORSE,
        LOST_MULE,
        SLAVERS,
        MAD_ALCHEMIST,
        COMBAT,
        EVIL_TWIN,
        TAVERN_KEEPER,
        CARAVANEER,
    }

    /**
     * Pairs an event kind with an integer weight. Weight 0 marks kinds that are switched off,
     * which is how the events table starts for the last three kinds.
     */
    class EventEntry implements Serializable {
        int weight;
        EventType type;

        EventEntry(int weight_, EventType type_) {
            weight = weight_;
            type = type_;
        }
    }

    /**
     * The items array does not follow this order: SWORDSMAN and SLAVE come after MONSTER_FRAGRANCE
     * there. CALENDAR and REWARDED_AD have no entry in that array, and CALENDAR is built only as
     * calendarItem in challenge 32.
     */
    enum ItemType {
        TELEPORT,
        INVISIBILITY,
        CARAVAN,
        TRADERS_RUMOR,
        WEAPON_LO,
        WEAPON_MID,
        WEAPON_HI,
        ARMOR_LO,
        ARMOR_MID,
        ARMOR_HI,
        BOUNTY,
        HEAL,
        UNDEAD_BANE,
        DEMON_BANE,
        SLUM_FIGHT,
        CARAVAN_BIG,
        RESURRECTION,
        SWORDSMAN,
        TRADERS_RUMOR_LOW,
        HUMANOID_BANE,
        WILDHUMANOID_BANE,
        BEAST_BANE,
        MONSTER_FRAGRANCE,
        SLAVE,
        CALENDAR,
        REWARDED_AD,
        CARAVANEER,
        TAVERN_KEEPER,
        EVIL_TWIN,
    }

    /**
     * An item for sale. basePrice and growth feed priceAt, and maxOwned gives a per-item count
     * that origin 5 and challenge flag 9 raise.
     */
    public class Item implements Serializable {
        ItemType type;

        int iconRes;
        /**
         * Private to Item, yet the enclosing GameState still writes it directly as
         * items[i].basePrice. Java lets an outer class reach the private members of its inner
         * classes.
         */
        private int basePrice;
        float growth;
        public int nameRes;
        int descRes;
        boolean unique;
        int maxOwned;
        boolean purchased;

        Item(ItemType type_, int iconRes_, int basePrice_, float growth_, int nameRes_, int descRes_, boolean unique_, int maxOwned_) {

            type = type_;
            iconRes = iconRes_;
            basePrice = basePrice_;
            growth = growth_;
            nameRes = nameRes_;
            descRes = descRes_;
            unique = unique_;
            maxOwned = maxOwned_;
            purchased = false;
        }

        // Price grows geometrically, with the growth rate damped after days 30, 100 and 170
        int priceAt(int day) {

            // Each later branch anchors on the previous breakpoint's price and adds basePrice
            // times a damped growth raised to the days past it. The recursion goes at most three
            // calls deep. With growth 1, as on calendarItem with base 300 and multiplier 1, the
            // price steps 300 up to day 30, 600 up to day 100, 900 up to day 170 and 1200 after
            // that.
            if (day <= 30) {
                // Day 0 gives basePrice * priceMultiplier, and growth compounds once per day. The
                // (int) cast truncates: route 1's 75 with growth 1.03 gives 75 * 1.03^10 = 100.79
                // on day 10, which becomes 100. priceMultiplier appears only in this branch and
                // reaches later days through the priceAt(30) anchor.
                return (int) (basePrice * Math.pow(growth, day) * priceMultiplier);
            } else if (day <= 100) {
                // Recomputes the day-30 price on every call rather than caching it, so a change to
                // basePrice, growth or priceMultiplier shows up in later days at once.
                int priceAt30 = priceAt(30);
                float growth2 = 1.f + (growth - 1.f) * 0.5f;
                // Worked example with basePrice 100, growth 1.1, multiplier 1: priceAt(30) =
                // (int)(100 * 1.1^30) = 1744, and priceAt(31) = (int)(1744 + 100 * 1.05f) = 1848,
                // since 1.05f lies just below 1.05.
                return (int) (priceAt30 + basePrice * Math.pow(growth2, day - 30));
            } else if (day <= 170) {
                int priceAt100 = priceAt(100);
                // Keeps a third of the growth above 1. For growth 1.07, 0.07 * 0.33 = 0.0231, so
                // day 101 with basePrice 100 adds about 102 to priceAt(100).
                float growth3 = 1.f + (growth - 1.f) * 0.33f;
                return (int) (priceAt100 + basePrice * Math.pow(growth3, day - 100));
            } else {
                int priceAt170 = priceAt(170);
                // Keeps a quarter of the growth above 1, for example 1.12 becomes 1.03, and
                // applies it to every day past 170 with no further breakpoint.
                float growth4 = 1.f + (growth - 1.f) * 0.25f;
                return (int) (priceAt170 + basePrice * Math.pow(growth4, day - 170));
            }
        }
    }

    /**
     * initGame picks regular kinds plus the special SLAVERS, DRAGON and, for origin 5,
     * DRAGON_SURVIVAL, the three palace guards and KING. Challenges append MARKET_GUARD and
     * BOUNTY_HUNTER, and origins 4 and up add EVIL_TWIN.
     */
    public enum EnemyType {
        HUMANOID,
        WILD_HUMANOID,
        UNDEAD,
        DEMON,
        BEAST,
        CONSTRUCT,
        SLAVERS,
        DRAGON,
        MARKET_GUARD,
        PALACE_GUARD,
        PALACE_GUARD_2,
        PALACE_GUARD_3,
        KING,
        BOUNTY_HUNTER,
        EVIL_TWIN,
        DRAGON_SURVIVAL,
    }

    /**
     * A mutable enemy record that challenges edit in place: challenge 4 scales reward, and
     * challenges 9 and 32 add 2 to count. The constructor takes type, image, name, count,
     * maxCount, reward, gold and strength in that order, and the long tables in initGame depend on
     * this order.
     */
    public class Enemy implements Serializable {
        public EnemyType type;
        public int imageRes;
        public int nameRes;
        public int count;
        public int maxCount;
        public int reward;
        public int gold;
        public int strength;

        Enemy(EnemyType type_, int imageRes_, int nameRes_, int count_, int maxCount_,
              int reward_, int gold_, int strength_) {
            type = type_;
            imageRes = imageRes_;
            nameRes = nameRes_;
            count = count_;
            maxCount = maxCount_;
            reward = reward_;
            gold = gold_;
            strength = strength_;
        }
    }

    /**
     * Per-run counters and a quest record, created along with the GameState and saved with it.
     * initGame does not assign it, so a new game keeps whatever the existing Progress object
     * holds.
     */
    class Progress implements java.io.Serializable {
        public boolean active = true;
        public boolean finished = false;
        public boolean failed = false;

        public int step;
        public int lives = 5;

        public int encounters;
        public int wins;
        public int losses;
        public int rewardsClaimed;
        public int travelCount;

        /**
         * lastCity, lastShop and lastItem start at -1, outside the 0-based positions of cities,
         * shops and items.
         */
        public int lastCity = -1;
        public int lastShop = -1;

        /**
         * These arrays and pendingEnemies have no initialiser and start as null, so code that
         * fills them has to allocate them first.
         */
        public int[] goodsProgress;
        public int[] shopProgress;
        public int[] enemyProgress;
        public int[] eventProgress;
        public boolean[] visited;

        public Enemy[] pendingEnemies;

        public int lastEventDay;
        public int lastCombatDay;

        public int counter = 0;
        public int bonus = 0;
        public Enemy currentEnemy = null;
        public int hitCount = 0;
        public int damageTaken = 0;
        public int goldEarned = 0;
        public int lastItem = -1;

        // The quest record that GameActivity.initQuest sets up. Only cityImage and shown (game
        // screen) and finalDay, hasTarget and targetMet (travel dialog) are read.
        public int titleResource, titleImage, requiredGoods, cityResource, cityImage;
        public int subtitleResource, descriptionResource, stageCount, bonusCity, bonusKind;
        public int rewardKind, finalDay, finalTitleResource;
        public int[] amounts, limits, bonuses, rewardIds;
        public boolean[] rewardFlags;
        public boolean shown, revealPending, hasTarget, targetMet;
        public City finalCity;
    }

    /**
     * The route chosen in initGame. Routes 0 and 1 share one setup (items 25% cheaper, growth
     * 1.03, price factors 1.75) and differ only in the reputation caps. Routes 2, 3 and 4 each
     * have their own tables.
     */
    public int route;

    /**
     * Holds initGame's origin argument, which the branches shown use as 1 to 5. applyChallenge
     * always passes 1.
     */
    public int startCity;

    public int challengeNumber;

    /**
     * The starting funds for the origin, cut to 90% by challenge flag 5 before being copied to
     * funds. Challenges 10 and 35 reset both again.
     */
    public int baseFunds;
    public int funds;
    /**
     * The goal amount for the origin. It also becomes the reward of the last enemy that initGame's
     * route switch appends.
     */
    public int targetFunds;
    public int xpGained;

    /**
     * 2 by default, 3 with challenge flag 10.
     */
    public int travelDays;
    public int maxDays;
    public int day;

    /**
     * initGame sets 100, challenge 10 halves it to 50 and challenge 19 sets it to 0. startGold is
     * a separate field that stays at 50 in the code shown here.
     */
    public int gold;
    public int deaths;
    /**
     * 1000 on route 0 and 3 on any other route, plus 1 with challenge flag 7. Challenges 22 and 23
     * overwrite these values and add the flag's 1 again themselves.
     */
    public int guildRepMax;
    public int heroRepMax;

    /**
     * dangerLevel, enemyBudget and eventLevel come from the route and origin switches. Challenge
     * flags 1 and 3 then add 10, and challenge 20 replaces the first two with absolute values.
     */
    public int dangerLevel;
    int enemyBudget;
    int eventLevel;
    int specialLevel;

    /**
     * Both stay null until initGame builds them.
     */
    public City[] cities;
    public Shop[] shops;
    /**
     * Nine goods built once with the object rather than in initGame, so initGame does not reset
     * their available or range values. goodsCounts and goodsPrices have nine slots to match.
     */
    public Goods[] goods = new Goods[] {
            new Goods(R.plurals.goods0, 3, 4),
            new Goods(R.plurals.goods1, 7, 7),
            new Goods(R.plurals.goods2, 9, 11),
            new Goods(R.plurals.goods3, 14, 16),
            new Goods(R.plurals.goods4, 19, 22),
            new Goods(R.plurals.goods5, 26, 28),
            new Goods(R.plurals.goods6, 34, 36),
            new Goods(R.plurals.goods7, 46, 48),
            new Goods(R.plurals.goods8, 68, 64),
    };
    /**
     * Filled by initGame. Its fixed positions are what the origin and flag tweaks index: 0
     * teleport, 1 invisibility, 11 heal, 12 and 13 the undead and demon banes, 18 to 20 the other
     * banes, 21 monster fragrance.
     */
    Item[] items;
    /**
     * As built, the weights total 80: twelve entries of 3, two entries of 2 and COMBAT's 40, with
     * the last three at 0. Like goods, this table is created with the object and not rebuilt by
     * initGame.
     */
    EventEntry[] events = new EventEntry[] {
            new EventEntry(3, EventType.GOODS_FOUND),
            new EventEntry(3, EventType.GOODS_LOST),
            new EventEntry(3, EventType.WANDERING_SALESMAN),
            new EventEntry(3, EventType.HIGH_PRICE),
            new EventEntry(3, EventType.LOW_PRICE),
            new EventEntry(3, EventType.GOODS_NOT_AVAILABLE),
            new EventEntry(2, EventType.BAD_WEATHER),
            new EventEntry(2, EventType.SAFE_ROAD),
            new EventEntry(3, EventType.WANDERING_SWORDSMAN),
            new EventEntry(3, EventType.HEALING_POOL),
            new EventEntry(3, EventType.FALL_FROM_HORSE),
            new EventEntry(3, EventType.LOST_MULE),
            new EventEntry(3, EventType.SLAVERS),
            new EventEntry(3, EventType.MAD_ALCHEMIST),
            new EventEntry(40, EventType.COMBAT),
            new EventEntry(0, EventType.EVIL_TWIN),
            new EventEntry(0, EventType.TAVERN_KEEPER),
            new EventEntry(0, EventType.CARAVANEER),

    };

    /**
     * Order matters. The regular enemies come first and the special ones last, and initGame gives
     * the route switch's final entry the targetFunds reward.
     */
    public ArrayList<Enemy> enemies = new ArrayList<>();

    /**
     * All start false. applyChallenge sets gnomeUnlocked in challenge 3, dragonUnlocked in 12,
     * hasTeleport in 18 and hasInvisibility in 15. dragonSlain is not set anywhere here.
     */
    boolean dragonSlain = false;
    boolean gnomeUnlocked = false;
    boolean dragonUnlocked = false;
    boolean hasTeleport = false;
    boolean hasInvisibility = false;

    /**
     * Each of these is set by a single challenge: caravan bonus 23, slave deal 14, evil twin 24,
     * king quest 6, market guard 13, calendar 33, free travel 35, toll free 27, bounty hunter 30,
     * weapon bonus 31.
     */
    boolean hasCaravanBonus = false;
    boolean hasSlaveDeal = false;
    boolean hasEvilTwin = false;
    boolean hasKingQuest = false;
    boolean hasMarketGuard = false;
    boolean hasCalendar = false;
    boolean hasFreeTravel = false;
    boolean hasTollFree = false;
    boolean hasBountyHunter = false;
    boolean hasWeaponBonus = false;
    /**
     * Built only by challenge 32 and kept outside items, so no shop's goodsIds can point at it.
     */
    Item calendarItem = null;

    /**
     * Matches how many special entries sit at the end of enemies. SLAVERS and DRAGON account for
     * the starting 2. Origin 5 adds 5 (DRAGON_SURVIVAL, three palace guards, KING), origins 4 and
     * up add 1 for EVIL_TWIN, and challenges 13 and 30 add 1 each.
     */
    int enemyCount = 2;
    /**
     * 1 normally and 2 under challenge 8. Item.priceAt reads it through the inner-class link, so
     * one assignment rescales every item's price.
     */
    private float priceMultiplier = 1.f;

    int difficultyLevel;

    /**
     * initGame resets these baselines. Routes 0/1, 2 and 4 then replace both price factors with
     * 1.75, 1.6 and 1.4, while route 3 keeps 1.5.
     */
    int minRoundsLeft;
    float buyPriceFactor;
    int sellPriceLimit;
    float sellPriceFactor;
    int banditLevel;
    int monsterFragrance;
    int weatherLevel;
    /**
     * 2 unless challenge 4 raises it to 3.
     */
    int shopLimit = 2;
    /**
     * 1 unless challenge 17 raises it to 2.
     */
    int cityLimit = 1;
    int startGold = 50;


    /**
     * One count per entry of goods. initGame zeroes it in place, so the array object stays the
     * same.
     */
    public int[] goodsCounts = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};

    public boolean isPaused = false;

    public boolean isFinished = false;

    public int[] goodsPrices = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Sums the units held across all nine goods, not their value: counts 2, 0 and 5 with the rest
     * zero give 7.
     */
    public int getTotal() {
        int total = 0;
        for (int n : goodsCounts) {
            total += n;
        }
        return total;
    }

    /**
     * Stores initGame's array by reference. Indices 1, 2, 3, 5, 7, 8, 9 and 10 are read here, so
     * the array needs at least 11 entries.
     */
    boolean[] challengeFlags;

    boolean isLoaded = false;

    Progress progress = new Progress();

    /**
     * initGame clears it, and challenge 9 then queues BOUNTY.
     */
    public ArrayList<ItemType> pendingRewards = new ArrayList<>();

    /**
     * Builds fresh cities, shops and items, then sets parameters in a fixed order: reputation caps
     * and defaults, the origin table, the route table with its enemies, the targetFunds reward,
     * the evil twin for origin 4 and up, and finally the challenge flags. Later steps read or
     * override earlier ones, for example the route loop scales basePrice values that the origin
     * table just set, so reordering changes the results.
     */
    public void initGame(int origin, int route_, int difficulty, boolean[] challenges) {
        route = route_;
        startCity = origin;
        // -1 marks an ordinary game. applyChallenge replaces it after this call returns.
        challengeNumber = -1;

        cities = new City[] {
                new City(R.string.city0, 0, 2),
                new City(R.string.city1, 1, 3),
                new City(R.string.city2, 4, 0),
                new City(R.string.city3, 1, 4),
                new City(R.string.city4, 2, 3),
                new City(R.string.quest, 0, 0),
        };

        // Shop positions 0 to 4 are the mages, merchants, heroes, temple and slums. The disabling
        // challenges index them by these numbers.
        shops = new Shop[] {
                new Shop(ShopType.MAGES_GUILD, R.string.shop0, R.string.shop0_desc, R.drawable.shop0, R.drawable.shop0_disabled),
                new Shop(ShopType.MERCHANTS_GUILD, R.string.shop1, R.string.shop1_desc, R.drawable.shop1, R.drawable.shop1_disabled),
                new Shop(ShopType.HEROES_GUILD, R.string.shop2, R.string.shop2_desc, R.drawable.shop2, R.drawable.shop2_disabled),
                new Shop(ShopType.TEMPLE, R.string.shop3, R.string.shop3_desc, R.drawable.shop3, R.drawable.shop3_disabled),
                new Shop(ShopType.SLUMS, R.string.shop4, R.string.shop4_desc, R.drawable.shop4, R.drawable.shop4_disabled),
        };

        // The last five entries have price 0 and growth 1, and challenge 14 leaves them out by
        // drawing below items.length - 5.
        items = new Item[] {
            new Item(ItemType.TELEPORT, R.drawable.item0, 100, 1.1f, R.string.TELEPORT, R.string.TELEPORT_desc, false, 3),
            new Item(ItemType.INVISIBILITY, R.drawable.item1, 50, 1.1f, R.string.INVISIBILITY, R.string.INVISIBILITY_desc, false, 3),
            new Item(ItemType.CARAVAN, R.drawable.item2, 120, 1.1f, R.string.CARAVAN, R.string.CARAVAN_desc, true, 9999),
            new Item(ItemType.TRADERS_RUMOR, R.drawable.item3, 100, 1.1f, R.string.TRADERS_RUMOR, R.string.TRADERS_RUMOR_desc, true, 9999),
            new Item(ItemType.WEAPON_LO, R.drawable.item4, 100, 1.1f, R.string.WEAPON_LO, R.string.WEAPON_LO_desc, false, 1),
            new Item(ItemType.WEAPON_MID, R.drawable.item5, 200, 1.1f, R.string.WEAPON_MID, R.string.WEAPON_MID_desc, false, 1),
            new Item(ItemType.WEAPON_HI, R.drawable.item6, 400, 1.1f, R.string.WEAPON_HI, R.string.WEAPON_HI_desc, false, 1),
            new Item(ItemType.ARMOR_LO, R.drawable.item7, 100, 1.1f, R.string.ARMOR_LO, R.string.ARMOR_LO_desc, false, 1),
            new Item(ItemType.ARMOR_MID, R.drawable.item8, 200, 1.1f, R.string.ARMOR_MID, R.string.ARMOR_MID_desc, false, 1),
            new Item(ItemType.ARMOR_HI, R.drawable.item9, 400, 1.1f, R.string.ARMOR_HI, R.string.ARMOR_HI_desc, false, 1),
            new Item(ItemType.BOUNTY, R.drawable.item10, 200, 1.1f, R.string.BOUNTY, R.string.BOUNTY_desc, false, 1),
            new Item(ItemType.HEAL, R.drawable.item11, 100, 1.1f, R.string.HEAL, R.string.HEAL_desc, true, 5),
            new Item(ItemType.UNDEAD_BANE, R.drawable.item12, 50, 1.1f, R.string.UNDEAD_BANE, R.string.UNDEAD_BANE_desc, false, 1),
            new Item(ItemType.DEMON_BANE, R.drawable.item13, 200, 1.1f, R.string.DEMON_BANE, R.string.DEMON_BANE_desc, false, 1),
            new Item(ItemType.SLUM_FIGHT, R.drawable.item14, 0, 1.f, R.string.SLUM_FIGHT, R.string.SLUM_FIGHT_desc, true, 9999),
            new Item(ItemType.CARAVAN_BIG, R.drawable.item15, 450, 1.1f, R.string.CARAVAN_BIG, R.string.CARAVAN_BIG_desc, true, 9999),
            new Item(ItemType.RESURRECTION, R.drawable.item16, 400, 1.1f, R.string.RESURRECTION, R.string.RESURRECTION_desc, false, 1),
            new Item(ItemType.TRADERS_RUMOR_LOW, R.drawable.item19, 50, 1.1f, R.string.TRADERS_RUMOR_LOW, R.string.TRADERS_RUMOR_LOW_desc, true, 9999),
            new Item(ItemType.HUMANOID_BANE, R.drawable.item20, 75, 1.1f, R.string.HUMANOID_BANE, R.string.HUMANOID_BANE_desc, false, 1),
            new Item(ItemType.WILDHUMANOID_BANE, R.drawable.item21, 75, 1.1f, R.string.WILDHUMANOID_BANE, R.string.WILDHUMANOID_BANE_desc, false, 1),
            new Item(ItemType.BEAST_BANE, R.drawable.item22, 150, 1.1f, R.string.BEAST_BANE, R.string.BEAST_BANE_desc, false, 1),
            new Item(ItemType.MONSTER_FRAGRANCE, R.drawable.item23, 100, 1.1f, R.string.MONSTER_FRAGRANCE, R.string.MONSTER_FRAGRANCE_desc, false, 9999),

            new Item(ItemType.SWORDSMAN, R.drawable.item17, 0, 1.f, R.string.SWORDSMAN, R.string.SWORDSMAN_desc, false, 1),
            new Item(ItemType.SLAVE, R.drawable.item18, 0, 1.f, R.string.SLAVE, R.string.SLAVE_desc, false, 1),

            new Item(ItemType.CARAVANEER, R.drawable.item_caravaneer, 0, 1.f, R.string.CARAVANEER, R.string.CARAVANEER_desc, false, 1),
            new Item(ItemType.TAVERN_KEEPER, R.drawable.item_tavern, 0, 1.f, R.string.TAVERN_KEEPER, R.string.TAVERN_KEEPER_desc, false, 1),
            new Item(ItemType.EVIL_TWIN, R.drawable.item_evil_twin, 0, 1.f, R.string.EVIL_TWIN, R.string.EVIL_TWIN_desc, false, 1),
        };

        //initialize params
        if (route == 0) {
            guildRepMax = 1000;
            heroRepMax = 1000;
        } else {
            guildRepMax = 3;
            heroRepMax = 3;
        }

        difficultyLevel = difficulty;
        challengeFlags = challenges;
        xpGained = 0;
        gameOver = false;
        wasWounded = false;
        travelDays = 2;

        day = 0;
        gold = 100;
        deaths = 0;

        // -1 in minRoundsLeft and sellPriceLimit, 1.5 in both price factors and 0 in the levels
        // form the baseline. Route 3 keeps the price factors at that baseline.
        minRoundsLeft = -1;
        buyPriceFactor = 1.5f;
        sellPriceLimit = -1;
        sellPriceFactor = 1.5f;
        banditLevel = 0;
        monsterFragrance = 0;
        weatherLevel = 0;
        specialLevel = 0;

        // general initialization
        isLoaded = false;

        // empty lists
        pendingRewards.clear();

        // All goods empty
        for (int i = 0; i < goodsCounts.length; i++) {
            goodsCounts[i] = 0;
        }

        // Origins 1 to 5 set days, funds and target. Any other origin leaves those fields at their
        // previous values (0 on a fresh object) but still takes the default enemy branch below.
        switch (origin) {
            case 1:
                maxDays = 20;
                baseFunds = 1000;
                funds = baseFunds;
                targetFunds = 12500;
                break;
            case 2:
                maxDays = 30;
                baseFunds = 1500;
                funds = baseFunds;
                targetFunds = 20000;
                break;
            case 3:
                maxDays = 50;
                baseFunds = 2000;
                funds = baseFunds;
                targetFunds = 40000;
                break;
            case 4:
                maxDays = 365;
                baseFunds = 50000;
                funds = baseFunds;
                targetFunds = 1000000;
                // Runs before the route loop, so the route then scales monster fragrance's 70: to
                // 52 on routes 0 and 1 (70 * 0.75 = 52.5) and to 77 on route 4.
                items[21].basePrice = 70;
                break;
            case 5:
                maxDays = 1000;
                baseFunds = 1000;
                funds = baseFunds;
                targetFunds = 1000000;
                items[1].maxOwned = 3; items[11].maxOwned = 2; // invis and heal
                // Copies demon bane's unscaled 200 before the route loop, which then scales both
                // banes alike.
                items[12].basePrice = items[13].basePrice; // undead bane costs the same as demon bane
                items[12].maxOwned = 3; items[13].maxOwned = 3; items[18].maxOwned = 3; items[19].maxOwned = 3; items[20].maxOwned = 3; // up to 3 of each bane
                events[6].weight = 0; events[7].weight = 0; // no bad weather or safe road events
                break;
        }

        // Each branch adds at least one enemy, which the reward assignment after this switch
        // relies on. A route outside 0 to 4 adds none.
        switch (route) {
            case 0:
            case 1:
                eventLevel = 80;
                dangerLevel = 150;
                buyPriceFactor = 1.75f;
                sellPriceFactor = 1.75f;
                for (Item i : items) {
                    // The compound assignment truncates to int: 100 becomes 75, 50 becomes 37 and
                    // 120 becomes 90. Every item, the price-0 ones included, then gets growth
                    // 1.03.
                    i.basePrice *= 0.75f; // everything cheaper
                    i.growth = 1.03f;
                }

                // The twelve regular enemies. Count and maxCount are the fourth and fifth
                // arguments. Routes 2 and 3 lower the rewards for the same names, and route 4
                // raises gold and strength.
                enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy0, R.string.enemy0, 0, 1, 30, 15, 30));
                enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy1, R.string.enemy1, 0, 1, 45, 0, 44));
                enemies.add(new Enemy(EnemyType.HUMANOID, R.drawable.enemy2, R.string.enemy2, 0, 1, 60, 30, 60));
                enemies.add(new Enemy(EnemyType.HUMANOID, R.drawable.enemy3, R.string.enemy3, 1, 1, 90, 45, 90));
                enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_gargoyle, R.string.enemy_gargoyle, 1, 1, 165, 0, 200));
                enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy4, R.string.enemy4, 2, 1, 180, 0, 74));
                enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy5, R.string.enemy5, 2, 1, 225, 75, 150));
                enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy6, R.string.enemy6, 2, 1, 210, 0, 150));
                enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_golem, R.string.enemy_golem, 2, 1, 450, 0, 500));
                enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy7, R.string.enemy7, 2, 1, 525, 0, 240));
                enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy8, R.string.enemy8, 3, 1, 330, 225, 450));
                enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy9, R.string.enemy9, 4, 1, 750, 450, 900));
                // Each origin adds its tougher enemies and then SLAVERS and DRAGON. Origin 5
                // appends the palace guards and KING after the dragon, so KING ends the list
                // there. enemyBudget is 250 for the default branch, 400, 700 and 1400 for origins
                // 2 to 4, and 700 for origin 5.
                switch (origin) {
                    case 2:
                        enemyBudget = 400;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 2, 3, 1200, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 3, 2, 1650, 0, 2000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 4, 1, 0, 0, 0));
                        // (int)(2000 * 5) is 10000. For every origin except 5, this dragon is the
                        // last entry, so the targetFunds assignment replaces this reward.
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 5, 6, (int) (2000 * 5), 0, 0));
                        break;
                    case 3:
                        enemyBudget = 700;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 2, 3, 1200, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 3, 2, 1650, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 4, 2, 1875, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 4, 1, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 5, 6, (int) (2000 * 5), 0, 0));
                        break;
                    case 4:
                        enemyBudget = 1400;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 2, 3, 1200, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 3, 2, 1650, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 4, 2, 1875, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy12, R.string.enemy12, 3, 3, 3300, 1000, 4000));
                        enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy13, R.string.enemy13, 5, 2, 6000, 0, 10000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 4, 1, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 7, (int) (2000 * 5), 0, 0));
                        break;
                    case 5:
                        enemyBudget = 700;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 2, 3, 1200, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 3, 2, 1650, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 4, 2, 1875, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy12, R.string.enemy12, 3, 3, 3300, 1000, 4000));
                        enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy13, R.string.enemy13, 6, 2, 6000, 0, 10000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 4, 1, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 7, (int) (2000 * 5), 0, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON_SURVIVAL, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 7, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD, R.drawable.enemy_guard, R.string.enemy_guard, 4, 1, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD_2, R.drawable.enemy_guard_2, R.string.enemy_guard_2, 5, 2, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD_3, R.drawable.enemy_guard_3, R.string.enemy_guard_3, 6, 3, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.KING, R.drawable.king_doppelganger, R.string.enemy_king, 0, 1, 0, 0, 0));
                        // Five entries beyond the default pair: DRAGON_SURVIVAL, three palace
                        // guards and KING.
                        enemyCount += 5;
                        break;
                    default:
                        enemyBudget = 250;
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 4, 1, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 5, 5, (int) (2000 * 5), 0, 0));
                        break;
                }
                break;
            case 2:
                // Item prices are not scaled here, only growth becomes 1.07. On this route the
                // slavers carry 1200 gold.
                eventLevel = 65;
                dangerLevel = 120;
                buyPriceFactor = 1.6f;
                sellPriceFactor = 1.6f;
                for (Item i : items) {
                    i.growth = 1.07f;
                }

                enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy0, R.string.enemy0, 1, 1, 25, 15, 30));
                enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy1, R.string.enemy1, 1, 1, 40, 0, 44));
                enemies.add(new Enemy(EnemyType.HUMANOID, R.drawable.enemy2, R.string.enemy2, 1, 1, 50, 30, 60));
                enemies.add(new Enemy(EnemyType.HUMANOID, R.drawable.enemy3, R.string.enemy3, 2, 1, 75, 45, 90));
                enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_gargoyle, R.string.enemy_gargoyle, 1, 2, 140, 0, 200));
                enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy4, R.string.enemy4, 3, 1, 150, 0, 74));
                enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy5, R.string.enemy5, 3, 1, 187, 75, 150));
                enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy6, R.string.enemy6, 2, 1, 175, 0, 150));
                enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_golem, R.string.enemy_golem, 2, 2, 375, 0, 500));
                enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy7, R.string.enemy7, 3, 1, 437, 0, 240));
                enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy8, R.string.enemy8, 3, 1, 275, 225, 450));
                enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy9, R.string.enemy9, 5, 1, 625, 450, 900));
                switch (origin) {
                    case 2:
                        enemyBudget = 380;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 3, 3, 1000, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 3, 1375, 0, 2000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 1, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 6, (int) (2000 * 5), 0, 0));
                        break;
                    case 3:
                        enemyBudget = 600;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 3, 3, 1000, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 3, 1375, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 5, 2, 1562, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 1, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 6, (int) (2000 * 5), 0, 0));
                        break;
                    case 4:
                        enemyBudget = 1200;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 3, 3, 1000, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 3, 1375, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 5, 2, 1562, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy12, R.string.enemy12, 4, 4, 2750, 0, 4000));
                        enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy13, R.string.enemy13, 6, 2, 5000, 0, 10000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 1, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 7, (int) (2000 * 5), 0, 0));
                        break;
                    case 5:
                        enemyBudget = 600;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 3, 3, 1000, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 3, 1375, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 5, 2, 1562, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy12, R.string.enemy12, 4, 4, 2750, 0, 4000));
                        enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy13, R.string.enemy13, 6, 2, 5000, 0, 10000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 1, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 7, (int) (2000 * 5), 0, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON_SURVIVAL, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 7, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD, R.drawable.enemy_guard, R.string.enemy_guard, 4, 1, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD_2, R.drawable.enemy_guard_2, R.string.enemy_guard_2, 5, 2, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD_3, R.drawable.enemy_guard_3, R.string.enemy_guard_3, 6, 3, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.KING, R.drawable.king_doppelganger, R.string.enemy_king, 0, 1, 0, 0, 0));
                        enemyCount += 5;
                        break;
                    default:
                        enemyBudget = 240;
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 1, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 5, (int) (2000 * 5), 0, 0));
                        break;
                }
                break;
            case 3:
                // Keeps the 1.5 price factors and the 1.1 growth from the item table.
                eventLevel = 50;
                dangerLevel = 100;

                enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy0, R.string.enemy0, 1, 1, 20, 15, 30));
                enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy1, R.string.enemy1, 1, 1, 30, 0, 44));
                enemies.add(new Enemy(EnemyType.HUMANOID, R.drawable.enemy2, R.string.enemy2, 1, 1, 40, 30, 60));
                enemies.add(new Enemy(EnemyType.HUMANOID, R.drawable.enemy3, R.string.enemy3, 2, 1, 60, 45, 90));
                enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_gargoyle, R.string.enemy_gargoyle, 2, 2, 110, 0, 200));
                enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy4, R.string.enemy4, 3, 1, 120, 0, 74));
                enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy5, R.string.enemy5, 3, 2, 150, 75, 150));
                enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy6, R.string.enemy6, 2, 2, 140, 0, 150));
                enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_golem, R.string.enemy_golem, 3, 2, 300, 0, 500));
                enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy7, R.string.enemy7, 3, 2, 350, 0, 240));
                enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy8, R.string.enemy8, 4, 2, 220, 225, 450));
                enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy9, R.string.enemy9, 5, 2, 500, 450, 900));
                switch (origin) {
                    case 2:
                        enemyBudget = 300;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 4, 3, 800, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 4, 1100, 0, 2000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 7, (int) (2000 * 5), 0, 0));
                        break;
                    case 3:
                        enemyBudget = 500;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 4, 3, 800, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 4, 1100, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 6, 2, 1250, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 7, (int) (2000 * 5), 0, 0));
                        break;
                    case 4:
                        enemyBudget = 1000;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 4, 3, 800, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 4, 1100, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 6, 2, 1250, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy12, R.string.enemy12, 4, 5, 2200, 0, 4000));
                        enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy13, R.string.enemy13, 7, 3, 4000, 0, 10000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 8, (int) (2000 * 5), 0, 0));
                        break;
                    case 5:
                        enemyBudget = 500;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 4, 3, 800, 700, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 4, 1100, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 6, 2, 1250, 1000, 2200));
                        enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy12, R.string.enemy12, 4, 5, 2200, 0, 4000));
                        enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy13, R.string.enemy13, 6, 3, 4000, 0, 10000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 8, (int) (2000 * 5), 0, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON_SURVIVAL, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 8, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD, R.drawable.enemy_guard, R.string.enemy_guard, 5, 1, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD_2, R.drawable.enemy_guard_2, R.string.enemy_guard_2, 6, 2, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD_3, R.drawable.enemy_guard_3, R.string.enemy_guard_3, 7, 3, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.KING, R.drawable.king_doppelganger, R.string.enemy_king, 0, 1, 0, 0, 0));
                        enemyCount += 5;
                        break;
                    default:
                        enemyBudget = 200;
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 1200, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 6, 6, (int) (2000 * 5), 0, 0));
                        break;
                }
                break;
            case 4:
                eventLevel = 40;
                dangerLevel = 70;
                buyPriceFactor = 1.4f;
                sellPriceFactor = 1.4f;
                for (Item i : items) {
                    // Truncating multiply: 100 becomes 110, 50 becomes 55 and 75 becomes 82
                    // (82.5). On this route the slavers carry 2400 gold.
                    i.basePrice *= 1.1f;
                    i.growth = 1.12f;
                }

                enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy0, R.string.enemy0, 1, 1, 20, 30, 45));
                enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy1, R.string.enemy1, 1, 1, 30, 0, 66));
                enemies.add(new Enemy(EnemyType.HUMANOID, R.drawable.enemy2, R.string.enemy2, 2, 1, 40, 60, 90));
                enemies.add(new Enemy(EnemyType.HUMANOID, R.drawable.enemy3, R.string.enemy3, 2, 1, 60, 90, 135));
                enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_gargoyle, R.string.enemy_gargoyle, 2, 2, 110, 0, 300));
                enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy4, R.string.enemy4, 3, 1, 120, 0, 111));
                enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy5, R.string.enemy5, 3, 2, 150, 150, 225));
                enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy6, R.string.enemy6, 3, 2, 140, 0, 225));
                enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_golem, R.string.enemy_golem, 3, 3, 300, 0, 750));
                enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy7, R.string.enemy7, 4, 2, 350, 0, 360));
                enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy8, R.string.enemy8, 3, 2, 220, 450, 675));
                enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy9, R.string.enemy9, 5, 2, 500, 900, 1350));
                switch (origin) {
                    case 2:
                        enemyBudget = 250;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 5, 3, 800, 1400, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 4, 1100, 0, 2000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 2400, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 7, (int) (2000 * 5), 0, 0));
                        break;
                    case 3:
                        enemyBudget = 400;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 5, 3, 800, 1400, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 4, 1100, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 6, 2, 1250, 2000, 2200));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 2400, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 7, (int) (2000 * 5), 0, 0));
                        break;
                    case 4:
                        enemyBudget = 800;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 5, 3, 800, 1400, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 4, 1100, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 6, 2, 1250, 2000, 2200));
                        enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy12, R.string.enemy12, 5, 5, 2200, 0, 4000));
                        enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy13, R.string.enemy13, 7, 3, 4000, 0, 10000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 2400, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 8, 8, (int) (2000 * 5), 0, 0));
                        break;
                    case 5:
                        enemyBudget = 400;
                        enemies.add(new Enemy(EnemyType.WILD_HUMANOID, R.drawable.enemy10, R.string.enemy10, 5, 3, 800, 1400, 1500));
                        enemies.add(new Enemy(EnemyType.CONSTRUCT, R.drawable.enemy_stone_colossus, R.string.enemy_stone_colossus, 4, 4, 1100, 0, 2000));
                        enemies.add(new Enemy(EnemyType.DEMON, R.drawable.enemy11, R.string.enemy11, 6, 2, 1250, 2000, 2200));
                        enemies.add(new Enemy(EnemyType.BEAST, R.drawable.enemy12, R.string.enemy12, 5, 5, 2200, 0, 4000));
                        enemies.add(new Enemy(EnemyType.UNDEAD, R.drawable.enemy13, R.string.enemy13, 6, 3, 4000, 0, 10000));
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 2400, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 8, 8, (int) (2000 * 5), 0, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON_SURVIVAL, R.drawable.enemy_dragon, R.string.enemy_dragon, 8, 8, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD, R.drawable.enemy_guard, R.string.enemy_guard, 5, 1, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD_2, R.drawable.enemy_guard_2, R.string.enemy_guard_2, 6, 2, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.PALACE_GUARD_3, R.drawable.enemy_guard_3, R.string.enemy_guard_3, 7, 3, 0, 0, 0));
                        enemies.add(new Enemy(EnemyType.KING, R.drawable.king_doppelganger, R.string.enemy_king, 0, 1, 0, 0, 0));
                        enemyCount += 5;
                        break;
                    default:
                        enemyBudget = 150;
                        enemies.add(new Enemy(EnemyType.SLAVERS, R.drawable.enemy_slavers, R.string.enemy_slavers, 5, 2, 0, 2400, 0));
                        enemies.add(new Enemy(EnemyType.DRAGON, R.drawable.enemy_dragon, R.string.enemy_dragon, 7, 6, (int) (2000 * 5), 0, 0));
                        break;
                }
                break;
        }
        // Gives the last enemy the goal amount as its reward. On origin 1, route 2 the dragon's
        // 10000 becomes 12500. On origin 5 KING receives 1000000 and the dragon keeps 10000.
        enemies.get(enemies.size() - 1).reward = targetFunds;

        // Added after the reward assignment, so the evil twin keeps its own 0 reward.
        if (origin >= 4) {
            enemies.add(new Enemy(EnemyType.EVIL_TWIN, R.drawable.enemy_evil_twin, R.string.enemy_evil_twin, 1, 1, 0, 0, 20000));
            enemyCount++;
        }

        // The flags run last so their offsets stack on the route values. Flag 3, for example,
        // turns route 2's danger 120 and default budget 240 into 130 and 250.
        if (challengeFlags[1]) eventLevel += 10;
        if (challengeFlags[2]) events[5].weight = 0; // goods not available
        if (challengeFlags[3]) {
            enemyBudget += 10;
            dangerLevel += 10;
        }
        // The double product is truncated by the int cast: 1000 becomes 900 on origin 1 and 1500
        // becomes 1350 on origin 2.
        if (challengeFlags[5]) { baseFunds = (int) ((float) baseFunds * 0.9); funds = baseFunds; }
        if (challengeFlags[7]) { guildRepMax++; heroRepMax++; }
        // Lowers every item's growth by 0.01 after the route set it, so route 2's 1.07 becomes
        // 1.06.
        if (challengeFlags[8]) {
            for (Item i : items) {
                i.growth -= 0.01f;
            } // items cheaper
        }
        // The extra days grow with the origin (1, 2, 3, 5). Origin 5 instead raises teleport's
        // maxOwned from 3 to 6.
        if (challengeFlags[9]) {
            switch (origin) {
                case 1:
                    maxDays++;
                    break;
                case 2:
                    maxDays += 2;
                    break;
                case 3:
                    maxDays += 3;
                    break;
                case 4:
                    maxDays += 5;
                    break;
                case 5:
                    items[0].maxOwned += 3;
                    break;
            }
        }
        if (challengeFlags[10]) travelDays++; // 1 more travel day
    }

    /**
     * Lombok's SneakyThrows lets the checked Exception below leave the method without a throws
     * clause. Challenges outside 1 to 35 throw before initGame runs, so the existing state is not
     * touched. Every valid challenge starts from origin 1, route 2 with the caller's difficulty
     * and flags: 20 days, 1000 funds, a 12500 target and 14 enemies ending in SLAVERS and DRAGON.
     */
    @SneakyThrows
    void applyChallenge(int challenge, int difficulty, boolean[] challenges) {
        if (challenge <= 0 || challenge > 35) {
            throw new Exception("Not a valid CHALLENGE!!!");
        }

        initGame(1, 2, difficulty, challenges);

        switch (challenge) {
            // Disables goods5 to goods8, the four with the highest minimum prices.
            case 1:
                goods[goods.length - 1].available = false;
                goods[goods.length - 2].available = false;
                goods[goods.length - 3].available = false;
                goods[goods.length - 4].available = false;
                break;
            // Disables goods0 to goods4, the five cheapest.
            case 2:
                goods[0].available = false;
                goods[1].available = false;
                goods[2].available = false;
                goods[3].available = false;
                goods[4].available = false;
                break;
            case 3:
                gnomeUnlocked = true;
                break;
            // Turns off every good and trims the merchants to CARAVAN and CARAVAN_BIG. It zeros
            // the trade events and MAD_ALCHEMIST and sets COMBAT to 100, leaving a weight total of
            // 119.
            case 4:
                for (Goods g : goods) g.available = false;
                // The float multiply truncates back to int: the dragon's 12500 becomes 18750 and
                // the first enemy's 25 becomes 37.
                for (Enemy e : enemies) e.reward *= 1.5f;
                shops[1].goodsIds.clear();
                shops[1].goodsIds.add(2);
                shops[1].goodsIds.add(15);
                events[0].weight = 0;
                events[1].weight = 0;
                events[2].weight = 0;
                events[3].weight = 0;
                events[4].weight = 0;
                events[5].weight = 0;
                events[13].weight = 0;
                events[14].weight = 100;
                shopLimit = 3;
                break;
            // Shops 0 and 3 are the mages' guild and the temple. The later shop-disabling cases
            // use the same positions.
            case 5:
                shops[0].enabled = false;
                shops[3].enabled = false;
                break;
            case 6:
                // Each weight first drops by one. FALL_FROM_HORSE, MAD_ALCHEMIST and COMBAT are
                // then set to 25 each.
                for (EventEntry e : events) e.weight--;
                events[10].weight = 25;
                events[13].weight = 25;
                events[14].weight = 25;
                hasKingQuest = true;
                break;
            case 7:
                for (Shop s : shops) s.enabled = false;
                break;
            case 8:
                priceMultiplier = 2.f;
                break;
            case 9:
                // Adds 2 to the count of every enemy, SLAVERS and DRAGON included, and queues a
                // BOUNTY reward.
                for (Enemy e : enemies) e.count += 2;
                pendingRewards.add(ItemType.BOUNTY);
                break;
            case 10:
                // Integer halving turns 100 into 50, and the target doubles from 12500 to 25000.
                gold /= 2;
                targetFunds *= 2;
                // initGame has already applied challenge flag 5's 0.9 reduction, so doubling
                // gives 1000 * 0.9 * 2 = 1800.
                baseFunds *= 2;
                funds = baseFunds;
                break;
            case 11:
                shops[2].enabled = false;
                shops[4].enabled = false;
                break;
            case 12:
                dragonUnlocked = true;
                break;
            case 13:
                hasMarketGuard = true;
                enemies.add(new Enemy(EnemyType.MARKET_GUARD, R.drawable.enemy_guard, R.string.enemy_guard, 1, 1, 0, 20, 20));
                enemyCount++;
                break;
            case 14:
                hasSlaveDeal = true;
                Random rand = new Random();
                for (Shop shop : shops) {
                    shop.goodsIds.clear();
                    // 27 items minus 5 gives positions 0 to 21. The five price-0 trailing items
                    // are never drawn, and because the four draws are independent a shop can list
                    // the same item more than once.
                    final int ubound = items.length - 5;
                    for (int i = 0; i < 4; i++) {
                        shop.goodsIds.add(rand.nextInt(ubound));
                    }
                }
                break;
            case 15:
                hasInvisibility = true;
                break;
            case 16:
                shops[3].enabled = false;
                shops[4].enabled = false;
                break;
            case 17:
                cityLimit = 2;
                break;
            case 18:
                hasTeleport = true;
                break;
            case 19:
                gold = 0;
                break;
            case 20:
                // These are absolute values that would drop flag 3's +10 from initGame, so the
                // branch picks 60 and 110 instead of 50 and 100 to keep it.
                if (challengeFlags[3]) {
                    dangerLevel = 60;
                    enemyBudget = 110;
                } else {
                    dangerLevel = 50;
                    enemyBudget = 100;
                }
                break;
            case 21:
                shops[0].enabled = false;
                shops[1].enabled = false;
                break;
            case 22:
                heroRepMax = 1;
                // The flag 7 increment is reapplied to heroRepMax only, because this assignment
                // overwrites it; guildRepMax keeps its route value plus one from initGame.
                if (challengeFlags[7]) {
                    heroRepMax++;
                }
                break;
            case 23:
                guildRepMax = 5;
                heroRepMax = 5;
                if (challengeFlags[7]) {
                    guildRepMax++;
                    heroRepMax++;
                }
                hasCaravanBonus = true;
                break;
            case 24:
                hasEvilTwin = true;
                break;
            case 25:
                // Replaces origin 1's 20 days (21 with flag 9), so flag 9's single day is added
                // again.
                maxDays = 15;
                if (challengeFlags[9]) maxDays++;
                break;
            case 26:
                shops[1].enabled = false;
                shops[2].enabled = false;
                break;
            case 27:
                hasTollFree = true;
                // Afterwards COMBAT is the only event with a nonzero weight.
                for (EventEntry e : events) e.weight = 0;
                events[14].weight = 100;
                break;
            case 28:
                // Integer halving of each band: goods0's 4 becomes 2, so it rolls only 3 or 4, and
                // goods8's 64 becomes 32.
                for (Goods g : goods) g.range /= 2;
                break;
            case 29:
                // Overwrites route 2's 1.07 and flag 8's reduction, so the next line applies that
                // reduction again, giving 1.15 or 1.14.
                for (Item i : items) i.growth = 1.15f;
                if (challengeFlags[8]) for (Item i : items) i.growth -= 0.01f;
                break;
            case 30:
                hasBountyHunter = true;
                // Appended after initGame's reward step, so it keeps its 0 reward. enemyCount goes
                // from 2 to 3.
                enemies.add(new Enemy(EnemyType.BOUNTY_HUNTER, R.drawable.bounty_hunter, R.string.challenge_enemy_30, 4, 4, 0, 0, 0));
                enemyCount++;
                break;
            case 31:
                // GOODS_LOST rises from 3 to 40, equal to COMBAT.
                events[1].weight = 40;
                hasWeaponBonus = true;
                break;
            case 32:
                // Combines challenge 1's loss of the four dearest goods, challenge 28's halved
                // bands and challenge 9's +2 counts, without the BOUNTY reward, and adds the
                // calendar item.
                calendarItem = new Item(ItemType.CALENDAR, R.drawable.item_calendar, 300, 1.f, R.string.CALENDAR, R.string.CALENDAR_desc, false, 1);
                goods[goods.length - 1].available = false;
                goods[goods.length - 2].available = false;
                goods[goods.length - 3].available = false;
                goods[goods.length - 4].available = false;
                for (Goods g : goods) g.range /= 2;
                for (int i = 0; i < enemies.size(); i++) enemies.get(i).count += 2;
                break;
            case 33:
                hasCalendar = true;
                break;
            case 34:
                shops[3].goodsIds.clear();
                shops[3].goodsIds.add(11);
                shops[3].goodsIds.add(16);
                // Collects positions first and then removes them from the highest down, so the
                // positions still to be removed stay valid. The (int) unboxing selects remove(int
                // index) rather than remove(Object), which would search for an Integer element.
                ArrayList<Integer> purge = new ArrayList<>();
                // On the origin 1, route 2 list this drops eight of the twelve regular enemies. It
                // leaves two undead and two demons, each with count raised by one, plus SLAVERS
                // and DRAGON.
                for (int i = 0; i < enemies.size(); i++) {
                    if (enemies.get(i).type == EnemyType.HUMANOID
                            || enemies.get(i).type == EnemyType.WILD_HUMANOID
                            || enemies.get(i).type == EnemyType.BEAST
                            || enemies.get(i).type == EnemyType.CONSTRUCT) purge.add(i);
                    if (enemies.get(i).type == EnemyType.UNDEAD
                            || enemies.get(i).type == EnemyType.DEMON) enemies.get(i).count++;
                }
                for (int i = purge.size() - 1; i >= 0; i--) {
                    enemies.remove((int) purge.get(i));
                }
                break;
            case 35:
                // Zero funds and a zero target. GOODS_FOUND and WANDERING_SALESMAN double from 3
                // to 6.
                baseFunds = 0;
                funds = baseFunds;
                targetFunds = 0;
                events[0].weight = 6;
                events[2].weight = 6;
                hasFreeTravel = true;
                break;
        }
        // After applyChallenge, challengeNumber holds 1..35 rather than the -1 set by initGame;
        // anything indexing cities by challengeNumber must account for this.
        challengeNumber = challenge;
    }

    /**
     * Reset to false by initGame.
     */
    boolean gameOver;
    // Set by the first lost hit point of a game.
    boolean wasWounded;
    // Days added to the day when picking an enemy; the calendar brings enemies 2 days closer.
    int enemyDaysAhead;

}
