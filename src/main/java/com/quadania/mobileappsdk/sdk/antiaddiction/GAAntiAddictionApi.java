/*
 * Drives anti-addiction prompts for a game. Login and payment responses carry a "reject" code,
 * which is mapped to one of three dialog kinds. After login, a main-thread handler polls a
 * certification endpoint every intval minutes and reports the elapsed play window. The static
 * isShowing, intval and duration and the instance's time_begin are shared by these paths: login
 * sets intval and time_begin and starts polling, and each successful poll resets time_begin and
 * may show a dialog or stop polling. clear() or a zero intval ends polling; the class is a lazily
 * created singleton.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class GAAntiAddictionApi {
	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile GAAntiAddictionApi instance;

	public static boolean isShowing = false;
	/**
	 * Poll period in minutes, where zero means polling is off. Both the runnable and the async
	 * response read it, so zeroing it stops rescheduling and makes pending replies be ignored.
	 */
	public static volatile int intval = 0;
	public static int duration = 0;
	private final static int MINUTE_MILLIS = 60 * 1000;
	private GAAntiAddictionDialog mGAAntiAddictionDialog;
	private GAAntiAddictionForceDialog mGAAntiAddictionForceDialog;
	private GARealNameDialog mGARealNameDialog;
	/**
	 * Bound to the main looper, so every poll and the dialogs it triggers start on the UI thread.
	 */
	private Handler mGAAAMainHandler = new Handler(Looper.getMainLooper());
	private Runnable activeRunnable = new Runnable() {
		public void run() {

			active();

			// The runnable reposts itself after every poll, even when active() returned early for
			// a missing accid, so polling continues until intval is zero or the callback is
			// removed.
			if (intval != 0) {
				mGAAAMainHandler.postDelayed(this, intval * MINUTE_MILLIS);
			}
		}
	};

	public static GAAntiAddictionApi getInstance() {
		if (instance == null) {
			synchronized (GAAntiAddictionApi.class) {
				if (instance == null) {
					instance = new GAAntiAddictionApi();
				}
			}
		}
		return instance;
	}

	/**
	 * 渲染V层
	 * 
	 * @param type 弹窗类型
	 */
	public synchronized void gotoAntiAddictionView(Context context, int type) {

		// While the flag is set, no new dialog is shown. Type 0 instead dismisses the first
		// showing dialog, checked in the order force, real-name, general.
		if (isShowing) {
			if (0 == type) {
				if (null != mGAAntiAddictionForceDialog
						&& mGAAntiAddictionForceDialog.isShowing()) {
					mGAAntiAddictionForceDialog.dismiss();
				} else if (null != mGARealNameDialog
						&& mGARealNameDialog.isShowing()) {
					mGARealNameDialog.dismiss();
				} else if (null != mGAAntiAddictionDialog
						&& mGAAntiAddictionDialog.isShowing()) {
					mGAAntiAddictionDialog.dismiss();
				}
			}
			return;
		}

		isShowing = true;

		// Types 5 and 9 open the force dialog, 6 and 7 the real-name dialog, and 1 to 4 and 8 the
		// general dialog.
		if (5 == type || 9 == type) {
			if (null == mGAAntiAddictionForceDialog
					|| !mGAAntiAddictionForceDialog.isShowing()) {
				mGAAntiAddictionForceDialog = new GAAntiAddictionForceDialog(
						context);
				mGAAntiAddictionForceDialog.setType(type);
				mGAAntiAddictionForceDialog.show();
			}
		} else if (6 == type || 7 == type) {
			if (null == mGARealNameDialog || !mGARealNameDialog.isShowing()) {
				mGARealNameDialog = new GARealNameDialog(context);
				mGARealNameDialog.setType(type);
				mGARealNameDialog.show();
			}
		} else if (1 == type || 2 == type || 3 == type || 4 == type || 8 == type) {
			if (null == mGAAntiAddictionDialog
					|| !mGAAntiAddictionDialog.isShowing()) {
				mGAAntiAddictionDialog = new GAAntiAddictionDialog(context);
				mGAAntiAddictionDialog.setType(type);
				mGAAntiAddictionDialog.show();
			}
		} else {
			// Type 0 with nothing showing, or any unrecognized type, ends here and clears the flag
			// just set, so nothing appears.
			isShowing = false;
		}
	}

	// 将服务端返回的 reject 码映射为对应的弹窗类型
	private void rejectToView(int reject) {
		// For example, reject 1 maps to type 4 and the general dialog, while rejects 3 and 13 both
		// map to force type 5. Codes 8 to 11 and above 14 do nothing.
		if (0 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 0);
		} else if (1 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 4);
		} else if (2 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 6);
		} else if (3 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 5);
		} else if (4 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 7);
		} else if (5 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 3);
		} else if (6 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 1);
		} else if (7 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 2);
		} else if (12 == reject) {
			// 实名认证
			if (IZTLibBase.getInstance().isHasRealNameAuth()) {
				// When the host offers real-name auth, polling is stopped before handing over to
				// it. Otherwise code 12 shows force type 9 and code 14 shows general type 8.
				clear();
				IZTLibBase.getInstance().realNameAuth();
			} else {
				gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 9);
			}
		} else if (13 == reject) {
			gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 5);
		}else if (14 == reject) {
			// 实名认证
			if (IZTLibBase.getInstance().isHasRealNameAuth()) {
				clear();
				IZTLibBase.getInstance().realNameAuth();
			} else {
				gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 8);
			}
		} 
	}

	public void payAntiAddictionResponse(JSONObject jsonObject) {
		try {
			// Only reject is read here, so intval and duration keep their login values.
			if (jsonObject.has("realname")) {
				JSONObject realname_jo = jsonObject
						.getJSONObject("realname");
				if (realname_jo.has("reject")) {
					int reject = realname_jo.optInt("reject");
					rejectToView(reject);
				}
			}
		} catch (Throwable e) {
			GiantSDKLog.getInstance().e(IZTLibBase.TAG,
					"GAAntiAddictionApi:payAntiAddictionResponse-"
							+ e.getMessage());
		}
	}

	/**
	 * 登录回调后执行，防沉迷提示
	 */
	public void loginAntiAddictionResponse(JSONObject jsonObject) {
		// Reset first so that a response lacking intval ends polling.
		intval = 0;
		// openid 不以 "1-" 开头时提示
		try {
			if (jsonObject.has("entity")) {
				JSONObject entity_jo = jsonObject
						.getJSONObject("entity");
				if (entity_jo.has("openid")) {
					String openid = entity_jo
							.optString("openid");
					// Type 0 only dismisses an already showing dialog and never opens a new one.
					if (!openid.startsWith("1-")) {
						gotoAntiAddictionView(IZTLibBase.getInstance()
								.getContext(), 0);
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			if (jsonObject.has("realname")) {
				JSONObject realname_jo = jsonObject
						.getJSONObject("realname");
				if (realname_jo.has("reject")) {
					if (realname_jo.has("duration")) {
						duration = realname_jo
								.optInt("duration");
					}
					if (realname_jo.has("intval")) {
						intval = realname_jo
								.optInt("intval");
					}
					int reject = realname_jo.optInt("reject");
					rejectToView(reject);
				}
			}
		} catch (Throwable e) {
			GiantSDKLog.getInstance().e(IZTLibBase.TAG,
					"GAAntiAddictionApi:loginAntiAddictionResponse-"
							+ e.getMessage());
		}

		// time_begin marks the window start in both branches. postActive schedules the first poll
		// intval minutes later.
		if (intval == 0) {
			cancelActive();
			time_begin = System.currentTimeMillis();
		} else {
			time_begin = System.currentTimeMillis();
			postActive();
		}
	}

	private void active() {
		// The openid captured here is compared in the response to detect an account change while
		// the request was in flight.
		String openid = IZTLibBase.getUserInfo().get("accid");
		if (TextUtils.isEmpty(openid)) {
			GiantSDKLog.getInstance().i(
					IZTLibBase.TAG,
					"GAAntiAddictionApi:" + "active"
							+ "：openid is null");
			return;
		}
		RequestParams ztRequestParams = new RequestParams();
		ztRequestParams.put(
				"game_id",
				IZTLibBase.getUserInfo().get("game_id"));
		ztRequestParams.put("channel_id", IZTLibBase
				.getInstance().getPlatform() + "");
		ztRequestParams.put("openid", openid);
		ztRequestParams.put("game_type", "2");
		// The server receives the period in minutes and a window running from time_begin to now,
		// both in epoch milliseconds.
		ztRequestParams.put("timespan", intval + "");
		ztRequestParams.put("time_begin", time_begin + "");
		ztRequestParams.put("time_end",
				System.currentTimeMillis() + "");
		ztRequestParams.put(
				"device_udid",
				ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance()
						.getContext()));
		String entity = IZTLibBase.getUserInfo().get("entity");
		// A parse failure of the stored entity just leaves account_type out.
		try {
			JSONObject jsonObject = new JSONObject(entity);
			if (jsonObject.has("account_type")) {
				ztRequestParams.put("account_type", jsonObject.optInt("account_type")+"");
			}
		} catch (Throwable throwable) {

		}
		// The signature covers every parameter put so far, and is computed before sign itself is
		// added.
		ztRequestParams.put("sign", sign(ztRequestParams));
		
		ZTHttpService.post()
				.url("https://beacon.sdkvendor.example/certification/active").addParams(ztRequestParams).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {

					@Override
					public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
						super.onSuccess(ztHttpBaseBean);
						String response = ztHttpBaseBean.rawResponse;
						try {
							// A zero intval means clear() or a new login turned polling off after
							// the request left, so the reply is dropped.
							if (intval == 0) {
								GiantSDKLog.getInstance().d(IZTLibBase.TAG,
										"GAAntiAddictionApi:" + "active"
												+ "-onSuccess：intval==0");
							} else if (!TextUtils.isEmpty(IZTLibBase
									.getUserInfo()
									.get("accid"))
									&& openid.equals(IZTLibBase.getUserInfo()
											.get("accid"))) {
								GiantSDKLog.getInstance().d(
										IZTLibBase.TAG,
										"GAAntiAddictionApi:" + "active"
												+ "-onSuccess：" + response);

								JSONObject jo = new JSONObject(response);
								// A missing code stays -1, and the reply is then ignored.
								int code = -1;
								if (jo.has("code")) {
									code = jo.getInt("code");
								}

								if (0 == code) {
									// The next reported window starts from this successful report.
									time_begin = System.currentTimeMillis();
									if (jo.has("data")) {
										JSONObject data_jo = jo
												.getJSONObject("data");
										int stop = 0;
										if (data_jo
												.has("stop")) {
											stop = data_jo
													.optInt("stop");
										}

										// The runnable already reposted itself right after
										// sending, so cancelActive here removes that pending poll.
										if (1 == stop) {
											cancelActive();
										} else {
											// A missing reject defaults to 0, which only dismisses
											// a showing dialog.
											int reject = 0;
											if (data_jo
													.has("reject")) {
												reject = data_jo
														.optInt("reject");
											}
											rejectToView(reject);
										}
									}
								}
							} else {
								GiantSDKLog
										.getInstance()
										.d(IZTLibBase.TAG,
												"GAAntiAddictionApi:"
														+ "active"
														+ "-onSuccess：openid change or is null");

							}
						} catch (Throwable e) {

						}
					}

					@Override
					public void onServerFailure(int code, String error) {
						super.onServerFailure(code, error);
					}

					@Override
					public void onNetFailure(Throwable e) {
						super.onNetFailure(e);
						GiantSDKLog.getInstance().e(IZTLibBase.TAG,
								"GAAntiAddictionApi:" + "active" + "-onNetFailure："+e.getMessage());
					}
		});
	}



	/**
	 * Start of the current play window in epoch milliseconds, set at login and after each
	 * successful poll.
	 */
	private long time_begin = 0;

	/**
	 * Removes any pending poll first, so at most one is queued.
	 */
	private void postActive() {
		cancelActive();
		if (intval != 0)
			mGAAAMainHandler.postDelayed(activeRunnable, intval * MINUTE_MILLIS);
	}

	public void cancelActive() {
		try {
			mGAAAMainHandler.removeCallbacks(activeRunnable);
		} catch (Throwable e) {
			GiantSDKLog.getInstance().e(
					IZTLibBase.TAG,
					"GAAntiAddictionApi:" + "cancelActive" + "-"
							+ e.getMessage());
		}
	}

	/**
	 * Sorts entries by key, concatenates their values, doubles that string and hashes it with MD5.
	 * For example, {b="2", a="1"} sorts to "12" and is hashed as "1212". A null value appends
	 * "null", and on a failure the string stays empty and that is hashed.
	 */
	private String sign(Map<String, String> map) {
		String string = "";
		try {
			List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(
					map.entrySet());
			Collections.sort(entries,
					new Comparator<Map.Entry<String, String>>() {
						@Override
						public int compare(Map.Entry<String, String> o1,
								Map.Entry<String, String> o2) {
							return o1.getKey().compareTo(o2.getKey());
						}
					});
			StringBuilder values = new StringBuilder();
			for (Map.Entry<String, String> s : entries) {
				values.append(s.getValue());
			}
			string = values.toString() + values.toString();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		return Md5Util.strMD5(string);
	}

	public void clear() {

		// Zeroing intval also keeps a currently running runnable from reposting and makes replies
		// already in flight be ignored.
		intval = 0;
		cancelActive();

	}
}
