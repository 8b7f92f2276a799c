/*
 * Stand-in for linq4j's Linq4j (net.hydromatic, not served under that name): hands on to the served
 * org.apache.calcite.linq4j.Linq4j.
 */
package net.hydromatic.linq4j;

import java.util.List;

public class Linq4j {
    /**
     * This takes lists only. The real asEnumerable also takes arrays and iterables.
     */
    public static <T> Enumerable<T> asEnumerable(List<T> list) {
        return new Enumerable<T>(org.apache.calcite.linq4j.Linq4j.asEnumerable(list));
    }
}
