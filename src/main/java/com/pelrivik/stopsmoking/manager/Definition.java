/*
 * Gathers the app's shared constants in one class. These are stored-value keys; request codes for
 * activities, popups and permissions; result codes; database file, table and column names; intent
 * actions and flag sets; notification IDs; font indexes and asset paths; and small int codes for
 * list, post, reminder and animation types. Most fields are final. The debug and admin switches,
 * the server URL and the database name, table and version are plain statics that any code can
 * reassign at run time, and every later reader sees the change.
 */
package com.pelrivik.stopsmoking.manager;

import android.content.Intent;

public class Definition {
	/**
	 * Passed by DBManager's helper to SQLiteOpenHelper; DATABASE_VERSION further down is a
	 * separate field that DBManager does not read.
	 */
	public static final int DB_VERSION = 1;

	public static final String NEW_DATE = "new_date";
	public static final String POSTVIEW_NUM = "postview_num";
	public static final String LOG_IN_STATE = "login_state";

	/**
	 * Not final, so they can be flipped at run time and are read fresh each time rather than
	 * inlined.
	 */
	public static boolean DEBUG_MODE = false;
	public static boolean ADMIN_MODE = false;

	/**
	 * Final String constants are copied into every class that reads them at compile time, so
	 * changing one needs those classes rebuilt; SERVER_URL, being non-final, is read at run time
	 * instead.
	 */
	public static final String SSL_URL = "https://server.example/";
	public static final String COMMON_URL = "http://server.example/";
	/**
	 * Base URL of the app's server, read by RetrofitCreator and RetrofitSSLCreator. Not final, so
	 * it can point at another server (the stand-in on 127.0.0.1 in tests and the start).
	 */
	public static String SERVER_URL = "https://api-server.example/";
	/**
	 * These share numbers with request codes, such as 1000 with REQ_LOGIN_ACTIVITY, so compare
	 * result values only against these and request values only against REQ_ codes.
	 */
	public static final int ERR_FAILED           = 9900; // 실패
	public static final int ERR_INVALID_PARAMETER = 1001; // 유효하지 않은 입력변수
	public static final int ERR_SUCCESS           = 0;    // 성공
	public static final int ERR_MISSING_PARAMETER = 1000; // 누락된 입력변수 존재

	/**
	 * onActivityResult tells results apart only by this number, so the REQ_ codes must stay
	 * distinct; every REQ_ value in this class differs from every other.
	 */
	public static final int REQ_LOGIN_ACTIVITY = 1000;
	public static final int REQ_BACKGROUND_ACTIVITY = 1003;
	public static final int REQ_PROFILE_ACTIVITY = 1005;
	public static final int REQ_RE_SIGNOUT_ACTIVITY = 1006;
	public static final int REQ_POST_ACTIVITY = 1010;
	public static final int REQ_ADD_POST_ACTIVITY = 1011;
	public static final int REQ_EDIT_POST_ACTIVITY = 1012;
	public static final int REQ_COMMENT_ACTIVITY = 1013;
	public static final int REQ_PHOTOVIEW_ACTIVITY = 1014;
	public static final int REQ_CHANGE_NICKNAME_ACTIVITY = 1015;
	public static final int REQ_SETTING_ACTIVITY = 1016;
	public static final int REQ_SIDE_MENU = 1017;
	public static final int REQ_TAG_SIDE_MENU = 1018;
	public static final int REQ_TAG_ACTIVITY = 1019;
	public static final int REQ_EDITOR_TEXT = 1020;
	public static final int REQ_EDITOR_GIF = 1021;
	public static final int REQ_EDITOR_LINK = 1022;
	public static final int REQ_EDITOR_TAG = 1023;
	public static final int REQ_UPDATE_FROM_GAMEON = 1070;
	public static final int REQ_FOLLOWING_ACTIVITY = 1071;
	public static final int REQ_FOLLOWING_POST_ACTIVITY = 1072;
	/**
	 * The popup codes are not kept in numeric order (1998 and 1999 come before 1049); only
	 * distinctness matters, so check the whole class before adding one.
	 */
	public static final int REQ_POPUP_GUIDE = 1998;
	public static final int REQ_POPUP_QUALITY = 1999;
	public static final int REQ_POPUP_LOGIN = 1049;
	public static final int REQ_IMAGE_PICKER = 1052;
	public static final int REQ_POPUP_UPDATE = 1053;
	public static final int REQ_POPUP_REVIEW = 1054;
	public static final int REQ_POPUP_FRIEND = 1055;
	public static final int REQ_POPUP_RECORD_DELETE = 1056;
	public static final int REQ_POPUP_MENU = 1061;
	public static final int REQ_POPUP_START = 1062;
	public static final int REQ_POPUP_DELETE_POST = 1063;
	public static final int REQ_POPUP_COMMENT_MENU = 1064;
	public static final int REQ_POPUP_PURCHASE_PRODUCT = 1065;
	public static final int REQ_POPUP_GIFTBOX = 1066;
	public static final int REQ_POPUP_IMAGE_SEND = 1067;
	public static final int REQ_POPUP_SELECTION_OVERLAY = 1068;
	public static final int REQ_POPUP_SELECTION = 1080;
	public static final int REQ_POPUP_NOTICE = 1081;

