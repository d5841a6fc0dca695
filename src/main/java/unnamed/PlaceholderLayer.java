package unnamed;

public final class PlaceholderLayer extends LayerBase {}
