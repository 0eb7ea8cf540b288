package com.gardator.kicauperkututmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogUtil {

    /**
     * The OK button is given a null listener, so pressing it only dismisses the dialog.
     */
    static AlertDialog create(Context context) {
        String dialogTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // Both the inflated layout and the AlertDialog.Builder use this wrapper, so both take
        // their attributes from R.style.AboutDialog instead of the caller's theme.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View dialogView = View.inflate(themeWrapper, R.layout.about_dialog, null);

        TextView appVersion = (TextView) dialogView.findViewById(R.id.app_version);
        if (appVersion != null) {
            // The template is parsed as HTML, so markup in it is rendered. If the package lookup
            // fails, the version argument is an empty string.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }

        TextView appDeveloper = (TextView) dialogView.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>indonesia</b>")));
            // Made visible explicitly, so the line shows whatever visibility the layout declares.
            appDeveloper.setVisibility(View.VISIBLE);
        }

        TextView buildVersion = (TextView) dialogView.findViewById(R.id.build_version);
        if (buildVersion != null) {
            // Unlike the version and developer lines, this text is not parsed as HTML, so markup
            // in the template would appear literally.
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        TextView copyright = (TextView) dialogView.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View aboutSeparator = dialogView.findViewById(R.id.about_separator);
        if (aboutSeparator != null) {
            aboutSeparator.setVisibility(View.VISIBLE);
        }

        View andromoSection = dialogView.findViewById(R.id.about_andromo);
        // GONE rather than INVISIBLE, so these sections take no space in the dialog.
        if (andromoSection != null) {
            andromoSection.setVisibility(View.GONE);
        }

        View andromoLogo = dialogView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = dialogView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) dialogView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        AnalyticsHelper.init();

        // The notice is hidden whatever AnalyticsHelper.init() did.
        View analyticsNotice = dialogView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(themeWrapper);
        dialogBuilder.setTitle(dialogTitle);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.setIcon(R.drawable.ic_launcher_icon);
        return dialogBuilder.create();
    }

    /**
     * Reads versionName from the app's own PackageInfo. A NameNotFoundException leaves the empty
     * default, and a null versionName is returned as is.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return versionName;
    }

}
