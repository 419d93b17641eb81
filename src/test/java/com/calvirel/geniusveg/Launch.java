package com.calvirel.geniusveg;

import static org.robolectric.Shadows.shadowOf;

import com.calvirel.geniusveg.controller.GeniusVeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints the activity the launcher opens:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        GeniusVeg launcher = Robolectric.buildActivity(GeniusVeg.class).setup().get();
        System.out.println(shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
