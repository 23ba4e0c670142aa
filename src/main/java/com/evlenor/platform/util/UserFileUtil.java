/*
 * Keeps the remembered-accounts list in JHUSER.DAT under the app's private "user" files dir, and
 * mirrors the current account in SharedPreferences through UserSharedPreUtil. Each change reads
 * the whole file, parses it with UserJsonParserUtil, edits the list and writes its JSON back. It
 * does all of this while holding both the instance monitor and the lock on the fileName string.
 * saveUser orders the list with the newest login first and the most-logged-in account second, caps
 * it at five entries, and moves a TapTap account ahead of an auto-login one.
 */
package com.evlenor.platform.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlenor.platform.Constants;
import com.evlenor.platform.entry.User;
import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.entry.UserInfoList;
import com.evlenor.utils.device.SDCardHelper;
import com.evlenor.utils.storage.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class UserFileUtil extends FileUtil {

	public static final String TAG = "UserFileUtil";
	private static UserFileUtil instance;

	/**
	 * Static and reassigned by the constructor. It is also the monitor taken around every file
	 * read-modify-write.
	 */
	private static String fileName = "";

	private Context mContext;


	private UserFileUtil(Context context) {
		this.mContext = context;
		fileName = SDCardHelper.getSDCardPrivateFilesDir(context, "user") + File.separator + "JHUSER.DAT";
	}

	/**
	 * The first caller's context is kept for getUsers, and later contexts are ignored once an
	 * instance exists. If construction throws, null is returned.
	 */
	public static UserFileUtil getInstance(Context context) {
		try {
			if (instance == null) {
				synchronized (UserFileUtil.class) {
					instance = new UserFileUtil(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}


	public synchronized void saveUser(UserInfoInCache userInfoInCache, Context context) {
		if (userInfoInCache == null) return;
		try {
			Log.e("TAP_LOGIN", "=== UserFileUtil.saveUser, userName=" + userInfoInCache.getUserName() + " ===");

			// 更新SharedPreferences
			User user4pre = new User();
			user4pre.setName(userInfoInCache.getUserName());
			user4pre.setPassword(userInfoInCache.getUserPassword());
			UserSharedPreUtil.setUser(context, user4pre);
			UserSharedPreUtil.setUserInfo(context, userInfoInCache);

			// 更新文件
			synchronized (fileName) {
				// A null or empty parse result is handled the same way as an empty file.
				UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(readUserFile(context));

				ArrayList<UserInfoInCache> temp = new ArrayList<UserInfoInCache>();

				if (userInfoList == null || userInfoList.getUserInfos().size() == 0) {
					// 文件为空或损坏，直接写入当前用户
					userInfoList = new UserInfoList();
					userInfoInCache.setLoginTimes(1L);
					temp.add(userInfoInCache);
				} else {

					// 先提取原始的 common（登录频率最高的用户）
					long maxLoginTimes = userInfoList.getUserInfos().get(0).getLoginTimes();
					// The strict comparison keeps the earliest entry on ties, so common is the
					// first of the highest counts. If every count is 0, the user being saved
					// becomes common.
					UserInfoInCache common = userInfoList.getUserInfos().get(0);
					for (int i = 1; i < userInfoList.getUserInfos().size(); i++) {
						long loginTimes = userInfoList.getUserInfos().get(i).getLoginTimes();
						if (loginTimes > maxLoginTimes) {
							maxLoginTimes = loginTimes;
							common = userInfoList.getUserInfos().get(i);
						}
					}
					if (maxLoginTimes == 0) {
						common = userInfoInCache;
					}

					// 将已存在记录的loginType、userName和loginTimes同步到当前用户
					for (int i = 0; i < userInfoList.getUserInfos().size(); i++) {
						UserInfoInCache savedUser = userInfoList.getUserInfos().get(i);
						if (isSameUser(savedUser, userInfoInCache)) {
							if (savedUser.getLoginType() > userInfoInCache.getLoginType()) {
								userInfoInCache.setLoginType(savedUser.getLoginType());
							}
							if (TextUtils.isEmpty(userInfoInCache.getUserName()) && !TextUtils.isEmpty(savedUser.getUserName())) {
								userInfoInCache.setUserName(savedUser.getUserName());
							}
							userInfoInCache.setLoginTimes(savedUser.getLoginTimes());
							break;
						}
					}

					boolean isCommonNow = false;
					// 更新 common 的登录次数
					if (isSameUser(common, userInfoInCache)) {
						common.setLoginTimes(common.getLoginTimes() + 1);
						if (!TextUtils.isEmpty(userInfoInCache.getUserName())) {
							common.setUserName(userInfoInCache.getUserName());
						}
						if (common.getLoginType() > userInfoInCache.getLoginType()) {
							userInfoInCache.setLoginType(common.getLoginType());
						}
						isCommonNow = true;
					}
					userInfoInCache.setLoginTimes(isCommonNow ? common.getLoginTimes() : userInfoInCache.getLoginTimes() + 1);

					// 最新登录用户作为第一个
					temp.add(userInfoInCache);

					// common 在第二位
					int othersAdded = 0;
					if (!isCommonNow) {
						temp.add(common);
						othersAdded++;
					}

					// 其余用户（连同 common）最多再放 4 个
					for (int i = 0; i < userInfoList.getUserInfos().size() && othersAdded <= 3; i++) {
						UserInfoInCache savedUser = userInfoList.getUserInfos().get(i);
						if (!isSameUser(savedUser, userInfoInCache) && !isSameUser(savedUser, common)) {
							temp.add(savedUser);
							othersAdded++;
						}
					}
				}

				userInfoList.setUserInfos(temp);

				// 首位用户 loginType 为 0 时，把 loginType 为 9 的用户移回首位
				if (temp.size() >= 2 && temp.get(0).getLoginType() == Constants.LOGIN_TYPE_AUTO) {
					// Only the first TapTap entry found is moved, and the others keep their order.
					for (int i = 1; i < temp.size(); i++) {
						if (temp.get(i).getLoginType() == Constants.LOGIN_TYPE_TAPTAP) {
							UserInfoInCache tapUser = temp.remove(i);
							temp.add(0, tapUser);
							Log.e("TAP_LOGIN", "=== UserFileUtil TapTap保护: " + tapUser.getUserName() + " 回到首位 ===");
							break;
						}
					}
				}

				Log.e("TAP_LOGIN", "=== UserFileUtil 写入列表: " + toUserNames(temp) + " ===");
				writeInFile(fileName, userInfoList.toJson());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Clears the SharedPreferences copy only when it holds the same userName, then removes entries
	 * with that name from the file, rewriting the file after each removal.
	 */
	public synchronized void deleteUser(UserInfoInCache userInfoInCache, Context context) {
		if (userInfoInCache == null) return;
		try {
			UserInfoInCache cacheUserInfo = UserSharedPreUtil.getUserInfo(context);
			if (cacheUserInfo.getUserName().equals(userInfoInCache.getUserName())) {
				UserSharedPreUtil.deleteUserInfo(context);
			}
			synchronized (fileName) {
				UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(readUserFile(context));
				if (userInfoList != null && userInfoList.getUserInfos().size() != 0) {
					for (int i = 0; i < userInfoList.getUserInfos().size(); i++) {
						if (userInfoInCache.getUserName().equals(userInfoList.getUserInfos().get(i).getUserName())) {
							userInfoList.getUserInfos().remove(i);
							writeInFile(fileName,userInfoList.toJson());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the phone in SharedPreferences, then blanks the phone of each file entry whose
	 * userName matches the SharedPreferences user, rewriting the file each time.
	 */
	public synchronized void deleteUserPhone(Context context){
		try {
			UserSharedPreUtil.deleteUserPhone(context);
			synchronized (fileName) {
				UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(readUserFile(context));
				if (userInfoList != null && userInfoList.getUserInfos().size() != 0) {
					for (int i = 0; i < userInfoList.getUserInfos().size(); i++) {
						if (UserSharedPreUtil.getUserInfo(context).getUserName().equals(userInfoList.getUserInfos().get(i).getUserName())) {
							userInfoList.getUserInfos().get(i).setPhone("");
							writeInFile(fileName,userInfoList.toJson());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Merges the SharedPreferences user with the file contents, using the context kept by
	 * getInstance. Returns null when parsing yields nothing or anything throws.
	 */
	public ArrayList<UserInfoInCache> getUsers() {
		try {
			synchronized (fileName) {
				UserInfoList userInfoList = UserJsonParserUtil.readJsonForUserInfoListAndPre(UserSharedPreUtil.getUserInfo(mContext), readUserFile(mContext));
				if (userInfoList != null) {
					return userInfoList.getUserInfos();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole file at the shared fileName path through FileUtil.readInFile.
	 */
	private String readUserFile(Context context) {
		return readInFile(fileName);
	}


	/** 判断两个用户是否相同（userId 均非空且相同，或 userName 相同） */
	private boolean isSameUser(UserInfoInCache a, UserInfoInCache b) {
		String idA = a.getUserId();
		String idB = b.getUserId();
		// Matching userIds decide only when both are non-empty. Otherwise equal non-null userNames
		// decide, so a record whose own name is null and whose id is empty or differs never
		// matches.
		if (!TextUtils.isEmpty(idA) && !TextUtils.isEmpty(idB) && idA.equals(idB)) {
			return true;
		}
		return a.getUserName() != null && a.getUserName().equals(b.getUserName());
	}

	/** 将用户列表转为可读字符串，用于日志输出 */
	private String toUserNames(ArrayList<UserInfoInCache> list) {
		// The result looks like "[0]u1, [1]u2".
		if (list == null) return "null";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) sb.append(", ");
			sb.append("[").append(i).append("]").append(list.get(i).getUserName());
		}
		return sb.toString();
	}
}
