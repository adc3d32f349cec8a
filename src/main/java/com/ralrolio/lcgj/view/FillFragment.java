/*
 * Shows a pull-to-refresh list of airlines and routes a tap on one to the card screen, the login
 * screen or a binding prompt. The view tree is inflated once, cached in contentView, and on each
 * onCreateView detached from any earlier parent and returned again. A refresh, started
 * automatically 100 ms after setup or by pulling the list down, sends the airline-list request,
 * whose success replaces airlinesList in place and notifies the adapter. A tap stores the chosen
 * item in airlines and either builds a one-card list locally or sends the card query, whose
 * response reads airlines to fill the bundle for FillExampleActivity or to offer binding.
 */
package com.ralrolio.lcgj.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolAirlinesList;
import com.ralrolio.lcgj.bean.ProtocolAviationCardNumber;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolLoginCa;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.http.HttpRequest;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.LCGJToast;
import com.ralrolio.lcgj.utils.VolleyErrorHelper;
import com.ralrolio.lcgj.view.adapter.AirlinesListAdapter;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.FillExampleActivity;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.ralrolio.lcgj.widget.SystemErrorDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分归集
 */
public class FillFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Created on the first onCreateView that has an activity and shared by both requests;
	 * onDestroy stops it and sets it to null, so a later onCreateView on this instance builds a
	 * new one.
	 */
	private RequestQueue mQueue;
	/**
	 * Each field holds only the latest request of its kind, replaced on every call, so onDestroy
	 * can cancel whatever is still pending.
	 */
	private HttpRequest<ProtocolAirlinesList> http;
	private HttpRequest<ProtocolAviationCardNumber> httpCardNumber;
	
	
	private PtrClassicFrameLayout mPtrFrameLayout; // 下拉刷新布局类
	
	private ListView mListView;
	private AirlinesListAdapter adapter;
	/**
	 * The adapter is given this same list object, so it is cleared and refilled in place rather
	 * than reassigned; a new list would not be seen by the adapter.
	 */
	private List<ProtocolAirlinesList.AirlinesList> airlinesList = new ArrayList<ProtocolAirlinesList.AirlinesList>();

	private View contentView;

	/**
	 * Time in milliseconds of the last accepted tap; taps closer than 1000 ms to it are ignored.
	 */
	private long lastClick; // 上一次点击的时间


	/**
	 * Airline of the last accepted tap; the card-query response reads this field when it arrives,
	 * so it must be set before startQueryCardMember runs.
	 */
	private ProtocolAirlinesList.AirlinesList airlines;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity() != null) {
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(getActivity());
			}
			// Inflation and wiring run only once, so the list, refresh header and adapter are set
			// up a single time and survive view recreation.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.fill, null);
				initView(contentView);
				findViewByid(contentView);
			}
		}

		// The cached view may still belong to the container of a previous creation; removing it
		// first lets it be returned without already having a parent.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests keeps their callbacks from touching views and the loading
		// state after destroy.
		if (http != null) {
			http.cancel();
		}
		if (httpCardNumber != null) {
			httpCardNumber.cancel();
		}
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
	}

	private void initView(View view) {
		// 自定义标题
		TextView mTitleCenter = (TextView) view
				.findViewById(R.id.title_center_text);
		mTitleCenter.setText(getResources().getString(R.string.tab_fill));
		mTitleCenter.setVisibility(View.VISIBLE);
	}

	private void findViewByid(View view) {
		mListView = (ListView) view.findViewById(R.id.listview);
		// PTR
		mPtrFrameLayout = (PtrClassicFrameLayout) view
				.findViewById(R.id.rotate_header_list_view_frame);
		// The layout params -1 and -2 are the Android MATCH_PARENT and WRAP_CONTENT constants; the
		// padding is 15 dp on top and 10 dp below, converted to pixels.
		final MaterialHeader header = new MaterialHeader(getActivity());
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, DensityUtils.dp2px(getActivity(), 15), 0,
				DensityUtils.dp2px(getActivity(), 10));
		// The header is set as the header view and also added as a UI handler so it follows pull
		// and refresh states.
		header.setPtrFrameLayout(mPtrFrameLayout);
		mPtrFrameLayout.disableWhenHorizontalMove(true);
		// The refresh indicator stays at least 500 ms even when the response is faster, and
		// closing the header takes 500 ms.
		mPtrFrameLayout.setLoadingMinTime(500);
		mPtrFrameLayout.setDurationToCloseHeader(500);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 下拉刷新
				LCGJApplication ac = (LCGJApplication) getActivity()
						.getApplication();
				if (ac != null) {
					// A pull-down always fetches with an empty airId.
					startFetch("");
				}else{
					// Ending the refresh at once keeps the header from staying open when no
					// request is sent.
					mPtrFrameLayout.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Refresh is allowed only when mListView cannot scroll further up; the list is
				// checked instead of the content argument.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}
		});
		// The first load goes through autoRefresh, posted to run 100 ms later, so it shows the
		// header and uses the same handler as a manual pull.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh();
			}
		}, 100);

		mListView.setOnItemClickListener(this);
		// 适配器
		adapter = new AirlinesListAdapter(getActivity(), airlinesList);
		mListView.setAdapter(adapter);
	}

	/**
	 * 加载航空公司
	 */
	private void startFetch(String airId) {
		// Both listeners end the loading indicator and the refresh, so the header closes whether
		// the request succeeds or fails.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("airId", airId);
		// 解析
		http = new HttpRequest<ProtocolAirlinesList>(getActivity(),
				"http://service.example/airCompany/001.lcgj", params,
				ProtocolAirlinesList.class,
				new Response.Listener<ProtocolAirlinesList>() {
					public void onResponse(ProtocolAirlinesList response) {
						// 这里是请求成功时回调
						dismissLoading();
						mPtrFrameLayout.refreshComplete();
						if (response != null) {
							// The result message is toasted for every non-null response; only code
							// "1" replaces the list, so with code "0" the old rows stay.
							LCGJToast.makeText(getActivity(),
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								airlinesList.clear();
								airlinesList.addAll(response.getList());
								adapter.notifyDataSetChanged();
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						mPtrFrameLayout.refreshComplete();
						// The error is mapped to a key and only three keys show a toast; any other
						// key ends the refresh silently.
						String errormsg = VolleyErrorHelper.getMessage(error,
								getActivity());
						if (errormsg.equals("generic_error")) {
							LCGJToast.makeText(getActivity(),
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							LCGJToast.makeText(getActivity(),
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							LCGJToast.makeText(getActivity(),
									R.string.network_slow);
						}
					}
				});
		// 放入请求队列
		mQueue.add(http);
	}
	
	
	
	/**
	 * 根据账号查询航空卡
	 */
	private void startQueryCardMember(String aid,String airId) {
		// Sent from a tap rather than a refresh, so its listeners end the loading indicator but do
		// not touch the refresh header.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid", aid);
		params.put("airId", airId);
		// 解析
		httpCardNumber = new HttpRequest<ProtocolAviationCardNumber>(getActivity(),
				"http://service.example/accountAirCompany/008.lcgj", params,
				ProtocolAviationCardNumber.class,
				new Response.Listener<ProtocolAviationCardNumber>() {
					public void onResponse(ProtocolAviationCardNumber response) {
						// 这里是请求成功时回调
						dismissLoading();
						
						if (response != null) {
							LCGJToast.makeText(getActivity(),
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								try {
									// A count above 0 sends the airline logo, name, id and the
									// card list to FillExampleActivity; a count of 0 offers
									// binding for the airline named in airlines.
									if(response.getCount() > 0){
										List<ProtocolCard> cardList = response.getList();
										Bundle bundle = new Bundle();
										bundle.putString("airIcon", airlines.getAirLogo());
										bundle.putString("airName", airlines.getAirName());
										bundle.putString("airId", airlines.getAirId());
										bundle.putSerializable("cardList", (Serializable) cardList);
										showActivity(getActivity(), FillExampleActivity.class,bundle);
									}else{
										showBinding(airlines.getAirName());
									}
								} catch (Exception e) {
									// Any exception while building the bundle is only printed; the
									// user then sees just the toast above.
									e.printStackTrace();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						String errormsg = VolleyErrorHelper.getMessage(error,
								getActivity());
						if (errormsg.equals("generic_error")) {
							LCGJToast.makeText(getActivity(),
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							LCGJToast.makeText(getActivity(),
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							LCGJToast.makeText(getActivity(),
									R.string.network_slow);
						}
					}
				});
		// 放入请求队列
		mQueue.add(httpCardNumber);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Example: taps at 5000 and 5600 ms differ by 600, not more than 1000, so the second is
		// ignored; a tap at 6100 differs by 1100 and is accepted.
		if (System.currentTimeMillis() - lastClick > 1000) {
			lastClick = System.currentTimeMillis();
			airlines = airlinesList.get(position);

			LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
			if (ac != null && ac.isLogin()) {

				// Airline ids "3", "1" and "2" are checked against getAirCA, getAirCZ and
				// getAirMU; any status other than 1 shows SystemErrorDialog and stops, and other
				// ids skip these checks.
				ProtocolAirOnOff.AirState onOff = ac.getOnOff().getMileageFill();

				String airId = airlines.getAirId();

				if(airId.equals("3") && onOff.getAirCA().getStatus() != 1){
					SystemErrorDialog sed = new SystemErrorDialog(getActivity());
					sed.show();
				}else if(airId.equals("1") && onOff.getAirCZ().getStatus() != 1){
					SystemErrorDialog sed = new SystemErrorDialog(getActivity());
					sed.show();
				}else if(airId.equals("2") && onOff.getAirMU().getStatus() != 1){
					SystemErrorDialog sed = new SystemErrorDialog(getActivity());
					sed.show();
				}else {
					// 账号类型 1：手机
					if (ac.getAccountType().equals("1")) {
						// For account type "1" the cards come from the server, so the loading
						// indicator is shown before the query.
						showLoading();
						startQueryCardMember(ac.getAid(),airlines.getAirId());
					} else {
						// 判断航空卡是不是一样的
						if(airlines.getAirId().equals(ac.getAirId())){
							
							// When the tapped airline matches the logged-in airId, a single card
							// is built from the login profile (names and level only when
							// getLoginCa is non-null) plus airNo and airId, with the same bundle
							// keys the card query uses.
							List<ProtocolCard> cardList = new ArrayList<ProtocolCard>();
							ProtocolCard card = new ProtocolCard();
							ProtocolLoginCa lc = ac.getLoginCa();
							if(lc != null){
								card.setLastNameEn(lc.getLastNameEn());
								card.setFirstNameEn(lc.getFirstNameEn());
								card.setLastName(lc.getLastName());
								card.setFirstName(lc.getFirstName());
								card.setCardLevelId(lc.getCardLevel());
							}
							card.setAirNo(ac.getAirNo());
							card.setAirId(ac.getAirId());
							cardList.add(card);
							Bundle bundle = new Bundle();
							bundle.putString("airIcon", airlines.getAirLogo());
							bundle.putString("airName", airlines.getAirName());
							bundle.putString("airId", airlines.getAirId());
							bundle.putSerializable("cardList", (Serializable) cardList);
							showActivity(getActivity(), FillExampleActivity.class,bundle);
						}else{
							// A different airline for this account type offers switching card or
							// binding instead.
							showConfirmDialog();
						}
					}
				}
			} else {
				// Without a login, the tap leads to LoginActivity with the slide-in animation.
				showActivity(getActivity(), LoginActivity.class);
				getActivity().overridePendingTransition(R.anim.in_to_top,
						R.anim.to_static);
			}
		}
	}
	
	
	//弹出对话框，提示是否换卡
	private void showConfirmDialog() {
		Resources r = getResources();
		ConfirmDialog cd = new ConfirmDialog(getActivity(), r
				.getString(R.string.warm_prompt), r
				.getString(R.string.binding_phone_prompt), r
				.getString(R.string.switch_new_card), r
				.getString(R.string.immediately_binding));
		cd.setClickListener(new ConfirmDialog.ButtonClickListener() {
			
			@Override
			public void onButtonClick(int position) {
				// Button position 1 leads to LoginActivity; any other position leads to
				// BindingMobileActivity.
				if (position == 1) {
					//切换新卡
					showActivity(getActivity(), LoginActivity.class);
					getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}else{
					//立即绑定
					LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
					if (ac != null) {
						showActivity(getActivity(), BindingMobileActivity.class);
						getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
					}
				}
			}
		});
		cd.show();
	}
	
	//弹出对话框，提示账号没有绑定航空卡
	private void showBinding(String aviation) {
		Resources r = getResources();
		// The message formats not_bound_aviation with the airline name; position 1 does nothing
		// here and any other position opens AddAirCardActivity.
		ConfirmDialog cd = new ConfirmDialog(getActivity(), r
				.getString(R.string.warm_prompt), 
				String.format(getString(R.string.not_bound_aviation), aviation), 
				r.getString(R.string.cancel), r
				.getString(R.string.immediately_binding));
		cd.setClickListener(new ConfirmDialog.ButtonClickListener() {
			
			@Override
			public void onButtonClick(int position) {
				if (position != 1) {
					//立即绑定
					LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
					if (ac != null) {
						showActivity(getActivity(), AddAirCardActivity.class);
					}
				}
			}
		});
		cd.show();
	}
}
