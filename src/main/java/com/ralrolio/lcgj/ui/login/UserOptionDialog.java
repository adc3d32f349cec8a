/*
 * A dialog holding a ListView of masked card numbers in which row i stands for users.get(i), so
 * the tapped position maps straight back to the account. The listener may be set after
 * construction because it is read only at click time.
 */
package com.ralrolio.lcgj.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.user.SavedUser;
import com.ralrolio.lcgj.util.PhoneMasker;

import java.util.ArrayList;
import java.util.List;

/** Lets the member pick one of the given card accounts; the listener hears the pick. */
public class UserOptionDialog extends Dialog {
	private UserOptionListener listener;

	public UserOptionDialog(Context context, final List<SavedUser> users) {
		super(context, R.style.dialog);
		// Built in the same order as users, so the indices of the two lists line up.
		List<String> cards = new ArrayList<String>();
		for (SavedUser u : users) {
			cards.add(PhoneMasker.mask(u.getCardNumber()));
		}
		ListView list = new ListView(context);
		list.setBackgroundColor(context.getResources().getColor(R.color.background_white));
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cards));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes first; with no listener set, a tap only closes it.
				dismiss();
				if (listener != null) {
					listener.onUserSelected(users.get(position));
				}
			}
		});
		setContentView(list);
	}

	public void setUserOptionListener(UserOptionListener listener) {
		this.listener = listener;
	}

	public interface UserOptionListener {
		void onUserSelected(SavedUser user);
	}
}
