/*
 * Wraps a NetworkCenter obtained at construction and offers one method per server operation. Each
 * method passes its arguments through unchanged and returns NetworkCenter's boolean result. The
 * constructor calls initNetwork and StopNetServiceProxy calls uninitNetwork, so requests belong
 * between those two calls. Most request methods hand the caller's INetServiceResponse straight to
 * the center and never invoke it themselves. A few send with a null callback instead, and
 * SetMicroMsgNotify registers a standing callback on the center. The IErrorReport given to the
 * constructor goes to NetworkCenter.GetInstance along with the addresses, and traffic counters and
 * connection state are read through the same center.
 */
package com.bravinix.aidl;

import android.util.Log;

import com.bravinix.network.NetworkCenter;
import com.bravinix.network.PublicEnum;
import com.lanravik.imhere.entity.ClientADOperate;
import com.lanravik.imhere.entity.ClientAttentionUser;
import com.lanravik.imhere.entity.ClientCarNavigationACK;
import com.lanravik.imhere.entity.ClientFindFriend;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.ClientMicroMessage;
import com.lanravik.imhere.entity.ClientModifyUserInfo;
import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.entity.ClientUserRegister;
import com.lanravik.imhere.entity.DelPOIParam;
import com.lanravik.imhere.entity.FeedbackParam;
import com.lanravik.imhere.entity.IbuyCarInfo;
import com.lanravik.imhere.entity.MyFavoriteListParam;
import com.lanravik.imhere.entity.MyFavoritePOIParam;
import com.lanravik.imhere.entity.ReqFixedPoiData;
import com.lanravik.imhere.entity.ReqMicroMsgInfoParams;
import com.lanravik.imhere.entity.ReqNavigation;
import com.lanravik.imhere.entity.ReqNewVersionParam;
import com.lanravik.imhere.entity.ReqSendBlog;
import com.lanravik.imhere.entity.ReqUploadFile;
import com.lanravik.imhere.entity.SaveWallpaperParam;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.entity.WallpaperMessage;

/**
 * Holds no state besides the center reference, so each method's threading, queuing and failure
 * handling come from NetworkCenter.
 */
public class NetworkCenterProxy {
	/**
	 * Log tag, used only by UserLoginAsync's thread-id trace.
	 */
	private final static String TAG = "DataCenterService-NetworkCenterProxy";
	
	/**
	 * Assigned once in the constructor and never reassigned or null-checked; every method
	 * dereferences it.
	 */
	private NetworkCenter mNetworkCenter = null;
	
	/**
	 * The five address values and the error callback go only to NetworkCenter.GetInstance, and the
	 * proxy keeps none of them. GetInstance decides whether a second proxy gets its own center or
	 * a shared one.
	 */
	public NetworkCenterProxy(String strConnectIP, int nPort, String strBizAddr, String strWebBusinessAddr,
			String strWebFileAddr, IErrorReport ErrorReportCallback){
		mNetworkCenter = NetworkCenter.GetInstance(strConnectIP, nPort, 
				strBizAddr, strWebBusinessAddr, strWebFileAddr, ErrorReportCallback);
		// Networking is started here, so a proxy is live as soon as it is constructed; there is no
		// separate start method.
		mNetworkCenter.initNetwork();
		
	}
	
	/**
	 * Undoes the constructor's initNetwork call, but the field is kept, so later request calls
	 * still reach the same center after this runs.
	 */
	public void StopNetServiceProxy() {
		mNetworkCenter.uninitNetwork();
	}
	
	public boolean UserLoginAsync(ClientLogin userInfo, 
			INetServiceResponse callBack) {
		// Records the id of the thread that issues the login; apart from this line the call
		// forwards like every other request method.
		Log.i(TAG, "-------" + Thread.currentThread().getId());
		return this.mNetworkCenter.RequestLogin(userInfo, callBack);	 
	}
	
	/**
	 * bSystemType is passed through as a byte with no range check here.
	 */
	public boolean UserLoginOutAsync(int nUserID, byte bSystemType, 
			INetServiceResponse callBack) {
		return this.mNetworkCenter.RequestUserLoginOut(nUserID, bSystemType, callBack);
	}
	public boolean GetAttentionUserAsync(ClientAttentionUser AttentionUser,
			INetServiceResponse callBack) {
		return this.mNetworkCenter.RequestAttentionUser(AttentionUser, callBack);
	}

