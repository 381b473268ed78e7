/*
 * Shows the detail screen for one stored biorhythm, chosen by the "biorhythmID" extra. It draws
 * that biorhythm's curves in the BioRhythm view and fills three text fields with body, spirit and
 * soul descriptions read back from that view. Buttons for stepping days, picking a date, switching
 * the calculation mode, toggling average or additional curves and choosing a second biorhythm to
 * compare change the view's state, then refresh the descriptions and which value fields are
 * visible. doUpdate moves the displayed day, recomputes the moon-based background and the next
 * midnight, and rebuilds everything through setView, which also schedules a Handler refresh for
 * that midnight. Sharing renders the share area to a PNG and offers it through a FileProvider URI,
 * and analytics events are logged only when the privacy preference is true.
 */
package de.valsania.android.biorhythm;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.objects.Moon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class ActivityBiorhythmDetail extends AppCompatActivity implements View.OnClickListener,
	ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Posts the midnight refresh; setView replaces it, and onPause, onDestroy and
	 * setCompareTime(false) clear its pending posts.
	 */
	private Handler handler;

	/**
	 * Built by setView; onResume runs it directly, and when it is still null because setView was
	 * never reached, onResume opens Start instead.
	 */
	private Runnable runnable;

	/**
	 * The day currently displayed; starts at the current time, is moved by doUpdate and the date
	 * picker, and is replaced by bio.getToday() after a swipe.
	 */
	private Calendar todayCalendar;

	/**
	 * Built from the "date_format" preference (default dd.MM.yyyy) and used for the date label,
	 * the export headline and the comparison list.
	 */
	private SimpleDateFormat simpleDateFormat;

	private TextView dateView;

	private ImageView btnCalcMode;

	/**
	 * Curve view that owns the calculation mode, the draw flags and the description texts read by
	 * the three get...Description methods.
	 */
	private BioRhythm bio;

	private Dialog dialog;

	private DatePicker picker;

	/**
	 * Loaded from BioPreferences by the intent index; setView dereferences it, so onCreate only
	 * calls setView when it is non-null.
	 */
	private BiorhythmObject biorhythmObject1;

	/**
	 * Null until a person is chosen in the comparison dialog; the description methods read its
	 * name only while bio.isDrawSecond() is true.
	 */
	private BiorhythmObject biorhythmObject2;

	private TextView tvBody;

	private TextView tvSpirit;

	private TextView tvSoul;

	/**
	 * Midnight at the start of the day after the displayed day, computed by setTimer; the refresh
	 * delay is this minus the current time.
	 */
	private DateTime nextRunCal;

	/**
	 * True while the screen follows the current day; setView posts the midnight refresh only when
	 * it is set, and switchDay clears it.
	 */
	private boolean compareTime;

	private Moon moon;

	/**
	 * For the dark and light themes this holds a drawable resource id, for other themes it is
	 * passed to setBackgroundColor.
	 */
	private int background;

	private TextView exportViewHeadline;

	private Context context;

	/**
	 * When true, mFirebaseAnalytics is created and onClick logs events; when false it stays null
	 * and every logging block is skipped by the same check.
	 */
	private boolean privacy;

	private FirebaseAnalytics mFirebaseAnalytics;

	public ActivityBiorhythmDetail() {
		// Default background until the intent extra or the moon phase supplies another.
		background = R.mipmap.backwater;
		todayCalendar = Calendar.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// Reads the Privacy preference, falling back to the default value declared in the enum.
		privacy = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Enums
				.PREF_KEYS.Privacy.getKey(), (Boolean) Enums.PREF_KEYS.Privacy
				.getDefaultValue());

		if (privacy) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		} else {
			mFirebaseAnalytics = null;
		}

		// The theme is set before setContentView so the layout inflates with it.
		if (Constants.DARK_THEME) {
			setTheme(R.style.Theme_App_Dark);
		} else {
			setTheme(R.style.Theme_App_Light);
		}

		// Without this extra the constructor's backwater mipmap stays in use.
		if (getIntent().hasExtra("background")) {
			background = getIntent().getIntExtra("background", 0);
		}

		if (getIntent().hasExtra("biorhythmID")) {
			int index = getIntent().getIntExtra("biorhythmID", -1);

			// Needed by setDay to pick the moon-phase background whenever the day changes.
			moon = new Moon(context);

			BioPreferences prefs = BioPreferences.getInstance();
			biorhythmObject1 = prefs.getBiorhythmObject(index, getApplicationContext());

			String formatString = PreferenceManager.getDefaultSharedPreferences(context)
					.getString("date_format", "dd.MM.yyyy");
			simpleDateFormat = new SimpleDateFormat(formatString);

			setContentView(R.layout.activity_biorhythm_detail);

			bio = findViewById(R.id.curvesBiorhythm);
			bio.setTouchable(true);

			// An index with no stored biorhythm sends the user to Start instead of building an
			// empty screen.
			if (biorhythmObject1 != null) {
				setView();
			} else {
				context.startActivity(new Intent(context, Start.class));
				finish();
			}
		} else {
			// Without an ID there is nothing to show, so the main screen is brought forward with
			// its biorhythm list.
			Intent intent = new Intent(context, ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("showBioRhythm", true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds the soul text: with one person it is just the first description. With two, equal min
	 * and max values give one shared text prefixed "Name1 and Name2: ", otherwise "Name1: text1",
	 * a blank line, then "Name2: text2".
	 */
	private String getSoulDescription() {
		String description = "";
		boolean sameEntries = false;
		if (bio.isDrawSecond()) {
			if (bio.getTxtSoul().getMinvalue() == bio.getTxtSoul2().getMinvalue() && bio
					.getTxtSoul().getMaxvalue() == bio.getTxtSoul2().getMaxvalue()) {
				description = String.format("%s %s %s: ", biorhythmObject1.getName(),
						getString(R.string.and), biorhythmObject2.getName());
				sameEntries = true;
			} else {
				description = String.format("%s: ", biorhythmObject1.getName());
			}
		}
		description += bio.getTxtSoul().getDesc();
		// Together with the inner check, the second person's text is appended only when two are
		// drawn and their value ranges differ.
		if (!bio.isDrawSecond() || !sameEntries) {
			if (bio.isDrawSecond()) {
				description += "\n\n" + biorhythmObject2.getName() + ": ";
				description += bio.getTxtSoul2().getDesc();
			}
		}
		return description;
	}

	/**
	 * Same rules as getSoulDescription, applied to the spirit values.
	 */
	private String getSpiritDescription() {
		String description = "";
		boolean sameEntries = false;
		if (bio.isDrawSecond()) {
			if (bio.getTxtSpirit().getMinvalue() == bio.getTxtSpirit2().getMinvalue() && bio
					.getTxtSpirit().getMaxvalue() == bio.getTxtSpirit2().getMaxvalue()) {
				description = String.format("%s %s %s: ", biorhythmObject1.getName(),
						getString(R.string.and), biorhythmObject2.getName());
				sameEntries = true;
			} else {
				description = String.format("%s: ", biorhythmObject1.getName());
			}
		}
		description += bio.getTxtSpirit().getDesc();
		if (!bio.isDrawSecond() || !sameEntries) {
			if (bio.isDrawSecond()) {
				description += "\n\n" + biorhythmObject2.getName() + ": ";
				description += bio.getTxtSpirit2().getDesc();
			}
		}
		return description;
	}

	/**
	 * Same rules as getSoulDescription, applied to the body values.
	 */
	private String getBodyDescription() {
		String description = "";
		boolean sameEntries = false;
		if (bio.isDrawSecond()) {
			if (bio.getTxtBody().getMinvalue() == bio.getTxtBody2().getMinvalue() && bio
					.getTxtBody().getMaxvalue() == bio.getTxtBody2().getMaxvalue()) {
				description = String.format("%s %s %s: ", biorhythmObject1.getName(),
						getString(R.string.and), biorhythmObject2.getName());
				sameEntries = true;
			} else {
				description = String.format("%s: ", biorhythmObject1.getName());
			}
		}
		description += bio.getTxtBody().getDesc();
		if (!bio.isDrawSecond() || !sameEntries) {
			if (bio.isDrawSecond()) {
				description += "\n\n" + biorhythmObject2.getName() + ": ";
				description += bio.getTxtBody2().getDesc();
			}
		}
		return description;
	}

	private void setView() {

		// The old handler's pending refresh goes with it, so onPause and onDestroy reach every one.
		if (handler != null) handler.removeCallbacksAndMessages(null);
		handler = new Handler();
		// Rebuilt on every setView call, which also runs from doUpdate. Each run shows the current
		// time and then reschedules itself for the next midnight, unless setView has just scheduled
		// the new runnable.
		runnable = new Runnable() {
			@Override
			public void run() {
				doUpdate(DateTime.now().getMillis());

				if (!compareTime) handler.postDelayed(this, nextRunCal.getMillis() - DateTime.now().getMillis());
			}
		};
		// Only while following the current day is a refresh queued for the next midnight.
		if (compareTime) {
			handler.postDelayed(runnable, nextRunCal.getMillis() - DateTime.now().getMillis());
		}

		// The share button stays in its layout state for the LITE version.
		if (Constants.VERSION != Constants.TYPE.LITE) {
			findViewById(R.id.share).setVisibility(View.VISIBLE);
			findViewById(R.id.share).setOnClickListener(this);
		}

		// Dark and light themes use an image background; other themes use a plain color.
		if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
			findViewById(R.id.elementBackground).setBackgroundResource(background);
		} else {
			findViewById(R.id.elementBackground).setBackgroundColor(background);
		}

		// Hides the panel with id valuesBiorhythm on this screen.
		findViewById(R.id.valuesBiorhythm).setVisibility(View.GONE);

		// Sets the first person's birth date and the displayed day.
		bio.setBioRhythmValues(context, biorhythmObject1.getDate().getTime(), todayCalendar,
				background, true);

		// Restores the comparison curve when the view is rebuilt after a second person was chosen.
		if (bio.isDrawSecond()) {
			bio.setSecond(biorhythmObject2.getDate().getTime());
		}

		bio.setDetailMode(true);

		// The text fields must be attached before setTextFieldsVisible, which makes bio fill them.
		bio.setTextFields((TextView) findViewById(R.id.txtMainBody1),
				(TextView) findViewById(R.id.txtMainSpirit1),
				(TextView) findViewById(R.id.txtMainSoul1),
				(TextView) findViewById(R.id.lastBiodate),
				(TextView) findViewById(R.id.todayBiodate),
				(TextView) findViewById(R.id.nextBiodate));

		bio.setDetailViewTextFields((TextView) findViewById(R.id.txtMental1),
				(TextView) findViewById(R.id.txtIntuition1),
				(TextView) findViewById(R.id.txtAwareness1),
				(TextView) findViewById(R.id.txtEsthetic1),
				(TextView) findViewById(R.id.txtAverage1),
				(TextView) findViewById(R.id.txtAverage2),
				(TextView) findViewById(R.id.txtMainBody2),
				(TextView) findViewById(R.id.txtMainSpirit2),
				(TextView) findViewById(R.id.txtMainSoul2),
				(TextView) findViewById(R.id.txtMental2),
				(TextView) findViewById(R.id.txtIntuition2),
				(TextView) findViewById(R.id.txtAwareness2),
				(TextView) findViewById(R.id.txtEsthetic2));

		bio.invalidate();
		setTextFieldsVisible();

		((TextView) findViewById(R.id.txtName1)).setText(biorhythmObject1.getName());
		tvBody = findViewById(R.id.txtBody);
		tvBody.setText(getBodyDescription());
		tvSpirit = findViewById(R.id.txtSpirit);
		tvSpirit.setText(getSpiritDescription());
		tvSoul = findViewById(R.id.txtSoul);
		tvSoul.setText(getSoulDescription());

		dateView = findViewById(R.id.date_view);

		// Runs after a swipe inside the curve view moves the day: it updates the moon background,
		// the descriptions and the date label, and adopts the view's day as todayCalendar. A
		// missing background resource only prints the error and keeps the old image.
		bio.swipeCallback = () -> {
			try {
				findViewById(R.id.elementBackground).setBackgroundResource(bio
						.getMoonBackground());
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

			tvBody.setText(getBodyDescription());
			tvSpirit.setText(getSpiritDescription());
			tvSoul.setText(getSoulDescription());

			todayCalendar = bio.getToday();
			dateView.setText(simpleDateFormat.format(todayCalendar.getTime()));
		};

		btnCalcMode = findViewById(R.id.btn_switchBioMode);
		// The button icon reflects the current calculation mode and is updated again in onClick
		// when the mode switches.
		btnCalcMode.setImageResource(bio.getMode().getIcon());

		setOnClickListeners();

		exportViewHeadline = findViewById(R.id.exportHeadline);

		dateView.setText(simpleDateFormat.format(todayCalendar.getTime()));
	}

	/**
	 * Shows or hides the additional and average panels according to bio's flags. It toggles all
	 * nine second-person fields together, sets the second name only when it is drawn, and finally
	 * has bio write its current values into the fields.
	 */
	private void setTextFieldsVisible() {

		if (bio.isDrawAdditional()) {
			findViewById(R.id.additionalValues).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.additionalValues).setVisibility(View.GONE);
		}

		if (bio.isDrawAverage()) {
			findViewById(R.id.averageDivider).setVisibility(View.VISIBLE);
			findViewById(R.id.averageValues).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.averageDivider).setVisibility(View.GONE);
			findViewById(R.id.averageValues).setVisibility(View.GONE);
		}

		int[] textIDsSecond = new int[]{R.id.txtMainBody2, R.id.txtMainSpirit2, R.id
				.txtMainSoul2, R.id.txtMental2, R.id.txtIntuition2, R.id.txtAwareness2, R.id
				.txtEsthetic2, R.id.txtAverage2, R.id.txtName2};

		int visibility;

		if (bio.isDrawSecond()) {
			visibility = View.VISIBLE;
			((TextView) findViewById(R.id.txtName2)).setText(biorhythmObject2.getName());
		} else {
			visibility = View.GONE;
		}

		for (int textID : textIDsSecond) {
			findViewById(textID).setVisibility(visibility);
		}

		bio.setDetailViewTextFieldValues();
	}

	private void setOnClickListeners() {
		btnCalcMode.setOnClickListener(this);
		findViewById(R.id.btn_showAdditionalLines).setOnClickListener(this);
		findViewById(R.id.btn_showAverageLines).setOnClickListener(this);
		findViewById(R.id.btn_compare).setOnClickListener(this);
		findViewById(R.id.showDatePicker).setOnClickListener(this);
		findViewById(R.id.goToYesterday).setOnClickListener(this);
		findViewById(R.id.goToTomorrow).setOnClickListener(this);
		findViewById(R.id.goToToday).setOnClickListener(this);
	}

	/**
	 * Reapplies the app language to the resources, closes the date dialog and rebuilds the view so
	 * all texts reload in that language.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		Configuration configuration = new LanguageHelper().setLanguage(getApplicationContext());
		getResources().updateConfiguration(configuration, null);

		if (dialog != null) {
			dialog.dismiss();
		}

		setView();
	}

	/**
	 * Picks the background for the given day's moon phase and moves nextRunCal to the following
	 * midnight.
	 */
	public void setDay(Calendar day) {
		background = moon.getBackroundImg(new DateTime(day));
		setTimer(new DateTime(day));
	}

	/**
	 * Example: a day at 14:30 on the 5th gives 00:00 on the 6th; plusDays runs first, then
	 * withTime clears the time of day.
	 */
	private void setTimer(DateTime day) {
		nextRunCal = new DateTime(day.plusDays(1));
		nextRunCal = nextRunCal.withTime(0, 0, 0, 0);
	}

	/**
	 * Switching on jumps the timer to today and posts the refresh for the coming midnight.
	 * Switching off removes every pending post, and the flag is stored only afterwards.
	 */
	public void setCompareTime(boolean compare) {
		if (compare) {
			setDay(DateTime.now().toGregorianCalendar());
			handler.postDelayed(runnable, nextRunCal.getMillis() - DateTime.now().getMillis());
		} else {
			handler.removeCallbacksAndMessages(null);
		}
		compareTime = compare;
	}

	/**
	 * The new date keeps the current time of day, and Calendar.add carries over month ends, so 31
	 * January plus one gives 1 February. Clearing compareTime means the rebuild schedules no
	 * midnight refresh.
	 */
	protected void switchDay(int days) {
		Calendar newDate = Calendar.getInstance();

		newDate.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH),
				todayCalendar.get(Calendar.DAY_OF_MONTH));

		newDate.add(Calendar.DAY_OF_MONTH, days);

		compareTime = false;

		doUpdate(newDate.getTimeInMillis());
	}

	/**
	 * Sets the displayed day, derives the background and next midnight from it, applies the
	 * background, then rebuilds the whole screen through setView.
	 */
	public void doUpdate(long time) {

		todayCalendar.setTimeInMillis(time);
		setDay(todayCalendar);
		setTimer(new DateTime(todayCalendar));

		if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
			findViewById(R.id.elementBackground).setBackgroundResource(background);
		} else {
			findViewById(R.id.elementBackground).setBackgroundColor(background);
		}
		setView();
	}

	/**
	 * Dismisses the date dialog, drops pending refreshes and then brings the main screen forward
	 * with its biorhythm list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (dialog != null) {
			dialog.dismiss();
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		Intent intent = new Intent(context, ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showBioRhythm", true);
		startActivity(intent);
		finish();
	}

	/**
	 * No refresh fires while the screen is not visible; onResume restarts it.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onResume() {
		// Running the runnable jumps the display to the current time. Afterwards exactly one
		// refresh is pending: setView posts it when compareTime is true, the runnable reposts
		// itself when it is false.
		super.onResume();

		if (runnable != null) {
			runnable.run();
		} else {
			startActivity(new Intent(getApplicationContext(), Start.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		// The bundle is only filled for the analytics event of the clicked button.
		Bundle bundle = new Bundle();

		if (v.getId() == R.id.share) {
			if (privacy) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Teilen");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Biorhythmus");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
			}
			shareBiorhythmImage();
		} else if (v.getId() == R.id.btn_switchBioMode) {

			// After the mode switch the descriptions are rebuilt, since they come from the view's
			// values in the new mode.
			bio.switchMode();
			bio.invalidate();
			btnCalcMode.setImageResource(bio.getMode().getIcon());

			if (privacy) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Biorhythmus");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Berechnungsmodus " + bio
						.getMode());
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}

			tvBody.setText(getBodyDescription());
			tvSpirit.setText(getSpiritDescription());
			tvSoul.setText(getSoulDescription());
		} else if (v.getId() == R.id.btn_showAverageLines) {
			if (privacy) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Biorhythmus");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Durchschnittskurve");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}

			// Each toggle flips the flag, redraws and updates which value panels are visible.
			bio.setDrawAverage(!bio.isDrawAverage());
			bio.invalidate();
			setTextFieldsVisible();
		} else if (v.getId() == R.id.btn_showAdditionalLines) {
			if (privacy) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Biorhythmus");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Zusätzliche Kurven");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}

			bio.setDrawAdditional(!bio.isDrawAdditional());
			bio.invalidate();
			setTextFieldsVisible();
		} else if (v.getId() == R.id.btn_compare) {
			if (privacy) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Biorhythmus");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Vergleich");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}

			// The dialog does not block, so the lines after it run before any choice; its own
			// callbacks refresh the screen again once a choice is made.
			showSelectSecondDioalog();
			bio.invalidate();
			setTextFieldsVisible();
		} else if (v.getId() == R.id.goToToday) {
			// Turns following back on and posts the midnight refresh before the screen jumps to
			// now.
			setCompareTime(true);
			doUpdate(Calendar.getInstance().getTimeInMillis());
		} else if (v.getId() == R.id.goToTomorrow) {
			switchDay(1);
		} else if (v.getId() == R.id.goToYesterday) {
			switchDay(-1);
		} else if (v.getId() == R.id.showDatePicker) {
			// Kept in a field so onConfigurationChanged and onDestroy can dismiss it.
			dialog = new Dialog(this, Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style
					.Theme_App_Light);

			dialog.setContentView(R.layout.dialog_date_picker);
			TextView toolbarTitle = dialog.findViewById(R.id.toolbarTxt);
			toolbarTitle.setText(getString(R.string.choose_date));

			LinearLayout container = dialog.findViewById(R.id.datepicker_background);
			if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
				container.setBackgroundResource(background);
			} else {
				container.setBackgroundColor(background);
			}

			picker = dialog.findViewById(R.id.valsaniaDate);

			// The picker starts at the displayed day.
			picker.updateDate(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar
					.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));

			// The picked date is applied when the dialog is cancelled, for example by back or an
			// outside tap; it keeps the current time of day and becomes the displayed day.
			dialog.setOnCancelListener(dialog -> {

				Calendar newDate = Calendar.getInstance();

				newDate.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());

				todayCalendar = newDate;

				doUpdate(newDate.getTimeInMillis());

				dialog.dismiss();
			});

			dialog.show();
		}
	}

	private void showSelectSecondDioalog() {

		Dialog dialog = new Dialog(this, Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style
				.Theme_App_Light);

		dialog.setContentView(R.layout.dialog_biorhythm_list);
		TextView toolbarTitle = dialog.findViewById(R.id.toolbarTxt);
		toolbarTitle.setText(getString(R.string.choose_biorhythm));

		if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
			dialog.findViewById(R.id.dialogBackground).setBackgroundResource(background);
		} else {
			dialog.findViewById(R.id.dialogBackground).setBackgroundColor(background);
		}

		RecyclerView recyclerView = dialog.findViewById(R.id.bioList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		BioPreferences prefs = BioPreferences.getInstance();
		ArrayList<BiorhythmObject> biorhythmObjects = prefs.getAllBiorhythms(context);

		recyclerView.setAdapter(new AdapterBiorhythmDialogList(this, biorhythmObjects,
				simpleDateFormat, (biorhythmObject, position) -> {

			biorhythmObject2 = biorhythmObject;

			bio.setDrawSecond(true);
			bio.setSecond(biorhythmObject2.getDate().getTime());
			bio.invalidate();
			tvBody.setText(getBodyDescription());
			tvSpirit.setText(getSpiritDescription());
			tvSoul.setText(getSoulDescription());
			setTextFieldsVisible();

			dialog.dismiss();
		}));

		dialog.findViewById(R.id.noSecond).setOnClickListener(v -> {

			biorhythmObject2 = null;
			bio.setDrawSecond(false);
			bio.invalidate();
			tvBody.setText(getBodyDescription());
			tvSpirit.setText(getSpiritDescription());
			tvSoul.setText(getSoulDescription());
			setTextFieldsVisible();

			dialog.dismiss();
		});

		dialog.show();
	}

	private void shareBiorhythmImage() {
		// Headline, copy image and divider are shown only for the capture and hidden again at the
		// end.
		showExportViewElements();

		try {
			// Pauses the thread for one second before the share area is captured.
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		File file = saveBitMap(findViewById(R.id.shareView));
		// The authority is the package name plus ".provider"; a null file skips the share and
		// shows the export error.
		Uri fileUri = file == null ? null : FileProvider.getUriForFile(context,
				context.getPackageName() + ".provider", file);
		if (fileUri != null) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share));

			List<ResolveInfo> resInfoList = context.getPackageManager()
					.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
			// Every app that can receive the chooser gets read and write access to the file URI.
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				context.grantUriPermission(packageName, fileUri, Intent
						.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			context.startActivity(chooser);
		} else {
			Toast.makeText(context, R.string.error_message_export, Toast.LENGTH_SHORT).show();

		}

		hideExportViewElements();
	}

	/**
	 * Creates a bitmap the size of the view and paints the theme background first: the moon image
	 * for dark and light, the dark_blank drawable for that theme. It then draws the view on top,
	 * so other themes keep transparent pixels behind the content.
	 */
	private Bitmap getBitmapFromView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config
				.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
			Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), background);
			drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
			drawable.draw(canvas);
		} else if (Constants.THEME == Enums.Themes.dark_blank) {
			Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R
					.drawable.background_dark_blank);
			drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
			drawable.draw(canvas);
		}

		view.draw(canvas);

		return bitmap;
	}

	private File saveBitMap(View view) {
		// App-specific pictures folder; the fixed file name means each export replaces the
		// previous image.
		File pictureFileDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		File temp = new File(pictureFileDir, getString(R.string.biorhythm) + ".png");

		Bitmap bitmap = getBitmapFromView(view);

		try {
			// overwrite an image left over from an earlier export
			if (temp.exists() || temp.createNewFile()) {
				FileOutputStream out = new FileOutputStream(temp);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			Log.i("ActivityBiorhythmDetail", "There was an issue saving the image.");
			// Nothing to share: the caller shows the export error instead.
			return null;
		}

		return temp;
	}

	/**
	 * Undoes showExportViewElements once the chooser has been started or the error was shown.
	 */
	private void hideExportViewElements() {
		findViewById(R.id.imgCopy).setVisibility(View.GONE);
		exportViewHeadline.setVisibility(View.GONE);
		findViewById(R.id.exportDividerLine).setVisibility(View.GONE);

	}

	private void showExportViewElements() {
		((LinearLayout) findViewById(R.id.shareView)).getLayoutTransition()
				.enableTransitionType(LayoutTransition.CHANGING);

		findViewById(R.id.imgCopy).setVisibility(View.VISIBLE);
		exportViewHeadline.setVisibility(View.VISIBLE);
		// Headline reads the biorhythm string, the "on" string, then the displayed date in the
		// chosen format.
		exportViewHeadline.setText(String.format("%s %s %s", getString(R.string.biorhythm),
				getResources().getText(R.string.on), simpleDateFormat.format(todayCalendar
						.getTimeInMillis())));
		findViewById(R.id.exportDividerLine).setVisibility(View.VISIBLE);

		findViewById(R.id.shareView).requestLayout();
	}

	/**
	 * Implemented by the lambda that setView assigns to bio.swipeCallback.
	 */
	public interface SwipeCallback {
		void onBiorhythmSwipe();
	}
}
