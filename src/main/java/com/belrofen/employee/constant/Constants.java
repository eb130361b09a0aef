/*
 * Holds app-wide constants: string keys for stored preferences and passed data, full URLs of the
 * backend REST endpoints, and a few integer codes. It also has two pieces of mutable shared state
 * and a network check. A key only works if the writer and the reader use the same value;
 * GameInfoOrGameTypeBuilder, for example, reads the stored user id under USER_ID. Every member is
 * static, so the class is used without instances.
 */
package com.belrofen.employee.constant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.belrofen.employee.pojo.Contact;

import java.util.ArrayList;

public class Constants {

    /**
     * Renaming a key constant is harmless. Changing its string value breaks lookups of anything
     * already saved under the old value.
     */
    public static final String CUSTOM_LEAGUE_NAME = "customLeagueName";
    public static final String CUSTOM_LEAGUE_IMAGE = "customLeagueIcon";
    public static final String API_ADD_MORE_FRIENDS = "https://api.example/admin/gamerestapinew/index.php/users/addmembers_byadmin";
    public static final String API_LIVE_MATCHES_RESULT = "https://api.example/admin/gamerestapinew/index.php/users/showmatchlive_result";
    public static final String XMPP_GROUP_NAME = "xmppGroupName";
    public static final String WHICH_FRIEND_SELECTED = "whichFriendSelected";
    public static final String WHICH_TOURNAMENTS_SELECTED = "whichTournamentSelected";
    public static final String USER_FB_ID = "userFbId";
    public static final String USER_IMAGE_URL = "userImageUrl";
    public static final String SHOULD_OVERLAY_VISIBLE = "shouldOverlayVisible";
    public static final String CUSTOM_LEAGUE_API = "https://api.example/admin/gamerestapinew/index.php/users/getleague";
    /**
     * Its value is snake_case while most nearby keys are camelCase. Lookups need the exact value,
     * so refer to it through the constant.
     */
    public static final String CUSTOM_LEAGUE_ID = "custom_league_id";
    public static final String SHOULD_SHOW_RESULT_OVERLAY = "showResultOverlay";

    public static final String SHOW_CUSTOM_LEADERBOARD_OVERLAY = "showCustomLeaderBoardOverlay";
    public static final int CALL_CUSTOM_DATA_AGAIN = 401;
    public static final String WHAT_TO_SYNC = "what_to_sync";
    public static final int SYNC_MATCH_LIST_DATA = 1;
    public static final int SYNC_GAME_GAME_LIST = 2;
    public static final String CONTENT_AUTHORITY = "com.belrofen.employee.bragtrack";
    /**
     * Built once when the class loads by putting the content scheme in front of CONTENT_AUTHORITY.
     * Changing the authority string changes this URI too.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String REC_FRAG = "rec_frag";
    public static final String UPDATE_USER_AVTAR = "https://api.example/admin/gamerestapinew/index.php/users/update_profilepic";
    public static final String WHICH_TEAMS_SELECTED = "whichTeamsSelected";
    public static final String TOURNAMENT_LIST = "tournament_list";
    public static final String API_UPDATE_USER_PROFILE = "https://api.example/admin/gamerestapinew/index.php/users/update_user_details";
    public static final String COUNTRY_NAME = "country_name";
    public static final String USER_MOBILE_NUMBER = "user_mobile_number";
    public static final String USER_EMAIL_ID = "user_email_id";
    public static final String USER_ADDRESS = "user_address";
    public static final String IMAGE_GAME_TYPE_URL = "imageGameTypeUrl";
    public static final String FRIEND_CHALLENGE_LIST = "friendChallengeList";
    public static final String MATCH_WEEK_DATA = "https://api.example/admin/gamerestapinew/index.php/users/matchListweekly";
    public static final String MATCH_PREDICTION_RESULT = "https://api.example/admin/gamerestapinew/index.php/users/match_prediction_result";
    public static final String TEAMS_LIST = "teams_list";
    public static final String USER_INTEREST = "user_interest";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String LEADER_BOARD_API = "https://api.example/admin/gamerestapinew/index.php/users/getrank";
    public static final String CUSTOM_LEAGUE_LEADERBOARD_API = "https://api.example/admin/gamerestapinew/index.php/users/getleaguerank";
    public static final String EARNED_POINT = "earned_points";
    /**
     * Most endpoint URLs here start with this prefix but spell it out instead of concatenating it.
     * Editing this constant alone leaves them unchanged.
     */
    public static final String BASE_URL = "https://api.example/admin/gamerestapinew/";
    public static final String IS_LEADER_BOARD = "is_leader_board";
    public static final String MEMBER_LIST = "member_list";
    public static final String DETAIL_VIEW_URL = "https://api.example/admin/gamerestapinew/index.php/users/getleagueindividual";
    public static final String CREATE_LEAGUE_API = "https://api.example/admin/gamerestapinew/index.php/users/createleague";
    public static final String LEAGUE_JOIN_API = "https://api.example/admin/gamerestapinew/index.php/users/acceptleague";
    public static final String CHALLENGED_BY_FRIENDS_API = "https://api.example/admin/gamerestapinew/index.php/users/showchallangecreated_byfriend";
    public static final String CHALLENGED_BY_ME_API = "https://api.example/admin/gamerestapinew/index.php/users/showchallangecreated_byme";
    /**
     * A String, so comparisons against game ids need equals rather than ==.
     */
    public static final String DEFAULT_GAME_ID = "2";
    public static final String SHOW_ME_JOIN_BTN = "show_me_join_btn";
    public static final String PROPERTY_REG_ID = "registration_id";

