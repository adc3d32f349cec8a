/*
 * Backs the login drop-down: each row shows one SavedUser and turns taps into Handler messages
 * rather than direct callbacks, so whoever owns the handler decides what select and delete do. The
 * list passed in is kept by reference and read on every getCount and getView.
 */
package com.ralrolio.lcgj.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.user.SavedUser;
import com.ralrolio.lcgj.util.PhoneMasker;

import java.util.List;

/**
 * The remembered accounts of one login type (2 card, 1 phone) in the login drop-down. A tap sends the handler
 * what 1 with "selIndex", the delete button what 2 with "delIndex", both with "loginType".
 */
public class UserListAdapter extends BaseAdapter {
	private final Context context;
	private final Handler handler;
	private final List<SavedUser> users;
	private final int loginType;

	public UserListAdapter(Context context, Handler handler, List<SavedUser> users, int loginType) {
		this.context = context;
		this.handler = handler;
		this.users = users;
		this.loginType = loginType;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.uia_user_item, parent, false);
		}
		SavedUser user = users.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.uia_user_text);
		// Login type 2 shows the card number masked by PhoneMasker; any other type shows the phone
		// number unmasked.
		text.setText(loginType == 2 ? PhoneMasker.mask(user.getCardNumber()) : user.getPhone());
		// Both listeners are set anew on every bind, so a recycled row reports its current
		// position, not the one it was first inflated for.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(1, "selIndex", position);
			}
		});
		convertView.findViewById(R.id.uia_user_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(2, "delIndex", position);
			}
		});
		return convertView;
	}

	/**
	 * Packs loginType plus one index under the given key into the message's Bundle; sendToTarget
	 * delivers it on the handler's own thread. For a delete on the third card row: what 2 with
	 * loginType 2 and delIndex 2.
	 */
	private void send(int what, String key, int index) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putInt("loginType", loginType);
		data.putInt(key, index);
		msg.setData(data);
		msg.sendToTarget();
	}
}
