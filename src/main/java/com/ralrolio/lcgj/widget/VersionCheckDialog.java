/*
 * Shows an update prompt described by the server. It displays a title, content and a row of
 * buttons built from a VersionResult, with a thin divider between neighbouring buttons. Each
 * button's list index becomes its view id, and a click uses that id to find the button's data. The
 * click runs the action ("1" opens the button's url with an ACTION_VIEW intent) and then the
 * after-action ("1" closes the dialog and notifies the listener, "2" exits the process). Every
 * click also clears the version result held by the application, and back key presses are consumed.
 */
package com.ralrolio.lcgj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolVersion.VersionResult;
import com.ralrolio.lcgj.bean.ProtocolVersion.VersionResult.VersionButton;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.List;

public class VersionCheckDialog extends Dialog {

	private TextView titleView;
	private TextView contentView;
	private Context context;
	private LinearLayout buttonLayout;
	private LinearLayout layout;
	private VersionResult versionResult;
	private List<VersionButton> buttons;
	/**
	 * A single params object is shared by every button, and its weight of 1.0 gives each button an
	 * equal share of the row.
	 */
	LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
	/**
	 * A 2-pixel-wide params object is reused for every divider, and its margins are set again each
	 * time it is used.
	 */
	LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
	private VersionActionListener actionListener;
	private ColorStateList textColors;

	public interface VersionActionListener {
		void onDialogClosed();
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int index = v.getId();
			// The view id is the list index assigned in addButtons, so buttons must keep the same
			// order between building and clicking.
			VersionButton versdion = buttons.get(index);
			handleButtonAction(versdion);
			// 点击后清空version节点
			((LCGJApplication) context.getApplicationContext()).setVersionResult(null);
		}
	}

	public VersionCheckDialog(Context context, VersionResult versionResult) {
		super(context, R.style.dialog);
		setContentView(R.layout.version_check_dialog);
		this.context = context;
		this.versionResult = versionResult;
		setCanceledOnTouchOutside(false);
		Activity activity = (Activity) context;
		// The context must be an Activity. This color state list gives button text its
		// state-dependent colours.
		textColors = activity.getBaseContext().getResources().getColorStateList(R.color.orange_text_bt);
		setupViews();
	}

	private void setupViews() {
		titleView = (TextView) findViewById(R.id.versioncheck_dialog_title);
		contentView = (TextView) findViewById(R.id.versioncheck_dialog_content);
		buttonLayout = (LinearLayout) findViewById(R.id.version_check_buttonLayout);
		layout = (LinearLayout) findViewById(R.id.versioncheck_dialog_layout);

		layout.getBackground().setAlpha(245);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// A null result leaves the title and content unset and adds no buttons.
		if (versionResult != null) {
			titleView.setText(versionResult.getTitle());
			contentView.setText(versionResult.getContent());
			buttons = versionResult.getButton();
			addButtons(buttons);
		}
	}

	private void addButtons(List<VersionButton> listButton) {
		if (listButton == null||listButton.size()<=0) {
			return;
		}
		for (int i = 0; i < listButton.size(); i++) {
			VersionButton versionButton = listButton.get(i);
			// Three buttons give the order button, divider, button, divider, button, with one
			// divider before each button after the first.
			if (i > 0) { // 按钮之间的分隔线
				dividerParams.setMargins(0, 8, 0, 8);
				TextView divider = new TextView(context);
				divider.setBackgroundResource(R.color.text_grey);
				buttonLayout.addView(divider, dividerParams);
			}
			Button button = new Button(context);
			// The ids 0, 1, 2 and so on equal the list positions, and ButtonClickListener relies
			// on them to find each entry.
			button.setId(i);
			button.setText(versionButton.getText());
			button.setTextSize(17);
			button.setBackgroundResource(R.color.lucency);
			if (textColors != null) {
				button.setTextColor(textColors);
			}
			button.setOnClickListener(new ButtonClickListener());
			buttonLayout.addView(button, weightedParams);
		}
	}

	/**
	 * "0" leaves the dialog open, "1" dismisses it and then notifies the listener, and "2" ends
	 * the process through System.exit. A null button, a null after-action or any other value does
	 * nothing.
	 */
	private void handleAfterAction(VersionButton versdion) {
		if (versdion == null || versdion.getAfterAction() == null ) {
			return;
		}
		String afterAction = versdion.getAfterAction();
		if (afterAction.equals("0")) {//不关闭提示框

		} else if (afterAction.equals("1")) {
			dismiss();
			if (actionListener != null) {
				actionListener.onDialogClosed();
			}
		} else if (afterAction.equals("2")) {
			System.exit(0);
		}
	}

	/**
	 * Only action "1" does any work: it opens the url with an ACTION_VIEW intent and logs any
	 * failure, such as no app handling the intent. The after-action runs afterwards for every
	 * click, even for a null button.
	 */
	private void handleButtonAction(VersionButton versdion) {
		if (versdion != null && versdion.getAction() != null) {
			String action = versdion.getAction();
			if (action.equals("0")) {

			} else if (action.equals("1")) {// 跳转到指定url
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(versdion.getUrl());
					intent.setData(content_url);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals("2")) {

			} else if (action.equals("3")) {

			}
		}
		handleAfterAction(versdion);

	}

	// 重载onKeyDown进行监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the BACK key-down means the key is never tracked, so the dialog's back
		// handling on key-up never runs and back cannot close it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
