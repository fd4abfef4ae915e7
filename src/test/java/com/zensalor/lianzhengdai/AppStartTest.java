package com.zensalor.lianzhengdai;

import android.app.Activity;

import com.zensalor.lianzhengdai.base.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The app starts from its launcher and its home tab shows the credit the server computed. */
public class AppStartTest extends AppTest {

    @Test
    public void launcherShowsHomeCreditFromServer() throws Exception {
        verify(loggedInUser(newPhone(), "abc123"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.credits).equals("3,000.00"));
        assertEquals("0.00", text(main, R.id.useCredits));
        assertEquals("3,000.00", text(main, R.id.surplusCredits));
    }
}
