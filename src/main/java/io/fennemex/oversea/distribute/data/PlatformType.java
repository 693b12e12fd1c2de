package io.fennemex.oversea.distribute.data;

/**
 * A login/bind platform offered by the loaded user plugins; id as IUser.getPlatform.
 */
public class PlatformType {
    private final int id;
    private final String name;

    public PlatformType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
