package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongIM;

/** J1-J3: the start, the four tabs and the IM wiring. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTabsAndHome() {
        Screens.login("1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationBar bar = (BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar);
        assertTrue(Screens.texts(activity).containsAll(java.util.Arrays.asList("首页", "缘分", "消息", "我的")));
        assertEquals("imtok-1-7c2e9a", RongIM.getInstance().getToken());
        Screens.awaitText(activity, "爱情宝典");
    }
}
