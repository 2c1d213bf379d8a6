/*
 * Supplies one shared boxed Integer limit, maxCount, set to 100.
 */
package net.quanotec.app.yodoosaas.constant;

public interface DefaultLimits {
    public static final Integer maxCount = 100;
}
