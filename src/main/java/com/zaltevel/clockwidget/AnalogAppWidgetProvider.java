/*
 * Draws each clock widget instance into RemoteViews. onUpdate reads every instance's stored title,
 * label visibility, theme, bold flag and shortcut through WidgetConfigure and passes them to
 * updateAppWidget, which the configure screen and tests also call directly with values. onDeleted
 * removes the stored settings for each removed id. Each draw builds the face, label, visibility
 * and tap action from scratch and pushes the whole view to the AppWidgetManager.
 */
package com.zaltevel.clockwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

/**
 * The analog clock widget: draws each instance from its settings and clears them when it is removed.
 */
public class AnalogAppWidgetProvider extends AppWidgetProvider {

	// Clock faces of themes 1 to 4, the same art that getThemeIcon shows as previews.
	private static final int[] THEME_FACES = {
		R.drawable.appwidget_analog_clock_preview_default,
		R.drawable.appwidget_analog_clock_preview_samsung,
		R.drawable.appwidget_analog_clock_preview_minimal,
		R.drawable.appwidget_analog_clock_preview_sense };

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId,
					WidgetConfigure.loadTitlePref(context, appWidgetId),
					WidgetConfigure.loadLabelPref(context, appWidgetId),
					WidgetConfigure.loadThemePref(context, appWidgetId),
					WidgetConfigure.loadLabelBoldPref(context, appWidgetId),
					WidgetConfigure.loadShortcutPref(context, appWidgetId));
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			WidgetConfigure.deleteWidgetPrefs(context, appWidgetId);
		}
	}

	/**
	 * Theme is 1-based. The label is wrapped in a SpannableString even when not bold, so the
	 * widget always receives a Spanned text.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			String label, boolean showLabel, int theme, boolean bold, Intent shortcutIntent) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		// Any number outside 1 to 4 looks like theme 1, as in getThemeIcon.
		boolean known = theme >= 1 && theme <= THEME_FACES.length;
		// For example, theme 4 passes the check and picks index 3, the last face. Theme 9 or 0
		// fails the check and picks index 0.
		views.setImageViewResource(R.id.widget_face, THEME_FACES[known ? theme - 1 : 0]);

		SpannableString text = new SpannableString(label);
		if (bold) {
			// The span runs from 0 to the label's length, so it covers the whole text. On an empty
			// label it covers nothing.
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
		}
		views.setTextViewText(R.id.widget_label, text);
		// GONE rather than INVISIBLE, so a hidden label takes no space in the layout.
		views.setViewVisibility(R.id.widget_label, showLabel ? View.VISIBLE : View.GONE);

		// A tap on the widget starts the chosen shortcut.
		if (shortcutIntent != null) {
			// Using the widget id as the request code keeps each instance's PendingIntent
			// distinct, so two widgets with different shortcuts do not share one. With a null
			// shortcut the pushed views carry no click action.
			views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context,
					appWidgetId, shortcutIntent, PendingIntent.FLAG_IMMUTABLE));
		}
		// Replaces the instance's whole view, so anything not set above is not kept from an
		// earlier draw.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
