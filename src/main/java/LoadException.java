/**
 * Save data load error.
 */
public final class LoadException extends Exception {
    public LoadException(SaveData saveData) {
    }
}
