/*
 * Fills a RecyclerView with UserOperationData rows, each showing a label and an icon, with the
 * same divider-line rules and view ids as the bind adapter. setDataList replaces the list and
 * refreshes, getDataList returns that same list object, and each ViewHolder binds one item and
 * sends clicks to the inherited onItemClick along with the item's type. A null list yields zero
 * rows, so nothing is drawn until data is set.
 */
package com.fenbenix.sdk.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.data.adapter.UserOperationData;

import java.util.List;

public class UserManagerAdatper extends BaseAdapter<UserManagerAdatper.ViewHolder> {

    List<UserOperationData> dataList;

    public UserManagerAdatper(Context context) {
        super(context);
    }

    public List<UserOperationData> getDataList() {
        // Returns the live list, not a copy, so changes made by callers affect the rows but need
        // their own refresh.
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setDataList(List<UserOperationData> data) {
        // Identity check: reassigning the same instance after editing it will not call
        // notifyDataSetChanged.
        if (dataList != data) {
            dataList = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Guards against a position beyond the current list size, leaving the row as it was.
        if (dataList != null && dataList.size() > position) {
            holder.bindItemViewData(dataList.get(position), position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.aas_item_user_manager_view, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        ViewHolder(View v) {
            super(v);
            itemView = v;
        }

        void bindItemViewData(final UserOperationData data, int position) {
            // Stores the item on the row so the click handler always reports the item currently
            // bound there.
            itemView.setTag(data);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClick != null) {
                        // Reads the tag first; the captured item is used only when the tag is
                        // missing or of another type.
                        Object obj = view.getTag();
                        UserOperationData menuData = null;
                        if (obj instanceof UserOperationData) {
                            menuData = (UserOperationData) obj;
                        } else {
                            menuData = data;
                        }
                        onItemClick.onItemClick(menuData, menuData.type);
                    }
                }
            });

            boolean rightLayout = false;
            boolean topLayout = false;
            // Grid mode: left-column rows (even positions such as 0, 2, 4) draw a right divider;
            // list mode draws none.
            if (data.isgrid && (position % 2) == 0) {
                rightLayout = true;
            }
            // Top divider for position 0, and also position 1 in grid mode since it shares the
            // first row.
            if (position == 0 || (data.isgrid && position == 1)) {
                topLayout = true;
            }
            // Reuses the divider ids from the bind layout, so the manager row layout must declare
            // views with these ids.
            View rightLine = itemView.findViewById(R.id.aas_guest_bind_item_right_line);
            rightLine.setVisibility(rightLayout ? View.VISIBLE : View.GONE);
            View topLine = itemView.findViewById(R.id.aas_guest_bind_item_top_line);
            topLine.setVisibility(topLayout ? View.VISIBLE : View.GONE);

            TextView textView = itemView.findViewById(R.id.aas_user_manager_item_text);
            textView.setText(data.text);
            ImageView imageView = itemView.findViewById(R.id.aas_user_manager_item_icon);
            imageView.setImageResource(data.iconid);
        }
    }
}
