/*
 * Hosts the app's HTML5 pages from the bundled assets and connects them to native features through
 * the JavaScript bridge `jsb`. At start it fetches the device environment once, then starts push,
 * registers the Java methods the page may call, checks for app and HTML updates and loads a start
 * URL built from the global values in F. Server replies come back through disposeResult, which
 * dispatches on the API enum. Some replies chain a further request, and others call back into
 * JavaScript with jsb.require. Share results and delayed notification cancels go through UIHandler
 * to handleMessage. Update downloads run on a worker thread that reports to mHandler through the
 * shared fields progress, cancelUpdate and appVersion.
 */
package com.vallazo.fs.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.igexin.sdk.PushManager;
import com.imatlas.jsb.JavascriptBridge;
import com.mob.tools.utils.UIHandler;
import com.vallazo.fs.F;
import com.vallazo.fs.R;
import com.vallazo.fs.easemob.applib.controller.HXSDKHelper;
import com.vallazo.fs.easemob.chat.ChatApplication;
import com.vallazo.fs.easemob.chat.activity.ChatActivity;
import com.vallazo.fs.model.AppVersion;
import com.vallazo.fs.model.AuthToken;
import com.vallazo.fs.model.CommunityImage;
import com.vallazo.fs.model.HXChatInfo;
import com.vallazo.fs.model.HXLoginInfo;
import com.vallazo.fs.model.HxUserIds;
import com.vallazo.fs.model.PayParams;
import com.vallazo.fs.model.ShareInfo;
import com.vallazo.fs.model.UnReadCallbackParam;
import com.vallazo.fs.model.UploadImage;
import com.vallazo.fs.model.UserInfo;
import com.vallazo.fs.result.ResultCommunityImage;
import com.vallazo.fs.result.ResultDeviceEnvironment;
import com.vallazo.fs.result.ResultGetAlipayInfo;
import com.vallazo.fs.result.ResultGetAppVersion;
import com.vallazo.fs.result.ResultGetUnionPayInfo;
import com.vallazo.fs.result.ResultGetUserInfo;
import com.vallazo.fs.result.ResultGetWXPayInfo;
import com.vallazo.fs.result.ResultUploadImage;
import com.vallazo.fs.util.ApkUtil;
import com.vallazo.fs.util.ImageTools;
import com.vallazo.fs.util.L;
import com.vallazo.fs.util.ResourceUtil;
import com.vallazo.fs.view.HTML5WebView;
import com.vallazo.fs.view.HintNewVersionDialog;
import com.vallazo.fs.view.NumberProgressBar;
import com.vallazo.fs.view.UploadMenuDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share results arrive through the PlatformActionListener methods, UIHandler messages arrive
 * through Handler.Callback, and the upload menu calls back into takePicture, fromGallery and
 * cancelUpload.
 */
