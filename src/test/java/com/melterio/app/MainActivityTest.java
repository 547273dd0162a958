package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.melterio.app.Fragments.RecyclerViewFragmentDiscover;
import com.melterio.app.Fragments.SelectNestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    @Test
    public void launcherOpensMainActivityWithTheNestPickerAndDiscover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        assertEquals(3, main.getMPager().getAdapter().getCount());
        assertEquals(1, main.getMPager().getCurrentItem());
        Fragment tab0 = (Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 0);
        Fragment tab1 = (Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 1);
        assertTrue(tab0 instanceof SelectNestFragment);
        assertTrue(tab1 instanceof RecyclerViewFragmentDiscover);
        final ListView nests = (ListView) tab0.getView().findViewById(R.id.list);
        final GridView channels = (GridView) tab1.getView().findViewById(R.id.channel_grid);
        TestSupport.idleUntil(() -> nests.getCount() == 3 && channels.getAdapter() != null
                && channels.getAdapter().getCount() == 4);
    }
}
