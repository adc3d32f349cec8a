/*
 * Shows the benefit descriptions for one membership card type, chosen by the "cardtype" extra of
 * the launching intent. onCreate compares that value with five card-name string resources. It then
 * relabels the ten radio buttons to fit that card and shows or hides them, checks the first button
 * and loads its bundled HTML page into the WebView. Afterwards each change of checked button goes
 * through onCheckedChanged, which maps the button id and the stored card type to an asset page.
 * The card type stays fixed for the activity's life, and the WebView is torn down in onDestroy.
 */
package com.ralrolio.lcgj.ui.rights;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.ui.BaseActivity;

/**
 * Acts as its own RadioGroup listener, so one callback handles every button change for the current
 * card.
 */
public class ManualActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup cardTypeGroup;
	/**
	 * The ten buttons act as fixed slots: their ids stay the same for every card while their
	 * labels change per card, so for the zhiyin card the freeBagRadio slot carries the collection
	 * label.
	 */
	private RadioButton extraBonusRadio;
	private RadioButton priorityWaitRadio;
	private RadioButton checkInRadio;
	private RadioButton freeBagRadio;
	private RadioButton priorityBagRadio;
	private RadioButton loungeRadio;
	private RadioButton priorityBoardRadio;
	private RadioButton serviceRadio;
	private RadioButton orderTicketRadio;
	private RadioButton otherServiceRadio;
	private WebView contentWebView;

	/**
	 * Raw card-type string from the intent; it is set once in onCreate and compared on each check
	 * change, so it must equal one of the five card-name resources for any page to load.
	 */
	private String cardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rights);
		Intent intent = getIntent();
		// The caller must supply the "cardtype" string extra. If the value matches none of the
		// five resources, no branch below runs, the buttons stay as laid out, and no page loads.
		cardType = intent.getStringExtra("cardtype").toString();

		// Views are looked up before the listener is bound and before any button is checked, since
		// both steps use the fields set here.
		initViews();
		bindListeners();

		if (getString(R.string.zhiyin_card_info).equals(cardType)) {

			showZhiyinCardOptions();

			// Each branch checks the first slot and loads that card's first page, so the screen
			// opens on a selected entry with its content already shown.
			extraBonusRadio.setChecked(true);
			loadPage("file:///android_asset/html/zhiyinka-01.html");
		} else if (getString(R.string.yin_card_info).equals(cardType)) {
			showYinCardOptions();
			extraBonusRadio.setChecked(true);
			loadPage("file:///android_asset/html/yinka-01.html");
		} else if (getString(R.string.gold_card_info).equals(cardType)) {

			showGoldCardOptions();
			extraBonusRadio.setChecked(true);
			loadPage("file:///android_asset/html/jinka-01.html");
		} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
			// White gold reuses the gold layout with all ten slots; only the page file prefix
			// differs.
			showGoldCardOptions();
			extraBonusRadio.setChecked(true);
			loadPage("file:///android_asset/html/baijinka-01.html");
		} else if (getString(R.string.child_card_info).equals(cardType)) {
			showChildCardOptions();
			extraBonusRadio.setChecked(true);
			loadPage("file:///android_asset/html/ertongka-01.html");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to ActivityTracker; it is paired with the stop report in onStop.
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the WebView after the activity's own teardown; destroy comes last because the
		// WebView can't be used once it is destroyed.
		contentWebView.removeAllViews();
		contentWebView.clearFocus();
		contentWebView.clearHistory();
		contentWebView.destroy();
	}	

	private void initViews() {
		// Each cast must match the view type declared for that id in activity_rights.
		cardTypeGroup = (RadioGroup) findViewById(R.id.rg_card);
		extraBonusRadio = (RadioButton) findViewById(R.id.rb_card_extra_bonus);
		priorityWaitRadio = (RadioButton) findViewById(R.id.rb_card_priority_wait);
		checkInRadio = (RadioButton) findViewById(R.id.rb_card_priority_check_in);
		freeBagRadio = (RadioButton) findViewById(R.id.rb_card_free_bag);
		priorityBagRadio = (RadioButton) findViewById(R.id.rb_card_priority_bag);
		loungeRadio = (RadioButton) findViewById(R.id.rb_card_lounge);
		priorityBoardRadio = (RadioButton) findViewById(R.id.rb_card_priority_board);
		serviceRadio = (RadioButton) findViewById(R.id.rb_card_service);
		orderTicketRadio = (RadioButton) findViewById(R.id.rb_card_priority_ordering_tickets);
		otherServiceRadio = (RadioButton) findViewById(R.id.rb_card_other_service);

		contentWebView = (WebView) findViewById(R.id.wv_card_content);
		// A plain WebChromeClient with JavaScript enabled lets the bundled pages run scripts and
		// open windows; background colour 0 is fully transparent, so the layout behind shows
		// through.
		contentWebView.setWebChromeClient(new WebChromeClient());
		contentWebView.setBackgroundColor(0);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setBuiltInZoomControls(false);
		contentWebView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	private void bindListeners() {
		cardTypeGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Pages are numbered per card in the order of its own entries, not by slot. Gold and white
		// gold run 01 to 10 in slot order, while yin has no priority-bag page, so its lounge slot
		// loads yinka-05 and its ticket slot loads yinka-07.
		if (checkedId == R.id.rb_card_extra_bonus) {
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/zhiyinka-01.html");
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-01.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-01.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/yinka-01.html");
			} else if (getString(R.string.child_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/ertongka-01.html");
			}
		} else if (checkedId == R.id.rb_card_priority_wait) {
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/zhiyinka-02.html");
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-02.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-02.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/yinka-02.html");
			} else if (getString(R.string.child_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/ertongka-02.html");
			}
		} else if (checkedId == R.id.rb_card_priority_check_in) {
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/zhiyinka-03.html");
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-03.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-03.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/yinka-03.html");
			} else if (getString(R.string.child_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/ertongka-03.html");
			}
		} else if (checkedId == R.id.rb_card_free_bag) {
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
				// For zhiyin the numbering departs from slot order: this slot loads page 05, while
				// the last slot loads page 04.
				loadPage("file:///android_asset/html/zhiyinka-05.html");
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-04.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-04.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/yinka-04.html");
			} else if (getString(R.string.child_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/ertongka-04.html");
			}
		} else if (checkedId == R.id.rb_card_priority_bag) {
			// Empty branches belong to slots that the card's show method hides, so they can't be
			// checked for that card and the current page stays in place.
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-05.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-05.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
			} else if (getString(R.string.child_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/ertongka-05.html");
			}
		} else if (checkedId == R.id.rb_card_lounge) {
			// Child has no branch here; its lounge slot is hidden by showChildCardOptions, so
			// nothing loads for it.
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-06.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-06.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/yinka-05.html");
			}
		} else if (checkedId == R.id.rb_card_priority_board) {
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-07.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-07.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
			}
		} else if (checkedId == R.id.rb_card_service) {
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-08.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-08.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/yinka-06.html");
			}
		} else if (checkedId == R.id.rb_card_priority_ordering_tickets) {
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-09.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-09.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/yinka-07.html");
			}
		} else if (checkedId == R.id.rb_card_other_service) {
			// Zhiyin's last visible slot, labelled with the update string, maps to its page 04.
			if (getString(R.string.zhiyin_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/zhiyinka-04.html");
			} else if (getString(R.string.gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/jinka-10.html");
			} else if (getString(R.string.white_gold_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/baijinka-10.html");
			} else if (getString(R.string.yin_card_info).equals(cardType)) {
			} else if (getString(R.string.child_card_info).equals(cardType)) {
				loadPage("file:///android_asset/html/ertongka-06.html");
			}
		}

	}

	/**
	 * Each show method sets the visibility of all ten slots and relabels the visible ones. Child
	 * hides the four slots from lounge to ticket ordering and labels its six visible slots with
	 * child-specific strings.
	 */
	private void showChildCardOptions() {
		extraBonusRadio.setVisibility(View.VISIBLE);
		priorityWaitRadio.setVisibility(View.VISIBLE);
		checkInRadio.setVisibility(View.VISIBLE);
		freeBagRadio.setVisibility(View.VISIBLE);
		priorityBagRadio.setVisibility(View.VISIBLE);
		loungeRadio.setVisibility(View.GONE);
		priorityBoardRadio.setVisibility(View.GONE);
		serviceRadio.setVisibility(View.GONE);
		orderTicketRadio.setVisibility(View.GONE);
		otherServiceRadio.setVisibility(View.VISIBLE);
		extraBonusRadio.setText(getString(R.string.child_card_info_01));
		priorityWaitRadio.setText(getString(R.string.child_card_info_02));
		checkInRadio.setText(getString(R.string.child_card_info_03));
		freeBagRadio.setText(getString(R.string.child_card_info_04));
		priorityBagRadio.setText(getString(R.string.child_card_info_05));
		otherServiceRadio.setText(getString(R.string.child_card_info_06));
	}

	/**
	 * Relabels five slots with general card strings (description, rules, note, collection,
	 * update), so for this card the slot ids no longer describe their content.
	 */
	private void showZhiyinCardOptions() {
		priorityBagRadio.setVisibility(View.GONE);
		loungeRadio.setVisibility(View.GONE);
		priorityBoardRadio.setVisibility(View.GONE);
		serviceRadio.setVisibility(View.GONE);
		orderTicketRadio.setVisibility(View.GONE);

		extraBonusRadio.setVisibility(View.VISIBLE);
		priorityWaitRadio.setVisibility(View.VISIBLE);
		checkInRadio.setVisibility(View.VISIBLE);
		freeBagRadio.setVisibility(View.VISIBLE);
		otherServiceRadio.setVisibility(View.VISIBLE);

		extraBonusRadio.setText(getString(R.string.card_description_info));
		priorityWaitRadio.setText(getString(R.string.card_rules_info));
		checkInRadio.setText(getString(R.string.card_note_info));
		freeBagRadio.setText(getString(R.string.card_collection_info));
		otherServiceRadio.setText(getString(R.string.card_update_info));
	}

	/**
	 * Shows all ten slots and labels them with the benefit strings; both gold and white gold use
	 * this method.
	 */
	private void showGoldCardOptions() {
		freeBagRadio.setVisibility(View.VISIBLE);
		priorityBagRadio.setVisibility(View.VISIBLE);
		otherServiceRadio.setVisibility(View.VISIBLE);
		loungeRadio.setVisibility(View.VISIBLE);
		priorityBoardRadio.setVisibility(View.VISIBLE);
		serviceRadio.setVisibility(View.VISIBLE);
		orderTicketRadio.setVisibility(View.VISIBLE);

		extraBonusRadio.setVisibility(View.VISIBLE);
		priorityWaitRadio.setVisibility(View.VISIBLE);
		checkInRadio.setVisibility(View.VISIBLE);

		extraBonusRadio.setText(getString(R.string.card_extra_bonus_info));
		priorityWaitRadio.setText(getString(R.string.card_priority_wait_info));
		checkInRadio
				.setText(getString(R.string.card_priority_check_in_info));
		freeBagRadio.setText(getString(R.string.card_free_bag_info));
		priorityBagRadio.setText(getString(R.string.card_priority_bag));
		loungeRadio.setText(getString(R.string.card_lounge_info));
		priorityBoardRadio.setText(getString(R.string.card_priority_board));
		serviceRadio.setText(getString(R.string.card_service_info));
		orderTicketRadio.setText(getString(R.string.card_order_ticket));
		otherServiceRadio.setText(getString(R.string.card_other_service));
	}

	/**
	 * Hides three slots and labels the other seven with the same benefit strings as the gold
	 * layout.
	 */
	private void showYinCardOptions() {
		priorityBagRadio.setVisibility(View.GONE);
		priorityBoardRadio.setVisibility(View.GONE);
		otherServiceRadio.setVisibility(View.GONE);

		extraBonusRadio.setVisibility(View.VISIBLE);
		priorityWaitRadio.setVisibility(View.VISIBLE);
		checkInRadio.setVisibility(View.VISIBLE);
		freeBagRadio.setVisibility(View.VISIBLE);
		loungeRadio.setVisibility(View.VISIBLE);
		serviceRadio.setVisibility(View.VISIBLE);
		orderTicketRadio.setVisibility(View.VISIBLE);

		extraBonusRadio.setText(getString(R.string.card_extra_bonus_info));
		priorityWaitRadio.setText(getString(R.string.card_priority_wait_info));
		checkInRadio
				.setText(getString(R.string.card_priority_check_in_info));
		freeBagRadio.setText(getString(R.string.card_free_bag_info));
		loungeRadio.setText(getString(R.string.card_lounge_info));
		serviceRadio.setText(getString(R.string.card_service_info));
		orderTicketRadio.setText(getString(R.string.card_order_ticket));
		// Only this card changes a slot's background; the other layouts leave the ticket-ordering
		// slot's background as the layout sets it.
		orderTicketRadio
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.mingxi_radiobutton_down_background));
	}

	private void loadPage(String uri) {
		contentWebView.loadUrl(uri);
	}
}
