/*
 * Fills a RecyclerView with UserBindData rows, each showing a label, a status text and an icon,
 * plus two divider lines whose visibility depends on position and grid mode. setDataList swaps the
 * backing list and refreshes, onCreateViewHolder inflates the row layout, and each ViewHolder
 * binds one item and forwards clicks to the inherited onItemClick with the item and its
 * accountMode. Nothing is shown until a list is set, because a null list counts as zero rows.
 */
package com.fenbenix.sdk.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.data.adapter.UserBindData;

import java.util.List;

public class UserAccountBindAdatper extends BaseAdapter<UserAccountBindAdatper.ViewHolder> {

    /**
     * Null until setDataList is called; every reader checks for that.
     */
    List<UserBindData> dataList;

    public UserAccountBindAdatper(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setDataList(List<UserBindData> data) {
        // Compares by identity, so passing the same list again after changing its contents does
        // not trigger a refresh.
        if (dataList != data) {
            dataList = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Skips binding rather than throwing if the list shrank after the count was reported.
        if (dataList != null && dataList.size() > position) {
            holder.bindItemViewData(dataList.get(position), position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.aas_item_user_account_bind_view, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        ViewHolder(View v) {
            super(v);
            itemView = v;
        }

        void bindItemViewData(final UserBindData data, int position) {
            // The tag lets the click handler read whichever item the row was last bound to.
            itemView.setTag(data);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClick != null) {
                        // Prefers the tag over the captured item, falling back to the captured one
                        // only if the tag is not a UserBindData.
                        Object obj = view.getTag();
                        UserBindData menuData = null;
                        if (obj instanceof UserBindData) {
                            menuData = (UserBindData) obj;
                        } else {
                            menuData = data;
                        }
                        onItemClick.onItemClick(menuData, menuData.accountMode);
                    }
                }
            });

            boolean rightLayout = false;
            boolean topLayout = false;
            // In grid mode even positions sit in the left column and get a right divider: position
            // 0 and 2 show it, 1 and 3 do not; in list mode no row shows it.
            if (data.isgrid && (position % 2) == 0) {
                rightLayout = true;
            }
            // Only the first row has a top divider; in grid mode positions 0 and 1 both form that
            // row, so both show it.
            if (position == 0 || (data.isgrid && position == 1)) {
                topLayout = true;
            }
            View rightLine = itemView.findViewById(R.id.aas_guest_bind_item_right_line);
            rightLine.setVisibility(rightLayout ? View.VISIBLE : View.GONE);
            View topLine = itemView.findViewById(R.id.aas_guest_bind_item_top_line);
            topLine.setVisibility(topLayout ? View.VISIBLE : View.GONE);

            TextView textView = itemView.findViewById(R.id.aas_guest_bind_item_text);
            textView.setText(data.text);
            TextView statusView = itemView.findViewById(R.id.aas_guest_bind_item_status_text);
            statusView.setText(data.status);
            ImageView imageView = itemView.findViewById(R.id.aas_account_bind_flag_icon);
            imageView.setImageResource(data.iconid);
        }
    }
}
