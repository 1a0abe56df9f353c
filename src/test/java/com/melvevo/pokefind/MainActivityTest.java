/*
 * Checks that the package's launcher intent opens MainActivity under PokeFindApplication. Once the
 * pager's adapter is set, the home screen must show 18 pages starting with All, the tab strip, the
 * search button and the floating menu button, with PokemonRepository.allPokemon filled.
 * TestBackend.start runs before the test, and waitFor polls for the adapter rather than assuming
 * setup has set it.
 */
package com.melvevo.pokefind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvevo.pokefind.ui.activities.MainActivity;
import com.melvevo.pokefind.utils.PokemonRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void launcherShowsTabsSearchAndMenuButtons() throws Exception {
        // The launch intent comes from the package manager, so this checks the launcher entry
        // instead of naming the class directly.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof PokeFindApplication);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestBackend.waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(18, pager.getAdapter().getCount());
        assertEquals("All", pager.getAdapter().getPageTitle(0));
        assertNotNull(activity.findViewById(R.id.tabs));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchBtnId).getVisibility());
        // The shared repository list must be non-empty by the time the pager has its adapter.
        assertTrue(PokemonRepository.allPokemon.size() > 0);
        // The menu button is found by its class anywhere in the window, since it is not looked up
        // by id.
        View menuButton = TestBackend.find(activity.getWindow().getDecorView(), com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton.class);
        assertNotNull(menuButton);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
    }
}
