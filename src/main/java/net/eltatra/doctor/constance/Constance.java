/*
 * Gathers the program's shared compile-time constants: server endpoint strings, fixed share texts,
 * action names, and small integer codes used as keys and type markers. Nothing here holds state or
 * runs code. Every field is static final, and every String is built from literals or other
 * constants, so the compiler copies each value into every class that reads it, and those classes
 * must be recompiled after a change. Endpoints are spread over two hosts, and only some are built
 * from the private base prefixes near the end, so moving a server means editing both literal and
 * derived entries.
 */
package net.eltatra.doctor.constance;

/**
 * It has only static members and declares no constructor, so the implicit public constructor still
 * allows instances, though they would carry no data.
 */
public class Constance {

	public static final String MYAPP = "Eltatra";

	/**
	 * These are floats, so an int dimension compared against them is widened to float first; width
	 * and height share the same limit of 1000.
	 */
	public static final float MAXWIDTH = 1000;
	public static final float MAXHEIGHT = 1000;

	/**
	 * These are full literal URLs. Unlike the entries built later from LOCAL_BASE, a host change
	 * must be made by hand in each literal.
	 */
	public static final String REGISTER_COUNT = "http://203.0.113.10:8680/DoctorAPI/api/user/count";
	/**
	 * It ends with 'guid=' and no value, so the caller appends the id directly after '='. The
	 * 'dpnumber=' entries below have the same shape.
	 */
	public static final String API_ILLCASE_INFO = "http://203.0.113.20:4000/api/illcase/info?guid=";
	/**
	 * This one points at the second host, which also serves the illcase page paths below.
	 */
	public static final String BP_HOME = "http://203.0.113.20:8980/fuwai/patient/home?dpnumber=";
	public static final String FATCH_RECOMMAND_DOCTOR = "http://203.0.113.10:8680/DoctorAPI/api/doctorMatch/doctorMatchList";
	public static final String FATCH_RECOMMAND_DOCTOR_TOTAL = "http://203.0.113.10:8680/DoctorAPI/api/doctorMatch/doctorMatchTotal";
	public static final String FATCH_RECOMMAND_DOCTOR_TOTAL_COUNTS = "http://203.0.113.10:8680/DoctorAPI/api/doctorMatch/getDoctorMatchCounts";
	public static final String FIND_DOCTOR_BY_MANUAL = "http://203.0.113.10:8680/DoctorAPI/api/findDoctor/saveFindDoctor";
	public static final String FIND_DOCTOR_RECORD_LIST = "http://203.0.113.10:8680/DoctorAPI/api/findDoctor/findDoctorRecordList";
	public static final String FIND_DOCTOR_VIEW_AND_NEWUSER = "http://203.0.113.10:8680/DoctorAPI/api/score/findDocViewAndNewuser";
	public static final String FIRST_OPEN_UPLOAD = "http://203.0.113.10:8680/DoctorAPI/api/firstOpenApp/save";
	/**
	 * Each of the four share texts ends with a full-width colon, so it reads as a prefix: the
	 * account number is appended after it. The same short download link is embedded in all four
	 * literals, so changing it means editing each one.
	 */
	public static final String APP_GENERALIZE = "推荐一款很好的医患交流应用软件，像微信一样让你随时与用户交流咨询，并建立和帮助你管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得加我的账号 ：";
	public static final String APP_GENERALIZE_GROUP = "推荐一款很好的医患交流应用软件，像微信一样让医生与用户可以随时交流咨询，并帮助医生建立和管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得加我的账号 ：";
	public static final String APP_GENERALIZE_DOCTOR = "推荐一款很好的医患交流应用软件，像微信一样让您随时与用户交流咨询，并帮助您建立和管理用户档案，赶快来下载试用吧。http://t.cn/R4PqBCz 安装后点击“联系人”模块的右上角标识，可以添加好友，我的账号 ：";
	public static final String APP_GENERALIZE_PATIENT = "推荐一款很好的医患交流应用软件，像微信一样让您随时与医生交流咨询，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得先上传病历，然后点击“添加好友”，加我的医生号 ：";
	/**
	 * The page paths share one host and port. Edit, list, search and select take a dpnumber value,
	 * while info takes a guid, each appended right after '='.
	 */
	public static final String ILLCASE_EDIT_PATH = "http://203.0.113.20:4000/illcase/edit?dpnumber=";
	public static final String ILLCASE_LIST_PATH = "http://203.0.113.20:4000/illcase/list?dpnumber=";
	public static final String ILLCASE_SEARCH_PATH = "http://203.0.113.20:4000/illcase/search?dpnumber=";
	public static final String ILLCASE_SELECT_PATH = "http://203.0.113.20:4000/illcase/select?dpnumber=";
	/**
	 * It differs from API_ILLCASE_INFO only by the missing api segment, so the two reach different
	 * routes on the same host.
	 */
	public static final String ILLCASE_INFO_PATH = "http://203.0.113.20:4000/illcase/info?guid=";
	/**
	 * From here the illcase entries go to the first host's API and carry no query string, unlike
	 * the page paths above.
	 */
	public static final String ILLCASE_INDEX_HOME = "http://203.0.113.10:8680/DoctorAPI/api/illcase/getIndexes";

