package unnamed;

/** One punch of a move set */
public final class MoveDef {

    // the move the player's keys ask for
    public int id;

    // the animation it plays
    public byte pose;

    // ms into the punch when it lands
    public int duration;

    // ms into the punch the camera swings at; the computer defends from 200 ms before it.
    // Set per difficulty for each fight
    public int window;

    // the dodge that avoids it (0 left, 1 right), also the sweat effect shown
    public int variant;

    // with variant, the hit reaction it causes
    public int group;

    // where it comes from: 0 left, 1 right, 2 up
    public int side;

    public MoveDef(int id, int pose, int duration, int window, int variant, int group, int side) {
        this.id = id;
        this.pose = (byte) pose;
        this.duration = duration;
        this.window = window;
        this.variant = variant;
        this.group = group;
        this.side = side;
    }
}
