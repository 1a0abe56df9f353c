/*
 * Checks that the buddy screen places each line of the buddy.txt asset into one of three tables by
 * the line's third field, three cells to a row, after the activity has gone through a pause, stop
 * and restart. The test reads and groups the asset itself. check then compares each table's row
 * count, and each cell's name, km and number texts, with those lines in file order.
 */
package com.melvevo.pokefind;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melvevo.pokefind.ui.activities.BuddyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BuddyActivityTest {

    @Test
    public void tablesHoldTheAssetLinesThreeARow() throws Exception {
        // Resumed again, as on coming back from another screen: each buddy still shows once.
        BuddyActivity activity = Robolectric.buildActivity(BuddyActivity.class).setup()
                .pause().stop().restart().start().resume().get();

        Map<String, List<String[]>> expected = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("buddy.txt")));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] fields = line.split(",");
            // Lines are grouped by the third field and keep their file order within each group,
            // and check expects the cells in that same order.
            expected.computeIfAbsent(fields[2], k -> new ArrayList<>()).add(fields);
        }

        check(activity.findViewById(R.id.table5km), expected.get("5km"));
        check(activity.findViewById(R.id.table3km), expected.get("3km"));
        check(activity.findViewById(R.id.table1km), expected.get("1km"));
    }

    private void check(TableLayout table, List<String[]> lines) {
        // The row count is the ceiling of lines over three: 7 lines give (7 + 2) / 3 = 3 rows, the
        // last holding one cell, and an empty list expects no rows.
        assertEquals((lines.size() + 2) / 3, table.getChildCount());
        for (int i = 0; i < lines.size(); i++) {
            ViewGroup cell = (ViewGroup) ((ViewGroup) table.getChildAt(i / 3)).getChildAt(i % 3);
            // Field 1 is the name, field 2 the distance and field 3 the number; field 0 is not
            // compared with any view.
            assertEquals(lines.get(i)[1], ((TextView) cell.findViewById(R.id.name)).getText().toString());
            assertEquals(lines.get(i)[2], ((TextView) cell.findViewById(R.id.km)).getText().toString());
            assertEquals(lines.get(i)[3], ((TextView) cell.findViewById(R.id.number)).getText().toString());
        }
    }
}