	/**
	 * Takes the same ClientADOperate type as AddReduceBlackListAsync but forwards to a different
	 * NetworkCenter request.
	 */
	public boolean AddReduceAttentionUserAsync(ClientADOperate ADAttention,
			INetServiceResponse callBack) {
		return this.mNetworkCenter.RequestADAttentionUser(ADAttention, callBack);
	}
	
	public boolean GetUserDealInfoAsync(int nUserID, 
			INetServiceResponse callBack) {
		return this.mNetworkCenter.RequestUserDealInfo(nUserID, callBack);
	}
	
	public boolean FindFriendAsync(ClientFindFriend reqFindFriend,
			INetServiceResponse callBack) {
		return mNetworkCenter.RequestFindFriend(reqFindFriend, callBack);
	}
	
	/**
	 * The target method lacks the Request prefix the others use, but arguments and result pass
	 * through the same way.
	 */
	public boolean AddReduceBlackListAsync(ClientADOperate reqADOperate,
			INetServiceResponse callBack) {
		return mNetworkCenter.AddReduceBlackList(reqADOperate, callBack);
	}
	
	public boolean  ModifyUserInfoAsync(ClientModifyUserInfo reqModifyInfo,
			INetServiceResponse callBack) {
		return mNetworkCenter.RequestModifyUserInfo( reqModifyInfo, callBack);
	}
	
	/**
	 * Registers a callback rather than sending a request. A null callback is rejected with false
	 * before NetworkCenter is touched, so any earlier registration stays as it was.
	 */
	public boolean  SetMicroMsgNotify(INetServiceResponse callBack) {
		if (callBack == null) {
			return false;
		}
		else {
			mNetworkCenter.SetMicroMsgNotify(callBack);
		}
		// True only means the callback was handed over; any result of SetMicroMsgNotify is not
		// consulted.
		return true;
	}
	
	/**
	 * Sends with a null callback, so no per-request response comes back through this path; the
	 * boolean is the caller's only feedback.
	 */
	public boolean SendMicroMsgAsync(ClientMicroMessage reqMicroMessage) {
		return mNetworkCenter.RequestSendMicroMsg(reqMicroMessage, null);
	}

	/**
	 * Like SendMicroMsgAsync, passes null as the callback; the parameter keeps that method's name
	 * but its type here is WallpaperMessage.
	 */
	public boolean SendWallpaperMsg(WallpaperMessage reqMicroMessage) {
		return mNetworkCenter.RequestSendWallpaperMsg(reqMicroMessage, null);
	}
	
	/**
	 * Also sends with a null callback, this time for a ClientCarNavigationACK payload.
	 */
	public boolean SendCarNavigationMsg(ClientCarNavigationACK reqMicroMessage) {
		return mNetworkCenter.RequestSendCarNavigationMsg(reqMicroMessage, null);
	}

	/**
	 * Unlike the three send methods above, this one forwards the caller's callback.
	 */
	public boolean SendSituFortificationMsg(ClientSituFortification reqMicroMessage, INetServiceResponse callBack) {
		return mNetworkCenter.RequestSendSituFortificationMsg(reqMicroMessage, callBack);
	}

	/**
	 * Pairs by name with SendSituFortificationMsg but carries only nUserID, no
	 * ClientSituFortification object.
	 */
	public boolean SendGetSituFortificationMsg(int nUserID, INetServiceResponse callBack) {
		return mNetworkCenter.RequestSendGetSituFortificationMsg(nUserID, callBack);
	}

	/**
	 * Sends with a null callback, like the send methods above.
	 */
	public boolean GetLoginOffMsgAsync(int nUserID) {
		return mNetworkCenter.GetLoginOffMicroMsg(nUserID, null);
	}
	
	/**
	 * Overlaps by name with CheckUpdateVersion further down, but the two forward to different
	 * NetworkCenter requests with different arguments.
	 */
	public boolean CheckNewVersion(ReqNewVersionParam param, INetServiceResponse callBack) {		
		return mNetworkCenter.RequestNewVersion(param, callBack);
	}
	
