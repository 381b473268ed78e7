/*
 * Screen that shows the dialog_dashboard_elements layout. Both the save button and the back button
 * start ActivityMain and finish this activity.
 */
package de.valsania.android.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;

public class DashboardDialog extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dashboard_elements);
    }

    @Override
    public void onClick(View v) {
        // Only the save button acts; other clicks are ignored.
        if (v.getId() == R.id.btn_save) {
            restartApp();
        }
    }

    @Override
    public void onBackPressed () {
        restartApp();
    }

    private void restartApp() {
        Intent in = new Intent(DashboardDialog.this, ActivityMain.class);
        startActivity(in);
        // finish removes this screen, so going back from ActivityMain does not return here.
        finish();
    }
}
