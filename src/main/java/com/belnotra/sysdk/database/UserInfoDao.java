/*
 * Keeps remembered accounts in a SQLite table with one row per username, enforced by
 * unique(username), through a helper opened on a DatabaseContext. insert replaces a row by
 * deleting it and inserting again. update, updateMobile and updatePwd change columns in place,
 * keyed by username or by user id. The read methods map cursor rows into UserInfoDaoEntity.
 * getUserInfoList sorts by last_login_time descending, and getLastLoginUserInfo depends on that
 * order. closeDataBase sets the helper to null, so any later call on the same instance throws
 * NullPointerException.
 */
package com.belnotra.sysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.utils.Logger;

import java.util.ArrayList;

public class UserInfoDao {

	public static final String TABLE_NAME = "mw_user_info";
	//账号
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	//用户名
	public static final String NICKNAME = "nickname";
	//头像地址
	public static final String AVATAR = "avatar";
	//用户ID
	public static final String USER_ID = "user_id";
	public static final String MOBILE = "mobile";
	//创建时间
	public static final String CREATE_TIME = "crete_time";
	//token
	public static final String TOKEN = "token";
	//最后登录时间
	public static final String LAST_LOGIN_TIME = "last_login_time";
	//渠道
	public static final String CHANEL_ID = "chanel_id";
	/**
	 * username is required and unique, so a second insert for the same name fails unless the old
	 * row is removed first, as insert does. last_login_time is text, so rows compare as strings
	 * when sorted.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "+TABLE_NAME+"(id integer primary key autoincrement,username text not null,password text ,nickname text,user_id text,mobile text,token text,chanel_id text,last_login_time text,unique(username));";
	/**
	 * Public and shared by every method. It becomes null after closeDataBase.
	 */
	public MwDataBaseHelper mDataBaseHelper;

	/**
	 * 构造
	 */
	public UserInfoDao(Context context) {
		// The helper is opened through a DatabaseContext wrapper rather than the caller's context
		// directly.
		DatabaseContext mDbContext = new DatabaseContext(context);
		mDataBaseHelper = new MwDataBaseHelper(mDbContext);
	}

	/**
	 * 关闭
	 */
	public void closeDataBase(){
		// Both handles are fetched, which opens the database if needed, so that each can be closed
		// before the helper itself is closed and dropped.
		SQLiteDatabase readableDatabase = mDataBaseHelper.getReadableDatabase();
		SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();

		if (readableDatabase.isOpen()) {
			readableDatabase.close();
		}
		if (writableDatabase.isOpen()) {
			writableDatabase.close();
		}
		mDataBaseHelper.close();
		// From here on, every method of this instance fails on the null helper.
		mDataBaseHelper = null;
	}

	/**
	 *  根据用户名删除用户数据
	 */
	public void deleteByName(String username){
		SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
		// Removes every row with this username. A null username makes SQLite argument binding
		// throw IllegalArgumentException.
		writableDatabase.delete(TABLE_NAME, USERNAME+"=?", new String[]{username});
	}

	/**
	 * 获取最后一次登录进入的用户
	 */
	public UserInfoDaoEntity getLastLoginUserInfo() {
		//查询出全部，然后获取第一个就是了
		ArrayList<UserInfoDaoEntity> userInfoList = getUserInfoList();
		// getUserInfoList never returns null, so an empty table is the only way to reach the null
		// return.
		if (userInfoList!=null && userInfoList.size()>0) {
			// Index 0 holds the greatest last_login_time, because of the DESC ordering.
			return userInfoList.get(0);
		}
		return null;
	}