	public static final String ILLCASE_INDEX_PERSONAL = "http://203.0.113.10:8680/DoctorAPI/api/illcase/getPersonalIndexes";

	public static final String ILLCASE_INFO_LIST = "http://203.0.113.10:8680/DoctorAPI/api/illcase/listWithGuids";

	public static final String ILLCASE_COUNT = "http://203.0.113.10:8680/DoctorAPI/api/illcase/count";

	public static final String ILLCASE_RECOMMAND = "http://203.0.113.10:8680/DoctorAPI/api/illcase/listIllcase";

	/**
	 * Each ADDNUMBER entry ends with '?', so the caller appends a whole query string with the
	 * first pair directly after it. For example, appending id=5 gives info?id=5.
	 */
	public static final String ADDNUMBER_INFO = "http://203.0.113.10:8680/DoctorAPI/api/addnumber/info?";
	public static final String ADDNUMBER_LIST = "http://203.0.113.10:8680/DoctorAPI/api/addnumber/list?";
	public static final String ADDNUMBER_SAVE = "http://203.0.113.10:8680/DoctorAPI/api/addnumber/save?";
	public static final String ADDNUMBER_DELETE = "http://203.0.113.10:8680/DoctorAPI/api/addnumber/delete?";
	public static final String COMMONPHRASE_LIST = "http://203.0.113.10:8680/DoctorAPI/api/commonphrase/list";
	public static final String COMMONPHRASE_SAVE = "http://203.0.113.10:8680/DoctorAPI/api/commonphrase/save";
	public static final String LAST_ILLCASE = "http://203.0.113.10:8680/DoctorAPI/api/illcase/latest";

	public static final String SPLASH_BACK_GROUND = "http://203.0.113.10:8680/DoctorAPI/api/onload/loadimg";

	public static final String MARQUEE_TEXT = "http://203.0.113.10:8680/DoctorAPI/api/promote/marquee";

	public static final String RED_POINT_ACTIVITY = "http://203.0.113.10:8680/DoctorAPI/api/activity/getActivityList";

	public static final String PUBLIC_ROOM_LIST = "http://203.0.113.10:8680/DoctorAPI/api/social/publicrooms";

	public static final String DOCTOR_INCOME = "http://203.0.113.10:8680/DoctorAPI/api/alipay/orders";

	public static final String INCOME = "http://203.0.113.10:8680/DoctorAPI/api/alipay/totalincome";

	public static final String INCOME_LINE_CHART = "http://203.0.113.10:8680/DoctorAPI/api/alipay/incomeStatistics";

	public static final String DOCTOR_DAILY_INFO = "http://203.0.113.10:8680/DoctorAPI/api/score/getIntegralRanking";

	public static final String DOCTOR_DAILY_BUTTON_STATUS = "http://203.0.113.10:8680/DoctorAPI/api/score/getSingInFindFriendShare";