public class ActMain extends ActPayBase implements PlatformActionListener,
		Handler.Callback, UploadMenuDialog.OnUploadMenuSelectListener {
	private static final String HTML_ZIP_FILE_NAME = "html.zip";
	/**
	 * Stores the VERSION_CODE of the last run as text, so checkLocalVersion can tell when the
	 * installed app changed and wipe HTML content left from the older build.
	 */
	private static final File localVersionFile = new File(F.downloadFolder,
			"version.txt");
	private static final String APK_FILE_NAME = "FashionSingle.apk";

	/**
	 * DOWNLOAD and DOWNLOAD_FINISH are codes for mHandler, while the MSG_ codes go to
	 * handleMessage through UIHandler; the values 1 and 2 overlap, so a code must only be sent to
	 * its own handler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	/**
	 * Percent from 0 to 100, written by DownloadFileThread and read on the UI thread when a
	 * DOWNLOAD message arrives.
	 */
	private int progress;// 当前进度
	/**
	 * Set by the download dialog's cancel button and checked by the download loop after each
	 * chunk.
	 */
	private boolean cancelUpdate = false;// 是否取消更新

	/**
	 * True only during the two seconds after exitBy2Click; onBackPressed quits the app while it
	 * holds.
	 */
	private boolean isExit = false;

	/**
	 * Kept from the page's pay call so that paySucceed and payFailed can build their callback
	 * URLs; null until the page has called pay.
	 */
	private PayParams payParams;

	private AlertDialog mDownloadDialog;// 下载框
	private NumberProgressBar progressBar; // 下载进度条

	/**
	 * These three are filled by initImageUri and all point at one fixed file, except that a
	 * gallery pick replaces imageUri with the picked item's Uri.
	 */
	protected String savedImageName;
	protected String imagePath;
	protected Uri imageUri;

	/**
	 * Server version info from the GET_APP_VERSION reply; while it is null, isUpdate and
	 * isUpdateHtml both return false.
	 */
	private AppVersion appVersion;

	/**
	 * chatInfo is set by hxChat and read again in both chained profile replies; fromUserAvatar
	 * carries the first reply's avatar over to the second.
	 */
	private HXChatInfo chatInfo;
	private String fromUserAvatar;

	/**
	 * Chosen by the page and kept between calls; uploadImage() maps 1 to 5 to specific upload APIs
	 * and any other value to the community image API.
	 */
	private int uploadImgType;

	private HTML5WebView webView;

	/**
	 * Created during construction on the main thread, so its messages run on the UI thread. This
	 * lets the worker thread move the progress bar and start the install or HTML refresh safely.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				progressBar.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// A newer app version means the finished file was the APK. Otherwise it was the
				// HTML zip, so the webapp folder is cleared and initHTMLFiles (empty here) is
				// called to refill it.
				if (isUpdate()) {
					installApk();
				} else {
					ResourceUtil.delAllFile(F.webappFolder);
					initHTMLFiles();
					if (!appVersion.isHtmlSilentUpdate()) {
						showHintDialog(R.string.update_html_success, null);
					}
				}
				break;
			}
		}
	};

	/**
	 * Registered in onCreate for the PUSH_MSG action. A push_type of 1 passes the push JSON on to
	 * the page, 2 tells the page a chat push came, and any other value is ignored.
	 */
	private BroadcastReceiver mPushMsgReceiver = new BroadcastReceiver() {
		// 每当通知栏内的消息到来，该onReceive方法就会被调用
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			int type = intent.getIntExtra("push_type", -1);
			switch (type) {
			case 1:
				String msg = intent.getStringExtra("push_msg");
				L.d("pushtag", "ActMain.mPushMsgReciver:" + msg);
				handlePushMsgCallback(msg);
				break;
			case 2:
				handleHXPushMsgCallback();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void initWebContent() {
		L.d("pushtag", "ActMain.initWebContent");
		if (!F.hasGottenDeviceEnv) {
			getDeviceEnvironment();
			L.d("pushtag", "ActMain.initWebContent:getDeviceEnvironment");
		} else {
			initMain();
		}
	}

	private void initMain() {
		L.d("pushtag", "ActMain.initMain");
		// Bridge methods are registered before loadUrl, so they already exist when the page starts
		// calling them.
		initGetuiPush();
		initImageUri();
		addJavaMethods();
		checkAppUpdate();
		Intent intent = getIntent();
		// With an empty push message the type is 0, which gives the default index.html start page.
		// A launch from a push notification replaces it with that message's page.
		String url = getUrl("");
		Bundle bundle = intent.getExtras();
		if ("com.vallazo.fs.PUSH_MSG".equals(intent.getAction()) && bundle != null) {
			String pushMsg = bundle.getString("push_msg");
			L.d("pushtag", "ActMain.initMain.PUSH_MSG bundle:" + pushMsg);
			url = getUrl(pushMsg);
		}
		loadUrl(url);
	}

	private void initGetuiPush() {
		PushManager.getInstance().initialize(getApplicationContext());
	}

	protected void initHTMLFiles() {

	}

	@SuppressWarnings("unused")
	private String initFileUrl() {
		String apiKey = "ApiKey=" + F.apiKey;
		String deviceId = "&DeviceId=" + F.deviceId;
		String authToken = "&Token=" + F.authToken;
		String env = "&Env=" + F.pureDomain;
		String snsApiKey = "&SnsApiKey=" + F.snsApiKey;
		String snsEnv = "&SnsEnv=" + F.snsDomain;
		return apiKey + deviceId + authToken + env + snsApiKey + snsEnv;
	}

	private void initImageUri() {
		// The fixed name means each new photo overwrites the last. processImage writes its scaled
		// copy to imagePath, and uploadImage sends that path.
		savedImageName = "upload_image.jpg";
		imagePath = F.imageFolder + "/" + savedImageName;
		imageUri = Uri.fromFile(new File(F.imageFolder, savedImageName));
	}

	/**
	 * Each bridge function returns the same fixed JSON right away. Real results reach the page
	 * later through named jsb.require calls such as getUnReadCallback or uploadImageCallback.
	 */
	private void addJavaMethods() {
		jsb.addJavaMethod("login", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				login(params);
				// Runs after login has stored the new tokens, so the push client id is registered
				// under the user who just signed in.
				updateClientId();
				return "{\"ret\":123}";
			}
		});
		jsb.addJavaMethod("exitUIWebView", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				exitUIWebView();
				return "{\"ret\":123}";
			}
		});
		jsb.addJavaMethod("pay", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				pay(params);
				return "{\"ret\":123}";
			}
		});
		jsb.addJavaMethod("hxLogin", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				hxLogin(params);
				return "{\"ret\":123}";
			}
		});
		jsb.addJavaMethod("hxChat", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				hxChat(params);
				return "{\"ret\":123}";
			}
		});
		jsb.addJavaMethod("hxLogout", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				hxLogout(params);
				return "{\"ret\":123}";
			}
		});
		jsb.addJavaMethod("hxGetUnRead", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				hxGetUnRead(params);
				return "{\"ret\":123}";
			}
		});
		jsb.addJavaMethod("shareInfo", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				shareInfo(params);
				return "{\"ret\":123}";
			}
		});

		jsb.addJavaMethod("getAppVersion", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				getAppVersion(params);
				return "{\"ret\":123}";
			}
		});

		jsb.addJavaMethod("uploadImage", new JavascriptBridge.Function() {
			@Override
			public Object execute(JSONObject params) {
				uploadImage(params);
				return "{\"ret\":123}";
			}
		});
	}

	private void uploadImage(JSONObject params) {
		// If the key is missing or not an int, the type from the previous call stays in effect.
		if (params.has("uploadImgType")) {
			try {
				uploadImgType = params.getInt("uploadImgType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		showUploadMenu();
	}

	protected void login(JSONObject params) {
		// The tokens stored in F are read later by every URL builder and by the requests that
		// follow.
		AuthToken token = fromJson(params.toString(), AuthToken.class);
		F.setAuthToken(token.getAuthToken());
		F.setSnsToken(token.getSnsToken());
	}

	private void exitUIWebView() {
		exitBy2Click();
	}

	private void pay(JSONObject params) {
		payParams = fromJson(params.toString(), PayParams.class);
		getPayInfo();
	}

	private void getPayInfo() {
		// When no API matches the pay type, no request is sent and the page gets no reply.
		// Otherwise the reply comes back in disposeResult as GET_ALIPAY_INFO, GET_WXPAY_INFO or
		// GET_UNIONPAY_INFO.
		F.API api = payParams.getPayApiByType();
		if (api != null) {
			F.setAuthToken(payParams.getAuthToken());
			loadData(api, new String[] { "orderNum", "orderType" },
					new String[] { payParams.getOrderNum(),
							payParams.getOrderType() }, true);
		}
	}

	private void hxLogin(JSONObject params) {
		HXLoginInfo loginInfo = fromJson(params.toString(), HXLoginInfo.class);
		final String userName = loginInfo.getHxUserName();
		final String password = loginInfo.getHxPassWord();

		// Ends any earlier chat session first, so logging in as another user does not reuse the
		// old one.
		EMChatManager.getInstance().logout();

		EMChatManager.getInstance().login(loginInfo.getHxUserName(),
				loginInfo.getHxPassWord(), new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// The SDK callback may run off the main thread, so the session setup is
						// moved to the UI thread. That setup loads conversations, saves the
						// credentials in ChatApplication and turns off notification, sound and
						// vibration. A failed login is only logged.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								EMChatManager.getInstance().loadAllConversations();
								L.d("main", "登陆聊天服务器成功！");

								ChatApplication.getInstance().setUserName(
										userName);
								ChatApplication.getInstance().setPassword(
										password);
								EMChat.getInstance().setAppInited();

								HXSDKHelper.getInstance().getModel()
										.setSettingMsgNotification(false);
								HXSDKHelper.getInstance().getModel()
										.setSettingMsgSound(false);
								HXSDKHelper.getInstance().getModel()
										.setSettingMsgVibrate(false);
							}
						});

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						L.d("main", "登陆聊天服务器失败！");
					}
				});
	}

	/**
	 * Starts a three-step chain. This request fetches the sender's profile, its reply stores the
	 * avatar and fetches the recipient's profile, and that reply opens ChatActivity.
	 */
	protected void hxChat(JSONObject params) {
		L.d("hxChat", params.toString());
		chatInfo = fromJson(params.toString(), HXChatInfo.class);

		loadData(F.API.GET_FROM_USER_SUMMARY_PROFILE,
				new String[] { "hxUserName" },
				new String[] { chatInfo.getFromUserId() + "" }, true);
	}

	protected void hxLogout(JSONObject params) {
		L.d("hxLogout", params.toString());
		ChatApplication.getInstance().logout(null);
	}

	/**
	 * Reports unread counts only for requested ids that have a non-empty conversation; other ids
	 * are left out. Example: ids a and b, with conversations a (3 unread) and c, give one entry
	 * for a with count 3. Entries follow conversation order.
	 */
	protected void hxGetUnRead(JSONObject params) {
		L.d("hxGetUnRead", params.toString());
		HxUserIds hxUserIds = fromJson(params.toString(), HxUserIds.class);
		String[] userIds = hxUserIds.getHxUserNames();
		List<UnReadCallbackParam> callbackParams = new ArrayList<UnReadCallbackParam>();
		List<EMConversation> conversationList = loadConversationsWithRecentChat();
		for (EMConversation emConversation : conversationList) {
			for (String userId : userIds) {
				if (emConversation.getUserName().equals(userId)) {
					callbackParams.add(new UnReadCallbackParam(userId,
							emConversation.getUnreadMsgCount()));
					break;
				}
			}
		}
		getUnReadCallback(toJson(callbackParams));
	}

	private void getUnReadCallback(String json) {
		Bundle params = new Bundle();
		params.putString("hxUnReadInfo", json);

		jsb.require("getUnReadCallback", params, new JavascriptBridge.Callback() {

			@Override
			public void onComplate(JSONObject response, String cmd,
					Bundle params) {

			}
		});
	}

	/**
	 * Collects the conversations that have at least one message, each paired with its last message
	 * time. The returned list keeps the order in which the Hashtable's values were iterated.
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();

		// Hashtable only locks single calls, so the loop holds the table's own lock to keep the
		// chat SDK from changing it mid-iteration.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; leaving one side out would leak the receiver or
		// throw when unregistering.
		registerReceiver();
	}

	@Override
	protected void onResume() {
		L.d("pushtag", "ActMain.onResume");
		super.onResume();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("com.vallazo.fs.PUSH_MSG");
		registerReceiver(mPushMsgReceiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(mPushMsgReceiver);
	}

	private void handlePushMsgCallback(String msg) {
		Bundle params = new Bundle();
		// A null or unparsable message gives 0 for both values.
		int contentId = getPushMsgContentId(msg);
		int msgType = getPushMsgType(msg);
		L.d("pushtag", "ActMain.handlePushMsgCallback:contentid:" + contentId
				+ ",msgType:" + msgType);
		params.putInt("contentId", contentId);
		params.putInt("msgType", msgType);

		jsb.require("handlePushMsgCallback", params, new JavascriptBridge.Callback() {
			@Override
			public void onComplate(JSONObject response, String cmd,
					Bundle params) {

			}
		});
	}

	/**
	 * Null input, text that is not JSON, or JSON without an integer ContentId all yield 0, because
	 * the JSONException is caught.
	 */
	private int getPushMsgContentId(String msg) {
		int contentId = 0;
		if (msg != null && msg != "") {
			try {
				contentId = new JSONObject(msg).getInt("ContentId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contentId;
	}

	/**
	 * Same rules as getPushMsgContentId, but for the MsgType field. The result picks the page in
	 * getUrl: 1, 2 and 3 map to pages, anything else to the default.
	 */
	private int getPushMsgType(String msg) {
		int msgType = 0;
		if (msg != null && msg != "") {
			try {
				msgType = new JSONObject(msg).getInt("MsgType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msgType;
	}

	private void handleHXPushMsgCallback() {
		Bundle params = new Bundle();

		jsb.require("handleHXPushMsgCallback", params, new JavascriptBridge.Callback() {
			@Override
			public void onComplate(JSONObject response, String cmd,
					Bundle params) {

			}
		});
	}

	protected void shareInfo(JSONObject params) {
		L.d("shareInfo", params.toString());
		// The SDK is initialized on every share. Option 1 shares to a chat and option 2 to
		// moments. Any other option does nothing and sends no callback to the page.
		ShareSDK.initSDK(this);
		ShareInfo shareInfo = fromJson(params.toString(), ShareInfo.class);
		switch (shareInfo.getOption()) {
		case 1:
			shareViaWechat(shareInfo);
			break;
		case 2:
			shareViaWechatMoments(shareInfo);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void shareViaWechat(ShareInfo info) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(info.getTitle());
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setText(info.getDescription());
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setImageUrl(info.getImage());
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(info.getUrl());
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(sp);
	}

	@SuppressWarnings("deprecation")
	private void shareViaWechatMoments(ShareInfo info) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(info.getTitle());
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setText(info.getDescription());
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setImageUrl(info.getImage());
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(info.getUrl());
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		wechatMoments.setPlatformActionListener(this);
		wechatMoments.share(sp);
	}

	/**
	 * The SDK callback may come on another thread, so the result is packed into a Message for
	 * handleMessage. arg1 holds the status (1 success, 2 failure, 3 cancel) and arg2 the action.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// 成功
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 1;// 分享成功
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * The Throwable goes in obj so that handleMessage can tell from its class name that the client
	 * app is missing or unsupported.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		// 失败
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 2;// 分享失败
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, platform);
	}

	public void onCancel(Platform platform, int action) {
		// 取消
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 3;// 分享取消
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	private void shareInfoCallback(int status) {
		Bundle params = new Bundle();
		// Sent to the page as a string: "1" for success, "0" for failure or cancel.
		params.putString("shareInfoStatus", status + "");

		jsb.require("shareInfoCallback", params, new JavascriptBridge.Callback() {
			@Override
			public void onComplate(JSONObject response, String cmd,
					Bundle params) {

			}
		});
	}

	/**
	 * Runs on the UI thread through UIHandler. For share results it tells the page the outcome and
	 * posts a short status bar notice. The exception check compares simple class names as strings,
	 * so it needs no import of those exception types.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			showToast(text);
		}
			break;
		case MSG_ACTION_CALLBACK: {
			switch (msg.arg1) {
			case 1: {
				// 成功
				shareInfoCallback(1);
				showNotification(2000, "分享成功!");
			}
				break;
			case 2: {
				// 失败
				shareInfoCallback(0);
				String expName = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException".equals(expName)) {
					showNotification(2000, "微信客户端不可用!");
				} else {
					showNotification(2000, "分享失败!");
				}
			}
				break;
			case 3: {
				// 取消
				shareInfoCallback(0);
				showNotification(2000, "分享取消!");
			}
				break;
			}
		}
			break;
		case MSG_CANCEL_NOTIFY: {
			// Posted by showNotification after its delay, to remove that notification again.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		return false;
	}

	// 在状态栏提示分享操作
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(NOTIFICATION_SERVICE);
			final int id = 165191050;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher,
					text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, getString(R.string.app_name),
					text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void checkAppUpdate() {
		// Runs before the version request, so HTML left by an older install is wiped before any
		// new update decision is made. The reply is handled at GET_APP_VERSION.
		checkLocalVersion();
		loadData(F.API.GET_APP_VERSION, new String[] { "deviceType", "isDebug" },
				new String[] { "1", "false" }, true);
	}

	private void getDeviceEnvironment() {
		loadData(F.API.DEVICE_ENVIRONMENT, new String[0], new String[] { "" }, false);
	}

	protected void updateClientId() {
		try {
			// If getting the client id throws, the error is logged and no request is sent.
			String clientId = PushManager.getInstance().getClientid(this);
			loadData(F.API.UPDATE_CLIENT_ID, new String[] { "clientId" },
					new String[] { clientId }, false);
		} catch (Exception ex) {
			L.e("pushtag", "ActMain.updateClientId" + ex.getMessage());
		}
	}

	protected void getAppVersion(JSONObject params) {
		// Ignores params and answers the page through getAppVersionCallback with the string from
		// getVersionName.
		getAppVersionCallback(getVersionName());
	}

	/**
	 * On the first run the file is created. On later runs the stored code is compared with
	 * F.VERSION_CODE, and a mismatch deletes the webapp folder and the HTML zip. Example: stored
	 * 23 and current 24 wipe both, then 24 is written. An empty file reads as 0.
	 */
	private void checkLocalVersion() {
		if (!localVersionFile.exists()) {
			try {
				localVersionFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			int localVersion = readLocalAppVersion();
			if (F.VERSION_CODE != localVersion) {
				ResourceUtil.delAllFile(F.webappFolder);
				deleteHtmlZip();
			}
		}
		write2LocalAppVersion(F.VERSION_CODE);
	}

	private void getAppVersionCallback(String version) {
		Bundle params = new Bundle();
		params.putString("version", version);

		jsb.require("getAppVersionCallback", params, new JavascriptBridge.Callback() {
			@Override
			public void onComplate(JSONObject response, String cmd,
					Bundle params) {

			}
		});
	}

	/**
	 * The dialog is widened to the full display width; a choice calls back into takePicture,
	 * fromGallery or cancelUpload on this activity.
	 */
	protected void showUploadMenu() {
		UploadMenuDialog umd = new UploadMenuDialog(this);
		umd.setOnUploadMenuSelectListener(this);
		WindowManager windowManager = getWindowManager();
	    Display display = windowManager.getDefaultDisplay();
	    
    	WindowManager.LayoutParams lp = umd.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度

        umd.getWindow().setAttributes(lp);
		umd.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate's receiver registration and the share SDK set up in shareInfo.
		ShareSDK.stopSDK();
		unregisterReceiver();
	}

	@Override
	protected void disposeResult(F.API api, String response) {
		super.disposeResult(api, response);
		// A null response counts as a failed request. Only the upload APIs react to it, by telling
		// the page the upload was cancelled so it does not keep waiting.
		if (response == null) {
			if (api == F.API.UPLOAD_AVATAR || api == F.API.UPLOAD_GALLERY
					|| api == F.API.UPLOAD_ID_PHOTO
					|| api == F.API.UPLOAD_EDUCATION_CERTIFICATE
					|| api == F.API.UPLOAD_COMMUNITY_IMAGE
					|| api == F.API.UPLOAD_SQUARE) {
				cancelUpload();
			}
		} else {
			switch (api) {
			case DEVICE_ENVIRONMENT:
				// Set as soon as any reply arrives, before success is checked.
				F.hasGottenDeviceEnv = true;
				ResultDeviceEnvironment result = fromJson(response, ResultDeviceEnvironment.class);
				if (result.isSuccess()) {
					F.domain = result.getData().getServiceUrl();
					F.pureDomain = F.domain.substring(F.domain.indexOf("://") + 3);
					
					F.openApiDomain = result.getData().getOpenApiUrl();
					// The index is taken from F.openApiDomain, which holds the same string set
					// just above.
					F.snsDomain = result.getData().getOpenApiUrl().substring(F.openApiDomain.indexOf("://") + 3);
					initMain();
				}
				break;
			case GET_ALIPAY_INFO:
				ResultGetAlipayInfo alipayInfoResult = fromJson(response,
						ResultGetAlipayInfo.class);
				if (!alipayInfoResult.isSuccess()) {
					showToast(alipayInfoResult.getFriendlyMessage());
				} else {
					payByAlipay(alipayInfoResult.getData());
				}
				break;
			case GET_WXPAY_INFO:
				ResultGetWXPayInfo wxpayInfoResult = fromJson(response,
						ResultGetWXPayInfo.class);
				if (!wxpayInfoResult.isSuccess()) {
					showToast(wxpayInfoResult.getFriendlyMessage());
				} else {
					payByWechat(wxpayInfoResult.getData());
				}
				break;
			case GET_UNIONPAY_INFO:
				ResultGetUnionPayInfo unionPayInfoResult = fromJson(response,
						ResultGetUnionPayInfo.class);
				if (!unionPayInfoResult.isSuccess()) {
					showToast(unionPayInfoResult.getFriendlyMessage());
				} else {
					payByUnionPay(unionPayInfoResult.getData());
				}
				break;
			case GET_TO_USER_SUMMARY_PROFILE:
				ResultGetUserInfo toUserInfoResult = fromJson(response,
						ResultGetUserInfo.class);
				if (!toUserInfoResult.isSuccess()) {
					showToast(toUserInfoResult.getFriendlyMessage());
				} else {
					UserInfo toUserInfo = toUserInfoResult.getData();

					Bundle extras = new Bundle();
					extras.putString("fromUserAvatar", fromUserAvatar);
					// chatInfo and fromUserAvatar come from the earlier steps of the hxChat chain.
					extras.putString("userId", chatInfo.getToUserId() + "");
					extras.putString("name", toUserInfo.getName());
					extras.putString("toUserAvatar", toUserInfo.getAvatar());
					switchActivity(ChatActivity.class, extras);
				}
				break;
			case GET_FROM_USER_SUMMARY_PROFILE:
				ResultGetUserInfo fromUserInfoResult = fromJson(response,
						ResultGetUserInfo.class);
				if (!fromUserInfoResult.isSuccess()) {
					showToast(fromUserInfoResult.getFriendlyMessage());
				} else {
					UserInfo fromUserInfo = fromUserInfoResult.getData();

					fromUserAvatar = fromUserInfo.getAvatar();

					// Second step of the hxChat chain; its reply arrives at
					// GET_TO_USER_SUMMARY_PROFILE above.
					loadData(F.API.GET_TO_USER_SUMMARY_PROFILE,
							new String[] { "hxUserName" },
							new String[] { chatInfo.getToUserId() + "" }, true);
				}
				break;
			case GET_APP_VERSION:
				ResultGetAppVersion resultGetAppVersion = fromJson(response,
						ResultGetAppVersion.class);
				if (!resultGetAppVersion.isSuccess()) {
					showToast(resultGetAppVersion.getFriendlyMessage());
				} else {
					appVersion = resultGetAppVersion.getData();
					// An app update takes priority over an HTML update. An HTML update marked
					// silent downloads without asking, while any other update shows the prompt
					// first.
					if (isUpdate()) {
						showNewVersionDialog(appVersion.getVersionComments());
					} else if (isUpdateHtml()) {
						if (appVersion.isHtmlSilentUpdate()) {
							downloadFile(appVersion.getHtmlDownloadUrl(),
									HTML_ZIP_FILE_NAME);
						} else {
							showNewVersionDialog(appVersion
									.getVersionComments());
						}
					}
				}
				break;
			case UPLOAD_AVATAR:
			case UPLOAD_GALLERY:
			case UPLOAD_ID_PHOTO:
			case UPLOAD_EDUCATION_CERTIFICATE:
			case UPLOAD_SQUARE:
				// The server's message is shown for both success and failure; a reply that fails
				// to parse shows a generic data error.
				L.d("upload image", response);
				try {
					ResultUploadImage uploadImageResult = fromJson(response,
							ResultUploadImage.class);
					boolean uploadImageSuccess = uploadImageResult.isSuccess();
					showToast(uploadImageResult.getFriendlyMessage());
					if (uploadImageSuccess) {
						UploadImage uploadImage = uploadImageResult.getData();
						uploadImageCallback(uploadImage);
					}
				} catch (Exception e) {
					showToast(R.string.error_data);
					e.printStackTrace();
				}
				break;
			case UPLOAD_COMMUNITY_IMAGE:
				try {
					ResultCommunityImage communityImageResult = fromJson(response,
							ResultCommunityImage.class);
					boolean communityImageSuccess = communityImageResult.isSuccess();
					showToast(communityImageResult.getFriendlyMessage());
					if (communityImageSuccess) {
						CommunityImage communityImage = communityImageResult.getData();
						uploadImageCallback(communityImage);
					}
				} catch (Exception e) {
					showToast(R.string.error_data);
					e.printStackTrace();
				}
				break;
			case UPDATE_CLIENT_ID:
				L.d("pushtag","updateClientId.disposeResult.UPDATE_CLIENT_ID:"+response );
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Confirming opens the download dialog, which starts the download; cancelling does nothing, so
	 * the prompt comes back on the next version check.
	 */
	private void showNewVersionDialog(String updateContent) {
		HintNewVersionDialog dialog = new HintNewVersionDialog(this,
				new HintNewVersionDialog.OnHint2Listener() {
					@Override
					public void onConfirm() {
						showDownloadDialog();
					}

					@Override
					public void onCancel() {

					}
				}, getVersionName(), updateContent);
		dialog.show();
	}

	/**
	 * Example: VERSION_CODE 23 gives main 2 and sub 3, and a local HTML version of 5 gives
	 * "2.3.5". A code below 10, such as 7, has main 0, which is shown as 1, giving "1.7.5".
	 */
	private String getVersionName() {
		int mainVersion = F.VERSION_CODE / 10;
		if (mainVersion == 0) {
			mainVersion = 1;
		}
		int subVersion = F.VERSION_CODE % 10;
		return Integer.toString(mainVersion) + "." + Integer.toString(subVersion) + "." + getLocalHtmlVersion();
	}
	
	private boolean isUpdate() {
		// True only when the server's version code is strictly greater than the installed one.
		return appVersion != null && appVersion.getVersionCode() > F.VERSION_CODE;
	}
	
	private boolean isUpdateHtml() {
		return appVersion != null && appVersion.getHtmlVersion() > getLocalHtmlVersion();
	}
	
	/**
	 * Reads version.txt from the bundled assets, where an empty result counts as 0. Non-numeric
	 * text makes Integer.parseInt throw NumberFormatException.
	 */
	private int getLocalHtmlVersion() {
		String htmlVersion = ResourceUtil.getFromAssets(this, "version.txt");
		if(ApkUtil.isNullOrEmpty(htmlVersion)){
			htmlVersion = "0";
			L.e("localVersion", "htmlVersion is null");
		} else {
			L.d("localVersion", htmlVersion);
		}
		return Integer.parseInt(htmlVersion);
	}
	
	/**
	 * Same parsing as getLocalHtmlVersion, but it reads the version file kept in the download
	 * folder.
	 */
	private int readLocalAppVersion() {
		String localAppVersion = ResourceUtil.readFromSdcard(localVersionFile
				.getAbsolutePath());
		if(ApkUtil.isNullOrEmpty(localAppVersion)){
			localAppVersion = "0";
			L.e("localVersion", "localAppVersion is null");
		} else {
			L.d("localVersion", localAppVersion);
		}
		return Integer.parseInt(localAppVersion);
	}
	
	private void write2LocalAppVersion(int appVersion) {
		ResourceUtil.writeToSdcard(localVersionFile.getAbsolutePath(), appVersion + "");
	}
	
	/**
	 * The progress bar is created before the download starts, so DOWNLOAD messages have a view to
	 * update. The APK is preferred over the HTML zip, in the same order as the GET_APP_VERSION
	 * handling.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(this).inflate(
				R.layout.softupdate_progress, null);
		progressBar = (NumberProgressBar) v.findViewById(R.id.numberbar);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				});
		mDownloadDialog = builder.create();
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		if (isUpdate()) {
			downloadFile(appVersion.getDownloadUrl(), APK_FILE_NAME);
		} else if (isUpdateHtml()) {
			downloadFile(appVersion.getHtmlDownloadUrl(), HTML_ZIP_FILE_NAME);
		}
	}

	private void downloadFile(String downloadUrl, String name) {
		new DownloadFileThread(downloadUrl, name).start();
	}

	/**
	 * Downloads into F.downloadFolder under the given name. If external storage is not mounted it
	 * does nothing and posts no finish message.
	 */
	private class DownloadFileThread extends Thread {
		private String downloadUrl;
		private String fileName;

		public DownloadFileThread(String downloadUrl, String fileName) {
			this.downloadUrl = downloadUrl;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					URL url = new URL(downloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(F.downloadFolder);
					if (!file.exists()) {
						file.mkdirs();
					}
					File downloadFile = new File(F.downloadFolder, fileName);
					FileOutputStream fos = new FileOutputStream(downloadFile);
					int count = 0;
					byte[] buf = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// Example: 512000 of 1024000 bytes gives 50.
						progress = (int) (((float) count / length) * 100);
						// Silent HTML updates never created a dialog or progress bar, so progress
						// messages and the final dismiss are skipped for them.
						if (!appVersion.isHtmlSilentUpdate()) {
							mHandler.sendEmptyMessage(DOWNLOAD);
						}
						// read returns -1 at the end of the stream, and only then is
						// DOWNLOAD_FINISH posted. Leaving the loop through cancelUpdate posts
						// nothing, so no install or HTML refresh follows.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
					conn.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after success, cancel or an I/O error alike, so the dialog closes in every
			// case.
			if (!appVersion.isHtmlSilentUpdate()) {
				mDownloadDialog.dismiss();
			}
		}
	}
	
	private void deleteHtmlZip() {
		try {
			File htmlZipFile = new File(F.downloadFolder, HTML_ZIP_FILE_NAME);
			if(htmlZipFile.exists()) {
				new File(F.downloadFolder, HTML_ZIP_FILE_NAME).delete();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			L.e("deleteHtmlZip", ex.getMessage());
		}
	}

	private void installApk() {
		File apkfile = new File(F.downloadFolder, APK_FILE_NAME);
		// Does nothing if the APK is missing, for example when the download failed before the file
		// was created.
		if (apkfile.exists()) {
			ApkUtil.installApk(this, apkfile);
		}
	}

	@Override
	public void onBackPressed() {
		// Quitting needs the page to call exitUIWebView first and then a second back press within
		// two seconds. Otherwise the press goes to the page's backCallback, which handles its own
		// navigation.
		if(isExit) {
			exit();
		} else {
			Bundle params = new Bundle();

			jsb.require("backCallback", params, new JavascriptBridge.Callback() {
				@Override
				public void onComplate(JSONObject response, String cmd,
						Bundle params) {

				}
			});
		}
	}
	
	/**
	 * Example: a push message with MsgType 1 and ContentId 42 gives
	 * index.html#/detailsInfo?memberNo=42& followed by the API parameters. Type 2 opens the sns
	 * page and uses the sns key and sns token instead.
	 */
	private String getUrl(String pushMsg) {
		StringBuilder sb = new StringBuilder();
		sb.append("file:///android_asset/");
		
		int contentId = getPushMsgContentId(pushMsg);
		int msgType = getPushMsgType(pushMsg);

		switch(msgType) {
		case 1:
			sb.append("index.html#/detailsInfo?memberNo=" + contentId + "&");
			break;
		case 2:
			sb.append("sns/index.html#/main/topic?snsTopicId=" + contentId + "&");
			break;
		case 3:
			sb.append("index.html#/square/item/detail?squareItemId=" + contentId + "&");
			break;
		default:
			sb.append("index.html#?");
			break;
		}
		
		if(msgType != 2) {
			sb.append("ApiKey=" + F.apiKey);
			sb.append("&DeviceId=" + F.deviceId);
			sb.append("&Token=" + F.authToken);
			sb.append("&Env=" + F.pureDomain);
			sb.append("&SnsApiKey=" + F.snsApiKey);
			sb.append("&SnsEnv=" + F.snsDomain);
		} else {
			sb.append("ApiKey=" + F.snsApiKey);
			sb.append("&DeviceId=" + F.deviceId);
			sb.append("&AuthToken=" + F.snsToken);
			sb.append("&SnsEnv=" + F.snsDomain);
		}
		String ret = sb.toString();
		L.d("pushtag", "ActMain.getUrl msgType:" + msgType);
		
		return ret;
	}
	
	@Override
	protected void paySucceed() {
		super.paySucceed();
		
		// payParams is set here because the pay flow always starts in pay().
		loadUrl(initPayCallBackUrl(payParams.getPaySuccessUrl()));
	}
	
	@Override
	protected void payFailed() {
		super.payFailed();
		
		loadUrl(initPayCallBackUrl(payParams.getPayErrorUrl()));
	}
	
	/**
	 * Example: "order/ok" becomes index.html#/order/ok?ApiKey=...&DeviceId=...&Token=...&Env=...
	 * with the current F values.
	 */
	private String initPayCallBackUrl(String callBackUrl) {
		StringBuilder sb = new StringBuilder("file:///android_asset/index.html#/" 
				+ callBackUrl);
		sb.append("?" + "ApiKey=" + F.apiKey);
		sb.append("&DeviceId=" + F.deviceId);
		sb.append("&Token=" + F.authToken);
		sb.append("&Env=" + F.pureDomain);
		return sb.toString();
	}
	
	private void exitBy2Click() {  
        isExit = true;
        showImageAndTextToast(R.drawable.toast_icn_exclamation_mark, R.string.click_again_to_exit);
        final Timer tExit = new Timer();  
        // The timer thread clears isExit after 2000 ms, then cancels itself so it does not keep
        // running.
        tExit.schedule(new TimerTask() {
            @Override  
            public void run() {  
                isExit = false;
                tExit.cancel();
            }  
        }, 2000); 
    }
	
    private void exit() {  
        finish();
        // Ends the whole process right after finishing the activity.
        System.exit(0);  
    }

	@Override
	public void takePicture() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Resets imageUri to the fixed file, since an earlier gallery pick may have replaced it;
		// the camera writes its full image there.
		initImageUri();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 1);
	}

	@Override
	public void fromGallery() {
		Intent openAlbumIntent = new Intent(
				Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Shares request code 1 with the camera; onActivityResult takes the picked item's Uri from
		// the result data.
		startActivityForResult(openAlbumIntent, 1);
	}
	
	private void uploadImage() {
		// Example: type 3 uses UPLOAD_ID_PHOTO, while 0 or 6 fall back to UPLOAD_COMMUNITY_IMAGE.
		// The file sent is imagePath, the processed copy.
		F.API api = F.API.UPLOAD_COMMUNITY_IMAGE;
		switch (uploadImgType) {
		case 1:
			api = F.API.UPLOAD_AVATAR;
			break;
		case 2:
			api = F.API.UPLOAD_GALLERY;
			break;
		case 3:
			api = F.API.UPLOAD_ID_PHOTO;
			break;
		case 4:
			api = F.API.UPLOAD_EDUCATION_CERTIFICATE;
			break;
		case 5:
			api = F.API.UPLOAD_SQUARE;
			break;
		}
		loadData(api, new String[] { "image" },
				new String[] { imagePath }, true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, whatever the request code, tells the page the upload
		// was cancelled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 相册返回选中图片的Uri，拍照则沿用预设的imageUri
				if (data != null && data.getData() != null) {
					imageUri = data.getData();
				}
				processImage();
				break;
			}
		} else {
			cancelUpload();
		}
	}

	private void processImage() {
		Bitmap bitmap;
		try {
			InputStream is = getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Scales the longer side down to at most 1500 and keeps the aspect ratio. Example:
			// 3000x2000 becomes 1500x1000, and 1200x2400 becomes 750x1500. Images with equal sides
			// take the first branch.
			if(w>=h && w>1500){
				h=(h*1500) / w;
				w=1500;
				bitmap = ImageTools.zoomBitmap(bitmap, w, h);
			} else if(h>w && h>1500){
				w=(w*1500) / h;
				h=1500;
				bitmap = ImageTools.zoomBitmap(bitmap, w, h);
			}
			
			bitmap = ImageTools.compressImage(bitmap);
			// Saves over the fixed upload file, even for gallery images, so uploadImage always
			// sends this processed copy.
			ImageTools.savePhotoToSDCard(bitmap, F.imageFolder, savedImageName);
			uploadImage();
		} catch (Exception e) {
			e.printStackTrace();
			cancelUpload();
		}
	}

	/**
	 * The UploadImage reply only passes the thumbnail URL, while the community image overload
	 * below also passes the full URL and the upload id. Both call the same JavaScript name.
	 */
	private void uploadImageCallback(UploadImage uploadImage) {
		Bundle params = new Bundle();
		params.putString("url_320_240", uploadImage.getUrl_320_240());

		jsb.require("uploadImageCallback", params, new JavascriptBridge.Callback() {
			@Override
			public void onComplate(JSONObject response, String cmd,
					Bundle params) {
			}
		});
	}
	
	private void uploadImageCallback(CommunityImage communityImage) {
		Bundle params = new Bundle();
		params.putString("url", communityImage.getUrl());
		params.putString("url_320_240", communityImage.getUrl_320_240());
		params.putLong("fileUploadId", communityImage.getFileUploadId());

		jsb.require("uploadImageCallback", params, new JavascriptBridge.Callback() {
			@Override
			public void onComplate(JSONObject response, String cmd,
					Bundle params) {

			}
		});
	}
	
	private void uploadImageCancelCallback() {
		Bundle params = new Bundle();

		jsb.require("uploadImageCancelCallback", params, new JavascriptBridge.Callback() {
			@Override
			public void onComplate(JSONObject response, String cmd,
					Bundle params) {

			}
		});
	}

	@Override
	public void cancelUpload() {
		uploadImageCancelCallback();
	}
}