	/**
	 * One of several registration entry points: this one takes a ClientUserRegister object, while
	 * registerByPhone and registerByEmail pass loose strings to their own requests.
	 */
	public boolean UserRegisterAsyn( ClientUserRegister info, INetServiceResponse callBack) {
		return mNetworkCenter.requestRegister(info, callBack);
	}
	
	/**
	 * isVisitCount is an int forwarded as is, like the same-named argument of the wallpaper
	 * methods below.
	 */
	public boolean GetSafetyRelatInfoAsync(int nUserID, int isVisitCount, INetServiceResponse callBack) {
		return mNetworkCenter.RequestSafetyRelatInfo(nUserID, isVisitCount, callBack);
	}
	public boolean GetMicroMsgInfoAsync(ReqMicroMsgInfoParams reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestMicroMsgInfo(reqParams, callBack);
	}
	
	public boolean SendBlogAsync(ReqSendBlog reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestSendBlog(reqParams, callBack);
	}


	/**
	 * strUserID is a String here, unlike the int user ids of the earlier methods; nType is passed
	 * through unchecked.
	 */
	public boolean CheckOnlyUserIDAysnc(String strUserID, int nType, INetServiceResponse callBack) {
		return mNetworkCenter.RequestCheckOnlyUserID(strUserID, nType, callBack);
	}


	/**
	 * strQueryTime is forwarded as a raw String; the proxy checks no format.
	 */
	public boolean QueryCarLastTrackInfoAsync(int nUserID, String strQueryTime, INetServiceResponse callBack) {
		return mNetworkCenter.RequestQueryCarLastTrackInfo(nUserID, strQueryTime, callBack);
	}


	/**
	 * The ReqUploadFile is handed over as is; the proxy reads none of its fields.
	 */
	public boolean UploadFileAsync(ReqUploadFile reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestUploadFile(reqParams, callBack);
	}


	public boolean sendNavigationLocalAsync(ReqNavigation reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestSendNavigationLocal(reqParams, callBack);
	}

	public boolean GetFixedPOIDataAsync(ReqFixedPoiData reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestGetFixedPOIData(reqParams, callBack);
	}

	/**
	 * This and the next two favourite-POI methods forward to NetworkCenter methods named
	 * RequestMake..., each with its own parameter object.
	 */
	public boolean SaveMyFavoritePOI(MyFavoritePOIParam reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestMakeSaveMyFavoritePOI(reqParams, callBack);
	}


	public boolean GetMyFavoriteList(MyFavoriteListParam reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestMakeGetMyFavoriteList(reqParams, callBack);
	}


	public boolean DelPOI(DelPOIParam reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestMakeDelPOI(reqParams, callBack);
	}

	public boolean FeedBack(FeedbackParam reqParams, INetServiceResponse callBack) {
		return mNetworkCenter.RequestFeedback(reqParams, callBack);
	}

	/**
	 * userid is a String here, although the wallpaper methods below take it as an int.
	 */
	public boolean getUserServiceByApp(String userid, String appTypeNumber,
									   String bigTypeNumber, INetServiceResponse callBack) {
		return mNetworkCenter.RequestUserServiceByApp(userid, appTypeNumber, bigTypeNumber, callBack);
	}
	
	/**
	 * page and pageSize are forwarded without bounds checks, so zero or negative values reach
	 * NetworkCenter unchanged.
	 */
	public boolean GetRecomWallpaperList(int userid, int page, int pageSize, int isVisitCount, INetServiceResponse callBack) {
		return mNetworkCenter.RequestRecomWallpaperList(userid, page, pageSize, isVisitCount, callBack);
	}
	
	/**
	 * Same argument pattern and lack of checks as GetRecomWallpaperList, aimed at a different
	 * request.
	 */
	public boolean GetMyWallpaperList(int userid, int page, int pageSize, int isVisitCount, INetServiceResponse callBack) {
		return mNetworkCenter.RequestGetMyWallpaperList(userid, page, pageSize, isVisitCount, callBack);
	}
	
	public boolean saveMyWallpaper(SaveWallpaperParam info, INetServiceResponse callBack) {
		return mNetworkCenter.RequestSaveMyWallpaper(info, callBack);
	}
	/**
	 * ids is a single String, passed through without being split or checked.
	 */
	public boolean deleteMyWallpaper(int userid, String ids, int isVisitCount, INetServiceResponse callBack) {
		return mNetworkCenter.RequestDeleteMyWallpaper(userid, ids, isVisitCount, callBack);
	}