	public static final String DOCTOR_DAILY_MATCH_PATIENT = "http://203.0.113.10:8680/DoctorAPI/api/recommendPatient/getJidsForDoctor";

	public static final String UPDATE_DAILY_VITALITY = "http://203.0.113.10:8680/DoctorAPI/api/point/dopoint";

	public static final String FATCH_RECOMMAND_PATIENT = "http://203.0.113.10:8680/DoctorAPI/api/recommendPatient/getRecommendPatient";

	public static final String FATCH_RECOMMAND_PATIENT_TOTAL_COUNTS = "http://203.0.113.10:8680/DoctorAPI/api/score/getDoctorRankTotalPatient";

	public static final String UPLOAD_AUTH_IMAGE = "http://203.0.113.10:8680/DoctorAPI/api/upload/auth";

	public static final String INVITE_CODE = "http://203.0.113.10:8680/DoctorAPI/api/invitecode/getInviteCode";

	public static final String REGISTER_FATCH_DOCTOR_COMMERCE = "http://203.0.113.10:8680/DoctorAPI/api/user/fatchDoctorCommerce";

	public static final String REGISTER_FATCH_PATIENT_COMMERCE = "http://203.0.113.10:8680/DoctorAPI/api/user/fatchPatientCommerce";

	/**
	 * This verify entry is a literal, while the submit and password-recovery verify entries are
	 * built from LOCAL_BASE. They reach the same server only while LOCAL_BASE matches this
	 * literal's host and port.
	 */
	public static final String CREATE_REGIST_VERIFY_CODE = "http://203.0.113.10:8680/DoctorAPI/api/verify/createRegistVCode";
	
	public static final String DOCTOR_FEE_GET_RANK = "http://203.0.113.10:8680/DoctorAPI/api/price/getPrice";

	public static final String SHARE_PEOPLE_STATISTICS = "http://203.0.113.10:8680/DoctorAPI/api/doctorapishare/share";

	public static final String CREATE_USER_TRACKING = "http://203.0.113.10:8680/DoctorAPI/api/userTracking/createTracking";

	public static final String FETCH_RECOMMAND_USER = "http://203.0.113.10:8680/DoctorAPI/api/recommend/doctorPeer";

	public static final String GET_HOT_WORD = "http://203.0.113.10:8680/DoctorAPI/api/recommendPatient/hotCategory";

	public static final String GET_HOT_WORD_PATIENT_LIST = "http://203.0.113.10:8680/DoctorAPI/api/recommendPatient/getCategoryPatient";

	public static final String SMS_NOTICE = "http://203.0.113.10:8680/DoctorAPI/api/SMSNotice/addFriendNotice";

	public static final String UPLOAD_LOGIN_TRACKING = "http://203.0.113.10:8680/DoctorAPI/api/userTracking/uploadLoginTracking";

	/**
	 * These two sit under a chat path instead of the api path most entries use, as do
	 * SET_PATIENT_CHARGE_TYPE, MAKE_ORDER and CREATE_ORDER_BY_PAY_TYPE below.
	 */
	public static final String GET_CHAT_CHARGE_STATUS_BY_PATIENT = "http://203.0.113.10:8680/DoctorAPI/chat/charge/getChatChargeStatus";
	public static final String GET_CHARGE_STATUS_BY_DOCTOR = "http://203.0.113.10:8680/DoctorAPI/chat/charge/getChargeStatus";
	public static final String GET_NEED_SHOW_GIFT_BOX = "http://203.0.113.10:8680/DoctorAPI/api/gift/checkgift";
	public static final String SEND_GIFT_TO_DOCTOR = "http://203.0.113.10:8680/DoctorAPI/api/gift/sendgift";
	public static final String FIND_BY_GIFT_NUM = "http://203.0.113.10:8680/DoctorAPI/api/gift/findbygiftno";
	public static final String ADD_FRIEND_DESC_LIST = "http://203.0.113.10:8680/DoctorAPI/api/gift/findgift";
	public static final String ADD_FRIEND_STATUS = "http://203.0.113.10:8680/DoctorAPI/api/friend/uploadAddFriend";