	/**
	 * Returns at most one match because usernames are unique. No match gives a blank entity, not
	 * null, and this lookup leaves the password unset, unlike getUserInfoList.
	 */
	public UserInfoDaoEntity getUserInfoByName(String username){
		SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
		ArrayList<UserInfoDaoEntity> userInfoList = new ArrayList<UserInfoDaoEntity>();
			Cursor query = writableDatabase.query(TABLE_NAME, null, USERNAME+"=?", new String[]{username}, null, null, null);
			while (query.moveToNext()) {
				UserInfoDaoEntity userInfo = new UserInfoDaoEntity();
				userInfo.setUserid(query.getString(query.getColumnIndex(USER_ID)));
				userInfo.setUsername(query.getString(query.getColumnIndex(USERNAME)));
				userInfo.setNickname(query.getString(query.getColumnIndex(NICKNAME)));
				userInfo.setLastLoginTime(query.getString(query.getColumnIndex(LAST_LOGIN_TIME)));
				userInfo.setMobile(query.getString(query.getColumnIndex(MOBILE)));
				userInfo.setToken(query.getString(query.getColumnIndex(TOKEN)));
				userInfo.setChannelId(query.getString(query.getColumnIndex(CHANEL_ID)));
				userInfoList.add(userInfo);
			}
			// The cursor is closed only on the normal path. An exception while reading rows skips
			// it.
			query.close();
		if (userInfoList.size()>0) {
			return userInfoList.get(0);
		}
		return new UserInfoDaoEntity();
	}

	public ArrayList<UserInfoDaoEntity> getUserInfoList(){
		SQLiteDatabase readableDatabase = mDataBaseHelper.getReadableDatabase();
		ArrayList<UserInfoDaoEntity> userInfoList = new ArrayList<UserInfoDaoEntity>();
		// Sorting compares text, so timestamps sort by recency only when they have the same
		// length, e.g. "999" sorts above "1000".
		Cursor query = readableDatabase.query(TABLE_NAME, null, null, null, null, null, LAST_LOGIN_TIME+" DESC");
		while (query.moveToNext()) {
			UserInfoDaoEntity userInfo = new UserInfoDaoEntity();
			userInfo.setUserid(query.getString(query.getColumnIndex(USER_ID)));
			userInfo.setUsername(query.getString(query.getColumnIndex(USERNAME)));
			userInfo.setNickname(query.getString(query.getColumnIndex(NICKNAME)));
			userInfo.setPwd(query.getString(query.getColumnIndex(PASSWORD)));
			userInfo.setLastLoginTime(query.getString(query.getColumnIndex(LAST_LOGIN_TIME)));
			userInfo.setMobile(query.getString(query.getColumnIndex(MOBILE)));
			userInfo.setToken(query.getString(query.getColumnIndex(TOKEN)));
			userInfo.setChannelId(query.getString(query.getColumnIndex(CHANEL_ID)));
			userInfoList.add(userInfo);
		}
		query.close();
		return userInfoList;
	}
	/**
	 * 插入
	 */
	public void insert(UserInfoDaoEntity userInfo){
		// Silently ignores a null entity or an empty username, since username is the key of the
		// row.
		if (userInfo==null ||TextUtils.isEmpty(userInfo.getUsername())) {
			return;
		}
		SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		//存在账号就删除
		writableDatabase.delete(TABLE_NAME, USERNAME+"=?", new String[]{userInfo.getUsername()});
		values.put(USERNAME, userInfo.getUsername());
		values.put(USER_ID, userInfo.getUserid());
		values.put(NICKNAME, userInfo.getNickname());
		values.put(MOBILE, userInfo.getMobile());
		values.put(PASSWORD, userInfo.getPwd());
		values.put(TOKEN, userInfo.getToken());
		values.put(LAST_LOGIN_TIME, userInfo.getLastLoginTime());
		values.put(CHANEL_ID, userInfo.getChannelId());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure. The value is only
		// logged.
		long insert = writableDatabase.insert(TABLE_NAME, null, values);
		Logger.i("insert", insert+"");
	    values.clear();
	}