	public static final int REQ_SHOP_PURCHASE_CASH = 3010;
	public static final int REQ_SHOP_PURCHASE_PRODUCT = 3020;
	public static final int REQ_SHOP_PURCHASE_BONUS = 3030;
	public static final int REQ_SHOP_PURCHASE_RECASH = 3040;

	/**
	 * Permission and settings codes occupy 4000 to 4009; no constant here takes 4003.
	 */
	public static final int REQ_NOTIFICATION_PERMISSION = 4000;
	public static final int REQ_OVERAPPS_PERMISSION = 4001;
	public static final int REQ_BATTERY_SETTING = 4002;
	public static final int REQ_NOTIFICATION_SETTINGS = 4004;
	public static final int REQ_MANAGE_OVERLAY_PERMISSION = 4005;
	public static final int REQ_BATTERY_IGNORE_SETTINGS = 4006;
	public static final int REQ_RETRY_PERMISSIONS = 4007;
	public static final int REQ_RETRY_BATTERY = 4008;
	public static final int REQ_RETRY_OVERLAY = 4009;

	public static final int REQ_H2M_AD = 5000;
	public static final int REQ_H2M_AD_CONFIRM = 5001;
	public static final int REQ_H2M_AD_INSTALL = 5002;
	public static final int REQ_H2M_AD_AGREEMENT = 5003;

	/**
	 * Destination codes 0 to 6; they are plain ints, so a value outside this range has no name
	 * here.
	 */
	public static final int MOVE_TO_URL = 0;			// 화면이동
	public static final int MOVE_TO_MYPAGE = 1;			// 마이페이지로 이동
	public static final int MOVE_TO_POST = 2;			// 게시물로 이동
	public static final int MOVE_TO_FRIEND_INVITE = 3;	// 친구초대로 이동
	public static final int MOVE_TO_RANKING = 4;		// 랭킹으로 이동
	public static final int MOVE_TO_REWARD = 5;			// 리워드로 이동
	public static final int MOVE_TO_MISSION = 6;		// 미션으로 이동

	//! Database의 key 값
	public static final String KEY_RECORD_ID = "ID";
	/**
	 * DBManager puts these names into its queries, so they must equal the columns of the
	 * RecordData table in the bundled database; updateRecord and checkRecord also spell StartDate
	 * literally, so renaming this constant alone would not change those queries.
	 */
	public static final String KEY_RECORD_STARTDATE = "StartDate";
	public static final String KEY_RECORD_ENDDATE = "EndDate";
	public static final String KEY_RECORD_PRICE = "SmokePrice";
	public static final String KEY_RECORD_NUM = "SmokeNum";

