/*
 * Launching MainActivity without a stored login finishes it and starts the login screen; after
 * signUp the same launch stays open and shows Home_Fragment in fl_content.
 */
package com.example.miaomu;

import static org.junit.Assert.assertTrue;

import com.example.miaomu.fragment.Home_Fragment;
import com.example.miaomu.ui.logion.Loging_Mian;

import org.junit.Test;

public class LauncherTest extends TestBase {

    @Test
    public void launcherOpensLoginWithoutTokenAndHomeTabWithOne() throws Exception {
        MainActivity first = open(MainActivity.class);
        assertTrue(first.isFinishing());
        follow(Loging_Mian.class);

        signUp("13800000001", "123456");
        MainActivity main = open(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof Home_Fragment);
    }
}
