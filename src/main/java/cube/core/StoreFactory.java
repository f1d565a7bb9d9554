/*
 * Opens an EntityStore by passing the builder to DatabaseFactory.open.
 */
package cube.core;

public final class StoreFactory {

    public static EntityStore create(EntityStore.StoreBuilder builder) {
        return DatabaseFactory.open(builder);
    }
}
