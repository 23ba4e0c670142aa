/*
 * An Activity that hosts the account centre as a stack of views swapped inside one centre
 * container. The static launchers build an Intent carrying page_index and, when set, open_view and
 * extend. onCreate sizes the panel, finishes if there is no session, builds the account page as
 * the bottom of the stack, shows the requested page, then opens any requested sub view. The back
 * button and system back run the same chain: page 4 closes, web history is used first, an opened
 * sub view closes the Activity, and otherwise the stack pops. The static mInstance exposes the
 * live instance and is cleared in onDestroy.
 */
package com.evlenor.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.BaseAccountView;
import com.evlenor.platform.ui.CustomerServiceView;
import com.evlenor.platform.ui.UserInfoUpdateView;
import com.evlenor.platform.ui.accountview.AccountPageView;
import com.evlenor.platform.ui.accountview.CustomerView;
import com.evlenor.platform.util.LogUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ToastUtil;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener {
	private LinearLayout account_parent, backView;
	RelativeLayout.LayoutParams layoutParams;
	private WindowManager windowManager;
	private View mCurrentView;
	public TextView accountTitle;
	private RelativeLayout centerView;
	/**
	 * The account page view sits at the bottom of this stack; the top is always the same view as
	 * mCurrentView.
	 */
	private Stack<View> mViewStack = new Stack<View>();
	/**
	 * Static and nullable: null means no launcher has set it. startAccountActivity writes it
	 * before launching, and onCreate lets the "isLands" extra override it.
	 */
	private static Boolean isLandscape;
	private static AccountActivity mInstance;
	public static List<BaseAccountView.OnRefreshView> onRefreshViews = null;
	public static int screenWidth;
	public static int screenHeight;
	private UserInfoUpdateView userInfoUpdateView;

	/**
	 * Once a sub view has been opened, this flag stops openSubView from running again and makes
	 * back close the Activity instead of popping.
	 */
	boolean isOpenSubView = false;
	private int openViewId;
	private String extend;

	/**
	 * Stores the orientation statically, then launches with no sub view and no extend.
	 */
	public static void startAccountActivity(Activity activity, int page_index, Boolean landscape) {
		isLandscape = landscape;
		startAccountActivity(activity, page_index, 0, null);
	}

	/**
	 * 启动用户中心
	 *
	 * @param activity	上下文
	 * @param page_index	要展示的内容
	 * @param open_view	是否展示子页面 不展示传0
	 */
	public static void startAccountActivity(Activity activity, int page_index, int open_view, String extend) {
		Intent intent = new Intent(activity, AccountActivity.class);
		intent.putExtra("page_index", page_index);
		// Extras are left out for 0 or an empty string; onCreate then falls back to its defaults
		// of 0 and null.
		if(open_view != 0){
			intent.putExtra("open_view", open_view);
		}
		if(!TextUtils.isEmpty(extend)){
			intent.putExtra("extend", extend);
		}
		// Uses request code 0; finishResult delivers its "code" extra to the caller's
		// onActivityResult.
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * 显示用户中心页面
	 *
	 * @param activity	上下文
	 * @param isLands	横竖屏
	 * @param page_index	要展示的内容
	 * @param open_view	是否展示子页面 不展示传0
	 */
	public static void showAccountView(Context activity, boolean isLands, int page_index, int open_view, String extend) {
		// Needs no Activity. It starts through the application context, which requires
		// FLAG_ACTIVITY_NEW_TASK, and always sends an explicit isLands extra.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(activity.getPackageName(), AccountActivity.class.getName()));
		intent.putExtra("isLands", isLands);
		intent.putExtra("page_index", page_index);
		if(open_view != 0){
			intent.putExtra("open_view", open_view);
		}
		if(!TextUtils.isEmpty(extend)){
			intent.putExtra("extend", extend);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这里是从非activity、service打开activuty所以要新建一个堆栈
		activity.getApplicationContext().startActivity(intent);
	}

	public static AccountActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so getInstance works even while the Activity is still initialising.
		mInstance = this;

		isOpenSubView = false;

		setContentView(getResources().getIdentifier("gowan_account", "layout", getPackageName()));

		// The "isLands" extra wins; without it the value startAccountActivity set is kept (true if
		// none). It must be set before initLayout unboxes it.
		isLandscape = getIntent().getBooleanExtra("isLands", isLandscape == null || isLandscape);
		openViewId = getIntent().getIntExtra("open_view", 0);
		if(getIntent().hasExtra("extend")){
			extend = getIntent().getStringExtra("extend");
		}

		// initLayout runs before the session check. Without a session the Activity finishes before
		// any view is found or pushed.
		initLayout();
		if (SessionManager.getInstance().getSession() == null) {
			finish();
			return;
		}
		findViews();
		initViews();

		changePage(getIntent().getIntExtra("page_index", 0));
		// Opens the sub view asked for by open_view / extend (does nothing for 0).
		openSubView();
	}

	private void apiGetUserInfo() {
		// A null result shows a failure toast and skips openSubView. A non-null result reaches
		// openSubView even when its code is non-zero, after that code's message is toasted.
		ApiClientAccount.getInstance(AccountActivity.this).userInfo(new ApiClient.ResultInfoCallBack() {
			@Override
			public void onFinish(ResultInfo result) {
				if (result != null) {
					try {
						if (result.code == 0) {
							new JSONObject(result.data);
						} else {
							ToastUtil.getToastUtil().showToast(result.msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					openSubView();
				} else {
					ToastUtil.getToastUtil().showToast("获取用户信息失败");
				}
			}

		});
	}

	private void initLayout() {
		windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The screen size is kept in static fields, so other classes can read the last measured
		// values.
		screenWidth =  dm.widthPixels;
		screenHeight = dm.heightPixels;
		account_parent = findViewById(getResources().getIdentifier("gowan_account_parent_inner", "id", getPackageName()));

		// Page 4 gets 80% of each screen dimension plus 5 dp of height, with no centring rule. For
		// example, 1080×1920 at 480 dpi gives 864 × (1536+15).
		if(getIntent().getIntExtra("page_index", 0) == 4){
			layoutParams = new RelativeLayout.LayoutParams(screenWidth * 4 / 5, screenHeight * 4 / 5 + getPixelsFromDp(5));
			account_parent.setLayoutParams(layoutParams);
			account_parent.setAlpha(1.0f);
		}else{
			if (isLandscape) {
				// In landscape the panel is 500×300 dp, which is 1000×600 px at 320 dpi.
				layoutParams = new RelativeLayout.LayoutParams(getPixelsFromDp(500), getPixelsFromDp(300));
			} else {
				layoutParams = new RelativeLayout.LayoutParams(screenWidth * 4 / 5, getPixelsFromDp(300));
			}
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			account_parent.setLayoutParams(layoutParams);
			account_parent.setAlpha(0.95f);
		}
	}

	private int getPixelsFromDp(int size) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts dp to px as size × dpi / 160, with integer division truncating the result: 5 dp
		// at 420 dpi is 2100/160 = 13 px.
		return size * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * 从XML布局中，查找Views
	 */
	private void findViews() {
		centerView = findViewById(getResources().getIdentifier("gowan_center_view", "id", getPackageName()));
		backView = findViewById(getResources().getIdentifier("gowan_backView", "id", getPackageName()));
		accountTitle = findViewById(getResources().getIdentifier("gowan_account_title", "id", getPackageName()));

		backView.setOnClickListener(this);

		// Page 5 replaces the title shown by the layout.
		if (getIntent().getIntExtra("page_index", 0) == 5) {
			accountTitle.setText("客服中心");
		}
	}

	/**
	 * 初始化各页面
	 *
	 */
	private void initViews() {
		accountPageView = new AccountPageView(this,this);
		accountPageView.setActivity(this);
		mCurrentView = accountPageView;
		// The account page becomes the permanent base of the stack.
		pushView2Stack(mCurrentView);
	}

	private CustomerView customerView;

	/**
	 * The customer view is created lazily once and reused on later calls.
	 */
	private void initCustomerView() {
		if (customerView == null) {
			customerView = new CustomerView(this);
		}
		mCurrentView = customerView;
	}

	private AccountPageView accountPageView;

	public void pushView2Stack(View newView) {
		// The centre container holds one child at a time: the top of the stack.
		centerView.removeAllViews();
		if (mViewStack.size() > 0) {
			View peek = mViewStack.peek();
			peek.clearFocus();
		}
		mViewStack.push(newView);
		mCurrentView = newView;
		centerView.addView(newView);
		newView.requestFocus();
	}

	public View popViewFromStack() {
		// 最起码得留一个，否则回退没地用了
		if (mViewStack.size() > 1) {
			try {
				// The view being left is refreshed before it is popped; an exception there is
				// printed and the pop continues.
				if (mCurrentView instanceof BaseAccountView) {
					// 刷新界面
					((BaseAccountView) mCurrentView).refreshView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			View pop = mViewStack.pop();
			pop.clearFocus();
			View peek = mViewStack.peek();
			mCurrentView = peek;
			centerView.removeAllViews();
			centerView.addView(peek);
			peek.requestFocus();
			// Going back to the account page restores its title and reloads its content.
			if (mCurrentView == accountPageView) {
				accountTitle.setText("个人中心");
				// 刷新界面
				accountPageView.refreshView();
			}
			return peek;
		} else {
			finish();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (backView == v) {
			// Page 4 (customer service) skips all stack handling and closes at once.
			if(getIntent().getIntExtra("page_index", 0) == 4){
				super.onBackPressed();
				finish();
				return;
			}

			// While the shared web view is on top and has history, back moves through the web
			// pages first.
			if(BaseAccountView.progressWebView != null
					&& mCurrentView == BaseAccountView.progressWebView
					&& BaseAccountView.progressWebView.canGoBack()) {
				BaseAccountView.progressWebView.goBack();
				return;
			}

			if(isOpenSubView){
				switch (openViewId){
					case Constants.ACCOUNT_OPEN_VIEW_LIMIT:
						finish();
						break;
					case Constants.ACCOUNT_OPEN_VIEW_REAL_NAME:
						// If real-name verification has finished (status 1), the caller receives
						// code 0; otherwise the Activity just closes with no result set.
						if(SessionManager.getInstance().getSession().realNameStatus == 1){
							finishResult(0);
						}else{
							finish();
						}
						break;
					default:
						finish();
						break;
				}
				return;
			}

			// At the base view the default back behaviour applies, which finishes the Activity.
			if (mCurrentView == accountPageView) {
				super.onBackPressed();
			} else {
				popViewFromStack();
			}
		}
	}

	public void openSubView(){
		// 0 means no sub view was asked for.
		if (openViewId == 0) {
			return;
		}
		if(isOpenSubView){
			return;
		}
		// The flag is set before the switch, so calls from onCreate and from apiGetUserInfo
		// navigate at most once. An unknown id still sets it, which makes back close the Activity.
		isOpenSubView = true;
		switch (openViewId){
			case Constants.ACCOUNT_OPEN_VIEW_LIMIT:
				if(accountPageView != null){
					accountPageView.gotoRechargeLimitView();
				}
				break;
			case Constants.ACCOUNT_OPEN_VIEW_REAL_NAME:
				if(accountPageView != null) {
					accountPageView.gotoRealNameView(extend);
				}
				break;
			default:break;
		}
	}

	public void gotoUpdatePWD(){
		if(accountPageView != null){
			accountPageView.gotoUpdatePWD();
		}
	}

	/**
	 * The result code is always RESULT_CANCELED; callers must read the outcome from the "code"
	 * extra.
	 */
	public void finishResult(int code){
		Intent mIntent = new Intent();
		mIntent.putExtra("code", code);
		setResult(Activity.RESULT_CANCELED, mIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		if(getIntent().getIntExtra("page_index", 0) == 4){
			super.onBackPressed();
			finish();
			return;
		}

		if(BaseAccountView.progressWebView != null
			&& mCurrentView == BaseAccountView.progressWebView
			&& BaseAccountView.progressWebView.canGoBack()) {
			BaseAccountView.progressWebView.goBack();
			return;
		}

		if(isOpenSubView){
			switch (openViewId){
				case Constants.ACCOUNT_OPEN_VIEW_LIMIT:
					finish();
					break;
				case Constants.ACCOUNT_OPEN_VIEW_REAL_NAME:
					if(SessionManager.getInstance().getSession().realNameStatus == 1){
						finishResult(0);
					}else{
						finish();
					}
					break;
				default:
					finish();
					break;
			}
			return;
		}

		if (mCurrentView == accountPageView) {
			super.onBackPressed();
		} else {
			// Unlike the back button, system back also clears the sub-view flag and, when the
			// email view is showing, refetches user info before popping.
			if(accountPageView != null && accountPageView.isSubView){
				accountPageView.isSubView = false;
			}
			if(accountPageView.accountCenterAdapter.isShowEmailView == true){
				apiGetUserInfo();
			}
			popViewFromStack();
		}
	}

	/**
	 * 切换不同的展示页
	 *
	 * @param page
	 */
	private void changePage(int page) {
		switch (page) {
			// This value comes from Constants, while pages 4 and 5 are written as literals in this
			// switch and elsewhere.
			case Constants.ACCOUNT_PAGE_INDEX:
				pushView2Stack(accountPageView);
				LogUtil.setMenulog(this, 3);
				break;
			case 4:
				accountTitle.setText("联系客服");
				// Each visit to page 4 builds a new customer service view and pushes its web view.
				pushView2Stack(new CustomerServiceView(this).getProgressWebView());
				break;
			case 5:
				initCustomerView();
				pushView2Stack(customerView);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		// Releases the web view shared through BaseAccountView. mInstance is cleared only if it
		// still refers to this Activity, so an older instance being destroyed cannot wipe out a
		// newer one.
		BaseAccountView.destroyProgressWebView();
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}
}
