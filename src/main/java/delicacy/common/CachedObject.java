/*
 * Holds a cached value and a related item, with a type tag and the time of the last update, all
 * read and replaced through plain accessors.
 */
package delicacy.common;

public class CachedObject {
    /**
     * Starts at the creation time in epoch milliseconds and changes only through
     * setLastUpdateTime.
     */
    private long lastUpdateTime = System.currentTimeMillis();
    private int cacheType = 0;
    private Object cachedValue;
    private Object cachedItem;
    public int getCacheType() {
        return cacheType;
    }
    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Object getCachedValue() {
        return cachedValue;
    }
    public void setCachedValue(Object cachedValue) {
        this.cachedValue = cachedValue;
    }
    public Object getCachedItem() {
        return cachedItem;
    }

    public void setCachedItem(Object cachedItem) {
        this.cachedItem = cachedItem;
    }
}
