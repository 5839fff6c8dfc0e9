/*
 * Adapter for a fixed list of four reminder rows, each an icon and a label taken by position from
 * two parallel arrays. Each row's two dash views are shown or hidden by position alone.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.lormemex.apps.R;

/** 提醒事项列表 */
public class ParkingPickAction extends BaseAdapter {
  private final int[] iconIds = { R.drawable.parking_pick_icon_tip1, R.drawable.parking_pick_icon_tip2,
      R.drawable.parking_pick_icon_tip3, R.drawable.parking_pick_icon_tip4, };
  private final String[] labels = { "关闭车灯", "拔出钥匙", "带好物品", "合上门窗" };
  private ViewHelper viewHolder;

  public ParkingPickAction(Activity context) {
    this.viewHolder = new ViewHelper(context);
  }

  @Override
  public int getCount() {
    return 4;
  }

  @Override
  public Object getItem(int position) {
    // The item is just the position; rows need no data beyond the two arrays.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = viewHolder.inflate(convertView, R.layout.listitem_pick_remainder, null);
    viewHolder.recycle(rowView);
    if (position >= 0 && position < 4) {
      viewHolder.id(R.id.pick_tool_icon).image(iconIds[position]);
      viewHolder.id(R.id.pick_tool_label).text(labels[position]);
      // Rows 2 and 3 hide the first dash and rows 0 and 2 hide the second, so row 2 shows neither
      // dash and row 1 shows both.
      if (position >= 2) {
        viewHolder.id(R.id.pick_tool_dash1).hide();
      } else {
        viewHolder.id(R.id.pick_tool_dash1).show();
      }
      if (position % 2 == 0) {
        viewHolder.id(R.id.pick_tool_dash2).hide();
      } else {
        viewHolder.id(R.id.pick_tool_dash2).show();
      }
    }
    return rowView;
  }
}
