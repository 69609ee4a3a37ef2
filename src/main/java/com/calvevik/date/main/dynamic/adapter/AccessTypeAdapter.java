/*
 * Lists the four post visibility choices in a RecyclerView and reports taps to one listener. The
 * constructor fills the list in a fixed order with ids 0 to 3 and localized names. Binding sets
 * each row's label and a click handler. The chosen-users entry goes to onSpecificSelected without
 * its AccessType, and every other entry goes to onTypeSelected with it. Rows do nothing until a
 * listener is set.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.bean.AccessType;

import java.util.ArrayList;
import java.util.List;

/**
 * Who may see a post: 0 public, 1 friends only, 2 chosen users, 3 only me. Choosing type 2 asks
 * the listener to pick the users (onSpecificSelected); the others are handed back at once.
 */
public class AccessTypeAdapter extends RecyclerView.Adapter<AccessTypeAdapter.TypeHolder> {

    public static final int TYPE_SPECIFIC = 2;

    private final Context context;
    private final int layoutRes;
    /**
     * Built once in the constructor. A row's position equals its type id; for example, position 2
     * holds TYPE_SPECIFIC.
     */
    private final List<AccessType> types = new ArrayList<>();
    private AccessTypeListener listener;

    public AccessTypeAdapter(Context context) {
        this(context, R.layout.item_access_type);
    }

    /**
     * layoutRes must contain a TextView with the id tv_function_name, which TypeHolder looks up.
     */
    public AccessTypeAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        types.add(new AccessType(0, context.getString(R.string.dynamic_public)));
        types.add(new AccessType(1, context.getString(R.string.dynamic_only_friends)));
        types.add(new AccessType(TYPE_SPECIFIC, context.getString(R.string.dynamic_specific)));
        types.add(new AccessType(3, context.getString(R.string.dynamic_only_self)));
    }

    public void setOnAccessTypeListener(AccessTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it appear only after a
     * notify call.
     */
    public List<AccessType> getTypes() {
        return types;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new TypeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        final AccessType type = types.get(position);
        holder.nameView.setText(type.getTypeName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (listener == null) {
                    return;
                }
                // For type 2 the listener gets no AccessType and must build that choice itself.
                if (type.getType() == TYPE_SPECIFIC) {
                    listener.onSpecificSelected();
                } else {
                    listener.onTypeSelected(type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        TypeHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_function_name);
        }
    }

    public interface AccessTypeListener {
        void onTypeSelected(AccessType type);

        void onSpecificSelected();
    }
}
