/*
 * Stand-in for linq4j's Predicate2 (net.hydromatic, not served under that name): the served
 * org.apache.calcite.linq4j.function.Predicate2 under the old name.
 */
package net.hydromatic.linq4j.function;

public interface Predicate2<T1, T2> extends org.apache.calcite.linq4j.function.Predicate2<T1, T2> {
}
