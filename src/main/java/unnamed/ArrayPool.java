/*
 * Contract for pooling arrays by size and class, with memory-trimming hooks.
 */
package unnamed;

public interface ArrayPool {
    void trimMemory(int level);

    void clearMemory();

    <T> T get(int size, Class<T> arrayClass);

    <T> void put(T array);

    <T> T getExact(int size, Class<T> arrayClass);
}