	/**
	 * Action names are matched as exact strings, so sender and receiver must use the same
	 * constant. The prefixes vary between entries, so names that look alike are still distinct
	 * actions.
	 */
	public static final String ACTION_PASSWORD_SMS_RECEIVED = "dp.itrigosun.doctor.sms.password.received";
	public static final String ACTION_FRIENDADD = "dp.itrigosun.friendAdd";
	public static final String ACTION_REGIST_SMS_RECEIVED = "dp.itrigosun.doctor.sms.regist.received";

	/**
	 * These two use an upper-case scheme unlike the rest. String matching is case-sensitive, so
	 * the casing is part of the name.
	 */
	public static final String ACTION_SYSTEMMESSAGE_TIP = "TIAYXIN.SYSTEMMESSAGE.TIP_CHANGE";

	public static final String ACTION_USERMESSAGE_TIP = "TIAYXIN.USERMESSAGE.TIP_CHANGE";

	public static final String ACTION_REFRESH_NEW_FRIEND_TIP = "dp.itrigosun.doctor.refresh.newfriend";
	public static final String ACTION_REFRESH_NEW_USER_HEAD = "dp.itrigosun.doctor.refresh.userhead";
	public static final String ACTION_CHAT_OVERDUE = "dp.itrionsun.chatOverdue";
	public static final String ACTION_HOME_PAGER_CLICK = "dp.itrigosun.doctor.home.pager.click";
	public static final String ACTION_REFRESH_HOME_PAGER_DOT = "dp.itrigosun.doctor.refresh.home.pager.dot";
	public static final String ACTION_REFLUSH_DOCTOR_DAILY_BUTTON_STATUS = "dp.itrigosun.doctor.daily.button.status";
	public static final String ACTION_MESSAGE_CHAT_SHOW_GIFT_TIP_TXT = "dp.itrigosun.doctor.messagechat.show.gifttip.txt";
	/**
	 * The two group actions use a prefix of their own. Keep it exactly as written when matching
	 * them.
	 */
	public static final String ACTION_GROUP_MESSAGE = "dp.eltatra.doctor.showGroupMessage";
	public static final String ACTION_GROUP_UPDATA = "dp.eltatra.doctor.updateAvList";

	public static final String ACTION_CATEGORY_SELECTED = "dp.itrigosun.catagory.seleceted";
	public static final String ACTION_CATEGORY_HEAD = "dp.itrigosun.catagory.head";

	public static final String ACTION_BLOOD_PRESSURE = "dp.itrigosun.bloodPressure";
	public static final String ACTION_SESSION = "dp.itrigosun.session";

	public static final String ACTION_EXCHANGE_DETAIL_STATUS_CHANGE = "dp.itrigosun.exchange.detail.status.change";
	public static final String ACTION_EXCHANGE_LIST_STATUS_CHANGE = "dp.itrigosun.exchange.list.status.change";

	public static final String DPBUG = "dpBug";
	public static final String DBVOICE = "dpvoice";
	/**
	 * The page keys take 1, 2 and 3. EDIT_CODE, DAILY_VITALITY_MATCH and
	 * Modules.SOCIAL_ACTIVITY_LIST also equal 1, so codes from different groups collide and must
	 * not be mixed in one switch or map.
	 */
	public static final int KEY_LAYOUT_ID = 3;
	public static final int KEY_SECONDPAGE = 2;
	public static final int KEY_FIRSTPAGE = 1;
	/**
	 * Each pair from here down is consecutive: the two type codes, the null pair, login and
	 * register, and the two sort codes. Compare against the constant itself, since no ordering
	 * links one pair to another.
	 */
	public static final int TYPE_DOCTOR = 4608;
	public static final int TYPE_PATIENT = 4609;
	public static final int TYPE_ISNULL = 1192722;
	public static final int TYPE_NOTNULL = 1192723;
	public static final int USER_LOGIN = 1192224;
	public static final int USER_REGISTER = 1192225;
	public static final int FRIENDSORT = 18108707;
	public static final int PATIENTSORT = 18108708;
	public static final int EDIT_CODE = 1;

