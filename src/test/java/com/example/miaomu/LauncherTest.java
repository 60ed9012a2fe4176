package com.example.miaomu;

import static org.junit.Assert.assertTrue;

import com.example.miaomu.fragment.Home_Fragment;
import com.example.miaomu.ui.logion.Loging_Mian;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends TestBase {

    @Test
    public void launcherOpensLoginWithoutTokenAndHomeTabWithOne() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        follow(Loging_Mian.class);

        signUp("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof Home_Fragment);
    }
}
