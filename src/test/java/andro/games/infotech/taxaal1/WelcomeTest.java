package andro.games.infotech.taxaal1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void introEndsWithTheSignInButtonsWhenNoPlayerIsSaved() {
        WelcomeActivity welcome = App.start();

        assertTrue(App.text(welcome, R.id.tvVersion).startsWith("Taxaal Ver. 1.0"));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.mybuttons).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.bhelp).getVisibility());
    }
}
