/*
 * Settings-style RecyclerView adapter over a LinkedList of DefaultItem: each item's getType picks
 * the layout and holder class in onCreateViewHolder and the matching cast and bindValues call in
 * onBindViewHolder. Headlines bind only their title; other rows also get a flag that is true when
 * another non-headline row follows. Which constructor is used decides whether activity or context
 * is set, and only color rows use the activity.
 */
package de.valsania.android.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.info.HolderItemInfo;
import de.valsania.android.info.ItemInfo;
import de.valsania.android.settings.HolderItemSettings;
import de.valsania.android.settings.HolderItemToggle;
import de.valsania.android.settings.ItemColor;
import de.valsania.android.settings.ItemSettings;

import java.util.LinkedList;

public class AdapterDefaultItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; changes made by the caller need a notify call to appear.
     */
    private final LinkedList<DefaultItem> objects;
    private AppCompatActivity activity;
    private Context context;

    /**
     * Constructor.
     * @param activity          calling activity
     * @param objects           objects
     */
    public AdapterDefaultItem(AppCompatActivity activity, LinkedList<DefaultItem> objects) {
        // Leaves context null, so info, toggle and settings holders are then created with a null
        // context.
        this.activity = activity;
        this.objects = objects;
    }

    /**
     * Constructor.
     * @param context           calling context
     * @param objects           objects
     */
    public AdapterDefaultItem(Context context, LinkedList<DefaultItem> objects) {
        // Leaves activity null, and color rows are created and bound with that field.
        this.context = context;
        this.objects = objects;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Unknown view types fall to the settings holder, which TYPE_ITEM_SETTING also uses; info
        // and color rows share one layout but get context and activity respectively.
        switch (viewType) {
            case DefaultItem.TYPE_HEADLINE:     // headline
                return new HolderHeadline(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_headline, viewGroup, false));
            case DefaultItem.TYPE_ITEM:     // info item
                return new HolderItemInfo(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_apple_item, viewGroup, false));
            case DefaultItem.TYPE_ITEM_COLOR:     // color item
                return  new HolderItemInfo(activity, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_apple_item, viewGroup, false));
            case DefaultItem.TYPE_ITEM_TOGGLE:     // toggle item
                return  new HolderItemToggle(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_toggle, viewGroup, false));
            default:
                return new HolderItemSettings(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_apple_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The flag passed to each holder is true only when a next row exists and is not a
        // headline: in [headline, A, B, headline, C], A gets true while B and C get false.
        switch (getItemViewType(position)) {
            case DefaultItem.TYPE_HEADLINE:     // headline
                ((HolderHeadline) holder).bindValues(objects.get(position).getTitle());
                break;
            case DefaultItem.TYPE_ITEM:     // info item
                ((HolderItemInfo) holder).bindValues((ItemInfo) objects.get(position), objects.size() > position + 1 && getItemViewType(position + 1) != DefaultItem.TYPE_HEADLINE);
                break;
            case DefaultItem.TYPE_ITEM_SETTING:     // settings item
                ((HolderItemSettings) holder).bindValues((ItemSettings) objects.get(position), objects.size() > position + 1 && getItemViewType(position + 1) != DefaultItem.TYPE_HEADLINE);
                break;
            case DefaultItem.TYPE_ITEM_COLOR:     // color item
                ((HolderItemInfo) holder).bindValues((ItemColor) objects.get(position), objects.size() > position + 1 && getItemViewType(position + 1) != DefaultItem.TYPE_HEADLINE, activity);
                break;
            case DefaultItem.TYPE_ITEM_TOGGLE:     // toggle item
                ((HolderItemToggle) holder).bindValues((ItemSettings) objects.get(position), objects.size() > position + 1 && getItemViewType(position + 1) != DefaultItem.TYPE_HEADLINE);
                break;
            // A row of an unknown type gets a settings holder but is left unbound.
            default:
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each lookup walks the LinkedList from its nearer end, and onBindViewHolder calls this
        // for the row and for its successor.
        return objects.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

}