	/**
	 * userid travels as a String in these car methods.
	 */
	public boolean getUserObdStatus(String userid, INetServiceResponse callBack) {
		return mNetworkCenter.RequestGetUserObdStatus(userid,callBack);
	}
	public boolean getCarMedicalReport(String userid, INetServiceResponse callBack) {
		return mNetworkCenter.RequestGetCarMedicalReport(userid, callBack);
	}
	/**
	 * The only request method whose sole argument is the callback.
	 */
	public boolean getCarBrand(INetServiceResponse callBack) {
		return mNetworkCenter.RequestGetCarBrand(callBack);
	}
	
	/**
	 * brandId is forwarded as a String without validation.
	 */
	public boolean getCarType(String brandId, INetServiceResponse callBack) {
		return mNetworkCenter.RequestGetCarType(brandId,callBack);
	}
	
	public boolean postAddIbuy(IbuyCarInfo info, INetServiceResponse callBack) {
		return mNetworkCenter.RequestPostAddIbuy(info, callBack);
	}
	
	/**
	 * From here to bindActOuterAccount, loose String arguments are forwarded in the same order to
	 * NetworkCenter methods ending in Params. None of them checks for null or empty strings.
	 */
	public boolean checkValidUserInfo(String userId, String mobileNo, INetServiceResponse callBack) {
		return mNetworkCenter.RequestCheckValidUserInfoParams(userId, mobileNo, callBack);
	}
	public boolean getValidcode(String userId, String mobileNo, int type, INetServiceResponse callBack) {
		return mNetworkCenter.RequestGetValidcodeParams(userId, mobileNo, type, callBack);
	}
	public boolean getEmailValidcode(String userId, String email, int type, INetServiceResponse callBack) {
		return mNetworkCenter.RequestGetEmailValidcodeParams(userId, email, type, callBack);
	}
	public boolean registerByPhone(String userId, String mobileNo, String validCode, String password, INetServiceResponse callBack) {
		return mNetworkCenter.RequestRegisterByPhoneParams(userId, mobileNo, validCode, password, callBack);
	}
	public boolean registerByEmail(String userId, String email, String validCode, String password, INetServiceResponse callBack) {
		return mNetworkCenter.RequestRegisterByEmailParams(userId, email, validCode, password, callBack);
	}
	public boolean updateUserInfo(UserDetail info, INetServiceResponse callBack) {
		return mNetworkCenter.RequestUpdateUserInfoParams(info, callBack);
	}
	public boolean validOuterAccount(String userId,String account,int type, INetServiceResponse callBack) {
		return mNetworkCenter.RequestValidOuterAccountParams(userId, account, type, callBack);
	}
	/**
	 * mobileNo and email are both forwarded; the proxy accepts null for either.
	 */
	public boolean updateCYHLUserPwd(String userId, String passWord, String mobileNo, String email, String validCode, INetServiceResponse callBack) {
		return mNetworkCenter.RequestupdateCYHLUserPwdParams(userId, passWord, mobileNo, email, validCode, callBack);
	}
	public boolean bindCYHLUserInfo(String userId, String mobileNo, String email, String validCode, INetServiceResponse callBack) {
		return mNetworkCenter.RequestBindCYHLUserInfoParams(userId, mobileNo, email, validCode, callBack);
	}
	/**
	 * accountType and actionTyp are Strings here, unlike the int type of validOuterAccount.
	 */
	public boolean bindActOuterAccount(String userId, String uid, String accountType, String actionTyp, INetServiceResponse callBack) {
		return mNetworkCenter.RequestBindActOuterAccountParams(userId, uid, accountType, actionTyp, callBack);
	}
	/**
	 * recordSource is the only int among the arguments and is forwarded unchecked.
	 */
	public boolean UpLoadLoginConfigInfo(String userId, String platformName, String appName, String versionNo, int recordSource, INetServiceResponse callBack) {
		return mNetworkCenter.RequestUpLoadLoginConfigInfoParams(userId, platformName, appName, versionNo, recordSource, callBack);
	}
	/**
	 * versionCode is a plain String here, while CheckNewVersion wraps its input in
	 * ReqNewVersionParam.
	 */
	public boolean CheckUpdateVersion(String userId, String versionCode, INetServiceResponse callBack) {
		return mNetworkCenter.RequestCheckUpdateVersionParams(userId, versionCode, callBack);
	}
	public boolean FindAdvertList(String userId, int page, int pageSize, INetServiceResponse callBack) {
		return mNetworkCenter.RequestFindAdvertListParams(userId, page, pageSize, callBack);
	}
	/**
	 * The user-less variant of FindAdvertList: the same paging pair, with no userId.
	 */
	public boolean FindDefaultAdvertList(int page, int pageSize, INetServiceResponse callBack) {
		return mNetworkCenter.RequestFindDefaultAdvertListParams(page, pageSize, callBack);
	}
	/**
	 * Forwards to a NetworkCenter method whose name starts with lower-case request; argument and
	 * result pass through unchanged.
	 */
	public boolean GetMerchantBusinessMoblie(String userId, INetServiceResponse callBack) {
		return mNetworkCenter.requestGetMerchantBusinessMoblieParams(userId, callBack);
	}
	/**
	 * Reads the center's traffic counter as an int; the proxy keeps no count of its own.
	 */
	public int GetNetworkFlow() {
		return mNetworkCenter.GetNetworkFlow();
	}
	
