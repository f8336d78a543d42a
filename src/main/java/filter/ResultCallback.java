/*
 * Single-method callback that hands back one result of type O.
 */
package filter;

public interface ResultCallback<O> {
	void onResult(O result);
}
