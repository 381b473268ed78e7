/*
 * Builds the imprint screen inside a FrameLayout the fragment creates itself, inflating the layout
 * into it so a configuration change can clear and refill it without replacing the root view. The
 * four buttons share one onClick, which routes to rating in the store, the website, a feedback
 * email and the privacy screen. The host context is stored in onAttach and onCreate, and is used
 * to build the root view and to look up the package.
 */
package de.valsania.android.imprint;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.jaredrummler.android.device.DeviceName;

import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;

public class FragmentImprint extends Fragment implements View.OnClickListener {

    /**
     * Host context, set in onAttach and then again from getActivity in onCreate. It is used by
     * onCreateView, sendFeedback and onConfigurationChanged.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // When getActivity returns no host, the fragment starts the Start activity instead of
        // continuing.
        if (context == null) {
            Intent intent = new Intent(getActivity(), Start.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The FrameLayout stays the fragment's root for its whole life. This is why
        // onConfigurationChanged can cast requireView() to ViewGroup and refill it.
        final FrameLayout view = new FrameLayout(this.context);
        populateViewForOrientation(inflater, view);
        return view;
    }

    private void populateViewForOrientation(final LayoutInflater inflater, final ViewGroup view) {
        // Clears the previous content so that refilling after a configuration change does not
        // stack two copies of the layout.
        view.removeAllViewsInLayout();
        // Because a root is given, inflate attaches the layout to view and returns view itself.
        // The findViewById calls below therefore search the freshly inflated children.
        final View subView = inflater.inflate(R.layout.fragment_imprint, view);
        subView.findViewById(R.id.rateNow).setOnClickListener(this);
        subView.findViewById(R.id.openWebsite).setOnClickListener(this);
        subView.findViewById(R.id.sendFeedback).setOnClickListener(this);
        subView.findViewById(R.id.openPrivacy).setOnClickListener(this);
        TextView info_about = subView.findViewById(R.id.info_about);
        info_about.setText(HtmlCompat.fromHtml(getString(R.string.info_about), HtmlCompat.FROM_HTML_MODE_LEGACY));
        info_about.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void redirectToPlayStore() {
        final String packageName = requireContext().getPackageName();
        try {
            final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException anfe) {
            final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(rateIntent);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Any id not listed here is ignored.
        if (v.getId() == R.id.openWebsite)
            openWebsite();
        else if (v.getId() == R.id.sendFeedback)
            sendFeedback();
        else if (v.getId() == R.id.openPrivacy)
            openPrivacy();
        else if (v.getId() == R.id.rateNow)
            redirectToPlayStore();
    }

    private void openPrivacy() {
        Intent intent = new Intent(getActivity(), ActivityPrivacy.class);
        // Passes the main activity's current background, so the privacy screen is drawn on the
        // same background.
        intent.putExtra("background", ActivityMain.BACKGROUND);
        startActivity(intent);
    }

    public void openWebsite() {
        // Only the German language selects the /de/ page. Every other language opens the /en/
        // page.
        String url = ActivityMain.LANG == Enums.Language.DE ? "https://www.lunaris.example/de/" : "https://www.lunaris.example/en/";
        final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(rateIntent);
    }

    public void sendFeedback() {
        // The mail body lists the Android release, the API level in parentheses and the device
        // name reported by DeviceName.
        String deviceinfo = "Geräte-Infos:\nAndroid Version: " + Build.VERSION.RELEASE + "(API " + Build.VERSION.SDK_INT
                + ")\nGerät: " + DeviceName.getDeviceName();

        // If the package lookup fails, version stays empty and the subject ends with a trailing
        // space after "Android".
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL
                , new String[]{getString(R.string.email)});
        intent.putExtra(Intent.EXTRA_SUBJECT
                , "Feedback Lunaris Android " + version);
        intent.putExtra(Intent.EXTRA_TEXT, deviceinfo);
        // A chooser lets the user pick the sending app. The recipient comes from R.string.email
        // and the title from R.string.send_feedback.
        startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here so the context is available before onCreate runs.
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration customConfig) {
        super.onConfigurationChanged(customConfig);
        // Applies the language before rebuilding, so getString in populateViewForOrientation
        // returns text in the newly selected language.
        Configuration config = new LanguageHelper().setLanguage(context);
        getResources().updateConfiguration(config, null);
        populateViewForOrientation(LayoutInflater.from(context), (ViewGroup) requireView());
    }
}
