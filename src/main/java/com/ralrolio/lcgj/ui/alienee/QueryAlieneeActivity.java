/*
 * Shows the signed-in member's alienee list in an expandable list and lets the user add, edit or
 * delete entries. Each load or delete runs ApiService on a worker thread, and the result comes
 * back through a main-thread Handler to a handler method that dismisses the loading dialog and
 * picks a toast or a list refresh by result code. Long-pressing a group row opens a bottom popup
 * with edit and delete actions. The shared fields selectedPosition, expandedGroup and
 * groupExpanded link that long-press to the later menu, confirm and activity-result steps, which
 * turn the flat row into an index in queryResult. A result code of 6 from a started activity
 * triggers a reload, and RESULT_OK writes returned credential fields into the held record.
 */
package com.ralrolio.lcgj.ui.alienee;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.Alienee.AlieneeldCredentialList;
import com.ralrolio.lcgj.net.bean.Alienee.QueryAlienee;
import com.ralrolio.lcgj.net.bean.Alienee.QueryAlieneeResult;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 受让人查询Activity
 */
public class QueryAlieneeActivity extends BaseActivity implements View.OnClickListener
{
    private ExpandableListView listView;
    private Button addButton, returnButton;
    /**
     * Last successful query response; its result list backs the adapter and is indexed by the
     * corrected row position in edit, delete and onActivityResult. It stays null until a "50000"
     * response arrives.
     */
    private QueryAlienee queryResult;
    /**
     * Written by the delete worker thread and read on the UI thread once the handler receives what
     * == 1.
     */
    private ResultMsg deleteResult;
    private AlieneeAdapter adapter;
    /**
     * Created only when user info exists; deleteAlienee's worker thread calls it, while
     * queryAlienee builds its own instance.
     */
    private ApiService apiService = null;
    private PopupWindow menuPopup;
    private Button editButton, deleteButton;
    /**
     * Supplies CRMMemberId and card number for every query and delete request.
     */
    private UserinfoBean.UserinfoResult userInfo;
    /**
     * Loading dialog shared by query and delete. A non-null value makes deleteAlienee return
     * without doing anything, so dismissProgress must clear it before another delete can start.
     */
    private LoadingDialog progressDialog;
    /**
     * Flat ListView row of the last long-pressed group, -1 until the first long-press; child rows
     * are counted too, hence the later correction.
     */
    private int selectedPosition = -1;
    /**
     * Index of the group most recently expanded; the expand listener keeps at most one group open.
     */
    private int expandedGroup = -1;
    /**
     * True while expandedGroup is open; the collapse listener clears it only when that same group
     * collapses.
     */
    private boolean groupExpanded = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_alienee);
        initViews();
        initMenu();

        // Without user info no request is sent and apiService stays null.
        userInfo = ((ZYHApplication) getApplication()).getUserInfo();
        
        if (userInfo == null)
            ToastUtil.showToast(this, "数据有误");
        else {

            try {
                // LoginState.load() is called before LoginState.token is read and passed. Any
                // exception from it or from starting the query is only printed, leaving the list
                // empty.
                LoginState.load();
                queryAlienee(QueryAlieneeActivity.this, 
                        userInfo.getCRMMemberId(), 
                        userInfo.getCardNum(), LoginState.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            apiService = new ApiService();
        }
    }

    /**
     * 重载onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 跟踪Activity
        ActivityTracker.onActivityResume(this);
        
        //收缩ExpandListView
        if (adapter != null) {
            // Collapsing every group on resume also fires the collapse listener, so groupExpanded
            // is reset before a new long-press is interpreted.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.collapseGroup(i);
            }
        }
    }

    /**
     * 重载onStop()
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // 取消跟踪Activity
        ActivityTracker.onActivityStop(this);
    }
    

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        returnButton = (Button) findViewById(R.id.query_alienee_return);
        addButton = (Button) findViewById(R.id.query_alienee_add);
        listView = (ExpandableListView) findViewById(R.id.query_alienee_listView);
        returnButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        adapter = new AlieneeAdapter(this);
        adapter.setData(queryResult);
        listView.setAdapter(adapter);

        // 收缩ExpandListView
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapses of other groups, such as those made by the expand listener, must not
                // clear the flag for the group that is open.
                if (groupPosition == expandedGroup) {
                    groupExpanded = false;
                }
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Records the open group first, then collapses all others, so at most one group
                // has visible children when a flat row is later corrected.
                groupExpanded = true;
                expandedGroup = groupPosition;
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int pos, long id) {
                // Turns the flat row into a packed position so that group rows can be told apart
                // from child rows; long-presses on child rows do nothing.
                long packedPosition = QueryAlieneeActivity.this.listView
                        .getExpandableListPosition(pos);
                int itmeType = ExpandableListView
                        .getPackedPositionType(packedPosition);
                switch (itmeType) {
                case ExpandableListView.PACKED_POSITION_TYPE_CHILD:

                    break;
                case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                    MobclickAgent.onEvent(QueryAlieneeActivity.this, "tjcg123");
                    // Stores the flat row, not the group index; edit, delete and onActivityResult
                    // subtract one when the row lies below the open group.
                    selectedPosition = pos;
                    // A second long-press while the popup is showing dismisses it instead of
                    // showing it again.
                    if (menuPopup != null) {
                        if (!menuPopup.isShowing()) {
                            menuPopup.showAtLocation(
                                    (View) findViewById(R.id.query_alienee), Gravity.BOTTOM,
                                    0, 0);
                        } else {
                            menuPopup.dismiss();
                        }
                    }
                    break;
                default:
                    break;
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    /**
     * 重载OnClick()
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.alienee_menu_edit:// 编辑
            dismissMenu();
            MobclickAgent.onEvent(this, "tjcg124");
            intent.setClass(this, AlieneeCredentialList.class);
            // Example: with groups 0, 1 and 2 and group 1 expanded showing one child, the flat
            // rows are g0=0, g1=1, child=2, g2=3. A long-press on row 3 gives 3 - 1 = 2, the index
            // of g2 in the result list. Rows at or above the open group are used unchanged.
            int position = selectedPosition;
            if (groupExpanded)
                if (selectedPosition > expandedGroup)
                    position = position - 1;
            // The selected record is passed as an extra, and request code 5 starts the edit
            // screen; onActivityResult later reads its "position" extra to find the credential.
            QueryAlieneeResult ar = (QueryAlieneeResult) queryResult.getResult()
                    .get(position);
            intent.putExtra("AlieneeResult", ar);
            startActivityForResult(intent, 5);
            break;
        case R.id.alienee_menu_delete:
            dismissMenu();
            MobclickAgent.onEvent(this, "tjcg125");
            // The confirm dialog is built once on the first delete and shown again on later ones;
            // its confirm and cancel buttons route back into this onClick.
            if (confirmDialog == null) {
                showConfirmDialog();
            } else {
                confirmDialog.show();
            }
            break;
        case R.id.confirm_confirm:
            confirmDialog.dismiss();
            // The same flat-row correction as for edit, repeated so that the delete targets the
            // record the popup was opened on.
            int position1 = selectedPosition;
            if (groupExpanded)
                if (selectedPosition > expandedGroup)
                    position1 = position1 - 1;
            QueryAlieneeResult ar1 = (QueryAlieneeResult) queryResult.getResult()
                    .get(position1);
            deleteAlienee(this, userInfo.getCRMMemberId(), userInfo.getCardNum(),
                    ar1.getAlieneeId());
            break;
        case R.id.confirm_cancel:
            confirmDialog.dismiss();
            break;
        case R.id.query_alienee_return:
            exit();
            break;
        case R.id.query_alienee_add:// 新增
            MobclickAgent.onEvent(this, "tjcg122");
            intent.setClass(this, AlieneeAddActivity.class);
            // AlieneeAddActivity is started with request code 6, but onActivityResult reloads the
            // list only when the result code is 6.
            startActivityForResult(intent, 6);
            break;
        default:
            break;
        }
    }

    /**
     * 查询受让人列表
     */
    private void queryAlienee(final Context context, final String CRMMemberId,
            final String MemberNumber, final String token) {

        // A new dialog is created on every call, replacing any reference held in progressDialog.
        progressDialog = new LoadingDialog(QueryAlieneeActivity.this, "正在查询...");
        progressDialog.setOnKeyListener(new BackKeyListener()); 
        progressDialog.show();

        // The Handler is created on the main thread, so result handling runs on the UI thread.
        // The worker thread passes its result in the message, and queryResult is set here on
        // the UI thread only for a successful result.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what == 1 means the call returned, even with a null body; any exception in the
                // worker sets what to -1, which is reported as code "102".
                if (msg.what == 1)// 网络交换成功
                {
                    QueryAlienee result = (QueryAlienee) msg.obj;
                    if (result != null) {
                        // Only type "50000" replaces queryResult; any other type keeps the
                        // previous list and is mapped to a message by handleQueryResult.
                        if ("50000".equals(result.getType()))
                            queryResult = result;
                        handleQueryResult(result.getType());
                    } else
                        handleQueryResult("ERROR_RESULT_NULL");
                } else// 网络通信错误
                    handleQueryResult("102");
            }

        };
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("CRMMemberId", CRMMemberId);
                    params.put("MemberNumber", MemberNumber);
                    // The token key is sent only when a non-empty token exists.
                    if (token != null && !token.equals("")) {
                        params.put("token", token);
                    }
                    ApiService net = new ApiService();
                    // The returned object travels in msg.obj, so the worker thread never touches
                    // activity fields.
                    msg.obj = net.queryAlienee(context, params);
                    msg.what = 1;
                } catch (Exception e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                // Sent whether or not the call threw, so the loading dialog is always dismissed.
                handler.sendMessage(msg);
            }
            
        }.start();
    }

    /**
     * Code "102" shows the network error toast, "50000" refreshes the list, and "5000-1" shows the
     * system exception toast. Any other code, including "ERROR_RESULT_NULL", only dismisses the
     * progress dialog.
     */
    private void handleQueryResult(String msg) {
        dismissProgress();
        if (msg.equals("102"))
            ToastUtil.showToast(this, R.string.toast_error_web);
        else if (msg.equals("50000")) {

            // A null result leaves the adapter showing whatever it held before.
            if (queryResult != null) {
                List<QueryAlieneeResult> mueryAlieneeResult = queryResult
                        .getResult();
                // The list is reversed in place inside queryResult, so the adapter rows and every
                // later get(position) share the same reversed order.
                Collections.reverse(mueryAlieneeResult);

                adapter.setData(queryResult);
                adapter.notifyDataSetChanged();

            }
        }
            
        else if (msg.equals("5000-1"))
            ToastUtil.showToast(this, R.string.toast_systemException);
    }
    
    /**
     * Dismisses and clears the loading dialog only while it is showing and the activity is not
     * finishing; clearing it is what allows the next deleteAlienee call to proceed.
     */
    private void dismissProgress(){
    	//取消进度条对话框
		if (progressDialog != null && progressDialog.isShowing()) {
			if (this != null && !this.isFinishing()) {
				progressDialog.dismiss();
				// Setting the field to null reopens deleteAlienee's guard.
				progressDialog = null;
			}
		}
    }
    
    /**
     * 删除受让人
     */
    private void deleteAlienee(final Context context, final String CRMMemberId,
            final String MemberNumber, final String AlieneeId) {
        // The guard blocks a second delete while a query or delete dialog is still held.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "正在删除...");
            progressDialog.init();
            progressDialog.setOnKeyListener(new BackKeyListener()); 
            progressDialog.show();
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 1: // 网络交换成功
                        // A null deleteResult is mapped to "202", which falls through to the
                        // delete-failure toast.
                        if (deleteResult != null)
                            handleDeleteResult(deleteResult.getType());
                        else
                            handleDeleteResult("202");
                        break;
                    case -1: // 网络通信错误
                        handleDeleteResult("102");
                        break;
                    case -2: // 应用程序关闭
                        handleDeleteResult("-2");
                        break;
                    default:
                        break;
                    }
                }
            };
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("CRMMemberId", CRMMemberId);
                        params.put("MemberNumber", MemberNumber);
                        params.put("AlieneeId", AlieneeId);
                        // Uses the activity's apiService field, so this depends on onCreate having
                        // found user info.
                        deleteResult = apiService.deleteAlienee(context, params);
                        msg.what = 1;
                    } catch (Exception e) {
                        String errMessage = e.getMessage();
                        // An exception whose message is "shutdown" becomes what = -2, which
                        // handleDeleteResult turns into no toast at all; every other exception
                        // becomes a network error.
                        if (errMessage != null && errMessage.equals("shutdown"))
                            msg.what = -2;
                        else
                            msg.what = -1;
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Only "50020" changes the list: the expanded group is collapsed, the corrected row is removed
     * from queryResult's list, and the adapter is refreshed. Two codes get specific toasts, "-2"
     * is silent, and all other codes show the delete-failure toast.
     */
    private void handleDeleteResult(String msg) {
        dismissProgress();
        if (msg.equals("102"))
            ToastUtil.showToast(this, R.string.toast_error_web);
        else if (msg.equals("50020")) {
            List<QueryAlieneeResult> resultList = queryResult.getResult();
            int position = selectedPosition;
            if (groupExpanded)
                if (selectedPosition > expandedGroup)
                    position = position - 1;
            // The position is worked out before collapsing, because the collapse listener clears
            // groupExpanded and would change the correction.
            listView.collapseGroup(expandedGroup);
            // Removing from the list held by queryResult keeps later index lookups in step with
            // what the adapter shows.
            resultList.remove(position);
            adapter.setData(queryResult);
            adapter.notifyDataSetChanged();
        } else if (msg.equals("-1"))
            ToastUtil.showToast(this, R.string.toast_systemException);
        else if (msg.equals("500202"))
            ToastUtil.showToast(this, R.string.toast_alienee_oldPasswordUnchanged);// 密码未修改
        else if (msg.equals("500203"))
            ToastUtil.showToast(this, R.string.toast_alienee_notExist); // 受让人不存在
        else if (msg.equals("-2"))
            ;
        else
            ToastUtil.showToast(this, R.string.toast_alienee_deleteFailure);// 删除失败
    }

    /**
     * Builds the bottom popup once; the edit and delete buttons share this activity's onClick, and
     * the cancel button only closes the popup.
     */
    private void initMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sub_view = layoutInflater.inflate(R.layout.alienee_menu, null);
        editButton = (Button) sub_view.findViewById(R.id.alienee_menu_edit);
        deleteButton = (Button) sub_view.findViewById(R.id.alienee_menu_delete);
        Button cancel = (Button) sub_view.findViewById(R.id.alienee_menu_cancel);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
            }
        });
        // Full-width popup sized to its content, shown at the bottom of the root view by the
        // long-press listener.
        menuPopup = new PopupWindow(sub_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent_bj));
        // 设置 popWindow 的显示和消失动画
        menuPopup.setOutsideTouchable(true);
        menuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        menuPopup.update();
        menuPopup.setTouchable(true);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key close it.
        menuPopup.setFocusable(true);
    }

    private void dismissMenu() {
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }
    /**
     * Created lazily by showConfirmDialog and kept for reuse; the confirm and cancel cases in
     * onClick assume it already exists.
     */
    Dialog confirmDialog;

    /**
     * 重载处理返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode, so any started activity returning
        // RESULT_OK updates the selected record, and any returning 6 reloads.
        switch (resultCode) {
        case RESULT_OK:
            if (data != null) {
                // The credential index comes from the "position" extra, which defaults to 0.
                // The same flat-row to group-index correction as for edit and delete.
                int position = selectedPosition;
                if (groupExpanded && selectedPosition > expandedGroup)
                    position = position - 1;
                QueryAlieneeResult ar = (QueryAlieneeResult) queryResult.getResult()
                        .get(position);
                // Selects the credential inside the selected record by the "position" extra and
                // overwrites its id, type and number, keeping the local list in step without
                // reloading.
                AlieneeldCredentialList ACl = (AlieneeldCredentialList) ar
                        .getCredentialList().get(
                                data.getIntExtra("position", 0));
                // The alienee id on the record is also replaced from the returned extras.
                ar.setAlieneeId(data.getStringExtra("AlieneeId"));
                ACl.setCredentialId(data.getStringExtra("CredentialId"));
                ACl.setCredentialType(data.getStringExtra("certificateType"));
                ACl.setCredentialNumber(data.getStringExtra("credentialNumber"));
                adapter.setData(queryResult);
                adapter.notifyDataSetChanged();
            }
            break;
        // Reloads the whole list from the server; the new response is reversed again in
        // handleQueryResult.
        case 6:
            LoginState.load();
            queryAlienee(QueryAlieneeActivity.this, 
                    userInfo.getCRMMemberId(), 
                    userInfo.getCardNum(), LoginState.token);
            break;
        default:
            break;
        }
        // Called after this activity's own handling for every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the delete confirmation dialog from a layout, wires its buttons to this activity,
     * sets its width and shows it at once.
     */
    private void showConfirmDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = layoutInflater.inflate(R.layout.confirm_dialog, null);
        TextView textView = (TextView) dialogview
                .findViewById(R.id.confirm_promptContent);
        Button confirm = (Button) dialogview.findViewById(R.id.confirm_confirm);
        Button cancel = (Button) dialogview.findViewById(R.id.confirm_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        textView.setText(getResources().getString(R.string.assignee_delete));// 是否确认删除受让人信息？
       
        // 构造对话框
        confirmDialog = new Dialog(this, R.style.dialog);
        // The title feature is requested before setContentView, as Android requires for window
        // features.
        confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(dialogview);
        confirmDialog.setOnKeyListener(new BackKeyListener()); 
        // 对话框大小
        Window dialogWindow = confirmDialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = confirmDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Width is 90% of the screen width, e.g. 1080 px gives (int)(1080 * 0.9) = 972 px; the
        // height keeps its default.
        p.width = (int) (d.getWidth() * 0.9); // 宽度
        dialogWindow.setAttributes(p);
        confirmDialog.show();

    }

    // 测试数据（未使用）
    String[] surnames = {"张", "汪", "王", "李", "董", "何", "代", "苹"};
    String[] chineseWords = {"大", "帅", "都", "换个", "惹她多少个",
            "挡风的公司的", "好", "苹"};
    String[] surnamePinyin = {"ZHANG", "WANG", "WANG", "LI", "DONG", "HE", "DAI", "PING"};
    String[] wordPinyin = {"DA", "SHUAI", "DOU", "HUANGE", "RETADUOSHAOGE", "DANGFENGDEGONGSIDE", "HAO", "PING"};
    String[] flags = {"N", "N", "Y", "N", "Y", "Y", "Y", "N"};
    String[] levels = {"Junior", "Normal", "Silver", "Gold", "Platinum", "Lifetime Platinum"};
    String[] genders = {"M", "M", "F", "F", "M", "F", "M", "M"};
    String[] birthDates = {"2011/01/01", "2011/01/02", "2011/01/03", "2011/01/04", "2011/01/05", "2011/01/06",
            "2011/01/07", "2011/01/08"};
    String[] countries = {"中国", "泰国", "美国", "英国", "俄罗斯", "法国",
            "日本狗", "韩国棒子"};
    String[] startDates = {"2012/01/01", "2012/01/02", "2012/01/03", "2012/01/04", "2012/01/05", "2012/01/06",
            "2012/01/07", "2012/01/08"};
    int[] counts = {1, 2, 3, 4, 5, 3, 1, 11};
    String[] endDates = {"2012/01/01", "2012/01/02", "2012/01/03", "2012/01/04", "2012/01/05", "2012/01/06",
            "2012/01/07", "2012/01/08"};
    String[] reviewDates = {"2012/01/01", "2012/01/02", "2012/01/03", "2012/01/04", "2012/01/05", "2012/01/06",
            "2012/01/07", "2012/01/08"};
    String[] issueDates = {"2012/01/01", "2012/01/02", "2012/01/03", "2012/01/04", "2012/01/05", "2012/01/06",
            "2012/01/07", "2012/01/08"};
}
