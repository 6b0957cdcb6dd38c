/*
 * Central table of server endpoint strings, share-page URL templates, app keys and a few app-wide
 * settings. Each endpoint is written out in full rather than built from Base_URL, so moving to
 * another host means editing every entry. Most entries are final, but PingPayKey, SMS_INTERVAL and
 * isDebug are plain public statics that any code can reassign at runtime.
 */
package com.android.app.sheying.utils;

public class Constants {

	// 获得单一登录key
	public static final String GetToken_URL = "http://203.0.113.10/dev/index.php?s=/Api/Rong/getToken/";

	/**
	 * Base stops before the script, while Base_URL ends at "?" so a route given as an s= parameter
	 * can follow it.
	 */
	public static final String Base = "http://203.0.113.10/dev";
	public static final String Base_URL = "http://203.0.113.10/dev/index.php?";
	/**
	 * Route text is written exactly as the server takes it, with mixed letter case such as
	 * api/user and Api/User. Entries differ only by the s= value.
	 */
	public static final String Login_URL = "http://203.0.113.10/dev/index.php?s=/api/user/login/";
	public static final String Register_URL = "http://203.0.113.10/dev/index.php?s=/api/user/register/";
	public static final String Check_URL = "http://203.0.113.10/dev/index.php?s=/api/user/CodeCheck/";
	public static final String UpdatePwd_URL = "http://203.0.113.10/dev/index.php?s=/api/user/EditPwd/";
	public static final String UpdatePwd_URL2 = "http://203.0.113.10/dev/index.php?s=/Api/User/Upasswd/";
	/**
	 * Holds the same address as UserAbout_URL, so changing one leaves the other pointing at the
	 * old route.
	 */
	public static final String LoadGroup_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/UserAbout/";
	/**
	 * Same address as GroupQuit_URL.
	 */
	public static final String QuitGroup_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/GroupQuit/";
	/**
	 * Same address as GroupDetails_URL.
	 */
	public static final String GroupInfo_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/GroupDetails/";
	public static final String LoadUser_URL = "http://203.0.113.10/dev/index.php?s=/Api/User/UserInfo/";
	public static final String LoadFriend_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/MyFriends/";
	public static final String ListBlack_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Blacklist/";
	public static final String GroupDetails_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/GroupDetails/";
	public static final String GroupQuit_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/GroupQuit/";
	public static final String UpdateGroup_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/UserAboutEdit/";
	public static final String GroupComments_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Comment/";
	public static final String AddComments_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/CommentAdd/";
	public static final String AddGroup_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/GroupAdd/";
	public static final String DismissGroup_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/GroupDismiss/";
	public static final String AddFriend_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/FriendAdd/";
	public static final String RemoveFriend_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/FriendDel/";
	public static final String UserAbout_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/UserAbout/";
	public static final String AddBlack_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/BlacklistAdd/";
	public static final String RemoveBlack_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/BlacklistRemove/";
	public static final String Feedback_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Feedback/";
	public static final String CreateGroup_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/UserAboutAdd/";

	public static final String SearchCH_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Chowhound/";
	public static final String SearchFriend_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/SearchUser/";

	public static final String SetUser_URL = "http://203.0.113.10/dev/index.php?s=/Api/User/SetUser/";
	public static final String SetHeader_URL = "http://203.0.113.10/dev/index.php?s=/Api/User/HeaderDefault/";
	public static final String UploadHeader_URL = "http://203.0.113.10/dev/index.php?s=/Api/User/UploadHeader/";
	public static final String DelHeader_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/DelAlbum/";
	public static final String SetLable_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/SetLabel/";
	public static final String LoadLable_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Label/";
	public static final String MyLoadLable_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/MyLabel/";
	public static final String LoadPricture_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Pricture/";

	public static final String XingQQ_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/SearchUserByMysql/";
	public static final String MailList_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/MailList/";
	public static final String EmailSend_URL = "http://203.0.113.10/dev/index.php?s=/api/user/EmailSend/";
	public static final String EmsSend_URL = "http://203.0.113.10/dev/index.php?s=/api/user/SmsSend/";

	public static final String BossAbout_URL = "http://203.0.113.10/dev/index.php?s=/Api/AboutDinner/BossAbout/";

