/*
 * Stand-in for linq4j's Enumerable (net.hydromatic, not served under that name): a thin wrapper that
 * hands each query on to the served org.apache.calcite.linq4j.Enumerable.
 */
package net.hydromatic.linq4j;

import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.Predicate2;

import java.util.Iterator;
import java.util.List;

/**
 * This is a class here, whereas linq4j's Enumerable is an interface, so other code cannot
 * implement it.
 */
public class Enumerable<T> implements Iterable<T> {
    private final org.apache.calcite.linq4j.Enumerable<T> source;

    Enumerable(org.apache.calcite.linq4j.Enumerable<T> source) {
        this.source = source;
    }

    public <R> Enumerable<R> select(Function1<T, R> selector) {
        return new Enumerable<R>(source.select(selector));
    }

    public Enumerable<T> where(Predicate2<T, Integer> predicate) {
        return new Enumerable<T>(source.where(predicate));
    }

    public <K extends Comparable> Enumerable<T> orderBy(Function1<T, K> keySelector) {
        return new Enumerable<T>(source.orderBy(keySelector));
    }

    public Enumerable<T> union(Enumerable<T> other) {
        return new Enumerable<T>(source.union(other.source));
    }

    public List<T> toList() {
        return source.toList();
    }

    @Override
    public Iterator<T> iterator() {
        return source.iterator();
    }
}
