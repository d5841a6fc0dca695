package unnamed;

/**
 * A move set: the {speed, start, end} animation table of a figure and the
 * punches it throws. Also holds the boxers of the career.
 */
public final class CarSet {

    /**
     * Rows are {speed, start, end} by animation index, in the form AnimatedMesh.loadSequence
     * takes.
     */
    public float[][] animations;

    public MoveDef[] moves;

    // the opponents by SaveData.levelIndex: for each title three sparring partners, then the champion
    public static ModeSelectScreen.FighterData[] levels;

    // the opponent of the coming fight
    public static ModeSelectScreen.FighterData current;

    // the player's gloves in the ring
    public static ModeSelectScreen.FighterData glovesSet;

    // the player's boxer in the menus
    public static ModeSelectScreen.FighterData boxerSet;

    public CarSet(float[][] animations, MoveDef[] moves) {
        this.animations = animations;
        this.moves = moves;
    }

    static {
        // slot 0 the body blow from the left (down key), slot 1 the punch to the head from the right (up key);
        // both sides throw the same punches, so each fight sets their windows once
        MoveDef[] punches = {
            new MoveDef(9, 7, 500, 500, 0, 1, 0),
            new MoveDef(4, 10, 550, 550, 1, 0, 1)
        };
        // Every speed is 100, so each duration equals its keyframe length. Example: the knockdown
        // takes 1500.
        CarSet boxer = new CarSet(new float[][] {
            { 100, 0, 1000 },       // 0 guard
            { 100, 1000, 1600 },    // 1 slip left
            { 100, 1600, 2200 },    // 2 slip right
            { 100, 2200, 2800 },    // 3 block
            { 100, 2800, 3400 },    // 4 hit to the body
            { 100, 3400, 4000 },    // 5 hit to the head
            { 100, 4000, 5500 },    // 6 knocked down
            { 100, 5500, 6300 },    // 7 body blow
            { 100, 6300, 7800 },    // 8 getting up
            { 100, 7800, 9800 },    // 9 showing off
            { 100, 9800, 10700 },   // 10 punch to the head
            { 100, 10700, 12700 },  // 11-14 into the ring
            { 100, 12700, 14700 },
            { 100, 14700, 16700 },
            { 100, 16700, 18700 },
            { 100, 18700, 20200 },  // 15-18 beaten, 18 out cold
            { 100, 20200, 21700 },
            { 100, 21700, 23200 },
            { 100, 23200, 24700 },
            { 100, 24700, 26200 },  // 19-22 cheering
            { 100, 26200, 27700 },
            { 100, 27700, 29200 },
            { 100, 29200, 30700 }
        }, punches);
        // Rows 8 and 9 repeat the guard range so that the punch to the head keeps index 10, as in
        // the boxer table.
        CarSet gloves = new CarSet(new float[][] {
            { 100, 0, 1000 },       // 0 guard
            { 100, 1000, 1700 },    // 1 slip left
            { 100, 1700, 2400 },    // 2 slip right
            { 100, 2400, 3100 },    // 3 block
            { 100, 3100, 3600 },    // 4 hit to the body
            { 100, 3600, 4100 },    // 5 hit to the head
            { 100, 4100, 5600 },    // 6 knocked down
            { 100, 5600, 6400 },    // 7 body blow
            { 100, 0, 1000 },       // 8, 9 unused
            { 100, 0, 1000 },
            { 100, 6400, 7300 }     // 10 punch to the head
        }, punches);

        int[] own = new int[12];
        for (int i = 0; i < 12; i++) {
            // All twelve stats, three tiers of four, start at 100.
            own[i] = 100;
        }
        glovesSet = new ModeSelectScreen.FighterData("gloves", gloves, own, false, 2, 5);
        boxerSet = new ModeSelectScreen.FighterData("boxer0", boxer, own, false, 2, 5);

        // stamina, power, reflexes, defence of the sparring partners at the first title,
        // what each later title adds, and the champions
        int[][] partners = { { 42, 46, 40, 44 }, { 46, 42, 44, 42 }, { 44, 44, 46, 46 } };
        int[] rise = { 0, 18, 32, 44 };
        int[][] champions = { { 64, 64, 62, 64 }, { 80, 82, 78, 80 }, { 94, 96, 92, 94 }, { 104, 106, 102, 104 } };
        // 16 = 4 titles × (3 sparring partners + 1 champion).
        levels = new ModeSelectScreen.FighterData[16];
        for (int title = 0; title < 4; title++) {
            for (int n = 0; n < 3; n++) {
                // Example: title 2, partner 1 goes to slot 9 as boxer2. Its stats are
                // {46,42,44,42} + 32, stepping by 5 per tier: {78,74,76,74}, then +5, then +10.
                levels[title * 4 + n] = new ModeSelectScreen.FighterData("boxer" + (n + 1), boxer,
                        tiers(partners[n], rise[title], 5), true, 1 + title / 2, 3 + title / 2);
            }
            // Champions are boxer4 to boxer7. Step 0 makes all three of their tiers equal.
            levels[title * 4 + 3] = new ModeSelectScreen.FighterData("boxer" + (title + 4), boxer,
                    tiers(champions[title], 0, 0), true, 2, 5 + title / 2);
        }
    }

    // three tiers of four stats, each tier step higher
    private static int[] tiers(int[] base, int add, int step) {
        int[] stats = new int[12];
        for (int i = 0; i < 12; i++) {
            // Example: tiers({42,46,40,44}, 18, 5) sets stats[5] = 46 + 18 + 5 = 69.
            stats[i] = base[i % 4] + add + (i / 4) * step;
        }
        return stats;
    }
}
