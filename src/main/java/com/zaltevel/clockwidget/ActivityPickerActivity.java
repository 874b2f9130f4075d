/*
 * Lists every activity that answers a MAIN intent in the LAUNCHER category, showing their labels,
 * and on a tap returns a launch intent for the chosen one to the caller. onCreate fills mApps and
 * mNames together in one pass, so a list position indexes both lists.
 */
package com.zaltevel.clockwidget;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable activities by name. Picking one returns its launch intent as
 * Intent.EXTRA_SHORTCUT_INTENT and its name as Intent.EXTRA_SHORTCUT_NAME; backing out cancels.
 */
public class ActivityPickerActivity extends ListActivity {

	/**
	 * Query results in the order the package manager gave them; entry i matches mNames entry i and
	 * list row i.
	 */
	List<ResolveInfo> mApps;
	List<String> mNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		PackageManager pm = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		mApps = pm.queryIntentActivities(launcher, 0);
		for (ResolveInfo app : mApps) {
			// One label is added per resolved activity, in the same order, so the two lists stay
			// aligned; two activities with the same label still get separate rows.
			mNames.add(app.loadLabel(pm).toString());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position comes from the adapter over mNames, so it is also a valid index into mApps.
		ActivityInfo app = mApps.get(position).activityInfo;
		// Started from the widget, outside any task of ours.
		Intent shortcut = Intent.makeMainActivity(new ComponentName(app.packageName, app.name))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent result = new Intent();
		result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, mNames.get(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
