/*
 * Shows the credentials of one alienee, taken from the serialized "AlieneeResult" extra, as a list
 * of type name and number rows. onCreate binds the views first and then fills them, because
 * bindData writes into the views that bindViews looks up. Tapping a row opens
 * AlieneeEditorActivity for a result, passing that row's fields and the types of the other rows.
 * When the editor returns RESULT_OK, its intent is handed back unchanged to this screen's caller
 * and this screen exits.
 */
package com.ralrolio.lcgj.ui.alienee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.net.bean.Alienee.AlieneeldCredentialList;
import com.ralrolio.lcgj.net.bean.Alienee.QueryAlieneeResult;
import com.ralrolio.lcgj.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 入保人证件列表
 */
public class AlieneeCredentialList extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/** 返回按钮 */
	private Button returnButton;
	/** 用户名 */
	private TextView userNameView;

	/**
	 * Stays null if the extra is missing; bindData then sets no adapter, so no rows can be tapped.
	 */
	QueryAlieneeResult alieneeResult;
	/**
	 * The same list object is given to the adapter, so a tapped position indexes the row that was
	 * drawn.
	 */
	List<AlieneeldCredentialList> credentialList;

	private ListView credentialListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alienee_credential_list);
		alieneeResult = (QueryAlieneeResult) this.getIntent().getSerializableExtra("AlieneeResult");
		bindViews();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	private void bindData() {
		if (alieneeResult != null) {
			// The name is the trimmed last name followed by the trimmed first name; past 7
			// characters it is cut, e.g. "ABCDEFGHIJ" becomes "ABCDEFG...".
			String userName = alieneeResult.getLastName().trim()
					+ alieneeResult.getFirstName().trim();
			if (userName.length()>7) {
				userName = userName.substring(0,7)+"...";
			}
			userNameView.setText(userName);
			
			
			credentialList= alieneeResult.getCredentialList();
			CredentialAdapter adapter = new CredentialAdapter(this,
					credentialList);
			credentialListView.setAdapter(adapter);
		}
	}

	/**
	 * 绑定页面组件
	 */
	private void bindViews() {
		returnButton = (Button) findViewById(R.id.credential_list_return);
		userNameView = (TextView) findViewById(R.id.credential_list_userName);
		credentialListView = (ListView) findViewById(R.id.credential_list_Listview);
		credentialListView.setOnItemClickListener(this);
		
		returnButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.credential_list_return:
			// 返回上一页
			exit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Collects the type of every row whose type differs from the tapped row's type, keeping
		// duplicates; e.g. rows typed A, B, B with row 0 tapped give [B, B]. The editor refuses to
		// switch to any type in this list.
		ArrayList<String> str = new ArrayList<String>();
		AlieneeldCredentialList acl = credentialList.get(position);
		for (int i = 0; i < credentialList.size(); i++) {
			// acll is the tapped row on every pass, so each row is compared against the same type.
			AlieneeldCredentialList acll = credentialList.get(position);
			if (!credentialList.get(i).getCredentialType().equals(acll
					.getCredentialType())) {
				str.add(credentialList.get(i).getCredentialType());
			}

		}

		// The position is sent along and the editor echoes it back in its result intent.
		Intent intent = new Intent();
		intent.setClass(this, AlieneeEditorActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("AlieneeId", alieneeResult.getAlieneeId());
		intent.putExtra("CredentialId", acl.getCredentialId());
		intent.putExtra("CredentialType", acl.getCredentialType());

		intent.putExtra("CredentialNumber", acl.getCredentialNumber());
		intent.putStringArrayListExtra("CredentialTypeList", str);
		// 跳转
		startActivityForResult(intent, 5);
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only resultCode is checked, not requestCode; any other result leaves this list shown as
		// it was.
		switch(resultCode)
		{
		case RESULT_OK:			
			//将返回值传回上一页
			setResult(RESULT_OK, data);
			exit();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 证件列表显示
	 * 
	 */
	class CredentialAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Holds the activity's list itself, so counts and rows follow whatever credentialList
		 * contains.
		 */
		public List<AlieneeldCredentialList> credentials;
		/**
		 * One holder field is shared by all rows and reassigned on every getView call before it is
		 * used.
		 */
		private ViewHolder holder;

		public CredentialAdapter(Context context,
				List<AlieneeldCredentialList> credentials) {
			this.context = context;
			this.credentials = credentials;
		}

		@Override
		public int getCount() {
			return credentials.size();
		}

		@Override
		public Object getItem(int position) {
			return credentials.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view; recycled views bring
			// their holder back through the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.credential_list_item, null);

				holder = new ViewHolder();

				holder.typeView = (TextView) convertView
						.findViewById(R.id.credential_list_item_certificateType);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.credential_list_item_certificateNumber);

				convertView.setTag(holder);
			}else{
				holder     =	(ViewHolder) convertView.getTag();
			}
			AlieneeldCredentialList credential = credentials
					.get(position);
			// Looks up the display name at the index where the trimmed type code matches
			// CERTIFICATE_TYPE_CODES. The last match wins, and with no match types stays null, so
			// string concatenation shows "   null".
			String types = null;
			for (int i = 0; i < AppConfig.CERTIFICATE_TYPE_CODES.length; i++) {
				if (credential.getCredentialType().trim()
						.equals(AppConfig.CERTIFICATE_TYPE_CODES[i])) {
					types = AppConfig.CERTIFICATE_TYPE_NAMES[i];
				}
			}
			// Both texts get three leading spaces as padding.
			holder.typeView.setText("   "+types);
			holder.numberView.setText("   "+credential.getCredentialNumber());
			
			return convertView;
		}

		private class ViewHolder {

			TextView typeView;// 证件类型
			TextView numberView;// 证件号码
		}

	}

}
