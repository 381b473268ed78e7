/*
 * Lists dashboard element constants by title, each row with a checkbox that stays hidden until a
 * row is long-pressed. Each box reflects and writes its constant's isDefault field. Edits
 * therefore land on the shared enum constants rather than in this adapter, and any other list
 * holding the same constants sees them.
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

public class ElementsAdapter extends RecyclerView.Adapter<ElementsAdapter.ElementViewHolder> {

    /**
     * A copy of the passed list. The enum constants inside are shared, not copied.
     */
    private ArrayList<DashboardElements.ELEMENT> elements;

    /**
     * One flag for all rows. Only a long-press sets it, and nothing here clears it.
     */
    private boolean showCheckboxes = false;

    public ElementsAdapter(ArrayList<DashboardElements.ELEMENT> elements) {
        this.elements = new ArrayList<>(elements);
    }

    @NonNull
    @Override
    public ElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_edit_dashboard, parent, false);
        return new ElementViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull final ElementViewHolder holder, final int position) {
        holder.title.setText(elements.get(position).getTitle());
        // The box reflects the constant's isDefault at bind time. The listener of the row this
        // holder showed before is dropped first.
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
                // This bind's listener is still attached, so this sets isDefault to true on the
                // pressed row's constant. The rebind that follows then reads true back.
                holder.box.setChecked(true);
                // Every row is bound again, so all checkboxes show.
                notifyDataSetChanged();
                return true;
            }
        });
        holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Uses the position captured when this row was bound. For example, unchecking the
                // row at 3 sets elements.get(3).isDefault to false.
                elements.get(position).isDefault = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    public static class ElementViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final CheckBox box;
        public final TextView title;
        public final FloatingActionButton addButton;
        public final LinearLayout linearLayout;

        public ElementViewHolder(@NonNull View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.check_element);
            title = itemView.findViewById(R.id.text);
            addButton = itemView.findViewById(R.id.btn_add);
            linearLayout = itemView.findViewById(R.id.item);
        }

        /**
         * Left empty, so drag selection leaves the row unchanged.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }
}
