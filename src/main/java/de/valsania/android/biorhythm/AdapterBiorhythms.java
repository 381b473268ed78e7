/*
 * Shows biorhythms either as detailed cards with curves or as simple rows, chosen once per adapter
 * through ViewType. Each bind uses a BioRhythm to compute the item's values for its birth date
 * against todayCalendar. It then writes the three labeled values with their colors, the name and
 * the date, and stores the item id as the row tag. Outside the LITE version, a tap on a row opens
 * ActivityBiorhythmDetail for that id. In DETAIL mode, a tap on any of the three value labels also
 * opens DialogBioQuickView for that row's BioRhythm. setTodayCalendar moves the reference date
 * used by later binds.
 */
package de.valsania.android.biorhythm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Helper class to display all Biorhythms
 */
class AdapterBiorhythms extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * DETAIL rows inflate item_biorhythm, which contains a curves view. SIMPLE rows inflate
     * item_biorhythm_simple.
     */
    enum ViewType {
        DETAIL, SIMPLE
    }

    private Context context;
    private ArrayList<BiorhythmObject> objects;
    private ViewType type;
    private SimpleDateFormat sdf;
    /**
     * Starts at the moment of construction and is shared by all rows as the reference date.
     */
    private Calendar todayCalendar = Calendar.getInstance();
    private int background;
    
    public AdapterBiorhythms(Context context, ArrayList<BiorhythmObject> objects, SimpleDateFormat sdf, int background, ViewType type) {
        super();
        this.sdf = sdf;
        this.context = context;
        this.objects = objects;
        this.type = type;
        this.background = background;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType argument is not used; the layout depends only on the adapter's type.
        View view = (type == ViewType.DETAIL) ?
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biorhythm, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biorhythm_simple, parent, false);
        return new BioViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BiorhythmObject object = objects.get(position);
        BioViewHolder bioHolder = (BioViewHolder) holder;
        bioHolder.bindValues(object);

        // In the LITE version neither mode gets any click listener, so rows are display only.
        if (type == ViewType.DETAIL && Constants.VERSION != Constants.TYPE.LITE) {
            setOnClickListeners(bioHolder);
        } else if (type == ViewType.SIMPLE && Constants.VERSION != Constants.TYPE.LITE) {
            bioHolder.bioView.setOnClickListener(view -> {
                Intent intent = new Intent(context, ActivityBiorhythmDetail.class);
                intent.putExtra("background", background);
                // The tag holds the int id set in bindValues. The cast fails if the tag holds any
                // other type.
                intent.putExtra("biorhythmID", (int) bioHolder.bioView.getTag());
                context.startActivity(intent);
            });
        }
    }

    /**
     * Rows that are already bound keep their old values until they are bound again, so the caller
     * has to notify the adapter.
     */
    public void setTodayCalendar(long date) {
        todayCalendar.setTimeInMillis(date);
    }
    
    @Override
    public int getItemCount() {
        return objects.size();
    }

    private void setOnClickListeners(BioViewHolder holder) {
        // One listener is shared by the three value labels, and each opens the quick view for this
        // holder's BioRhythm.
        View.OnClickListener onClickBioGraph = view -> (new DialogBioQuickView(context, background, holder.bio)).show();
        holder.emotional.setOnClickListener(onClickBioGraph);
        holder.intellectual.setOnClickListener(onClickBioGraph);
        holder.physical.setOnClickListener(onClickBioGraph);
        holder.bioView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ActivityBiorhythmDetail.class);
            intent.putExtra("background", background);
            intent.putExtra("biorhythmID", (int) holder.bioView.getTag());
            context.startActivity(intent);
        });
    }
    
    private class BioViewHolder extends RecyclerView.ViewHolder {
        View bioView;
        BioRhythm bio;
        TextView name;
        TextView date;
        TextView emotional;
        TextView intellectual;
        TextView physical;
        
        public BioViewHolder(View view) {
            super(view);
            bioView = view;
            // SIMPLE layouts have no curves view, so a BioRhythm that is never shown is created
            // just to compute values.
            bio = (type == ViewType.DETAIL) ? view.findViewById(R.id.curvesBiorhythm) : new BioRhythm(context, null);
            name = view.findViewById(R.id.txtBiorhythmName);
            date = view.findViewById(R.id.txtBiorhythmDate);
            emotional = view.findViewById(R.id.txtEmotional);
            intellectual = view.findViewById(R.id.txtIntellectual);
            physical = view.findViewById(R.id.txtPhysical);
        }

        void bindValues(BiorhythmObject item) {
            // Computes the values for the item's date against todayCalendar. The getters used
            // below read those values, so this call has to come first.
            bio.setBioRhythmValues(context, item.getDate().getTime(), todayCalendar, background, true);
            if (type == ViewType.DETAIL) {
                // Only the DETAIL card has the three date fields, which are passed to the curves
                // view together with the value labels.
                bio.setTextFields(physical, intellectual, emotional, bioView.findViewById(R.id.lastBiodate), bioView.findViewById(R.id.todayBiodate), bioView.findViewById(R.id.nextBiodate));
            }
            emotional.setText(String.format("%s: %s", context.getString(R.string.soul), bio.getBioSoul()));
            intellectual.setText(String.format("%s: %s", context.getString(R.string.mind), bio.getBioSpirit()));
            physical.setText(String.format("%s: %s", context.getString(R.string.body), bio.getBioBody()));
            // Colors are applied after the texts are set, and they use the values computed above.
            bio.setTextFieldColors(physical, intellectual, emotional);
            name.setText(item.getName());
            date.setText(sdf.format(item.getDate()));
            // The id is read back by the click listeners to choose which biorhythm to open.
            bioView.setTag(item.getId());
        }


    }
}