	/**
	 * Returns null for an empty id or when nothing matches. If several rows share the user id,
	 * only the first one the cursor returns is read.
	 */
	public UserInfoDaoEntity queryByUserId(String userId){

		UserInfoDaoEntity userInfo = null;
		if (!TextUtils.isEmpty(userId)) {
			SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
			Cursor query = writableDatabase.query(TABLE_NAME, null, USER_ID+"=?", new String[]{userId}, null, null, null);
			if (query.moveToFirst()) {
				userInfo = new UserInfoDaoEntity();
				userInfo.setUserid(query.getString(query.getColumnIndex(USER_ID)));
				userInfo.setUsername(query.getString(query.getColumnIndex(USERNAME)));
				userInfo.setNickname(query.getString(query.getColumnIndex(NICKNAME)));
				userInfo.setPwd(query.getString(query.getColumnIndex(PASSWORD)));
				userInfo.setLastLoginTime(query.getString(query.getColumnIndex(LAST_LOGIN_TIME)));
				userInfo.setMobile(query.getString(query.getColumnIndex(MOBILE)));
				userInfo.setToken(query.getString(query.getColumnIndex(TOKEN)));
				userInfo.setChannelId(query.getString(query.getColumnIndex(CHANEL_ID)));
			}
			if (!query.isClosed()) {
				query.close();
			}
		}
		return userInfo;
	}

	/**
	 *
	 * @param: username 登录的账号
	 */
	public void removeToOnlyOne(String username){
		// The full-table query only checks whether any row exists. If one does, every row with a
		// different username is deleted, so a username that is not stored empties the table.
		SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
		Cursor query = writableDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		//删除剩下那一个以外的所有账号
		if (query.moveToLast()) {
			 writableDatabase.delete(TABLE_NAME, USERNAME+"!=?", new String[]{username});
		}
		query.close();
	}

	/**
	 * Writes only non-empty fields, so stored values survive a partial entity and an empty string
	 * can never clear a column. If no row has this username, nothing changes and no row is added.
	 */
	public void update(UserInfoDaoEntity userInfo){
		SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
		if (userInfo==null || TextUtils.isEmpty(userInfo.getUsername())) {
			return;
		}
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(userInfo.getPwd())) {
			values.put(PASSWORD, userInfo.getPwd());				
		}
		if (!TextUtils.isEmpty(userInfo.getNickname())) {
			values.put(NICKNAME, userInfo.getNickname());
		}
		if (!TextUtils.isEmpty(userInfo.getMobile())) {
			values.put(MOBILE, userInfo.getMobile());
		}
		if (!TextUtils.isEmpty(userInfo.getUserid())) {
			values.put(USER_ID, userInfo.getUserid());
		}
		if (!TextUtils.isEmpty(userInfo.getToken())) {
			values.put(TOKEN, userInfo.getToken());
		}
		if (!TextUtils.isEmpty(userInfo.getLastLoginTime())) {
			values.put(LAST_LOGIN_TIME, userInfo.getLastLoginTime());
		}
		if (!TextUtils.isEmpty(userInfo.getUsername())) {
			values.put(USERNAME, userInfo.getUsername());
		}
		if (!TextUtils.isEmpty(userInfo.getChannelId())) {
			values.put(CHANEL_ID, userInfo.getChannelId());
		}
		//根据用户名修改
		writableDatabase.update(TABLE_NAME, values, USERNAME+"=?", new String[]{userInfo.getUsername()});
        values.clear();
	}

	/**
	 * Only a null mobile is rejected. An empty string passes and clears the stored number on every
	 * row with this user id.
	 */
	public void updateMobile(String userId, String mobile) {
		SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
		if (mobile==null || TextUtils.isEmpty(userId)) {
			return;
		}
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(userId)) {
			values.put(MOBILE, mobile);
		}
		//根据用户ID修改
		writableDatabase.update(TABLE_NAME, values, USER_ID + "=?", new String[]{userId});
		values.clear();
	}

	/**
	 * Same rule as updateMobile: an empty pwd clears the password of every row matching userId,
	 * and only null is refused.
	 */
	public void updatePwd(String userId, String pwd) {
		SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
		if (pwd==null || TextUtils.isEmpty(userId)) {
			return;
		}
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(userId)) {
			values.put(PASSWORD, pwd);
		}
		//根据用户ID修改
		writableDatabase.update(TABLE_NAME, values, USER_ID + "=?", new String[]{userId});
		values.clear();
	}

}
