/*
 * Shows one month of days for a chosen activity, either as a seven-column grid or as a one-column
 * list, and lets the user step or jump between months, choose or clear an activity, and export the
 * month as a PDF. onCreate reads preferences and sets calendar to the first of the current month.
 * populateViewForOrientation inflates the layout into a FrameLayout, wires the listeners, and runs
 * again on every configuration change. Each month change or mode switch calls prepareCalendarView,
 * runs BuildMonthTask through TaskRunner and hands the days to buildCalendarView, which installs a
 * new adapter that the callback caches in adapterGrid or adapterList. Activity selection, reset
 * and PDF export all act on the adapter for the current mode.
 */
package de.valsania.android.monthview;

import static de.valsania.android.Constants.DARK_THEME;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.valsania.android.Constants;
import de.valsania.android.Constants.TYPE;
import de.valsania.android.R;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Enums.PREF_KEYS;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.dayview.ItemText;
import de.valsania.android.export.PDF;
import de.valsania.android.export.PDFProgress;
import de.valsania.android.objects.ActivityPicker;
import de.valsania.android.utils.TaskRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FragmentMonthview extends Fragment implements View.OnClickListener {
	/**
	 * Static, so the category survives recreation of this fragment and is shared by every
	 * instance. The activity picker and the chooser dialog read it to open on the last category.
	 */
	public static int lastSelectedCategory;

	private View rootView;
	private SharedPreferences sharedPrefs;
	private RecyclerView categories;
	private RecyclerView calendarGrid;
	private LinearLayout calendarView;
	private LinearLayout calendarWeek;
	private ImageView nextButton;
	private ImageView prevButton;
	private TextView calenderMonth;
	private LinearLayout progressBar;
	private ImageView switchViewButton;
	private AdapterActivities adapterActivity;
	private AdapterCalendarGrid adapterGrid;
	private AdapterCalendarList adapterList;

	/**
	 * Persisted under "days_as_list". When true, calendarGrid holds an AdapterCalendarList; when
	 * false, it holds an AdapterCalendarGrid. The casts throughout rely on this pairing.
	 */
	private boolean showDaysAsList;
	private boolean privacy;
	private ItemText activity = null;
	/**
	 * Always set to the first day of a month: in onCreate, by plusMonths in switchToMonth, and by
	 * the date picker, which fixes the day to 1.
	 */
	private DateTime calendar;
	private final String simpleCalFormat = "MMMM yyyy";
	/**
	 * Index into Enums.WeekDay.values() of the column shown first; prepareWeekDays wraps it around
	 * seven days.
	 */
	private int firstDayOfWeek = 0;
	private String[] weekDays;

	private int background;
	private ActivityPicker activityPicker;

	private Dialog dialog;
	private DialogActivityPicker dialogActivityPicker;
	private FirebaseAnalytics mFirebaseAnalytics;
	private Context context;
	/**
	 * Bounds for month navigation and the date picker; the Lite and Pro builds use different
	 * constants.
	 */
	private DateTime minDate;
	private DateTime maxDate;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onAttach has already set context. It is overwritten with the host activity, and without
		// one the Start screen is launched and every other field stays unset.
		context = getActivity();
		if (context == null) {
			startActivity(new Intent(getActivity(), Start.class));
		} else {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			privacy = sharedPrefs.getBoolean(PREF_KEYS.Privacy.getKey(), (Boolean) PREF_KEYS.Privacy.getDefaultValue());
			// Analytics is created only when the privacy preference is true, and every logEvent
			// call below is guarded by the same flag.
			mFirebaseAnalytics = (privacy) ? FirebaseAnalytics.getInstance(context) : null;
			minDate = Constants.VERSION == TYPE.LITE ? Constants.minDate : Constants.minDatePro;
			maxDate = Constants.VERSION == TYPE.LITE ? Constants.maxDate : Constants.maxDatePro;
			activity = null;

			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			showDaysAsList = sharedPrefs.getBoolean("days_as_list", false);
			firstDayOfWeek = sharedPrefs.getInt("start_of_week", 0);

			// The time of day is kept; only the day is moved to 1, so switchToMonth compares
			// first-of-month instants with the date bounds.
			calendar = DateTime.now(DateTimeZone.getDefault());
			calendar = calendar.withDayOfMonth(1);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A bare FrameLayout is returned as the fragment's view so onConfigurationChanged can
		// clear and refill it in place via requireView().
		FrameLayout root = new FrameLayout(requireActivity());
		populateViewForOrientation(inflater, root);
		return root;
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Drops the layout inflated for the previous orientation before inflating again. Otherwise
		// two copies would stack in the FrameLayout.
		viewGroup.removeAllViewsInLayout();
		// With a parent given, inflate attaches the layout and returns the parent, so rootView is
		// the FrameLayout itself.
		rootView = inflater.inflate(R.layout.fragment_search, viewGroup);


		calendarView = rootView.findViewById(R.id.calendarView);
		calendarGrid = rootView.findViewById(R.id.calendarRecyclerView);
		progressBar = rootView.findViewById(R.id.progressBar);
		calenderMonth = rootView.findViewById(R.id.calenderMonth);
		nextButton = rootView.findViewById(R.id.buttonNext);
		prevButton = rootView.findViewById(R.id.buttonPrev);
		switchViewButton = rootView.findViewById(R.id.buttonSwitchView);

		// The Lite build shows only the current month, with no navigation, mode switch or activity
		// choice.
		if (Constants.VERSION == TYPE.LITE) {
			nextButton.setVisibility(View.GONE);
			prevButton.setVisibility(View.GONE);
			switchViewButton.setVisibility(View.GONE);
		} else {
			switchViewButton.setImageResource((showDaysAsList) ? R.drawable.ic_monthview_calendar : R.drawable.ic_list);
			switchViewButton.setOnClickListener(this);

			calenderMonth.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			prevButton.setOnClickListener(this);
		}

		calenderMonth.setText(calendar.toString(simpleCalFormat));
		calendarWeek = rootView.findViewById(R.id.calendarWeek);
		prepareWeekDays();
		// Builds one equally weighted label per weekday, in the rotated order from
		// prepareWeekDays, so the header lines up with the seven grid columns.
		for (String day : weekDays) {
			TextView dayLabel = new TextView(getActivity());
			dayLabel.setText(day);

			TextViewCompat.setTextAppearance(dayLabel, R.style.simpleViewSmallText);
			dayLabel.setTextColor(ContextCompat.getColor(context, (DARK_THEME) ? R.color.darker_gray : R.color.darker_gray_light));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					1.0f);
			dayLabel.setLayoutParams(params);
			dayLabel.setAllCaps(true);
			dayLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			calendarWeek.addView(dayLabel);
		}
		calendarWeek.setVisibility((showDaysAsList ? View.GONE : View.VISIBLE));


		AdapterActivities.Callback adapterActivityCallback = new AdapterActivities.Callback() {
			@Override
			public void onItemClick(View view) {
				// Only clicks on a row's name view select an activity; the ItemText travels in
				// that view's tag.
				if (view.getId() == R.id.name) {
					activity = (ItemText) view.getTag();
					// The category is the hundreds part of the activity id; for example, id 305
					// gives category 3.
					lastSelectedCategory = (int) Math.floor(activity.getActivityId() / 100);
					setActivityText();

					if (showDaysAsList) {
						// The adapter is read back from the RecyclerView rather than taken from
						// the cached field, so the one on screen gets the new activity.
						adapterList = (AdapterCalendarList) calendarGrid.getAdapter();
						adapterList.setActivity(activity);
						adapterList.notifyDataSetChanged();
					} else {
						adapterGrid = (AdapterCalendarGrid) calendarGrid.getAdapter();
						adapterGrid.setActivity(activity);
						adapterGrid.notifyDataSetChanged();
					}

					if (dialogActivityPicker != null) dialogActivityPicker.dismiss();
				}
			}
		};
		adapterActivity = new AdapterActivities(context, new ArrayList<>(), adapterActivityCallback);

		// Landscape and any unknown orientation share the inline category list and picker.
		// Portrait shows a text field that opens DialogActivityPicker instead.
		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
			default:
				categories = rootView.findViewById(R.id.searchCatsList);
				if (Constants.VERSION == TYPE.LITE) {
					categories.setVisibility(View.GONE);
					rootView.findViewById(R.id.activiyPickerWrapper).setVisibility(View.GONE);
				} else {
					categories.setVisibility(View.VISIBLE);
					GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
					categories.setLayoutManager(layoutManager);
					categories.setAdapter(adapterActivity);
					activityPicker = rootView.findViewById(R.id.activityPicker);
					activityPicker.setShowActivitiesWithRating(false);
					activityPicker.setViewElements();
					activityPicker.setAdapter(adapterActivity);
					activityPicker.setLastSelectedCategory(lastSelectedCategory);
					// A value of -1 means clear the selection; any other value is stored as the new
					// category.
					activityPicker.setCallback((catID, activities) -> {
						if (catID == -1) {
							resetActivity();
						} else {
							FragmentMonthview.lastSelectedCategory = catID;
						}
					});
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				TextView searchActivities = rootView.findViewById(R.id.searchActivities);
				searchActivities.setText((activity != null) ? activity.getActivity().getActivity() : getString(R.string.choose_please));
				if (Constants.VERSION == TYPE.LITE) {
					rootView.findViewById(R.id.searchActivitiesWrapper).setVisibility(View.GONE);
				} else {
					searchActivities.setOnClickListener(this);
					rootView.findViewById(R.id.resetActivity).setOnClickListener(this);
				}
				break;
		}

		// Build the month only if no adapter for the current view mode exists yet
		if ((!showDaysAsList && adapterGrid == null) || (showDaysAsList && adapterList == null)) {
			prepareCalendarView();

			TaskRunner taskRunner = new TaskRunner();
			// BuildMonthTask receives the current month, week start, activity and mode. The
			// callback installs the result and then caches the new adapter under the current mode.
			taskRunner.executeAsync(new BuildMonthTask(getContext(), calendar, firstDayOfWeek, activity, showDaysAsList), (result) -> {
				buildCalendarView(result);

				if (showDaysAsList) {
					adapterList = (AdapterCalendarList) calendarGrid.getAdapter();
				} else {
					adapterGrid = (AdapterCalendarGrid) calendarGrid.getAdapter();
				}
			});
		} else {
			if (showDaysAsList) {
				calendarGrid.setAdapter(adapterList);
				GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
				calendarGrid.setLayoutManager(layoutManager);
				calendarView.setVisibility(View.VISIBLE);
				calendarWeek.setVisibility(View.GONE);
			} else {
				calendarGrid.setAdapter(adapterGrid);
				GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
				calendarGrid.setLayoutManager(layoutManager);
				calendarView.setVisibility(View.VISIBLE);
				calendarWeek.setVisibility(View.VISIBLE);
			}
			// The same visibility restore as at the end of buildCalendarView, needed here because
			// prepareCalendarView is skipped on this path.
			if (null != categories) categories.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates a fresh adapter from the built days. The list uses one column; the grid uses seven,
	 * one per weekday, matching the header labels.
	 */
	private void buildCalendarView(ArrayList<CalendarDay> result) {
		if (showDaysAsList) {
			calendarGrid.setAdapter(new AdapterCalendarList(context, result));
			GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
			calendarGrid.setLayoutManager(layoutManager);
			calendarView.setVisibility(View.VISIBLE);
			calendarWeek.setVisibility(View.GONE);
		} else {
			calendarGrid.setAdapter(new AdapterCalendarGrid(context, result));
			GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
			calendarGrid.setLayoutManager(layoutManager);
			calendarView.setVisibility(View.VISIBLE);
			calendarWeek.setVisibility(View.VISIBLE);
		}
		if (null != categories) categories.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Hides the content and shows the progress bar while a month is being built; buildCalendarView
	 * reverses every change made here.
	 */
	private void prepareCalendarView() {
		progressBar.setVisibility(View.VISIBLE);
		calendarView.setVisibility(View.GONE);
		calendarWeek.setVisibility(View.GONE);
		if (null != categories) categories.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// A suffix naming the chosen activity's category and headline for the PDF export; it stays
		// null when no activity is selected.
		String category = null;
		if (activity != null) {
			category = " | " + activity.getCategory() + " - " + activity.getHeadline();
		}
		Bundle bundle = new Bundle();

		if (v.getId() == R.id.calenderMonth) {
			showDatePickerDialog();
		} else if (v.getId() == R.id.searchActivities) {
			showActivityChooserDialog();
		} else if (v.getId() == R.id.resetActivity) {
			resetActivity();
		} else if (v.getId() == R.id.buttonNext) {
			switchToMonth(1);
			if (privacy) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Monatsansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Nächster Monat");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		} else if (v.getId() == R.id.buttonPrev) {
			switchToMonth(-1);
			if (privacy) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Monatsansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Letzter Monat");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		} else if (v.getId() == R.id.buttonSwitchView) {
			// The mode is flipped before the rebuild, so BuildMonthTask and the callback both see
			// the new mode. The switch icon then shows the other mode as the target.
			showDaysAsList = !showDaysAsList;
			if (privacy) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Monatsansicht");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, (showDaysAsList) ? "Listenansicht" : "Kalenderansicht");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}

			// Saved so onCreate restores the same mode the next time the fragment is created.
			sharedPrefs.edit().putBoolean("days_as_list", showDaysAsList).apply();
			ImageView switchIcon = rootView.findViewById(R.id.buttonSwitchView);

			prepareCalendarView();
			TaskRunner taskRunner = new TaskRunner();
			taskRunner.executeAsync(new BuildMonthTask(getContext(), calendar, firstDayOfWeek, activity, showDaysAsList), (result) -> {
				buildCalendarView(result);
				if (showDaysAsList) {
					adapterList = (AdapterCalendarList) calendarGrid.getAdapter();
					switchIcon.setImageResource(R.drawable.ic_monthview_calendar);
				} else {
					adapterGrid = (AdapterCalendarGrid) calendarGrid.getAdapter();
					switchIcon.setImageResource(R.drawable.ic_list);
				}
			});
		} else if (v.getId() == R.id.btnPDF4xWeekGrid) {
			// Items come from whichever adapter matches the current mode. The PDF type argument
			// picks the export layout for each button.
			new PDFProgress(context, PDF.WEEK_PORTRAIT, showDaysAsList ? adapterList.getItems() : adapterGrid.getItems(), category).execute();
		} else if (v.getId() == R.id.btnPDF1xGrid) {
			new PDFProgress(context, PDF.MONTH_GRID_PORTRAIT, showDaysAsList ? adapterList.getItems() : adapterGrid.getItems(), category).execute();
		} else if (v.getId() == R.id.btnPDF1xList) {
			new PDFProgress(context, PDF.MONTH_LIST_PORTRAIT, showDaysAsList ? adapterList.getItems() : adapterGrid.getItems(), category).execute();
		} else if (v.getId() == R.id.btnPDF2xWeekGrid) {
			new PDFProgress(context, PDF.WEEK_LANDSCAPE, showDaysAsList ? adapterList.getItems() : adapterGrid.getItems(), category).execute();
		}
	}

	/**
	 * Clears the selected activity, updates the label for the current orientation and tells the
	 * adapter on screen to redraw without an activity.
	 */
	public void resetActivity() {
		// Category is reset to HAIRCARE (1), while the picker's highlight is reset to position 0 below.
		lastSelectedCategory = ActivityPicker.HAIRCARE;
		activity = null;
		setActivityText();

		if (showDaysAsList) {
			adapterList = (AdapterCalendarList) calendarGrid.getAdapter();
			adapterList.setActivity(activity);
			adapterList.notifyDataSetChanged();
		} else {
			adapterGrid = (AdapterCalendarGrid) calendarGrid.getAdapter();
			adapterGrid.setActivity(activity);
			adapterGrid.notifyDataSetChanged();
		}
		// Resets the highlighted row in the activity list to position 0.
		adapterActivity.setLastSelected(0);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Rotates the abbreviations so the week starts at firstDayOfWeek. With firstDayOfWeek 2, d
	 * runs 2 to 8 and pos gives 2,3,4,5,6,0,1. The arrays hold seven slots, so WeekDay must not
	 * have more than seven constants.
	 */
	private void prepareWeekDays() {
		String[] weekDaysShort = new String[7];
		int i = 0;
		for (Enums.WeekDay item : Enums.WeekDay.values()) {
			weekDaysShort[i] = item.getAbbrev(context);
			i++;
		}
		weekDays = new String[7];
		i = 0;
		for (int d = firstDayOfWeek; d < firstDayOfWeek + 7; d++) {
			int pos = (d >= 7 ? d - 7 : d);
			weekDays[i] = weekDaysShort[pos];
			i++;
		}
	}

	protected void switchToMonth(int delta) {
		// The move is tried on a copy first, so calendar changes only when the target month is
		// inside the bounds.
		DateTime testDate = new DateTime(calendar).plusMonths(delta);
		// Both checks are strict, so a first-of-month that equals minDate or maxDate is refused
		// and the toast is shown instead.
		if (testDate.isAfter(minDate) && testDate.isBefore(maxDate)) {
			calendar = calendar.plusMonths(delta);
			calenderMonth.setText(calendar.toString(simpleCalFormat));
			ImageView switchIcon = rootView.findViewById(R.id.buttonSwitchView);

			prepareCalendarView();
			TaskRunner taskRunner = new TaskRunner();
			taskRunner.executeAsync(new BuildMonthTask(getContext(), calendar, firstDayOfWeek, activity, showDaysAsList), (result) -> {
				buildCalendarView(result);
				if (showDaysAsList) {
					adapterList = (AdapterCalendarList) calendarGrid.getAdapter();
					switchIcon.setImageResource(R.drawable.ic_monthview_calendar);
				} else {
					adapterGrid = (AdapterCalendarGrid) calendarGrid.getAdapter();
					switchIcon.setImageResource(R.drawable.ic_list);
				}
			});
		} else {
			Toast.makeText(context, (Constants.VERSION == TYPE.LITE) ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a full-screen month-and-year picker limited to minDate and maxDate. The choice is
	 * applied when the dialog is cancelled, for example with back.
	 */
	private void showDatePickerDialog() {
		dialog = new Dialog(requireActivity(), (DARK_THEME) ? android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen : android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
		dialog.setContentView(R.layout.dialog_date_picker);
		LinearLayout datepickerBackground = dialog.findViewById(R.id.datepicker_background);
		datepickerBackground.setBackgroundResource(background);
		((TextView) dialog.findViewById(R.id.toolbarTxt)).setText(R.string.choose_date);

		DatePicker datePicker = dialog.findViewById(R.id.valsaniaDate);
		datePicker.setMaxDate(maxDate.getMillis());
		datePicker.setMinDate(minDate.getMillis());

		// Hide the day spinner so only month and year can be chosen
		int daySpinnerId = requireActivity().getResources().getIdentifier("android:id/day", null, null);
		if (daySpinnerId != 0) {
			View daySpinner = datePicker.findViewById(daySpinnerId);
			if (daySpinner != null) {
				daySpinner.setVisibility(View.GONE);
			}
		}

		Calendar mcurrentDate = calendar.toCalendar(Locale.getDefault());
		// Calendar.MONTH is zero-based, as DatePicker expects, while Joda's getMonthOfYear is
		// one-based; for example, March is 2 here and 3 in DateTime.
		datePicker.updateDate(mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), 1);

		dialog.setOnCancelListener(dialogInterface -> {
			mcurrentDate.set(datePicker.getYear(), datePicker.getMonth(), 1);

			DateTime selectedDate = new DateTime(mcurrentDate);
			// The month is rebuilt only if the month or year actually changed, so cancelling
			// without a change costs nothing.
			if (selectedDate.getMonthOfYear() != calendar.getMonthOfYear() ||
					selectedDate.getYear() != calendar.getYear()) {

				calendar = new DateTime(mcurrentDate);
				calenderMonth.setText(calendar.toString(simpleCalFormat));
				Bundle bundle = new Bundle();
				if (privacy) {
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Monatsansicht");
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Datumswähler " + calendar.toString(simpleCalFormat));
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				}
				ImageView switchIcon = rootView.findViewById(R.id.buttonSwitchView);

				prepareCalendarView();
				TaskRunner taskRunner = new TaskRunner();
				taskRunner.executeAsync(new BuildMonthTask(getContext(), calendar, firstDayOfWeek, activity, showDaysAsList), (result) -> {
					buildCalendarView(result);
					if (showDaysAsList) {
						adapterList = (AdapterCalendarList) calendarGrid.getAdapter();
						switchIcon.setImageResource(R.drawable.ic_monthview_calendar);
					} else {
						adapterGrid = (AdapterCalendarGrid) calendarGrid.getAdapter();
						switchIcon.setImageResource(R.drawable.ic_list);
					}
				});
			}
		});
		dialog.show();
	}

	private void showActivityChooserDialog() {
		dialogActivityPicker = new DialogActivityPicker(context, (DARK_THEME) ? R.style.Theme_App_Dark : R.style.Theme_App_Light, lastSelectedCategory, adapterActivity);
		dialogActivityPicker.show();
	}

	public void setActivityText() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			TextView searchActivities = rootView.findViewById(R.id.searchActivities);
			searchActivities.setText((activity != null) ? activity.getActivity().getActivity() : getString(R.string.choose_please));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (activityPicker != null) {
				activityPicker.setSearchText((activity != null) ? activity.getActivity().getActivity() : getString(R.string.choose_please));
			}
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's language before repopulating, so the labels and month name are
		// rendered with the chosen locale.
		Configuration currentConfiguration = new LanguageHelper().setLanguage(context);
		this.getResources().updateConfiguration(currentConfiguration, null);
		// Only the date picker is held in this field. It is closed because its listener refers to
		// views that populateViewForOrientation replaces.
		if (dialog != null) dialog.dismiss();
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) requireView());
		// The selection is restored only when an activity exists. Without one, the adapters
		// reattached by populateViewForOrientation are used as they are.
		if (activity != null) {
			adapterActivity.setLastSelected(activity.getActivityId());
			setActivityText();

			// This rebuild runs only if the adapter for the current mode is still missing, for
			// example after a rotation during a build that had not finished.
			if ((!showDaysAsList && adapterGrid == null) || (showDaysAsList && adapterList == null)) {
				prepareCalendarView();
				ImageView switchIcon = rootView.findViewById(R.id.buttonSwitchView);

				TaskRunner taskRunner = new TaskRunner();
				taskRunner.executeAsync(new BuildMonthTask(getContext(), calendar, firstDayOfWeek, activity, showDaysAsList), (result) -> {
					buildCalendarView(result);
					if (showDaysAsList) {
						adapterList = (AdapterCalendarList) calendarGrid.getAdapter();
						switchIcon.setImageResource(R.drawable.ic_monthview_calendar);
					} else {
						adapterGrid = (AdapterCalendarGrid) calendarGrid.getAdapter();
						switchIcon.setImageResource(R.drawable.ic_list);
					}
				});
			}
			if (dialogActivityPicker != null) dialogActivityPicker.dismiss();
		}
	}

	/**
	 * Opens a chooser whose four buttons come back to onClick, where each picks a PDF layout. The
	 * dialog is a local variable, so the dismiss in onConfigurationChanged does not reach it.
	 */
	public void startPDFProgess() {
		Dialog dialog = new Dialog(context, (DARK_THEME) ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
		dialog.setContentView(R.layout.dialog_pdf_export);
		((TextView) dialog.findViewById(R.id.toolbarTxt)).setText(R.string.choose_please);
		dialog.findViewById(R.id.btnPDF1xGrid).setOnClickListener(this);
		dialog.findViewById(R.id.btnPDF1xList).setOnClickListener(this);
		dialog.findViewById(R.id.btnPDF2xWeekGrid).setOnClickListener(this);
		dialog.findViewById(R.id.btnPDF4xWeekGrid).setOnClickListener(this);
		dialog.show();
	}
}
