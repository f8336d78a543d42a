package optional;

/**
 * The optional part that app.probe.SafeStringProvider probes for at run time. VALUE is not a
 * compile-time constant, so the probe reads it from this class when it is present.
 */
public final class OptionalDependency {
    public static final Object VALUE = OptionalDependency.class.getName();
}
