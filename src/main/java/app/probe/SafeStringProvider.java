/*
 * Returns OptionalDependency.VALUE as text, or null when that class cannot be loaded at runtime.
 */
package app.probe;

import optional.OptionalDependency;

public final class SafeStringProvider {
    public static String toDisplayString() {
        try {
            return OptionalDependency.VALUE.toString();
        } catch (NoClassDefFoundError ignored) {
            return null;
        }
    }
}
