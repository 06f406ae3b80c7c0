package com.qualazo.huatangji;

import com.qualazo.huatangji.common.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: StartActivity opens the guide on a first run, the login screen without a saved user, MainActivity with one. */
public class StartTest extends AppTest {

    @Test
    public void firstRunOpensGuideThenLogin() {
        started(launch(StartActivity.class), FirstGuideActivity.class);
        started(launch(StartActivity.class), LoginActivity.class);
    }

    @Test
    public void savedUserWithMobileOpensMain() {
        new PreferencesUtils(RuntimeEnvironment.getApplication(), "config").putBoolean("is_first_type_tag", false);
        loginAs(DEMO_MOBILE);
        started(launch(StartActivity.class), MainActivity.class);
    }
}
