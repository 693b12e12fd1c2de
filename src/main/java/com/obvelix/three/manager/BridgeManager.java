/*
 * Connects the host game to the account flow: receiveParam decodes the game's JSON messages and
 * drives NetManager and DialogManager, and both managers report back here through the two callback
 * interfaces this class implements. Results go to the game as JSON NetResultBean strings through
 * the BridgeCallback, which setCallback must supply before any login completes or a switch message
 * is handled, since it is used without a null check. The needUpdate flag and the held message let
 * an update prompt pause account messages until the user cancels it.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.obvelix.three.R;
import com.obvelix.three.callback.BridgeCallback;
import com.obvelix.three.callback.DialogCallback;
import com.obvelix.three.callback.NetCallback;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.net.bean.ParamBean;
import com.obvelix.three.utils.GsonUtil;
import com.obvelix.three.utils.LogUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.obvelix.three.utils.SystemUtils;
import com.obvelix.three.utils.ToastUtils;

public class BridgeManager implements NetCallback, DialogCallback {

	public static final int GOOGLE_LOGIN= 18;

	private NetManager netManager;
	private DialogManager dialogManager;
	private BridgeCallback callback;
	private Activity activity;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * delayed switch-account step runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * 是否需要更新
	 */
	private boolean needUpdate = false;
	/**
	 * 更新提示期间暂存的消息，取消更新后再处理
	 */
	private String message;

	public BridgeManager(Activity unityActivity, String productId) {
		this.activity = unityActivity;
		// Both managers get this object as their listener, so their results land in the callback
		// methods below.
		netManager = new NetManager(activity, productId, this);
		dialogManager = new DialogManager(activity, this);
	}

	private void checkUpdate() {
		netManager.checkUpdate();
	}

	public void destroy() {
		netManager.cancelHeart();
		// Drops a pending delayed switch-account step so it cannot run after teardown.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Takes the host game's messages. Types 1 and 12 are held in message while an update prompt
	 * is up, and cancelUpdate replays them once. Only the last held message is kept. Unknown types
	 * are ignored.
	 */
	public void receiveParam(String param) {
		LogUtil.logger("receive",param);
		ParamBean paramBean = GsonUtil.getInstance().jsonToBean(param, ParamBean.class);
		ParamBean.DataBean data = paramBean.getData();
		int type = paramBean.getType();
		switch (type) {
			case 1:
				if (needUpdate) {
					this.message = param;
					return;
				}
				// A stored token means a session is open, so its logout point is sent before the
				// selection dialog opens.
				if (!TextUtils.isEmpty(PreferenceUtil.getString(activity,Constant.TOKEN))) {
					netManager.loginPoint("logout");
				}
				netManager.cancelHeart();
				dialogManager.showSelectDialog();
				break;
			case 11://退出登录成功结果返回
				showToast(activity.getString(R.string.logout_success));
				PreferenceUtil.remove(activity, Constant.TOKEN);
				break;
			case 12://切换账号
				if (needUpdate) {
					this.message = param;
					return;
				}
				dialogManager.showIngDialog(data.getName());
				// After 2000 ms the stored token is logged in again silently and type 12 is
				// reported; tapping change in the dialog calls clickChange, which removes this
				// task first.
				handler.postDelayed(() -> {
					netManager.cancelHeart();
					netManager.loginPoint("login");
					netManager.heartPoint();
					netManager.silentLogin(PreferenceUtil.getString(activity,Constant.TOKEN));
					NetResultBean resultBean = getResultBean();
					resultBean.setStatus(200);
					resultBean.setMsg("用户未切换");
					resultBean.setType(12);
					callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
					// false closes only the register and in-progress dialogs, leaving the
					// selection and login dialogs as they are.
					dialogManager.dismiss(false);
				}, 2000);
				break;
			case 32:
				SystemUtils.launchAppDetail(activity, activity.getPackageName());
				break;
		}
	}

	public void login() {
		// The visitor login starts right away without waiting for the update check.
		checkUpdate();
		clickVTLogin();
	}

	private void showToast(String msg) {
		ToastUtils.showToast(activity, msg);
	}

	@Override
	public void onException(String content, int type, int errorCode) {
		netManager.uploadError(content, type, errorCode);
	}

	@Override
	public void registerSuccess(String account, String password) {
		// A new account is logged in with the same credentials it was registered with.
		netManager.doLogin(Constant.LOGIN_USER, account, password, null, false);
	}

	@Override
	public void registerFail(String msg) {
		showToast(msg);
	}

	@Override
	public void onLoginSuccess(int type, NetResultBean bean, String name) {
		dialogManager.dismiss(true);
		dialogManager.dismissLoading();
		String token = bean.getToken();
		String account = bean.getAccount();
		// The stored token is what receiveParam later checks and passes to silentLogin.
		PreferenceUtil.putString(activity, Constant.TOKEN, token);
		PreferenceUtil.putString(activity, Constant.ACCOUNT, account);
		PreferenceUtil.putString(activity, Constant.AB_VERSION, bean.getAb_attr());
		netManager.loginPoint("login");
		netManager.heartPoint();
		NetResultBean resultBean = getResultBean();
		resultBean.setStatus(200);
		resultBean.setMsg("登录成功");
		resultBean.setAccount(account);
		resultBean.setName(name);
		resultBean.setIs_register(bean.getIs_register());
		resultBean.setAb_attr(bean.getAb_attr());
		// Any other login code sets no type on the result.
		switch (type) {
			case Constant.LOGIN_VISITOR:
				resultBean.setType(6);
				break;
			case Constant.LOGIN_USER:
				resultBean.setType(7);
				break;
			case Constant.LOGIN_GOOGLE:
				resultBean.setType(8);
				break;
			case Constant.LOGIN_FACEBOOK:
				resultBean.setType(9);
				break;
		}
		callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
	}

	@Override
	public void onLoginFail(int type, String msg) {
		dialogManager.dismissLoading();
		NetResultBean resultBean = getResultBean();
		// Failure keeps status 200; the game tells it apart by type 25.
		resultBean.setStatus(200);
		resultBean.setMsg("登录失败");
		resultBean.setType(25);
		callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
	}

	@Override
	public void onBan() {
		dialogManager.showBanDialog();
	}

	@Override
	public void needUpdate(boolean showUpdate,boolean compulsory, String downloadLink) {
		// Stays true until cancelUpdate; a compulsory prompt has no cancel button, so held
		// messages are then not replayed.
		needUpdate = true;
		dialogManager.showUpgradeDialog(compulsory, downloadLink);
	}

	@Override
	public void cancelUpdate() {
		needUpdate = false;
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// message is cleared before the replay, so a later cancelUpdate does not replay it again.
		String held = message;
		message = null;
		receiveParam(held);
	}

	private NetResultBean getResultBean() {
		return new NetResultBean();
	}

	public void setCallback(BridgeCallback callback) {
		this.callback = callback;
	}


	@Override
	public void clickVTLogin() {
		// Closes the selection and login dialogs before the visitor login starts.
		dialogManager.dismiss(true);
		netManager.doLogin(Constant.LOGIN_VISITOR, null, null, null , false);
	}

	@Override
	public void clickUserLogin(String account, String password) {
		dialogManager.showLoadingDialog();
		netManager.doLogin(Constant.LOGIN_USER, account, password, null, false);
	}

	@Override
	public void clickRegister(String account, String password) {
		netManager.doRegister(account, password);
	}

	@Override
	public void clickChange() {
		// Removes the pending switch-account task before NetManager cancels the login.
		handler.removeCallbacksAndMessages(null);
		netManager.cancelLogin();
	}

}
