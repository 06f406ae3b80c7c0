package com.qualazo.huatangji;

import android.content.Intent;

import com.qualazo.huatangji.common.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 1: StartActivity opens the guide on a first run, the login screen without a saved user, MainActivity with one. */
public class StartTest extends AppTest {

    private String startsNext() {
        Intent next = nextStarted(launch(StartActivity.class));
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensGuideThenLogin() {
        assertEquals(FirstGuideActivity.class.getName(), startsNext());
        assertEquals(LoginActivity.class.getName(), startsNext());
    }

    @Test
    public void savedUserWithMobileOpensMain() {
        new PreferencesUtils(RuntimeEnvironment.getApplication(), "config").putBoolean("is_first_type_tag", false);
        loginAs(DEMO_MOBILE);
        assertEquals(MainActivity.class.getName(), startsNext());
    }
}
