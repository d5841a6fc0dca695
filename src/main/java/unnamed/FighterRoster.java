package unnamed;

/** The title holders of the career, the world champion last */
public final class FighterRoster {

    public static ModeSelectScreen.FighterData[] fighters = {
        CarSet.levels[3], CarSet.levels[7], CarSet.levels[11], CarSet.levels[15]
    };
}
