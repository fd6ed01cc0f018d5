package app.basket;

/**
 * Callback pre BasketManager.load(); volá sa po dokončení načítania, ktoré beží v inom vlákne.
 */

public interface LoadCallback {
    /**
     * Runs on the main thread, once the manager holds the new data and isReady() can be true.
     */
    public void onLoaded();
}
