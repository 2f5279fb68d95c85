/*
 * Entry screen that chooses between the logged-in home screen and the login or join choices. On
 * creation it publishes a static finish handler, then tries to restore the session cached in the
 * package-named SharedPreferences. When the restore succeeds, it starts HomeActivity and finishes
 * itself. cacheSession writes that cache after login, isSessionValid reads it back, and
 * ListMenuFragment.nullifySession empties it. Both methods keep the two AppNetworkManager
 * singletons and the image loader in step with the cached values.
 */
package com.meldetor.jumpsite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

public class MainActivity extends SherlockFragmentActivity {
    /**
     * MainActivity cache keys.
     */
    public static final String CACHE_KEY_ACCESS_TOKEN = "accessToken";
    public static final String CACHE_KEY_CARD_INFO = "cardInfo";
    public static final String CACHE_KEY_USER_INFO = "userInfo";
    public static final String CACHE_KEY_GROUP_INFO = "groupInfo";
    public static final String CACHE_KEY_NOTIF_TOGGLE = "notificationEnabled";
    public static final String CACHE_KEY_SHOW_TUTORIAL = "tutorialEnabled";

    /**
     * Replaced on each onCreate and holds the activity it was made for. Code reading this static
     * field can send a message with what 0 to finish that activity.
     */
    public static ActivityFinishHandler finishHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created on the main thread in onCreate, so the handler is bound to the main looper and
        // handleMessage runs there.
        finishHandler = new ActivityFinishHandler(this);

        if (isSessionValid(this)) {
            redirectToHome();


        }


    }

    public void login(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        // If a LoginActivity is already in the task, every activity above it is removed rather
        // than a second LoginActivity being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void join(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void redirectToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from home does not return to it.
        finish();
    }

    public static boolean isSessionValid(Context context) {
        // success is never changed. The method returns true only through the early return after
        // every cached value restores. It returns false for a null context, any empty string, or
        // any value Gson parses to null.
        boolean success = true;
        if (context != null) {

            Log.d("PACKAGE NAME", context.getPackageName());


            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);


            String accessToken = sharedPrefs.getString(CACHE_KEY_ACCESS_TOKEN, "");
            String jsonCardInfo = sharedPrefs.getString(CACHE_KEY_CARD_INFO, "");
            String jsonUserInfo = sharedPrefs.getString(CACHE_KEY_USER_INFO, "");
            String jsonGroupInfo = sharedPrefs.getString(CACHE_KEY_GROUP_INFO, "");
            // A missing toggle defaults to true, while nullifySession stores false. Malformed JSON
            // in any value makes Gson throw rather than return false.
            boolean isNotificationEnabled = sharedPrefs.getBoolean(CACHE_KEY_NOTIF_TOGGLE, true);
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(jsonCardInfo) && !TextUtils.isEmpty(jsonUserInfo) && !TextUtils.isEmpty(jsonGroupInfo)) {
                Gson gson = new Gson();
                MembershipCard card = gson.fromJson(jsonCardInfo, MembershipCard.class);
                User user = gson.fromJson(jsonUserInfo, User.class);
                Group group = gson.fromJson(jsonGroupInfo, Group.class);
                if (card != null && user != null && group != null) {
                    AppNetworkManager.INSTANCE.setAccessToken(accessToken);
                    AppNetworkManager.INSTANCE.setCard(card);
                    AppNetworkManager.INSTANCE.setUser(user);
                    AppNetworkManager.INSTANCE.setGroup(group);
                    AppNetworkManager.INSTANCE.setNotificationEnabled(isNotificationEnabled);

                    com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(accessToken);

                    GroupJumpApplication.setImageLoader(context);


                    return success;
                }
            }


        }

        return false;
    }

    public static boolean cacheSession(Context context, String accessToken, String jsonCard, String jsonUser, String jsonGroup) {

        boolean success = true;
        // A null context or any empty argument returns false with nothing stored. For example, an
        // empty jsonGroup leaves the previous cache untouched.
        if (context != null && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(jsonCard) && !TextUtils.isEmpty(jsonUser) && !TextUtils.isEmpty(jsonGroup)) {


            Gson gson = new Gson();
            MembershipCard card = gson.fromJson(jsonCard, MembershipCard.class);
            User user = gson.fromJson(jsonUser, User.class);
            Group group = gson.fromJson(jsonGroup, Group.class);
            if (card != null && user != null && group != null) {

                SharedPreferences sharedPrefs = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);
                // All five values go into one committed edit, and the notification toggle is reset
                // to true on every successful call.
                sharedPrefs.edit().putString(CACHE_KEY_ACCESS_TOKEN, accessToken).putString(CACHE_KEY_CARD_INFO, jsonCard).putString(CACHE_KEY_USER_INFO, jsonUser).putString(CACHE_KEY_GROUP_INFO, jsonGroup).putBoolean(CACHE_KEY_NOTIF_TOGGLE, true).commit();
                AppNetworkManager.INSTANCE.setAccessToken(accessToken);
                AppNetworkManager.INSTANCE.setCard(card);
                AppNetworkManager.INSTANCE.setUser(user);
                AppNetworkManager.INSTANCE.setGroup(group);
                AppNetworkManager.INSTANCE.setNotificationEnabled(true);

                com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(accessToken);

                GroupJumpApplication.setImageLoader(context);

                return success;
            }
        }


        return false;
    }

    public static class ActivityFinishHandler extends Handler {
        SherlockFragmentActivity act;

        public ActivityFinishHandler(SherlockFragmentActivity act) {
            this.act = act;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 0 finishes the held activity; any other value is ignored.
            switch (msg.what) {
                case 0:
                    act.finish();

                    break;
                default:
                    break;
            }
        }


    }

}
