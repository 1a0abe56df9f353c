/*
 * Lists buddy entries from the asset file buddy.txt in three tables, one each for the 5km, 3km and
 * 1km distances. onResume reads the file once into three lists while they are all empty. fillTable
 * then builds a card per entry, three cards per table row, each with text fields, a drawable
 * background looked up by name and an icon decoded from assets. onCreate sets up the header for
 * back-only navigation and starts a banner ad, which onDestroy releases; onStart logs an analytics
 * event on each start.
 */
package com.melvevo.pokefind.ui.activities;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.ui.pager.BuddyEntry;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppLog;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BuddyActivity extends AppCompatActivity {

    /**
     * Bound in populateTables rather than onCreate, so they stay null until the first resume that
     * fills the tables.
     */
    TableLayout table5km;
    TableLayout table3km;
    TableLayout table1km;
    private MoPubView adView;

    /**
     * Filled by loadBuddies and read by fillTable; nothing here clears them, so their emptiness
     * marks whether the file has already been loaded.
     */
    ArrayList<BuddyEntry> list5km = new ArrayList<>();
    ArrayList<BuddyEntry> list3km = new ArrayList<>();
    ArrayList<BuddyEntry> list1km = new ArrayList<>();

    /**
     * Each line is split on commas and needs at least five fields: fields 4, 2, 1 and 3 go to the
     * BuddyEntry constructor in that order, with "buddy" put before field 4. A shorter line throws
     * out of the loop, entries added before it stay in the lists, and the exception reaches the
     * catch in onResume. The returned text joins all lines without separators.
     */
    private String loadBuddies(Context context, String fileName) throws IOException {
        BufferedReader reader= new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName)));

        // read line by line until end of file
        StringBuilder buffer = new StringBuilder();

        String mLine = reader.readLine();
        while (mLine != null) {
            buffer.append(mLine);

            String[] split = mLine.split(",");
            BuddyEntry entry = new BuddyEntry("buddy" + split[4], split[2], split[1], split[3]);
            // Field 2 is compared in lower case, so "5KM" and "5km" land in the same list; a line
            // with any other value is read but kept in no list.
            if (split[2].toLowerCase().equals("5km")) {
                list5km.add(entry);
            } else if (split[2].toLowerCase().equals("3km")) {
                list3km.add(entry);
            } else if (split[2].toLowerCase().equals("1km")) {
                list1km.add(entry);
            }
            mLine = reader.readLine();
        }
        reader.close();
        return buffer.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy);
        setupBackButton();

        adView = (MoPubView) findViewById(R.id.adView);
        adView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Appends rows to whatever the tables already hold; it does not clear them first.
     */
    private void populateTables() {
        table5km = (TableLayout) findViewById(R.id.table5km);
        table3km = (TableLayout) findViewById(R.id.table3km);
        table1km = (TableLayout) findViewById(R.id.table1km);
        fillTable(list5km, table5km);
        fillTable(list3km, table3km);
        fillTable(list1km, table1km);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent(ApiConfig.buddyEvent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read and filled while the lists are empty, so a later resume adds no copies. A read
        // failure is only logged; the tables are still filled from whatever the lists contain.
        if (list5km.isEmpty() && list3km.isEmpty() && list1km.isEmpty()) {
            try {
                loadBuddies(this, "buddy.txt");
            } catch (Exception e) {
                AppLog.logDebug("Problem opening file " + e.getMessage());
            }
            populateTables();
        }
    }

    private void applyBackground(BuddyEntry entry, View layout) {
        // getIdentifier yields 0 when no drawable has the entry's image name, and
        // setBackgroundResource treats 0 as removing the background.
        int id = getResources().getIdentifier(entry.getImageName(), "drawable", getPackageName());

        try {
            layout.setBackgroundResource(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadThumbnail(BuddyEntry entry, ImageView view) {
        // The number text loses its "#" and any leading zeros, so "#025" becomes 25 and the path
        // icons/poke25.png.
        int number = Integer.parseInt(entry.getNumber().replace("#",""));
        String filename = "icons/poke" + String.valueOf(number) + ".png";

        try {
            AssetManager assets = getAssets();
            InputStream in = assets.open(filename);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            // decodeStream returns null for data it cannot decode; the view is then left unchanged
            // and the failing path is logged as an analytics event.
            if (bitmap == null) {
                FlurryAgent.logEvent("Pokemon bitmap Null " + filename);
            } else {
                view.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillTable(ArrayList<BuddyEntry> list, TableLayout table) {
        // three entries per table row
        for (int itemIndex = 0 ; itemIndex < list.size(); itemIndex+=3) {
            TableRow row = new TableRow(this);

            for (int columns = 0; columns < 3; columns++) {
                if (columns + itemIndex < list.size()) {
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated with no parent so it can be added to the row below; the padding is
                    // in pixels on every side.
                    final View view = inflater.inflate(R.layout.buddy_item, null, false);
                    view.setPadding(10, 10, 10, 10);

                    TextView name = (TextView) view.findViewById(R.id.name);
                    name.setText(list.get(itemIndex+columns).getName());
                    TextView km = (TextView) view.findViewById(R.id.km);
                    km.setText(list.get(itemIndex+columns).getDistance());
                    TextView number = (TextView) view.findViewById(R.id.number);
                    number.setText(list.get(itemIndex + columns).getNumber());
                    applyBackground(list.get(itemIndex+columns), (View) view.findViewById(R.id.layout));
                    loadThumbnail(list.get(itemIndex+columns), (ImageView) view.findViewById(R.id.pokeThumb));
                    inflater.inflate(R.layout.space_item, null, false);

                    row.addView(view);
                }
            }
            table.addView(row);
        }
    }

    /**
     * Hides the favorite and search controls of the shared header and makes the back control close
     * this activity.
     */
    private void setupBackButton() {
        findViewById(R.id.favoriteLayout).setVisibility(View.GONE);
        findViewById(R.id.searchBtnId).setVisibility(View.GONE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
