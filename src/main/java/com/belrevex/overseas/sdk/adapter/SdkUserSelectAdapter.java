/*
 * Inflates or reuses one row per account name and forwards taps on the name or the delete button
 * to the OnClicked listener by position. The owner changes the list through setAndUpdate.
 */
package com.belrevex.overseas.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;

import java.util.List;

/**
 * The saved accounts' drop-down: a tap on a name selects it, its delete button removes it.
 */
public class SdkUserSelectAdapter extends BaseAdapter {

    /**
     * Both callbacks receive the row's position in the current names list.
     */
    public interface OnClicked {
        void onItemSelected(int position);

        void onItemDelete(int position);
    }

    private final Context context;
    private List<String> names;
    /**
     * Must be set before a row can be tapped, because the click handlers call it without a null
     * check.
     */
    private OnClicked onClicked;

    public SdkUserSelectAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    public void setOnClicked(OnClicked onClicked) {
        this.onClicked = onClicked;
    }

    /**
     * Replaces the list reference instead of copying it, then redraws every visible row.
     */
    public void setAndUpdate(List<String> names) {
        this.names = names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when names are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text and listeners are reset below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.hl_item_user_select, parent, false);
        TextView name = (TextView) view.findViewById(R.id.hl_item_user_name);
        name.setText(names.get(position));
        // The listeners are replaced on every bind, so a recycled row always reports its current
        // position.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked.onItemSelected(position);
            }
        });
        view.findViewById(R.id.hl_item_user_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked.onItemDelete(position);
            }
        });
        return view;
    }
}
