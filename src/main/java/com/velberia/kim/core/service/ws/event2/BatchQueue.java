/*
 * Collects operations, each paired with the data that load produces for it, and later hands them
 * out merged by key. add fills the shared items list. drain empties that list and keeps one entry
 * per key, letting the comparator decide between duplicates. flush runs drain and passes any
 * non-empty result to onBatch. Subclasses supply the keying, loading, comparison and batch
 * handling.
 */
package com.velberia.kim.core.service.ws.event2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

/**
 * 批量队列
 */
public abstract class BatchQueue<T, E> {

  /**
   * Pending pairs in arrival order. drain clears this list, so each added operation reaches at
   * most one batch.
   */
  public List<Pair<T, E>> items = new ArrayList<>();

  public abstract String keyOf(T op, E data);

  public abstract E load(T op);

  /**
   * 新数据进行合并处理
   * 比较前数据和新数据，返回值 >= 0 时新数据替换前数据，否则保留前数据
   */
  public abstract Function2<Pair<? extends T, ? extends E>, Pair<? extends T, ? extends E>, Long> comparator();

  public abstract void onBatch(List<Pair<T, E>> items);

  public final boolean add(T op) {
    // An operation whose load returns null is dropped and add reports false.
    E item = load(op);
    if (item != null) {
      items.add(new Pair<>(op, item));
      return true;
    }
    return false;
  }

  /**
   * 取出队列中的数据，按 key 去重合并
   */
  final public List<Pair<T, E>> drain() {
    Collection<Pair<T, E>> collection;
    if (items == null || items.isEmpty()) {
      collection = CollectionsKt.emptyList();
    } else {
      Function2<Pair<? extends T, ? extends E>, Pair<? extends T, ? extends E>, Long> comparator = comparator();
      //key + 数据
      List<Pair<String, Pair<T, E>>> keyDataPairs = new ArrayList<>();
      for (Pair<T, E> item : items) {
        T op = item.getFirst();
        E data = item.getSecond();
        String key = keyOf(op, data);
        keyDataPairs.add(new Pair<>(key, new Pair<>(op, data)));
      }
      items.clear();

      // LinkedHashMap keeps each key at the position where it first arrived, even when a later
      // pair replaces its value. Example: keys A, B, A with a comparator returning 0 give [second
      // A, B].
      Map<String, Pair<T, E>> map = new LinkedHashMap<>();
      for (Pair<String, Pair<T, E>> keyDataPair : keyDataPairs) {
        Pair<T, E> old = map.get(keyDataPair.getFirst());
        if (old == null) {
          map.put(keyDataPair.getFirst(), keyDataPair.getSecond());
        } else {
          Pair<T, E> newPair = keyDataPair.getSecond();
          Long ret = comparator.invoke(old, newPair);
          if (ret >= 0) {
            map.put(keyDataPair.getFirst(), keyDataPair.getSecond());
          }
        }
      }
      collection = map.values();
    }
    return CollectionsKt.toMutableList(collection);
  }

  final public List<Pair<T, E>> flush() {
    //去重合并后回调批处理
    List<Pair<T, E>> items = drain();
    if (items != null && !items.isEmpty()) {
      onBatch(items);
    }
    return items;
  }
}