	/**
	 * nByte goes straight to the center, and 0 or negative values are not treated specially here.
	 */
	public void SetNetworkFlow(int nByte) {
		mNetworkCenter.SetNetworkFlow(nByte);
	}
	
	/**
	 * Passes obj straight to NetworkCenter.test and returns its int unchanged.
	 */
	public int test(Object obj) {
		return mNetworkCenter.test(obj);
	}
	
	/**
	 * The state is read from the center on each call and not cached by the proxy.
	 */
	public PublicEnum.NETWORK_STATUS GetNetworkState() {
		return mNetworkCenter.GetNetworkState();
	}

	/**
	 * Forwards to CleanNetWorkConnection; unlike StopNetServiceProxy, it does not call
	 * uninitNetwork.
	 */
	public void CleanConnections() {
		mNetworkCenter.CleanNetWorkConnection();
	}
	
	// 查询个性中心和多媒体功能
	public boolean FindHomepageListAsync(String userId, String status,INetServiceResponse callBack) {
		// The calls from here to FindUserPlugInListAsync take a String userId plus String status
		// or id values, all forwarded unchanged.
		return mNetworkCenter.RequestFindHomepageList(userId, status, callBack);
	}
	// 软件状态改变接口
	public boolean UpdateAppStatusAsync(String userId, String appSetId,String status, INetServiceResponse callBack) {
		return mNetworkCenter.RequestUpdateAppStatus(userId, appSetId, status, callBack);
	}
	// 上传已安装的应用接口
	public boolean UploadInstallAppInfoAsync(String userId, String appName,String appVerson, INetServiceResponse callBack) {
		return mNetworkCenter.RequestUploadInstallAppInfo(userId, appName, appVerson, callBack);
	}	
	// 应用排序接口
	public boolean SortUserAppAsync(String userId, String appSetIds,INetServiceResponse callBack) {
		// appSetIds is a single String passed through without being split or reordered.
		return mNetworkCenter.RequestSortUserApp(userId,appSetIds,callBack);
	}
	// 用户详细信息接口
	public boolean UserDetialInfoApiAsync(String userId, INetServiceResponse callBack) {
		return mNetworkCenter.RequestUserDetialInfoApi(userId, callBack);
	}
	// 插件的更多接口
	public boolean FindUserPlugInListAsync(String userId, String status,INetServiceResponse callBack) {
		return mNetworkCenter.RequestFindUserPlugInList(userId, status, callBack);
	}
	/**
	 * modifyType is forwarded as an int without a range check, and newValue is not applied or
	 * inspected by the proxy.
	 */
	public boolean updateUserInfoForType(String userId, String newValue, int modifyType, INetServiceResponse callBack) {
		return mNetworkCenter.RequestUpdateUserInfoForType(userId, newValue, modifyType, callBack);
	}


}
