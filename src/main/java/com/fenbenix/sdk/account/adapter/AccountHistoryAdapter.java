/*
 * Shows saved login names in a list row by row, each with a delete icon that removes that name
 * from both this list and the stored history held by LoginUserManager. The adapter keeps the same
 * list object it hands to ArrayAdapter, so a removal here is what getItem and getCount see on the
 * next refresh. When a delete empties the list, the UserHistoryListener is told before the view is
 * refreshed.
 */
package com.fenbenix.sdk.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.listener.UserHistoryListener;

import java.util.List;

public class AccountHistoryAdapter extends ArrayAdapter<String> {
    private int layoutId;
    private Context activity;
    /**
     * Same object passed to the superclass, so removing from it changes the items ArrayAdapter
     * serves.
     */
    private List list;
    private UserHistoryListener listener;

    public AccountHistoryAdapter(Context context, int resource, List<String> objects, UserHistoryListener listener) {
        super(context, resource, objects);
        layoutId = resource;
        activity = context;
        list = objects;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only inflates when no recycled row is offered; a reused row still gets its text and
        // click handler rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        // Captured by value so the click handler removes this name even if positions shift; with
        // duplicate names, List.remove drops only the first equal entry.
        final String user = getItem(position);
        final TextView name = convertView.findViewById(R.id.tv_name);
        name.setText(user);
        ImageView delete = convertView.findViewById(R.id.aas_history_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(user);
                LoginUserManager.deleteUserFromHistory(user);
                // Fires only on the delete that empties the list, and before notifyDataSetChanged
                // redraws it.
                if (list.isEmpty() && listener != null){
                    listener.onHistoryCleared();
                }
                AccountHistoryAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