	/**
	 * The daily vitality kinds run from 1 to 3, and a value outside that range matches none of
	 * them.
	 */
	public static final int DAILY_VITALITY_MATCH = 1;
	public static final int DAILY_VITALITY_SHARE = 2;
	public static final int DAILY_VITALITY_SIGN = 3;

	/**
	 * Renaming this, or either database name below, leaves data already stored under the old name
	 * out of reach through the new constant.
	 */
	public static final String PREFS_NAME = "dp_prefs";

	public static final String MESSAGE_ID = "messageID";

	/**
	 * This uses a different port of the first host and lies outside the API path.
	 */
	public static final String DEFAULT_AVATAR = "http://203.0.113.10:8780/DoctorAdmin/img/default_avatar.jpg";

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String CITY_DATABASE_NAME = "publicdata";

	public static final String OFFICE_DATABASE_NAME = "office";

	public static final String DEFAULT_SHARE_IMAGE = "http://www.medchat.example/images/share.png";

	/**
	 * The parameters are already percent-encoded inside a nested value, so use the string as is.
	 * Encoding it again would turn each %3D into %253D and each %26 into %2526.
	 */
	public static final String WC_SHARE = "http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_QQ_APP_ID&from=singlemessage&isTimeline=false&actionFlag=0&params=pname%3Dnet.eltatra.doctor%26versioncode%3D95%26actionflag%3D0%26channelid%3D&isappinstalled=0";
	/**
	 * It holds the same literal as APP_ID, but as a separate constant; changing one leaves the
	 * other unchanged.
	 */
	public static final String WXPAY_APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String WECHAT_QRCODE = "http://wechatgateway.medchat.example/qrcode";

	/**
	 * LOCAL_BASE is scheme, host and port only. EXCHANGE_BASE adds the API root and a trailing
	 * slash, so its suffixes start without a slash, for example giving
	 * DoctorAPI/api/exchange/prepayInfo. Suffixes on LOCAL_BASE start with '/'. Mixing the two
	 * styles gives a doubled or missing slash.
	 */
	private static final String LOCAL_BASE = "http://203.0.113.10:8680";
	private static final String EXCHANGE_BASE = "http://203.0.113.10:8680/DoctorAPI/";
	public static final String EXCHANGE_INFO = EXCHANGE_BASE + "api/exchange/prepayInfo";
	public static final String EXCHANGE_SAVE = EXCHANGE_BASE + "api/exchange/prepaySave";
	public static final String EXCHANGE_PAY_NOTIFY = EXCHANGE_BASE + "api/alipay/exchangenotify";
	/**
	 * It sits with the exchange entries only because it reuses EXCHANGE_BASE; its path is under
	 * userTracking.
	 */
	public static final String UPLOAD_AUTH_TRACKING = EXCHANGE_BASE + "api/userTracking/uploadAuthTracking";

	public static final String SET_PATIENT_CHARGE_TYPE = LOCAL_BASE + "/DoctorAPI/chat/charge/setChargeStatus";
	public static final String MAKE_ORDER = LOCAL_BASE + "/DoctorAPI/chat/charge/getOrder";

