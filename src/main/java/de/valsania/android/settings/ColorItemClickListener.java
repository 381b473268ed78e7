/*
 * Opens a color picker dialog for one ItemColor when clicked, starting from the item's current
 * color. Saving sets the item's icon to the color and stores it as an eight-digit hex ARGB string
 * in the "color_preferences" file under "color_" plus the key name. It then passes the color int
 * to the callback. The back button only dismisses the dialog.
 */
package de.valsania.android.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import de.valsania.android.R;

public class ColorItemClickListener implements View.OnClickListener {

    private final ItemColor item;
    private final Callback callback;
    private final Activity activity;

    public ColorItemClickListener(Activity activity, ItemColor item, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View view) {

        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(activity)
                .setTitle(activity.getString(R.string.choose_please))
                .setPreferenceName("MyColorPickerDialog")
                .setPositiveButton(activity.getString(R.string.save),
                        (ColorEnvelopeListener) (envelope, fromUser) -> {
                            int color = envelope.getColor();
                            item.setIcon(color);
                            // %08X prints the int as unsigned hex, keeping alpha. For example,
                            // opaque red -65536 (0xFFFF0000) becomes "#FFFF0000".
                            saveColor(item.getKey(), String.format("#%08X",(0xFFFFFFFF & color)));
                            callback.changeColor(color);
                        })
                .setNegativeButton(activity.getString(R.string.back),
                        (dialogInterface, i) -> dialogInterface.dismiss())
                .attachAlphaSlideBar(true)
                .attachBrightnessSlideBar(true)
                .setBottomSpace(12);

        // The picker opens on the item's current color rather than a fixed one.
        builder.getColorPickerView().setInitialColor(item.getColor());

        builder.show();
    }

    /**
     * Uses a separate private preferences file. The name is "color_" plus the enum's toString, for
     * example "color_" followed by the constant's name.
     */
    private void saveColor(Keys.COLOR_KEY key, String value){
        activity.getSharedPreferences("color_preferences", Context.MODE_PRIVATE)
                .edit()
                .putString("color_" + key.toString(), value)
                .apply();
    }

    /**
     * Receives the chosen color int after the color has been saved.
     */
    public interface Callback {
        void changeColor(int color);
    }
}
