package com.elvitec.athan;

import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a new user would under the Robolectric host and prints each screen: the
 * README's start command runs it (it is not one of the tests). -Dcity=... picks the city searched.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ActivityMain main = NewUser.start(System.getProperty("city", "Casablanca"), System.out);
        Screens.waitFor(() -> Screens.texts(main).toString().contains(":"));
        Screens.idle();
        NewUser.show(System.out, main);
    }
}