	public static final String SEND_MESSAGE_TEMPLATE_LIST = LOCAL_BASE + "/DoctorAPI/api/doctorapisms/sendMessage";
	public static final String GET_EXCHANGE_LIST_BY_DPNUMBER = LOCAL_BASE + "/DoctorAPI/api/exchange/prepayExchangeList";
	public static final String UPLOAD_USER_TRACKING_USER_INFO = LOCAL_BASE + "/DoctorAPI/api/userTracking/uploadUserInfo";
	public static final String UPLOAD_USER_TRACKING_REGIST_INFO = LOCAL_BASE + "/DoctorAPI/api/userTracking/uploadRegist";
	/**
	 * Both SMS entries are literals on the second host at another port, so they do not follow
	 * LOCAL_BASE.
	 */
	public static final String SEND_SMS = "http://203.0.113.20:8981/smsgateway/smscallback/send";
	public static final String SEND_SMS_DP = "http://203.0.113.20:8981/smsgateway/smscallback/sendtodp";
	public static final String RECOMMAND_USER_FETCH = LOCAL_BASE + "/DoctorAPI/api/recommend/user";
	public static final String CREATE_ORDER_BY_PAY_TYPE = LOCAL_BASE + "/DoctorAPI/chat/charge/pay";
	public static final String UPLOAD_IMAGE_PATH = LOCAL_BASE + "/DoctorAPI/api/upload/images";
	public static final String CHECK_INVITE_CODE = LOCAL_BASE + "/DoctorAPI/api/invitecode/checkInviteCode";
	public static final String GEN_MY_INVITE_CODE = LOCAL_BASE + "/DoctorAPI/api/invitecode/genInviteCodeByPhone";
	public static final String SAVE_INVITE_RECORD = LOCAL_BASE + "/DoctorAPI/api/invitecode/saveInviteRecordByPhone";
	public static final String UPDATE_INVITE_RECORD = LOCAL_BASE + "/DoctorAPI/api/invitecode/updateInviteRecord";
	public static final String REPLACE_PASSWORD = LOCAL_BASE + "/DoctorAPI/api/verify/replacePassword";
	public static final String SUBMIT_REGIST_VERIFY_CODE = LOCAL_BASE + "/DoctorAPI/api/verify/verifyRegistCode";
	public static final String GET_FIND_PASSWORD_VCODE = LOCAL_BASE + "/DoctorAPI/api/verify/createVCode";
	public static final String SUBMIT_FIND_PASSWORD_VCODE = LOCAL_BASE + "/DoctorAPI/api/verify/verifyCode";
	/**
	 * The property entries share one user/property path and differ only in the last segment: one,
	 * save, list and all.
	 */
	public static final String GET_KV_ONE = LOCAL_BASE + "/DoctorAPI/api/user/property/one";
	public static final String SVAE_FEE = LOCAL_BASE + "/DoctorAPI/api/user/property/save";
	public static final String GET_FEE_LIST = LOCAL_BASE + "/DoctorAPI/api/user/property/list";

	public static final String GET_ALL_FEE = LOCAL_BASE + "/DoctorAPI/api/user/property/all";
	public static final String PROFESSOR_LIST = LOCAL_BASE + "/DoctorAPI/api/user/professorlist";
	public static final String RECOMMAND_PROFESSOR = LOCAL_BASE + "/DoctorAPI/api/user/recommandprofessor";
	public static final String MODULE_RESOURCE = LOCAL_BASE + "/DoctorAPI/api/module/resources";

	/**
	 * The query already carries a fixed type parameter, so any further parameter is joined with
	 * '&', not '?'. It also uses its own port.
	 */
	public static final String SCAN_AUTO_ADD_FRIENDS = "http://203.0.113.10:9090/plugins/boshregist/relation?type=addbydpnumber";

	/**
	 * These codes are Strings, not ints, so comparing them with a numeric id needs a conversion;
	 * Integer.parseInt gives 9914 and 9915.
	 */
	public static final String SESSIONDISSCUSS = "9914";
	public static final String SESSIONRECOMMAND = "9915";

	/**
	 * It is LOCAL_BASE plus '/', so the two entries below append their paths without a leading
	 * slash.
	 */
	public static final String SERVICE_PREFIX = LOCAL_BASE + "/";

	/**
	 * The ${dpnumber} token is plain text, since Java does no substitution here. The caller must
	 * replace it, for example with String.replace, or the request carries the literal token.
	 */
	public static final String FIND_JUMP_PAGE_REDPACKAGE = SERVICE_PREFIX
			+ "DoctorAPI/api/activity/userInviteRedPackage?dpnumber=${dpnumber}";

	/**
	 * It ends with 'actionId=' and no value, so the id is appended directly; appending 7 gives
	 * actionId=7.
	 */
	public static final String FIND_BY_HOME_PAGE_REDPACKAGE = SERVICE_PREFIX
			+ "DoctorAPI/api/actionDesc/getActionStatus?actionId=";



}
