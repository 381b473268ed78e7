/*
 * Binds rated activity texts (ItemText) into daily tip rows and opens a detail dialog when a row
 * is tapped. Each row's background and icon come from the item's rating. The item is stored as the
 * row's tag, so the single click handler can find it. The same handler serves the dialog's
 * favourite button: it reports the toggle to the Callback and then redraws the star from the
 * item's favourite state. The context, item list and background fields belong to
 * AdapterActivitiesParent.
 */
package de.valsania.android.dayview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.objects.AdapterActivitiesParent;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class AdapterTexts extends AdapterActivitiesParent {

    /**
     * Changed through setIsFavAdapter and read at bind and click time, so a change reaches rows
     * only when they are rebound or clicked.
     */
    private boolean isFavAdapter;
    //Listener
    private final Callback callback;
    private DateTime dateTime;
    private final SharedPreferences colorPrefs;
    private final boolean showDescription;



    public AdapterTexts(Context context, ArrayList<ItemText> objects, int background, boolean isFavAdapter, Callback callback, DateTime dateTime, boolean showDescription) {
        this.context = context;
        this.callback = callback;
        this.dateTime = dateTime;
        this.items=objects;
        // The background is passed on to the detail dialog.
        this.background = background;
        colorPrefs = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        this.isFavAdapter = isFavAdapter;
        this.showDescription = showDescription;
    }

    /**
     * Only dialogs opened after this call see the new date, because rows never display dateTime
     * themselves.
     */
    public void setDatetime(DateTime dateTime) {
        this.dateTime = dateTime;
    }
    public void setIsFavAdapter(boolean isFavAdapter) {
        this.isFavAdapter = isFavAdapter;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_daily_tipp, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemText object = items.get(position);
        ((TextViewHolder)holder).bindValues(object);
    }


    public class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout item;
        public TextView activity, description;
        public ImageView icon;

        public TextViewHolder(View rowView) {
            super(rowView);

            item = rowView.findViewById(R.id.textItem);
            activity = rowView.findViewById(R.id.activity);
            description = rowView.findViewById(R.id.description);
            icon = rowView.findViewById(R.id.iconDO);

        }

        public void bindValues(ItemText object) {
            // The description is hidden when this is neither the favourites list nor set to show
            // descriptions. Otherwise its text is set, and it is shown except in the LITE version.
            // Both branches set visibility, so a rebound holder never keeps a stale state.
            if(!isFavAdapter && !showDescription) {
                description.setVisibility(View.GONE);
            }
            else {
                description.setText(object.getDescription());
                description.setVisibility(Constants.VERSION != Constants.TYPE.LITE?View.VISIBLE:View.GONE);
            }

            item.setBackgroundColor(object.getRating().getColor(colorPrefs));
            activity.setText(object.getHeadline());
            icon.setImageResource(object.getRating().getIconResource());
            item.setTag(object);

            // Rows in the LITE version get no click listener, so neither the dialog nor the
            // favourite toggle can be reached there.
            if (Constants.VERSION != Constants.TYPE.LITE) {
                item.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            ItemText objectClicked = (ItemText) view.getTag();
            // For this branch, the tag cast above requires the dialog's favourite button to carry
            // the ItemText too. The star is redrawn after the callback returns, so it shows
            // whatever favourite state the callback left on the item.
            if(view.getId() == R.id.btn_activityAsFavorite) {
                //Favoriten verwalten
                ImageView fav = (ImageView)view;
                callback.onItemClick(objectClicked, getBindingAdapterPosition(), isFavAdapter);
                if(objectClicked.isFavorite())
                    fav.setImageResource(R.drawable.ic_star_white);
                else
                    fav.setImageResource(R.drawable.ic_star_border_white);
            } else if(view.getId() == R.id.textItem) {
                //Dialog öffnen
                DialogTextDetail dialogDetail;
                if(Constants.DARK_THEME)
                    dialogDetail = new DialogTextDetail(context, R.style.Theme_App_Dark, objectClicked, background, colorPrefs, dateTime);
                else
                    dialogDetail = new DialogTextDetail(context, R.style.Theme_App_Light, objectClicked, background, colorPrefs, dateTime);

                // Routes the dialog's favourite button back into this onClick, so the dialog and
                // the list share one favourite path.
                dialogDetail.getFavButton().setOnClickListener(this);
                dialogDetail.show();
            }
        }
    }


    /**
     * Receives a favourite toggle with the item, its binding position (which may be
     * RecyclerView.NO_POSITION once the row is unbound) and whether this adapter shows favourites.
     */
    public interface Callback {
        void onItemClick(ItemText activity, int position, boolean isFavAdapter);
    }
}
