/*
 * Callbacks that ItemListAdapter uses to fill rows and to key items.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface ListItemBinder<T> {
  void bindView(ViewHelper viewHelper, T item, int index, View view, ViewGroup parent);

  String getKey(T item);
}