	/**
	 * Two restaurant lookups exist: a Lists route here and a search route on the next line.
	 */
	public static final String CtSearch_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/Lists/";
	public static final String CtSearch2_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/search/";
	/**
	 * Area route, separate from the restaurant routes above.
	 */
	public static final String CtSearch_QY_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Area/";
	public static final String CtDetail_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/Details/";
	public static final String CtIsCollection_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/IsCollection/";
	public static final String CollectionList_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/Collection/";
	public static final String CollectionAdd_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/CollectionAdd/";
	public static final String CollectionDel_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/CollectionDel/";
	/**
	 * Unlike most entries, this one ends without a trailing slash.
	 */
	public static final String OrderAdd_URL = "http://203.0.113.10/dev/index.php?s=/Api/Order/Add";// 订餐接口
	/**
	 * Order routes for listing, details, cancelling and payment change follow, all with the same
	 * prefix.
	 */
	public static final String OrderLists_URL = "http://203.0.113.10/dev/index.php?s=/Api/Order/lists/";
	public static final String Orderdetails_URL = "http://203.0.113.10/dev/index.php?s=/Api/Order/details/";
	public static final String OrderCancel_URL = "http://203.0.113.10/dev/index.php?s=/Api/Order/Cancel/";
	public static final String OrderPayChange_URL = "http://203.0.113.10/dev/index.php?s=/Api/Order/OrderPayChange/";

	/**
	 * Recipe type and recipe routes share the Restaurant prefix.
	 */
	public static final String RecipeType_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/RecipeType/";
	public static final String Recipe_URL = "http://203.0.113.10/dev/index.php?s=/Api/Restaurant/Recipe/";

	public static final String DiscountList_URL = "http://203.0.113.10/dev/index.php?s=/Api/Discount/Discount/";// 优惠列表
	public static final String DiscountDetails_URL = "http://203.0.113.10/dev/index.php?s=/Api/Discount/Details/";// 优惠详情
	public static final String ReceiveDiscount_URL = "http://203.0.113.10/dev/index.php?s=/Api/Discount/Receive/";// 领取优惠
	public static final String getRestaurantByDiscountID_URL = "http://203.0.113.10/dev/index.php?s=/Api/Discount/getRestaurantByDiscountID/";// 根据领取到优惠券，选择餐厅
	public static final String MyDiscount_URL = "http://203.0.113.10/dev/index.php?s=/Api/Discount/MyDiscount/";// 我的优惠券
	public static final String TX_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Withdrawals/";//我要提现接口

	/**
	 * Address of the download page.
	 */
	public static final String Down_URL = "http://203.0.113.10/dev/index.php?s=/Api/Index/Down/";//下载页

	
	// 融云 key

	public static final String RY_AppKey = "YOUR_RONGCLOUD_APP_KEY";
	/**
	 * Template with seven %s slots filled in order r, n, p, number, time, d, dis. String.format
	 * with fewer arguments throws MissingFormatArgumentException.
	 */
	public static final String H5_URL_SaiD = "http://203.0.113.10/dev/index.php?s=/Share/Index/Schedule&r=%s&n=%s&p=%s&number=%s&time=%s&d=%s&dis=%s";// 赛点红包H5

	/**
	 * Each remaining share template takes one %s argument: an invite code, group id, discount id
	 * or restaurant id.
	 */
	public static final String H5_URL_QunZYQ = "http://203.0.113.10/dev/index.php?s=/Share/Index/Invitation&code=%s";// 群主邀请H5
	public static final String H5_URL_LaoBYF = "http://203.0.113.10/dev/index.php?s=/Share/Index/AboutDinner&gid=%s";// 老板一方H5
	public static final String H5_URL_YouH = "http://203.0.113.10/dev/index.php?s=/Share/Index/Discount&discount_id=%s";// 优惠信息H5
	/**
	 * The path includes ".html" before the rid parameter, unlike the other templates.
	 */
	public static final String H5_URL_CanT = "http://203.0.113.10/dev/index.php?s=/Share/Index/Restaurant.html&rid=%s";// 餐厅信息H5

	/**
	 * Not final, so it can be changed at runtime.
	 */
	public static String PingPayKey = "YOUR_PINGPP_APP_ID";// ping++ 的key
	/**
	 * 3*60 evaluates to 180. The field is not final, so the wait between verification-code
	 * requests can be changed at runtime.
	 */
	public static int SMS_INTERVAL=3*60; //获取短信验证码间隔
	
	/**
	 * Route used to create a payment charge.
	 */
	public static final String Pay_URL = "http://203.0.113.10/dev/index.php?s=/Api/Pay/create_charge/";//调用ping++接口
	
	
	/**
	 * Starts as true and can be changed by any code, since the field is public and not final.
	 */
	public static boolean isDebug = true;
}
