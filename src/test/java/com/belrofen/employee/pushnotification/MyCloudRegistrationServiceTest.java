/*
 * Checks that a registration id stored through CommonUtils.storeRegistrationId is still there
 * after MyCloudRegistrationService has run with the intent that storing started.
 */
package com.belrofen.employee.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.bragtrack.SigninActivity;
import com.belrofen.employee.constant.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCloudRegistrationServiceTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void aStoredIdIsKept() {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        CommonUtils.storeRegistrationId(signin, "reg-kept");
        Intent started = shadowOf(signin.getApplication()).getNextStartedService();
        // The intent started by storing the id is passed straight to MyCloudRegistrationService,
        // which is then created and started.
        Robolectric.buildService(MyCloudRegistrationService.class, started).create().startCommand(0, 1);

        // waitUntil polls the clock here, giving the service 500 ms to change the stored id before
        // it is read back.
        long end = System.currentTimeMillis() + 500;
        AppHarness.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("reg-kept", CommonUtils.getRegistrationId(signin));
    }
}
