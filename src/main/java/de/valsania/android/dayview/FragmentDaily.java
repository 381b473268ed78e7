/*
 * Shows one day's moon and zodiac data on three tabs (general, quality, tips), with buttons for
 * today, the previous and next day and, outside the lite build, a date picker. onCreate reads the
 * format and analytics preferences, sets the date and loads the Day, which also computes
 * next_run_cal; onCreateView then builds the views and tab buttons around that Day. doUpdate is
 * the central path: it stores the date, reloads the Day, refreshes the icons, the visible tab and
 * the activity background. While compareTime is true, a Handler runnable calls doUpdate with the
 * current time at each next_run_cal and then posts itself again. Choosing another day sets
 * compareTime false and cancels every posted callback.
 */
package de.valsania.android.dayview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.export.PDF;
import de.valsania.android.export.PDFProgress;
import de.valsania.android.objects.Day;
import de.valsania.android.objects.Moon;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class FragmentDaily extends Fragment implements View.OnClickListener
{
	/**
	 * Date being shown; onCreate keeps it when already set and otherwise starts it at the current
	 * moment.
	 */
	private DateTime cal;

	/**
	 * Index of the visible tab, matching GENERAL, QUALITY and TIPPS and the order of tabs, buttons
	 * and tvIDs; it survives view rebuilds.
	 */
	private int page;

	private TextView dateView;

	private LinearLayout[] buttons;

	private View view;

	private TabGeneral tabGeneral;

	private TabQuality tabQuality;

	private TabTipps tabTipps;

	private View[] tabs;

	/**
	 * Day data for the shown date, replaced by every setDay call; tabs compare against this
	 * reference to decide whether to reload.
	 */
	private Day day;

	private final int GENERAL = 0;

	private final int QUALITY = 1;

	private final int TIPPS = 2;

	private Context context;

	/**
	 * Navigation bounds, chosen by build type in onCreate; a move must land strictly between them.
	 */
	private DateTime minDate;

	private DateTime maxDate;

	/**
	 * When true, onCreate creates the analytics instance and each click logs an event; when false
	 * the instance stays null and nothing is logged.
	 */
	private boolean privacy;

	private String simpleDateFormat, simpleTimeFormat, simpleDateTimeFormat;

	private Handler handler;

	private Runnable runnable;

	/**
	 * One second after the next moment the live view must change; the runnable is delayed until
	 * then.
	 */
	private DateTime next_run_cal;

	/**
	 * True while the view follows the current time; only then does setTimer compute next_run_cal
	 * and the runnable refresh.
	 */
	private boolean compareTime = true;

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Ids of the label inside each entry of buttons, in the same order.
	 */
	private int[] tvIDs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The language configuration is applied before super.onCreate, so resources loaded
		// afterwards use the chosen language.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		LanguageHelper lh = new LanguageHelper();

		Configuration conf = lh.setLanguage(getContext());

		requireContext().getResources().updateConfiguration(conf, null);

		super.onCreate(savedInstanceState);

		context = getActivity();

		// Without an activity the preference and day setup below is skipped and the start screen
		// is launched instead.
		if (context == null)
		{
			Intent intent = new Intent(getActivity(), Start.class);
			startActivity(intent);
		}
		else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			simpleDateFormat = prefs.getString(Enums.PREF_KEYS.DateFormat.getKey(), (String) Enums.PREF_KEYS.DateFormat.getDefaultValue());
			simpleTimeFormat = prefs.getString(Enums.PREF_KEYS.TimeFormat.getKey(), (String) Enums.PREF_KEYS.TimeFormat.getDefaultValue());
			// Combined pattern returned by getSimpleDateTimeFormat: the date pattern, a comma and
			// space, then the time pattern.
			simpleDateTimeFormat = simpleDateFormat + ", " + simpleTimeFormat;
			privacy = prefs.getBoolean(Enums.PREF_KEYS.Privacy.getKey(), (Boolean) Enums.PREF_KEYS.Privacy.getDefaultValue());
			mFirebaseAnalytics = privacy ? FirebaseAnalytics.getInstance(context) : null;

			if (cal == null)
			{
				cal = DateTime.now();
			}

			minDate = Constants.VERSION == Constants.TYPE.LITE ? Constants.minDate : Constants.minDatePro;

			maxDate = Constants.VERSION == Constants.TYPE.LITE ? Constants.maxDate : Constants.maxDatePro;

			// Loads the Day that the background choice below and onCreateView rely on.
			setDay(cal);

			if (getActivity() != null && getActivity() instanceof ActivityMain)
			{
				// Dark and light themes use a background image for the element of the current
				// sign; other themes use a plain color.
				if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
				{
					((ActivityMain) getActivity()).setBackground(Functions.getBackgroundResource(context, day.geteSignNow().getSignElement()), true);
				}
				else
				{
					((ActivityMain) getActivity()).setBackground(Functions.getBackroundColor(context), false);
				}
			}
		}
	}

	/**
	 * Sets next_run_cal to one second after the earliest of the next sign change, next moon phase,
	 * Voc start and next midnight that is not before calendar; it does nothing while compareTime
	 * is false.
	 */
	private void setTimer(DateTime calendar)
	{
		if (compareTime)
		{
			DateTime new_day = new DateTime(calendar.plusDays(1));
			// Midnight at the start of the day after calendar is always later than calendar, so
			// the loop below stops there at the latest and never runs past the array.
			new_day = new_day.withTime(0, 0, 0, 0);

			DateTime[] sort_array = {day.getDtSignNext(), day.getDtMoonPhaseNext(), day.getDtVocStart(), new_day};

			Arrays.sort(sort_array);

			next_run_cal = new DateTime(sort_array[0].plusSeconds(1));

			int array_pointer = 0;
			// Skips moments already passed: with calendar at 10:00 and sorted times 08:00, 14:00,
			// 18:00 and midnight, 08:00:01 is before 10:00, so the pointer moves on and 14:00:01
			// is chosen.
			while (next_run_cal.isBefore(calendar))
			{
				array_pointer += 1;
				next_run_cal = sort_array[array_pointer].plusSeconds(1);
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A bare FrameLayout root lets onConfigurationChanged clear it and inflate the content
		// again into the same container.
		FrameLayout rootView = new FrameLayout(context);
		populateViewForOrientation(inflater, rootView);
		return rootView;
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup rootView)
	{
		// Clears the previous layout so that a rebuild does not stack a second copy on top.
		rootView.removeAllViewsInLayout();

		// Inflating with a parent attaches the layout and returns the parent, so view is rootView
		// and each lookup searches the whole content.
		view = inflater.inflate(R.layout.fragment_daily, rootView);

		tabGeneral = view.findViewById(R.id.tabGeneral);
		tabGeneral.setParent(this);

		tabQuality = view.findViewById(R.id.tabQuality);
		tabQuality.setParent(this);

		tabTipps = view.findViewById(R.id.tabTipps);
		tabTipps.setViewElements(cal);


		// The order must match GENERAL, QUALITY and TIPPS, because setCurrentItem shows
		// tabs[current].
		tabs = new View[]{tabGeneral, tabQuality, tabTipps};

		view.findViewById(R.id.btn_today).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.img_moon)).setImageResource(day.getMoonImages()[2]);
		view.findViewById(R.id.btn_quality).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.img_quality)).setImageResource(day.geteSignNow().getSignElement().getVectorIconResID());
		view.findViewById(R.id.btn_texts).setOnClickListener(this);

		buttons = new LinearLayout[]{view.findViewById(R.id.btn_today), view.findViewById(R.id.btn_quality), view.findViewById(R.id.btn_texts)};

		tvIDs = new int[]{R.id.txt_moon, R.id.txt_quality, R.id.txt_tips};

		view.findViewById(R.id.goToToday).setOnClickListener(this);
		view.findViewById(R.id.goToYesterday).setOnClickListener(this);
		view.findViewById(R.id.goToTomorrow).setOnClickListener(this);
		view.findViewById(R.id.showDatePicker).setOnClickListener(this);

		// The lite build hides the date picker button; previous and next still use the lite
		// bounds.
		if (Constants.VERSION == Constants.TYPE.LITE)
		{
			view.findViewById(R.id.showDatePicker).setVisibility(View.GONE);
		}

		dateView = view.findViewById(R.id.date_view);
		dateView.setText(cal.toString(simpleDateFormat));

		// The runnable is not posted here; onResume posts it while live time is shown, and so does
		// setCompareTime(true).
		// A rebuild keeps the handler, so pause and destroy still reach a refresh posted before it.
		if (handler == null)
			handler = new Handler();
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (compareTime)
				{
					// doUpdate reloads the Day through setDay, which recomputes next_run_cal, so
					// the post below targets the following change.
					doUpdate(DateTime.now());
					handler.postDelayed(this, next_run_cal.getMillis() - (DateTime.now().getMillis()));
				}
			}
		};

		// Reapplies the remembered tab after every rebuild.
		setButtonActivated(page);
	}

	/**
	 * Highlights the button at index active and resets the others, records active as page and
	 * shows the matching tab.
	 */
	private void setButtonActivated(int active)
	{
		int padding = 0;
		int count = 0;
		for (LinearLayout b : buttons)
		{
			// Padding is read before the background is cleared, because setting a background can
			// replace a view's padding; only top and bottom are restored.
			padding = b.getPaddingBottom();
			TextView tv = b.findViewById(tvIDs[count]);
			tv.setTextColor(ContextCompat.getColor(context, Constants.DARK_THEME ? R.color.primary_text : R.color.tab_active_light));
			b.setBackgroundResource(0);
			b.setPadding(0, padding, 0, padding);
			count++;
		}
		// The active button reuses the padding read from the last button in the loop.
		buttons[active].setBackgroundResource(R.drawable.border_bottom);
		buttons[active].setPadding(0, padding, 0, padding);
		TextView tv = buttons[active].findViewById(tvIDs[active]);
		tv.setTextColor(ContextCompat.getColor(context, Constants.DARK_THEME ? R.color.tab_active : R.color.tab_active_light));
		page = active;
		setCurrentItem(page);

	}

	@Override
	public void onClick(View v)
	{
		// One bundle serves every branch; each branch logs only when privacy is true, since
		// mFirebaseAnalytics is null otherwise.
		int itemId = v.getId();
		Bundle bundle = new Bundle();
		if (itemId == R.id.btn_today)
		{
			setButtonActivated(GENERAL);

			if (privacy)
			{
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Allgemein");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		}
		else if (itemId == R.id.btn_quality)
		{
			setButtonActivated(QUALITY);

			if (privacy)
			{
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Qualität");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		}
		else if (itemId == R.id.btn_texts)
		{
			setButtonActivated(TIPPS);

			if (privacy)
			{
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tipps");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		}
		else if (itemId == R.id.goToToday)
		{
			// setCompareTime does not change cal or the views, so doUpdate follows to show the
			// current moment.
			setCompareTime(true);
			doUpdate(DateTime.now());

			if (privacy)
			{
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Gehe zu heute");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		}
		else if (itemId == R.id.goToTomorrow)
		{
			// The comparison is strict, so a move that would reach maxDate exactly is refused with
			// a toast.
			if (new DateTime(cal).plusDays(1).isBefore(maxDate))
			{
				switchDay(1);
			}
			else
			{
				Toast.makeText(getContext(), Constants.VERSION == Constants.TYPE.LITE ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
			}

			if (privacy)
			{
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Gehe zu morgen");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		}
		else if (itemId == R.id.goToYesterday)
		{
			// Likewise, the previous day must lie strictly after minDate.
			if (new DateTime(cal).minusDays(1).isAfter(minDate))
			{
				switchDay(-1);
			}
			else
			{
				Toast.makeText(getContext(), Constants.VERSION == Constants.TYPE.LITE ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
			}

			if (privacy)
			{
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Gehe zu gestern");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		}
		else if (itemId == R.id.showDatePicker)
		{
			final Dialog dialog = new Dialog(context, Constants.DARK_THEME ? android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen : android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
			dialog.setContentView(R.layout.dialog_date_picker);
			TextView tv = dialog.findViewById(R.id.toolbarTxt);
			tv.setText(R.string.choose_date);
			LinearLayout picker_background = dialog.findViewById(R.id.datepicker_background);

			Functions.setBackgroundResource(picker_background, context.getTheme(), day.geteSignNow().getSignElement());
			final DatePicker picker = dialog.findViewById(R.id.valsaniaDate);
			// The picker bounds mirror the navigation bounds.
			picker.setMaxDate(maxDate.getMillis());
			picker.setMinDate(minDate.getMillis());

			Calendar c = getCal().toCalendar(Locale.getDefault());
			picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

			// The choice is taken when the dialog is cancelled, for example with back; the new
			// Calendar keeps the current time of day and takes only the picked date.
			dialog.setOnCancelListener(di -> {
				Calendar cal = Calendar.getInstance();
				cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				// Live time is switched off even when the picked date is rejected as out of range.
				setCompareTime(false);

				DateTime dateTime = new DateTime(cal);
				if (dateTime.isBefore(maxDate) && dateTime.isAfter(minDate))
				{
					setCal(dateTime);
					setCompareTime(false);
					doUpdate(dateTime);

					if (privacy)
					{
						bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
						bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Datumswähler " + dateTime);
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
					}
				}
				else
				{
					Toast.makeText(getContext(), Constants.VERSION == Constants.TYPE.LITE ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
				}
				di.dismiss();
			});
			dialog.show();
		}
	}

	/**
	 * Loads the Day for calendar through Moon and, while live time is on, recomputes next_run_cal
	 * from it; cal itself is not changed.
	 */
	public void setDay(DateTime calendar)
	{
		Moon moon = new Moon(getContext());
		day = moon.getDayForOneDate(calendar);
		setTimer(calendar);
	}

	public Day getDay()
	{
		return day;
	}

	/**
	 * Hands day to the general or quality tab only when that tab holds a different object, so
	 * going back to a tab that already shows this day skips the reload; the tips tab is always
	 * reloaded. Afterwards only tabs[current] stays visible.
	 */
	private void setCurrentItem(int current)
	{
		switch (current)
		{
			case GENERAL:
				if (tabGeneral.getDay() != day)
				{
					tabGeneral.setDay(day);
				}
				break;
			case QUALITY:
				if (tabQuality.getDay() != day)
				{
					tabQuality.setDay(day);
				}
				break;
			case TIPPS:
				tabTipps.setDay(day);
				break;
		}
		for (int i = 0; i < tabs.length; i++)
		{
			if (current == i)
				tabs[i].setVisibility(View.VISIBLE);
			else
				tabs[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads only the visible tab; hidden tabs keep their old Day until setCurrentItem sees the
	 * different reference.
	 */
	private void updateCurrentItem(int current)
	{
		switch (current)
		{
			case GENERAL:
				tabGeneral.setDay(day);
				break;
			case QUALITY:
				tabQuality.setDay(day);
				break;
			case TIPPS:
				tabTipps.setDay(day);
				break;
		}
	}

	/**
	 * Writes to dateView and view, so it needs the views built in onCreateView; the date is copied
	 * into cal before the Day is reloaded.
	 */
	public void doUpdate(DateTime cal)
	{
		this.cal = new DateTime(cal);
		dateView.setText(this.cal.toString(simpleDateFormat));
		setDay(cal);
		setTimer(cal);
		((ImageView) view.findViewById(R.id.img_moon)).setImageResource(day.getMoonImages()[2]);
		((ImageView) view.findViewById(R.id.img_quality)).setImageResource(day.geteSignNow().getSignElement().getVectorIconResID());
		updateCurrentItem(page);


		if (getActivity() != null && getActivity() instanceof ActivityMain)
		{
			if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
			{
				((ActivityMain) getActivity()).setBackground(Functions.getBackgroundResource(context, day.geteSignNow().getSignElement()), true);
			}
			else
			{
				((ActivityMain) getActivity()).setBackground(Functions.getBackroundColor(context), false);
			}


		}
	}

	/**
	 * Keeps cal's date, takes the current hour and minute with zero seconds, then shifts by days:
	 * cal at 08:15 and now 17:40 with days 1 gives the next day at 17:40:00. Live time is switched
	 * off before the update.
	 */
	protected void switchDay(int days)
	{
		DateTime newDate = new DateTime(cal.getYear(), cal.getMonthOfYear(), cal.getDayOfMonth(), DateTime.now().getHourOfDay(), DateTime.now().getMinuteOfHour(), 0, 0).plusDays(days);
		setCompareTime(false);
		cal = new DateTime(newDate);
		doUpdate(newDate);
	}

	public DateTime getCal()
	{
		return cal;
	}

	public void setCal(DateTime cal)
	{
		this.cal = cal;
	}

	/**
	 * Turning it on reloads the Day for now and schedules the runnable at next_run_cal; turning it
	 * off drops every pending callback on the handler. Neither case changes cal or the views.
	 */
	public void setCompareTime(boolean compare)
	{
		if (compare)
		{
			setDay(DateTime.now());
			handler.postDelayed(runnable, next_run_cal.getMillis() - (DateTime.now().getMillis()));
		}
		else
		{
			handler.removeCallbacksAndMessages(null);
		}
		compareTime = compare;

	}

	public String getSimpleDateTimeFormat()
	{
		return simpleDateTimeFormat;
	}

	public String getSimpleTimeFormat()
	{
		return simpleTimeFormat;
	}

	public String getSimpleDateFormat()
	{
		return simpleDateFormat;
	}


	@Override
	public void onDetach()
	{
		// Cancels pending refreshes, so none of them runs after the fragment leaves its activity.
		super.onDetach();
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the live refresh while the fragment is not in the foreground.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Takes context from the current activity again.
		context = getActivity();
		// Restarts the live refresh that onPause stopped.
		if (compareTime)
			handler.postDelayed(runnable, next_run_cal.getMillis() - DateTime.now().getMillis());
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		this.context = context;
		// The start screen is launched when the static ActivityMain.CONTEXT is null; the fragment
		// still attaches.
		if (ActivityMain.CONTEXT == null)
		{
			Intent intent = new Intent(getActivity(), Start.class);
			startActivity(intent);
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		LanguageHelper lh = new LanguageHelper();

		Configuration conf = lh.setLanguage(context);

		context.getResources().updateConfiguration(conf, null);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Rebuilds into the FrameLayout root from onCreateView so the layout fits the new
		// configuration; cal, day, page and handler are fields and carry over.
		populateViewForOrientation(inflater, (ViewGroup) requireView());
		setCurrentItem(page);
	}

	public void startPDFProgess()
	{
		// Exports the current Day as a portrait day PDF through PDFProgress.
		new PDFProgress(context, PDF.DAY_PORTRAIT, day).execute();
	}
}