	// 데이터 키 값
	public static final String FCM_VALUE = "fcm_value";
	/**
	 * Renaming any of these key strings leaves values already saved under the old string unread,
	 * since lookups go by exact text.
	 */
	public static final String FCM_REGISTRATION = "fcm_registration";
	public static final String POPUP_SETTING = "popup_setting";
	public static final String COMMENT_REPORT = "comment_report";
	public static final String COMMENT_ENABLE = "comment_enable";
	public static final String ALARM_COMMENT_ENABLE = "alarm_comment_enable";
	public static final String COMMENT_USER_BLOCK = "comment_user_block";
	public static final String COIN_GET_STAR = "coin_get_star";
	public static final String INAPP_PURCHASED = "inapp_purchased";
	public static final String HEALTH_INFO = "health_info";
	public static final String OPEN_NUM = "open_num_n";
	public static final String ACCESS_KEY = "access_key";
	public static final String USER_ID = "user_id";
	public static final String ACCESS_DATE = "access_date";
	public static final String NICKNAME = "nickname";
	public static final String SELECTED_FONT = "selected_font";
	public static final String BACKGROUND = "background";
	public static final String LOCKSCREEN = "lockscreen";
	public static final String LOCKSCREEN_FRONT = "lockscreen_front";
	public static final String SMOKING_PRICE = "smoking_price";
	public static final String SMOKING_NUM_FOR_DAY = "smoking_num";
	public static final String SHORTCUT_ICON = "shortcut_icon";
	public static final String SMOKE_START_DATE = "smoke_start_date";
	public static final String REMIND_FLAG = "remind_flag";
	public static final String REMIND_OFF_DATE = "remind_off_date";
	public static final String NOTICE_LATEST = "notice_latest";
	public static final String NOTICE_ALARM_FLAG = "notice_alarm_flag";
	public static final String H2M_REWARD_AGREEMENT = "h2m_reward_agreement";
	public static final String COIN_POST = "coin_post";
	public static final String COIN_FUN = "coin_fun";
	public static final String VIDEO_MULTIPLE = "video_multiple";
	public static final String STAR_POST = "star_post";
	public static final String STAR_FUN = "star_fun";
	public static final String REVIEW_ENABLE = "review_enable";
	public static final String REVIEW_COUNT = "review_count_nv";
	public static final String GUIDE_HOME = "guide_home";
	public static final String FONT_CHANGE = "font_changed";
	public static final String SETTING_GUIDE_OPEN = "setting_guide_open";
	public static final String SMOKING_POST_10DAYS = "smoking_post_10days";
	public static final String UPDATE_URL = "update_url";
	public static final String UPDATE_VERSION = "update_version";
	public static final String UPDATE_MESSAGE = "update_message";
	public static final String NOTI_PERMISSION_AGREE = "noti_permission_agree";
	public static final String TUTORIAL_INTRO = "tutorial_intro";
	public static final String NOTIFICATION_AGREED = "notification_agreed";

	public static final String AD_ENABLE = "ad_enable_nv";
	public static final String AD_REMOVE_TIME = "ad_remove_time";

	/**
	 * Intent actions match by exact string, so senders and any receiver or manifest filter must
	 * use the same text; the package prefix keeps them apart from other apps' actions.
	 */
	public static final String REMIND_START_ACTION = "com.pelrivik.stopsmoking.REMIND_START";
	public static final String NOTI_RELOAD_ACTION = "com.pelrivik.stopsmoking.NOTI_RELOAD";
	/**
	 * A string key name, unlike the int REQ_ codes.
	 */
	public static final String REQUEST_CODE = "requestCode";

	// 데이터 값
	public static final int LISTTYPE_KEYWORD = 0;    // 커스텀 키워드
	public static final int LISTTYPE_SCRAP = 1;    // 스크랩 기사

	// 알림 채널 아이디
	public static final String NOTIFICATION_CHANNEL = "notification_channel";

	/**
	 * NotificationManager replaces a showing notification when another is posted with the same ID,
	 * so each kind needs its own number.
	 */
	public static final int NOTIFICATION_FCM = 44001;
	public static final int NOTIFICATION_FOREGROUND = 44002;
	public static final int NOTIFICATION_SYSTEM = 44003;


	// black font(노토산스), gungseo(아리따글꼴 궁서체), hanna(한나), yeonsung(이연복연성체), jua(배민주아체), bm_dohyun(배달의민족도현체)
	public static final int FONT_NOTO = 0;
	/**
	 * Indexes 0 to 5 follow the order of the font list in the comment above; they are not indexes
	 * into the path constants below.
	 */
	public static final int FONT_GUNGSEO = 1;
	public static final int FONT_HANNA = 2;
	public static final int FONT_YEONSUNG = 3;
	public static final int FONT_JUA = 4;
	public static final int FONT_DOHYUN = 5;

