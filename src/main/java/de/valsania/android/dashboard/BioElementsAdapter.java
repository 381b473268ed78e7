/*
 * Lists dashboard element constants by title, with a checkbox per row that stays hidden until some
 * row is long-pressed. Each checkbox shows its constant's isDefault and writes changes straight
 * back to that field. Enum constants are single shared instances, so the choice is seen by every
 * other user of the same constant. A long-press turns the checkboxes on for all rows at once.
 */
package de.valsania.android.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.valsania.android.R;

import java.util.ArrayList;

public class BioElementsAdapter extends RecyclerView.Adapter<BioElementsAdapter.BioElementViewHolder> {

    /**
     * A copy of the given list, so later changes to the caller's list do not reach it, but the
     * constants inside are the same objects.
     */
    private ArrayList<DashboardElements.ELEMENT> elements;
    /**
     * Shared by all rows. Only a long-press sets it, and once true it stays true for this adapter.
     */
    private boolean showCheckboxes = false;

    public BioElementsAdapter(ArrayList<DashboardElements.ELEMENT> biorhythmElements) {
        this.elements = new ArrayList<>(biorhythmElements);
    }

    @NonNull
    @Override
    public BioElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_edit_dashboard, parent, false);
        return new BioElementViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BioElementViewHolder holder, final int position) {
        holder.title.setText(elements.get(position).getTitle());
        // A checked state comes from the constant's current isDefault, not from anything stored in
        // this adapter. The listener of the row this holder showed before is dropped first.
        holder.box.setOnCheckedChangeListener(null);
        holder.box.setChecked(elements.get(position).isDefault());
        if (showCheckboxes) {
            holder.box.setVisibility(View.VISIBLE);
        } else {
            holder.box.setVisibility(View.GONE);
        }
        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCheckboxes = true;
                // The listener from this bind is still attached, so this writes isDefault = true
                // on the row's constant before every row rebinds and reads it back.
                holder.box.setChecked(true);
                // Every row is bound again, so all checkboxes show.
                notifyDataSetChanged();
                return true;
            }
        });
        holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // position is the one captured at bind time. The new value lives on the enum
                // constant, not in this adapter.
                elements.get(position).isDefault = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    public static class BioElementViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final CheckBox box;
        public final TextView title;
        public final FloatingActionButton addButton;
        public final LinearLayout linearLayout;

        public BioElementViewHolder(View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.check_element);
            title = itemView.findViewById(R.id.text);
            addButton = itemView.findViewById(R.id.btn_add);
            linearLayout = itemView.findViewById(R.id.item);
        }

        /**
         * Left empty, so selecting or releasing this row in a drag changes nothing on it.
         */
        public void onItemSelected() {
        }

        public void onItemClear() {
        }
    }
}
