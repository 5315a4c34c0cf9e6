/*
 * Wraps a synchronizedList so that single adds and clears lock on the list itself.
 */
package app.chat.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 线程安全列表
 * <p>
 * 线程安全列表封装
 */

public class ThreadSafeList<T> {
  public final List<T> items = Collections.synchronizedList(new ArrayList<>());
  public void addItem(T item) {
    items.add(item); // 自动同步，无需额外同步
  }
  /**
   * Returns the shared list; iterate it inside synchronized(items).
   */
  public List<T> getItems() {
    return items;
  }

  public void clear(){
    if (items != null){
      items.clear();
    }
  }
}
