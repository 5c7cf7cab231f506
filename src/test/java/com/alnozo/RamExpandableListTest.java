/*
 * Opens the expandable RAM list screen on the shared phone from RamTestBase and checks both its
 * content and its teardown. The first test waits for the bound service to fill the adapter. It
 * then lays the list out at 1080 by 1920 so the group row exists and its size text and checkbox
 * can be read. The second test drives the activity through pause, stop and destroy, then checks
 * that the service connection and the service's listener field are released.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.demo_expaneable_recyclerview.AppGroup;
import com.alnozo.demo_expaneable_recyclerview.ExpenableListActivity;
import com.alnozo.util.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Job 17: the expandable RAM list. */
public class RamExpandableListTest extends RamTestBase {

    @Test
    public void showsTheRamGroupWithTheRunningAppsAndTheirTotal() {
        ExpenableListActivity activity = Robolectric.buildActivity(ExpenableListActivity.class,
                new Intent(app, ExpenableListActivity.class)).setup().get();
        ExpandableListView list = activity.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The adapter starts empty and fills only once the service's background scan reports, so a
        // child count of 0 means the data is not ready yet.
        waitFor(() -> adapter.getChildrenCount(0) > 0);

        assertEquals(1, adapter.getGroupCount());
        // Two children, one per counted package, even though alpha runs as two processes.
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(FOUND_BYTES, ((AppGroup) adapter.getGroup(0)).totalSize);
        // Without measure and layout the list creates no row views, so getChildAt(0) would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View group = list.getChildAt(0);
        assertEquals(StorageHelper.formatSize(FOUND_BYTES),
                ((TextView) group.findViewById(R.id.size)).getText().toString());
        assertEquals(View.VISIBLE, group.findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void leavingTheScreenUnbindsTheServiceAndClearsItsListener() {
        ActivityController<ExpenableListActivity> controller = Robolectric.buildActivity(
                ExpenableListActivity.class, new Intent(app, ExpenableListActivity.class)).setup();
        ExpandableListAdapter adapter = ((ExpandableListView) controller.get().findViewById(R.id.lvExp))
                .getExpandableListAdapter();
        waitFor(() -> adapter.getChildrenCount(0) > 0);

        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // The field is read by reflection; null shows the activity detached its listener from the
        // service on destroy.
        assertNull(ReflectionHelpers.getField(service, "listener"));
    }
}