	/**
	 * Relative paths with no leading slash, the form AssetManager opens files by, as DBManager
	 * does with its database/ path; only Noto, Hanna and Nanum Myeongjo have a bold file here.
	 */
	public static final String FONT_NOTO_REGULAR = "fonts/NotoSans-Regular.otf";
	public static final String FONT_NOTO_BOLD = "fonts/NotoSans-Bold.otf";
	public static final String FONT_HANNA_REGULAR = "fonts/hanna.otf";
	public static final String FONT_HANNA_BOLD = "fonts/hanna_bold.otf";
	public static final String FONT_YEONSUNG_REGULAR = "fonts/yeonsung.otf";
	public static final String FONT_JUA_REGULAR = "fonts/jua.otf";
	public static final String FONT_DOHYUN_REGULAR = "fonts/bm_dohyun.otf";
	public static final String FONT_NANUMMYUNGJO_REGULAR = "fonts/NanumMyeongjo.otf";
	public static final String FONT_NANUMMYUNGJO_BOLD = "fonts/NanumMyeongjoBold.otf";


	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward and delivers the
	 * intent to its onNewIntent instead of creating another; NO_USER_ACTION stops onUserLeaveHint
	 * from firing on the activity being left.
	 */
	public static final int INTENT_FLAG = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION;
	/**
	 * NEW_TASK with CLEAR_TASK removes every activity of the target task and starts the target as
	 * its new root; CLEAR_TASK has effect only alongside NEW_TASK, which also lets a non-activity
	 * context start activities.
	 */
	public static final int INTENT_NEW_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK;
	/**
	 * Same task reset as INTENT_NEW_FLAG, but without NO_USER_ACTION, so the activity being left
	 * does get onUserLeaveHint.
	 */
	public static final int INTENT_REMIND_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;


	/**
	 * DB_NAME names both the file under the app's databases directory and the asset under
	 * database/ that DBManager copies, so the two must stay equal; the table name goes straight
	 * into DBManager's SQL.
	 */
	public static String DB_NAME = "apps.sqlite";
	public static String DATABASE_RECORD_TABLE = "RecordData";
	public static int DATABASE_VERSION = 1;

	public static final int REMIND_NONE = 0; // 금연앱 리마인드 설정 안함
	public static final int REMIND_FIRSTSCREEN = 1; // 금연앱 리마인드 설정

	public static final int REMIND_FREQ_ALL = 0;
	public static final int REMIND_FREQ_1HR = 1;
	public static final int REMIND_FREQ_1TIMES = 2;

	public static final int POST_TYPE_TEXT = 0;
	public static final int POST_TYPE_IMAGE = 1;
	public static final int POST_TYPE_LINK = 2;
	public static final int POST_TYPE_VIDEO = 2;

	public static final int VIEWTYPE_LINEAR = 0;
	public static final int VIEWTYPE_GRID = 1;
	public static final int VIEWTYPE_LIST = 2;

	public static final int SUBJECT_MAIN = 0;
	public static final int SUBJECT_SUB = 1;

	public static final int PERMISSION_NOTIFICATION = 0;
	public static final int PERMISSION_DRAW_OVERLAYS = 1;
	public static final int PERMISSION_IG_BATTERY_OPTIMIZATION = 2;

	public static final int POPUP_SETTING_GET_PROCESS = 0;
	public static final int POPUP_SETTING_USER_STATS = 1;
	public static final int POPUP_SETTING_GET_PROC = 2;

	/**
	 * Ad types continue at 3 to 5 after the view types 0 to 2, so the two sets never share a
	 * number.
	 */
	public static final int ADTYPE_LINEAR = 3;
	public static final int ADTYPE_GRID = 4;
	public static final int ADTYPE_LIST = 5;

	/**
	 * These request codes sit in the 2000 range, apart from the other groups; 2502 is listed after
	 * 2507, but no two numbers collide.
	 */
	public static final int REQ_EMULATOR_USAGE = 2060;
	public static final int REQ_REWARD_ADS = 2504;
	public static final int REQ_POPUP_SETTING_ALARM = 2505;
	public static final int REQ_REMIND_GUIDE = 2506;
	public static final int REQ_OVERLAY_SETTINGS = 2507;
	public static final int REQ_NOTIFICATION_SELECTION = 2502;

	public static final int ANI_FLAG_NOANIM = 0;
	public static final int ANI_FLAG_FADEIN = 1;
	public static final int ANI_FLAG_SIDE_ENTER = 2; // 기본 appear, disappear
	public static final int ANI_FLAG_SIDE_ENTER_LEFT = 3; // screen left, right
}