    public static final String PROFILE_IMAGE_PATH = "user_profile_image_path";

    public static final String WHICH_GAME_SELECTED_ID = "whichGameSelectedId";
    public static final String WHICH_GAME_SELECTED = "whichGameSelected";
    public static final String FETCH_SENDER_REQUEST_API = "https://api.example/admin/gamerestapinew/index.php/users/showfriendrequests";
    public static final String FRIEND_REQUEST_ACCEPT_API = "https://api.example/admin/gamerestapinew/index.php/users/friend_request_accept";
    public static final String USER_NAME = "user_name";
    public static final String MATCH_LIST_BY_TOURNAMENT_API = "https://api.example/admin/gamerestapinew/index.php/users/matchList_by_tournament";
    public static final String CREATE_CHALLENGE_API = "https://api.example/admin/gamerestapinew/index.php/users/create_new_challenge";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String PAGER_POSITION = "pagerPosition";
    public static final String MOBILE_UMBER = "mobileNumber";
    public static final String SELECTED_TOURNAMENT_LIST = "selected_tournament_list";
    public static final String GET_TOURNAMENT_DATA_API = "https://api.example/admin/gamerestapinew/index.php/users/gettournament_byteam";
    public static final String GET_TEAM_DATA_API = "https://api.example/admin/gamerestapinew/index.php/users/getteam";
    public static final String COUNTRY_DATA_API = "https://api.example/admin/gamerestapinew/index.php/users/getcountries";
    public static final String DISPLAY_MATCH_ACTION = "display_match";
    /**
     * Also the PrefStore key for the stored id. Its value matches the literal field name that
     * GameInfoOrGameTypeBuilder writes into the request body. That code uses the literal, so
     * changing this value does not change the request.
     */
    public static final String USER_ID = "user_id";
    public static final String NOTIFICATION_ACTION = "notification_action";
    public static final String FRIEND_REQUEST_API = "https://api.example/admin/gamerestapinew/index.php/users/sendrequest";
    public static final String REMOVE_FRIEND_API = "https://api.example/admin/gamerestapinew/index.php/users/removefriend";
    public static final String FRIEND_LIST = "friend_list";
    public static final String MATCH_PREDICTION_API = "https://api.example/admin/gamerestapinew/index.php/users/matchPrediction";
    public static final String TOURNAMENT_DATA_API = "https://api.example/admin/gamerestapinew/index.php/users/get_tournament_info";
    public static final String USER_LIST_API = "https://api.example/admin/gamerestapinew/index.php/users/userList";
    public static final String FRIEND_LIST_API = "https://api.example/admin/gamerestapinew/index.php/users/showfriend_list";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Unlike the other endpoints, it does not begin with BASE_URL; it points to a separate host
     * and port.
     */
    public static final String XMPP_USER_REGISTRATION = "https://192.168.1.132:9091/plugins/restapi/v1/users";
    public static final String XMPP_PASSWORD = "123456";
    /**
     * Same URL as REGISTRATION_API, so either constant reaches the same endpoint.
     */
    public static final String SIGN_UP = "https://api.example/admin/gamerestapinew/index.php/users/singup";
    public static final String FB_URL = "https://api.example/admin/gamerestapinew/index.php/users/facebooklogin";
    public static final String LOGIN_WITH_FACEBOOK = "login_with_facebook";
    public static final String DATABASE_NAME = "brack_track_db";
    public static final String MATCH_LIST_API = "https://api.example/admin/gamerestapinew/index.php/users/matchList";
    /**
     * LOGIN_FACEBOOK and LOGIN_EMAIL are distinct single-character values.
     */
    public static final String LOGIN_FACEBOOK = "F";
    public static final String LOGIN_EMAIL = "E";
    public static final String SEND_ME_CODE_API = "https://api.example/admin/gamerestapinew/index.php/users/forgetpassword";
    public static final String RESET_PASSWORD_API = "https://api.example/admin/gamerestapinew/index.php/users/update_password";
    public static final String GAME_TYPE_API = "https://api.example/admin/gamerestapinew/index.php/users/getgames";
    /**
     * Not final, so any code may change it. Because it is static, the change is seen process-wide
     * until the class is loaded again with its initial true.
     */
    public static boolean SPLASH_SHOULD_VISIBLE = true;
    public static final int DATABASE_VERSION = 1;
    public static final String GAME_INFO = "game_info";
    public static final String LOGIN_API = "https://api.example/admin/gamerestapinew/index.php/users/login";
    public static final String GAME_TYPE = "game_type";
    public static final String REGISTRATION_API = "https://api.example/admin/gamerestapinew/index.php/users/singup";
    public static final int OLD_USER_COUNT = 277;
    public static final String NOTIFICATIONS_COUNT = "notification_count";

    public static final String RESEND_CODE = "resend_code";

    /**
     * Mutable list shared by the whole process. ArrayList is not synchronized, so writes from one
     * thread and reads from another need outside coordination.
     */
    public static ArrayList<Contact> contactList = new ArrayList<>();

    /**
     * Reports only whether the active network says it is connected, not whether any server is
     * reachable. getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isInternetAvailable(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mActiveNetwork = mConnectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, such as in airplane
        // mode, which counts as offline.
        if (mActiveNetwork != null) {
            return mActiveNetwork.isConnected();
        }
        return false;
    }
}
