/*
 * Robolectric tests of AppActivity's Facebook entry points: login, logout, token validity, profile
 * picture URL, sharing, the invitable friend list and invites. The tests read the intents the game
 * starts and feed answers back, or set the current AccessToken directly. The @Before step clears
 * the token before launching, so each test starts logged out, and Lua-side effects are checked
 * through Start.logged.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private AppActivity game;

    @Before
    public void launch() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        game = Start.game();
    }

    private static AccessToken token(long expiresAt, String... permissions) {
        // An expiry of 0 is the epoch and so already expired; Long.MAX_VALUE does not expire
        // within a test.
        return new AccessToken("token-42", "42", List.of(permissions), new Date(expiresAt));
    }

    /** Answers the game's login screen as Facebook's login does. */
    private void answerLogin(int resultCode, Intent answer) {
        // Expects the next activity started for a result to be Facebook's login, then returns
        // resultCode and answer to the game as that activity's result.
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", login.intent.getAction());
        shadowOf(game).receiveResult(login.intent, resultCode, answer);
    }

    private static Intent granted() {
        // A successful login answer for user 42 granting only public_profile, with expires_in of
        // 3600.
        return new Intent().putExtra("access_token", "token-42").putExtra("user_id", "42")
                .putStringArrayListExtra("permissions", new ArrayList<>(List.of("public_profile"))).putExtra("expires_in", 3600L);
    }

    @Test
    public void loginAnswersReachLuaAndAnInvalidTokenLogsOut() {
        AppActivity.loginFacebook();
        // A cancel and an error answer each reach Lua, as login_cancel and login_error, without
        // logging in.
        answerLogin(Activity.RESULT_CANCELED, null);
        AppActivity.loginFacebook();
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertFalse(AppActivity.isFacebookLoggedIn());
        AppActivity.loginFacebook();
        answerLogin(Activity.RESULT_OK, granted());
        assertTrue(AppActivity.isFacebookLoggedIn());
        AppActivity.logoutFacebook();
        assertFalse(AppActivity.isFacebookLoggedIn());
        AppActivity.loginFacebook();
        answerLogin(Activity.RESULT_OK, granted());
        // Swapping in an expired token makes isFacebookLoggedIn false and, per the expected log,
        // sends logout_success to Lua.
        AccessToken.setCurrentAccessToken(token(0, "public_profile"));
        assertFalse(AppActivity.isFacebookLoggedIn());
        assertEquals(List.of("facebookCallback(login_cancel)", "facebookCallback(login_error)", "facebookCallback(login_success)",
                "facebookCallback(logout_success)", "facebookCallback(login_success)", "facebookCallback(logout_success)"),
                Start.logged("facebookCallback"));
    }

    @Test
    public void profilePictureUrlIsTheUsersOnceLoggedIn() {
        assertEquals("NoPicture", AppActivity.getFacebookProfilePictureUrl());
        AccessToken.setCurrentAccessToken(token(Long.MAX_VALUE));
        // With a valid token the URL is built from its user id, 42, with width and height 55.
        assertEquals("http://graph.facebook.com/42/picture?width=55&height=55", AppActivity.getFacebookProfilePictureUrl());
    }

    @Test
    public void sharingNeedsPublishActionsAndAsksForIt() {
        // Without a token both share calls ask for publish_actions; only once that permission is
        // granted does share1 open the share dialog.
        AppActivity.share1();
        AppActivity.share2();
        AccessToken.setCurrentAccessToken(token(Long.MAX_VALUE, "publish_actions"));
        AppActivity.share1();
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.SHARE", share.getAction());
        assertEquals(List.of("Cookie Crush", "Cookie Crush", "ff", "https://developers.facebook.com"), List.of(share.getStringExtra("link_name"),
                share.getStringExtra("link_caption"), share.getStringExtra("link_description"), share.getStringExtra("link")));
        // The two login intents from the earlier share calls are expected after the share intent
        // has been read.
        for (int i = 0; i < 2; i++) {
            Intent login = shadowOf(game).getNextStartedActivity();
            assertEquals("com.facebook.LOGIN", login.getAction());
            assertEquals(List.of("publish_actions"), login.getStringArrayListExtra("permissions"));
        }
    }

    @Test
    public void invitableFriendsWithPicturesReachLua() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port; the facebook.graph.url property points the
        // game's graph requests at this server.
        HttpServer graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // Two friends come back, but only Ann has a picture.
            byte[] body = ("{\"data\":[{\"id\":\"7\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"https://pics/ann.png\"}}},"
                    + "{\"id\":\"8\",\"name\":\"Bob\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        graph.start();
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort());
        // Without a token no request is made, so asked ends with a single entry.
        AppActivity.getInvitableFriends(1);
        AccessToken.setCurrentAccessToken(token(Long.MAX_VALUE));
        AppActivity.getInvitableFriends(1);
        // setFriendNum counts both friends, but addFriend is sent only for the one with a picture,
        // as id#name#url.
        Start.await("addFriend");
        graph.stop(0);
        // After the server stops, the request fails and its failure is logged; asked gains
        // nothing.
        AppActivity.getInvitableFriends(1);
        Start.await(" failed: ");
        System.clearProperty("facebook.graph.url");
        assertEquals(List.of("/42/invitable_friends?access_token=token-42"), asked);
        assertEquals(List.of("setFriendNum(2)", "addFriend(7#Ann#https://pics/ann.png)"), Start.logged("Friend"));
    }

    @Test
    public void inviteFriendsOpensGameRequestDialog() {
        // Opens the game request dialog aimed at people who do not use the app yet.
        AppActivity.inviteFriends("7,8");
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.GAME_REQUEST", request.getAction());
        assertEquals(List.of("Invite Friends", "invite friend", "APP_NON_USERS"), List.of(request.getStringExtra("title"),
                request.getStringExtra("message"), request.getStringExtra("filters")));
    }
}
