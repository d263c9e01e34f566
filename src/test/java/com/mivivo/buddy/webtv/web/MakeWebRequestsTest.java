package com.mivivo.buddy.webtv.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own login and settings requests against the stand-in middleware. */
@RunWith(RobolectricTestRunner.class)
public class MakeWebRequestsTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost();
        host.launch();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void firstLoginStoresTheKeyTheServerHandsOut() {
        MakeWebRequests.doFirstLogin(RuntimeEnvironment.getApplication(), "demo", "demo123");
        host.settle();
        assertEquals(200, MakeWebRequests.json.status_code);
        assertFalse(MakeWebRequests.json.response_object.get(0).encryption_key.isEmpty());
        assertTrue(Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY));
    }

    @Test
    public void wrongPasswordIsAnswered704() {
        MakeWebRequests.doFirstLogin(RuntimeEnvironment.getApplication(), "demo", "wrong");
        host.settle();
        assertEquals(704, MakeWebRequests.json.status_code);
        assertFalse(Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY));
    }

    @Test
    public void settingsGiveTheDaysLeftOfTheSubscription() {
        logIn("demo", "demo123");
        MakeWebRequests.getSettings(host.top());
        assertTrue(Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) > 300);
    }

    @Test
    public void anEndedSubscriptionGivesNoDaysLeft() {
        logIn("expired", "expired123");
        MakeWebRequests.getSettings(host.top());
        assertTrue(Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 1) <= 0);
    }

    private void logIn(String username, String password) {
        host.type("login_username", username);
        host.type("login_password", password);
        host.click("login_button");
    }
}
