/*
 * Callback contract: one method receives two untyped results, another signals completion.
 */
package app.util;

public interface Callback2 {
    void onResult(Object result1, Object result2);
    void onComplete();
}
