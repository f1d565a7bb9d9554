package cube.core;

/**
 * The database as the file manager sees it; StoreFactory opens it from a StoreBuilder.
 */
public interface EntityStore extends CubeDatabase {

    class StoreBuilder extends CubeDatabase.DatabaseOptions {
    }
}
