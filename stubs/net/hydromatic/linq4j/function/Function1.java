/*
 * Stand-in for linq4j's Function1 (net.hydromatic, not served under that name): the served
 * org.apache.calcite.linq4j.function.Function1 under the old name.
 */
package net.hydromatic.linq4j.function;

public interface Function1<T, R> extends org.apache.calcite.linq4j.function.Function1<T, R> {
}
