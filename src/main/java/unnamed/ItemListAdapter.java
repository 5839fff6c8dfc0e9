/*
 * List adapter that keeps items of any type in memory and hands each row to a ListItemBinder for
 * binding and key lookup. It also holds an end-of-pages flag that paging code sets with setEnd and
 * that clear resets.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

// 仅是简单的列表Adapter
public class ItemListAdapter<T> extends BaseAdapter {
  private Activity activity;
  private ViewHelper helper;
  private ArrayList<T> items = new ArrayList<T>();
  private boolean end = false; // 已到最后一页，不再加载下一页
  private ListItemBinder<T> binder;
  private ListView listView;
  private int itemLayoutId;

  public ItemListAdapter(Activity activity, ListView listView, int itemLayoutId, ListItemBinder<T> callback) {
    this.activity = activity;
    this.listView = listView;
    this.itemLayoutId = itemLayoutId;
    this.binder = callback;
    this.helper = new ViewHelper(this.activity);
  }

  public boolean isEnd() {
    return end;
  }

  public void setEnd() {
    end = true;
  }

  public boolean hasMore() {
    return !isEnd();
  }

  public void clear() {
    items.clear();
    end = false;
  }

  /**
   * Only setItems notifies the list; after addItems or removeItem the caller has to call
   * notifyDataSetChanged itself.
   */
  public void setItems(List<T> list) {
    clear();
    addItems(list);
    notifyDataSetChanged();
  }

  public void addItems(List<T> list) {
    items.addAll(list);
  }

  public void removeItem(int position) {
    items.remove(position);
  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public T getItem(int position) {
    // Out-of-range positions yield null, which getView treats as a row with nothing to bind.
    return (position >= 0 && position < getCount()) ? items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Linear scan that compares each item's binder key to id, ignoring case; returns the first
   * matching position, or -1 when none matches.
   */
  public int indexOfId(String id) {
    int i = 0;
    for (T item : items) {
      if (binder.getKey(item).equalsIgnoreCase(id))
        return i;
      i++;
    }
    return -1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // One ViewHelper serves all rows, so recycle(view) is called with this row's view right before
    // the binder receives the helper.
    View view = helper.inflate(convertView, itemLayoutId, parent);
    T data = getItem(position);
    if (data != null) {
      helper.recycle(view);
      binder.bindView(helper, data, position, view, parent);
    }
    return view;
  }
}
