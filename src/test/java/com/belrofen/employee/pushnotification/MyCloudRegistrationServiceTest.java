package com.belrofen.employee.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.bragtrack.SignInWithEmailActivity;
import com.belrofen.employee.bragtrack.SigninActivity;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MyCloudRegistrationServiceTest {

    @Test
    public void theSignInScreenRegistersForPushAndEmailSignInSendsTheId() throws Exception {
        String email = "p" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        AppHarness.server();
        new JsonParser().makeRequest("http://api.example/admin/gamerestapinew/index.php/users/singup", new JSONObject()
                .put("user_name", "Ravi").put("email_id", email).put("password", "ravi123").toString());
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        Intent started = shadowOf(signin.getApplication()).getNextStartedService();
        Robolectric.buildService(MyCloudRegistrationService.class, started).create().startCommand(0, 1);
        AppHarness.waitUntil(() -> !CommonUtils.getRegistrationId(signin).isEmpty());
        String registrationId = CommonUtils.getRegistrationId(signin);
        assertTrue(registrationId.startsWith("reg-"));

        signin.findViewById(R.id.btnEmail).performClick();
        SignInWithEmailActivity form = AppHarness.next(signin);
        ((EditText) form.findViewById(R.id.emailET)).setText(email);
        ((EditText) form.findViewById(R.id.passwordET)).setText("ravi123");
        form.findViewById(R.id.btnLogIn).performClick();
        AppHarness.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(form).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(registrationId, AppHarness.server().deviceOf(email));
    }

    @Test
    public void aStoredIdIsKept() {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        CommonUtils.storeRegistrationId(signin, "reg-kept");
        Intent started = shadowOf(signin.getApplication()).getNextStartedService();
        Robolectric.buildService(MyCloudRegistrationService.class, started).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 500;
        AppHarness.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("reg-kept", CommonUtils.getRegistrationId(signin));
    }
}
