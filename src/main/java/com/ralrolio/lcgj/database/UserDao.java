/*
 * Keeps remembered login accounts in the user table through the shared DatabaseHelper, one row per
 * account, with the password stored encrypted by CryptoUtils. saveUser works out the row key from
 * the account type, removes any row with that key, inserts the new row, then trims the table back
 * to four rows. getAllUsers reads every row, decrypts the passwords and returns the list in
 * reverse read order. Every method catches and prints its exceptions, and closes the connection
 * when done, relying on DatabaseHelper to reopen it.
 */
package com.ralrolio.lcgj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.crypto.CryptoUtils;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDao {

	public static void saveUser(final Context context,final LCGJApplication application) {
		 try {
			if(application!=null){
					DatabaseHelper helper = DatabaseHelper.getInstance(context);
					String account = "";
					// Account type "1" keys the row by mobile number; any other value keys it by
					// airNo. A null account type throws here and the catch below swallows it, so
					// nothing is saved.
					if(application.getAccountType().equals("1")){
						account = application.getMobile();
					}else{
						account = application.getAirNo();
					}
					// sqlEscapeString wraps the account in single quotes and doubles any quote
					// inside it, so the whole account forms one SQL string literal.
					String sql = "select * from user where account= "+DatabaseUtils.sqlEscapeString(String.valueOf(account));
					Cursor cursor =     helper.rawQuery(sql);
					if(cursor!=null&&cursor.getCount()>0){
						sql = "delete from user where account = "+DatabaseUtils.sqlEscapeString(String.valueOf(account));
						helper.execSql(sql);
						cursor.close();
					}
					String pw = CryptoUtils.encrypt(application.getPassword(), "DES_KEY_PLACEHOLDER");
					//存储
					ContentValues values = new ContentValues();
					values.put("account", account);
					values.put("airNo", application.getAirNo());
					values.put("mobile", application.getMobile());
					values.put("aid", application.getAid());
					values.put("pw", pw);
					values.put("accountType", application.getAccountType());
					values.put("airId", application.getAirId());
					helper.insert("user", values);
					// getAllUsers returns rows reversed from their read order; reversing again
					// restores that order, so the first row read is the one removed. For example,
					// after this insert makes five rows, one row is deleted and four remain.
					List<UserInfo> userInfos = getAllUsers(context);
					if(userInfos.size()>4){
						Collections.reverse(userInfos);
						UserInfo userInfo = userInfos.get(0);
						deleteUser(context, userInfo.getAccount());
					}
					helper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void replaceUser(Context context,LCGJApplication application){
		try {
			if(application!=null){
				// Deletes by application.getAccount(), which may differ from the mobile-or-airNo
				// key that saveUser computes. saveUser then also removes any row stored under its
				// own key before inserting.
				deleteUser(context, application.getAccount());
				saveUser(context, application);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updatePassword(Context context,String account,String password){
		try {
			ContentValues values = new ContentValues();
			String pw = CryptoUtils.encrypt(password, "DES_KEY_PLACEHOLDER");
			values.put("pw", pw);
			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			// The account is passed as a bound argument to account=?. When no row has that
			// account, nothing changes and no error is raised.
			helper.update("user", values, "account=?", new String[]{account});
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteUser(Context context,String account){
		// A null or empty account, as judged by StringUtils.isEmpty, skips the delete entirely.
		if(!StringUtils.isEmpty(account)){
			try {
				DatabaseHelper helper = DatabaseHelper.getInstance(context);
				String sql = "delete from user where account = "+DatabaseUtils.sqlEscapeString(String.valueOf(account));
				helper.execSql(sql);
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static List<UserInfo> getAllUsers(Context context) {
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			String sql = "select * from user";
			Cursor cursor = helper.rawQuery(sql);
			if(cursor!=null&&cursor.getCount()>0){
				while(cursor.moveToNext()){
					UserInfo userInfo = new UserInfo();
					userInfo.setAccount(cursor.getString(cursor.getColumnIndex("account")));
					userInfo.setAirNo(cursor.getString(cursor.getColumnIndex("airNo")));
					userInfo.setAirId(cursor.getString(cursor.getColumnIndex("airId")));
					userInfo.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
					userInfo.setAid(cursor.getString(cursor.getColumnIndex("aid")));
					userInfo.setAccountType(cursor.getString(cursor.getColumnIndex("accountType")));
					String password = CryptoUtils.decrypt(cursor.getString(cursor.getColumnIndex("pw")), "DES_KEY_PLACEHOLDER");
					userInfo.setPassword(password);
					userInfos.add(userInfo);
				}
			}
			cursor.close();
			helper.close();
			// Reverses the list into the opposite of read order. saveUser depends on this when it
			// picks the row to delete.
			Collections.reverse(userInfos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfos;
	}
}
