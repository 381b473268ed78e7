/*
 * Shows the stored biorhythms in a list where a long press drags a row to a new position and a
 * swipe to the right asks whether to delete it. onCreate loads the list from BioPreferences, reads
 * the date format preference and an optional background from the intent, then setContent builds
 * the RecyclerView. The adapter and the touch callback both work on the same list instance, so a
 * move or delete made by either is seen by the other and saved as the full list. The add button
 * shows a purchase dialog in the LITE version; otherwise it opens ActivityAddBiorhythm and
 * finishes this screen.
 */
package de.valsania.android.biorhythm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.calculations.Enums;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivityEditBiorhythms extends AppCompatActivity
        implements View.OnClickListener {
    
    /**
     * Replaced in onCreate by the stored biorhythms. It is handed to AdapterBiorhythmEdit as is,
     * so the callback's moves and deletes change the adapter's data directly.
     */
    private ArrayList<BiorhythmObject> biorhythmObjects = new ArrayList<>();
    private SimpleDateFormat simpleDateFormat;
    /**
     * Used when the intent carries no "background" extra. The value is passed on to the adapter
     * and to every activity started from here.
     */
    private int background = R.mipmap.backwater;
    private Context context;
    private AdapterBiorhythmEdit bioAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is picked from Constants.DARK_THEME before the layout is inflated further down
        // in this method.
        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
        context = this;
        biorhythmObjects = BioPreferences.getInstance().getAllBiorhythms(getApplicationContext());
        // Falls back to "dd.MM.yyyy" when no date_format preference exists, so 5 March 2000 would
        // show as 05.03.2000.
        String format = PreferenceManager.getDefaultSharedPreferences(context).getString("date_format",  "dd.MM.yyyy");
        simpleDateFormat = new SimpleDateFormat(format);

        if (getIntent().hasExtra("background")) {
            // The 0 default cannot be returned here, because hasExtra was checked first.
            background = getIntent().getIntExtra("background", 0);
        }
    
        setContentView(R.layout.activity_edit_biorhythms);
        TextView textView = findViewById(R.id.toolbarTxt);
        textView.setText(R.string.editBiorhythm);
    
        setContent();
    }
    
    private void setContent() {
        // set content
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            // In the dark and light themes the background int is applied as a drawable resource.
            // In any other theme the same int is applied as a color value.
            findViewById(R.id.elementBackground).setBackgroundResource(background);
        } else {
            findViewById(R.id.elementBackground).setBackgroundColor(background);
        }
    
        findViewById(R.id.btn_add).setOnClickListener(this);

        // draggable list
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallbackItemTouchHelper);
        RecyclerView rv = findViewById(R.id.bioList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Receives the activity's own list rather than a copy, so calling notifyItemMoved or
        // notifyDataSetChanged is enough to redraw after the callback changes it.
        bioAdapter = new AdapterBiorhythmEdit(this, biorhythmObjects, simpleDateFormat, background);
        rv.setAdapter(bioAdapter);
        // Attaching the helper turns on long-press dragging up and down and swiping to the right,
        // as set up in the callback below.
        itemTouchHelper.attachToRecyclerView(rv);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            // The LITE version cannot add biorhythms and offers the purchase screen instead.
            if (Constants.VERSION == Constants.TYPE.LITE) {
                showBuyDialog();
            } else {
                Intent intent = new Intent(this, ActivityAddBiorhythm.class);
                intent.putExtra("background", background);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so leaving the add screen
                // does not return to this list.
                finish();
            }
        }

    }

    /**
     * The buy button opens ActivityBuyPro and closes this activity. The close button has a null
     * listener, so it only dismisses the dialog.
     */
    protected void showBuyDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titleGetFull));
        builder.setMessage(getString(R.string.functionDisabledBuyApp));
        builder.setPositiveButton(R.string.button_buy, (dialog, which) -> {
            startActivity(new Intent(this, ActivityBuyPro.class));
            finish();
        });
        builder.setNeutralButton(R.string.button_close, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the background and builds a new adapter and touch helper over the same list,
        // which keeps its current order.
        setContent(); // layout
    }
    
    /**
     * Callback defining what happens on item move and swipe
     */
    ItemTouchHelper.SimpleCallback simpleCallbackItemTouchHelper = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {
        
        // Returning true lets a long press start a drag without a separate handle. The allowed
        // directions are UP/DOWN for dragging and RIGHT for swiping, both in the constructor and
        // in getMovementFlags.
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
        
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Called each time a dragged row passes a neighbour. The item is removed at the old
            // index and inserted at the new one; moving from 0 to 2 in [A, B, C] leaves [B, A]
            // after the removal and [B, C, A] after the insert. Only memory and the view change
            // here, and onMoved does the saving. Returning true tells the helper that the move was
            // applied.
            int fromPosition = viewHolder.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();
    
            BiorhythmObject biorhythm = biorhythmObjects.remove(fromPosition);
            biorhythmObjects.add(toPosition, biorhythm);
            bioAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Matches the flags given to the SimpleCallback constructor, so dragging and swiping
            // allow the same directions.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    
        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // The superclass call comes first so the helper finishes its own handling before the
            // list is renumbered.
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            // onMove has moved the item. Every item's order is then renumbered to its list index,
            // e.g. 0, 1, 2 for three entries, and the whole list is saved. The stored order
            // therefore always follows the list.
            for (int i = 0; i < biorhythmObjects.size(); i++) {
                biorhythmObjects.get(i).setOrder(i);
            }
            
            // persist the new order
            BioPreferences.getInstance().saveBiorhythms(context, biorhythmObjects);
        }
    
        // The swiped row stays off-screen until notifyDataSetChanged runs, which is why both
        // buttons call it. NO redraws the row back in place. The position is captured at swipe
        // time and used when YES is pressed. Back or a touch outside redraws the row as NO does.
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // delete biorhythm
            final int position = viewHolder.getBindingAdapterPosition();
            // show user a Popup with YES, NO
            String message = context.getString(R.string.biorhythm_of, biorhythmObjects.get(position).getName()) + " " + context.getString(R.string.delete) + "?";
            // Writes a debug log entry each time the confirmation dialog is about to open.
            Log.d("ActivityEditBiorhythms", "show Delete Confirm dialog");
            new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm)
                    .setMessage(message)
                    .setPositiveButton(R.string.YES, (dialog, which) -> {
                        // Removes the entry at the position captured when the swipe happened, then
                        // saves the whole remaining list.
                        biorhythmObjects.remove(position);
                        BioPreferences.getInstance().saveBiorhythms(context, biorhythmObjects);
                        bioAdapter.notifyDataSetChanged();
                    })
                    .setNegativeButton(R.string.NO, (dialog, which) -> bioAdapter.notifyDataSetChanged())
                    .setOnCancelListener(dialog -> bioAdapter.notifyDataSetChanged())
                    .show();
        }
    };
    
    
}
