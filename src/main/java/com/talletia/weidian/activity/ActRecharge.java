/*
 * Runs a phone top-up screen: it loads the device's contacts in the background for autocomplete
 * and fetches the list of top-up amounts. Whenever an amount is chosen, or a complete 11-digit
 * number is typed or picked, it requests a quote for that number and amount. Both network tasks
 * report back through one Handler, which closes the loading dialog and routes each result by
 * message code; a task field is nulled when its result is handled, and that is what lets the next
 * request start. The quote JSON is kept in topupDataJO and the number it was asked for in
 * lastPhoneNumber, and confirming requires both to match the current input before the quote is
 * passed to ActPayConfirm. The number field shows the digits in groups of 3, 4 and 4, so a full
 * number is 13 characters long.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.ContactsAdapter;
import com.talletia.weidian.contact.ContactsUtils;
import com.talletia.weidian.contact.SortModel;
import com.talletia.weidian.contact.SortToken;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainTopUpPhoneListTask;
import com.talletia.weidian.task.TopUpPhoneTask;
import com.talletia.weidian.ui.widget.MultiLineRadioGroup;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class ActRecharge extends BaseActivity implements MultiLineRadioGroup.OnCheckedChangedListener,
        View.OnClickListener {

    private static String TAG = ActRecharge.class.getSimpleName();
    // 输入号码
    private AutoCompleteTextView mPhoneEdit;
    // 选择金额
    private MultiLineRadioGroup mCallingGroup;
    // Amount of the current selection without its trailing character, e.g. "50"; onRecharge
    // refuses to request a quote while it is empty.
    private String mSelectAmount = null;
    // Contacts loaded by ContactsTask. It stays null until the task finishes, or when no contacts
    // could be read, and the autocomplete search is skipped while it is null.
    private ArrayList<SortModel> mContactsList;
    private ContactsAdapter mAdapter;

    private Button bt_recharge;

    private TopUpPhoneTask mPhoneTask;// 获取输入电话返回的信息
    private GainTopUpPhoneListTask mPhoneListTask; // 获取可以选择的充值金额
    private List<String> amounts = new ArrayList<String>();// 获取可以选择的充值金额集合
    protected static final int MAX_PHONE_NUMBER_LENGTH = 11;
    private TextView mRechargeTxt;
    // Data object of the last successful quote. onRecharge clears it at the start of each new
    // request, so an older quote cannot be confirmed.
    private JSONObject topupDataJO;
    protected TextView tv_area;
    private ImageButton ib_del;
    // Text length seen in beforeTextChanged; changeTxtAndSelection compares against it to tell
    // typing from deleting.
    int beforeLen = 0;
    private String selfNumber; // SharedPreferences Key value
    // Index of the first checked amount when the last quote succeeded; -1 until then.
    protected int lastCheckedItem = -1;
    private String contactName; // 通讯录选择的联系人的名字
    // True when the next quote response should show contactName instead of looking the number up;
    // set in updatePhoneNumber.
    private boolean isContactName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge);
        initTopView();
        initView();
        // initValue runs last because it writes to views that initView finds.
        initValue();
    }

    private void initValue() {
        new ContactsTask(ActRecharge.this).execute();
        mRechargeTxt.setText(getString(R.string.pay_summary) + "50.00");
        // Default amount, kept in step with the summary text above.
        mSelectAmount = "50";
        runHttpDataTask();
    }

    private void initPhoneNumberEditView() {
        // 13 characters: 11 digits plus the two spaces that phoneFormat inserts.
        mPhoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
        selfNumber = SharedPreferencesUtil.getInstance(this).getStringValue("username");
        // 登录之后首次进入充值界面，加载出本人的号码
        if (!TextUtils.isEmpty(selfNumber)) {
            // The stored username has its whitespace stripped and is regrouped, e.g. 13812345678
            // becomes "138 1234 5678". The text watcher is only added further down, so this
            // setText does not request a quote.
            String phone = phoneFormat(selfNumber.replaceAll("\\s*", ""));
            mPhoneEdit.setText(phone);
            mPhoneEdit.setSelection(phone.length());
            // A full number shows the contact-picker icon, matching changeContactPic.
            ib_del.setBackground(getResources().getDrawable(R.drawable.contact));
        }
        mAdapter = new ContactsAdapter(ActRecharge.this);
        mPhoneEdit.setAdapter(mAdapter);
        mPhoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeLen = s.length();
                // Sets the icon for the old length; afterTextChanged sets it again for the new
                // length.
                changeContactPic(beforeLen);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = mPhoneEdit.getText().toString();
                int afterLen = content.length();
                changeContactPic(afterLen);
                // Exactly 13 characters means 11 digits plus two spaces, a complete number: hide
                // the suggestions and the keyboard, then request a quote.
                if (afterLen - 2 == MAX_PHONE_NUMBER_LENGTH) {
                    mPhoneEdit.dismissDropDown();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String phoneNumber = content.trim().replaceAll("\\s*", "");
                    // Skips a repeat request for the number already quoted. lastPhoneNumber starts
                    // as "0", so the first complete number always passes.
                    if (!lastPhoneNumber.equals(phoneNumber)) {
                        onRecharge();
                    }
                } else {
                    // Below full length the spacing is kept in step, e.g. typing a fourth digit
                    // turns "1381" into "138 1". The setText inside it re-enters this watcher with
                    // the new length.
                    changeTxtAndSelection(content, afterLen);
                    // Search starts at three characters, and only once the contacts have loaded.
                    if (afterLen >= 3 && mContactsList != null) {
                        mAdapter.update(ContactsUtils.onSearch(content, mContactsList));
                    }
                }
            }
        });
        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor shows only while the field has focus; initView gives the amount group
                // focus at start.
                if (hasFocus) {
                    mPhoneEdit.setCursorVisible(true);
                } else {
                    mPhoneEdit.setCursorVisible(false);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Rows of the suggestion list; the clicked view's tag is read as the SortModel it
            // shows.
            case R.id.phone:
            case R.id.title:
                mPhoneEdit.dismissDropDown();
                SortModel m = (SortModel) v.getTag();
                final String number = m.number;
                String name = m.name;
                // Kept for getNameAndArea; updatePhoneNumber decides whether it is used.
                contactName = name;
                updatePhoneNumber(number);
                break;

            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void changeContactPic(int len) {
        // Partial input shows the delete icon. Empty or complete (13-character) input shows the
        // contact icon, which are the same cases in which onShowAccount opens the picker instead
        // of clearing.
        if (len > 0 && len != MAX_PHONE_NUMBER_LENGTH + 2) {
            ib_del.setBackground(getResources().getDrawable(R.drawable.contact_del));
        } else {
            ib_del.setBackground(getResources().getDrawable(R.drawable.contact));
        }
    }

    /** 添加或者删除 空格 */
    private void changeTxtAndSelection(String content, int length) {
        // 判断是加字符还是减字符
        if (length > beforeLen) {
            // 加字符，判断字符是否在需要添加空格的位置(3或8)
            // 增加一位数字
            if (length == 4 || length == 9) {
                // 在需要空格位置添加
                mPhoneEdit
                        .setText(new StringBuffer(content).insert(length - 1, " ").toString());
                // 光标移到相应位置
                mPhoneEdit.setSelection(mPhoneEdit.getText().length());
            }
        } else {
            // 减字符判断字符是否为空格,如果为空格就删除位置字符串
            if (content.endsWith(" ")) {
                // Deleting down to a trailing space removes the space too, e.g. backspacing "138
                // 1" to "138 " leaves "138". The re-entered watcher then sees a shorter text
                // without a trailing space and does nothing more.
                mPhoneEdit.setText(new StringBuffer(content).delete(length - 1, length).toString());
                mPhoneEdit.setSelection(mPhoneEdit.getText().length());
            }
        }
    }

    // Reads every phone row from the contacts provider off the main thread and hands the list to
    // the activity for autocomplete search.
    class ContactsTask extends AsyncTask<Void, Void, ArrayList<SortModel>> {

        /**
         * Matches runs of ideographs in the range shown; parseSortKey splits a sort key on them to
         * keep only the Latin parts.
         */
        String chReg = "[\\u4E00-\\u9FA5]+";

        Context mContext;

        public ContactsTask(Context c) {
            mContext = c;
        }

        @Override
        protected ArrayList<SortModel> doInBackground(Void... params) {
            // Local list that shadows the activity field. It stays null when the cursor is null or
            // empty, which onPostExecute reports.
            ArrayList<SortModel> mContactsList = null;
            ContentResolver reContentResolverol = getContentResolver();

            // Ordered by the primary sort key with localized collation, so the list comes out in
            // display order.
            Cursor phoneCursor = reContentResolverol.query(Phone.CONTENT_URI, new String[] {
                    Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY }, null, null,
                    Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
            if (phoneCursor != null && phoneCursor.getCount() != 0) {
                // 索引
                int PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(Phone.NUMBER);
                // 名字索引
                int PHONES_DISPLAY_NAME_INDEX = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);

                int SORT_KEY_INDEX = phoneCursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);

                String phoneNumber;
                String contactName;
                String sortKey;
                SortToken sortToken;
                SortModel model;
                if (phoneCursor.getCount() > 0) {
                    mContactsList = new ArrayList<SortModel>();
                    while (phoneCursor.moveToNext()) {
                        phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                        // Each phone row with a number becomes one entry, so a contact appears
                        // once per stored number.
                        if (TextUtils.isEmpty(phoneNumber)) {
                            continue;
                        }
                        // 获取联系人名字
                        contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                        // 获取sortKey
                        sortKey = phoneCursor.getString(SORT_KEY_INDEX);

                        model = new SortModel(contactName, phoneNumber, sortKey);
                        sortToken = parseSortKey(sortKey);
                        model.sortToken = sortToken;
                        mContactsList.add(model);
                    }
                }
                // The cursor is closed on both the filled path and the empty path.
                phoneCursor.close();
            } else if (phoneCursor != null) {
                phoneCursor.close();
            }
            return mContactsList;
        }

        @Override
        protected void onPostExecute(ArrayList<SortModel> result) {
            // Runs on the main thread; null means the query gave no cursor or no rows.
            if (result == null) {
                showToast("未获得读取联系人权限 或 未获得联系人数据");
            }
            super.onPostExecute(result);
            // Assigns the activity's field, which enables the search in afterTextChanged.
            mContactsList = result;
        }

        /**
         * 解析sort key,生成SortToken
         * 
         * @param sortKey
         * @return
         */
        public SortToken parseSortKey(String sortKey) {
            SortToken token = new SortToken();
            if (sortKey != null && sortKey.length() > 0) {
                // Spaces are removed and the key is split on the ideograph runs. Each non-empty
                // Latin piece appends its first letter to simpleSpell and its whole text to
                // wholeSpell, e.g. "ZHANG 张 SAN 三" appends "ZS" and "ZHANGSAN".
                String[] enStrs = sortKey.replace(" ", "").split(chReg);
                for (int i = 0, length = enStrs.length; i < length; i++) {
                    if (enStrs[i].length() > 0) {
                        token.simpleSpell += enStrs[i].charAt(0);
                        token.wholeSpell += enStrs[i];
                    }
                }
            }
            return token;
        }
    }

    /**
     * 通过电话号码查找联系人姓名
     * 
     * @param context
     * @param address
     * @return
     */
    private String getContactNameByPhoneNumber(Context context, String address) {
        String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };

        // Looks the number up with a +86 prefix through the phone filter URI and takes the first
        // match's display name; returns null when there is no cursor or no match.
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
                        Uri.encode("+86" + address)), projection, // Which columns
                                                                  // to return.
                null, // WHERE clause.
                null, // WHERE clause value substitution
                null); // Sort order.

        if (cursor == null) {
            Log.d(TAG, "getPeople  null");
            return null;
        }
        String name = null;
        if (cursor.getCount() == 0) {
            Log.d(TAG, "getPeople  null");
            cursor.close();
            return null;
        }
        cursor.moveToPosition(0);

        // Retrieve contact name string
        int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
        name = cursor.getString(nameFieldColumnIndex);
        cursor.close();
        return name;
    }

    @Override
    protected void initTopView() {
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        tv_top_title.setText("话费充值");

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }

    private void initView() {
        ib_del = (ImageButton) findViewById(R.id.ib_del);
        mPhoneEdit = (AutoCompleteTextView) findViewById(R.id.phone_edit);
        tv_area = (TextView) findViewById(R.id.tv_area);
        mRechargeTxt = (TextView) findViewById(R.id.recharge_txt);
        mCallingGroup = (MultiLineRadioGroup) findViewById(R.id.calling);
        // The amount group takes focus, so the phone field starts unfocused with its cursor
        // hidden.
        mCallingGroup.setFocusable(true);
        mCallingGroup.setFocusableInTouchMode(true);
        mCallingGroup.requestFocus();
        mCallingGroup.setOnCheckChangedListener(this);
        bt_recharge = (Button) findViewById(R.id.btn_recharge);
        // Needs ib_del and mPhoneEdit, so it runs after they have been found.
        initPhoneNumberEditView();
    }

    private String phoneFormat(String str) {
        Log.e("phoneFormat", "Phone：  " + str);
        // Numbers starting with 1 get a space after the first digit while only two digits exist,
        // then are grouped 3-4-rest. Other numbers are grouped 3-4-rest once they pass three
        // digits. E.g. 13812345678 gives "138 1234 5678" and 0201234567 gives "020 1234 567".
        if (str.startsWith("1")) {
            // startsPhone
            if (str.length() == 1) {
                str = str;
            } else if (str.length() > 1 && str.length() < 3) {
                str = str.substring(0, 1) + " " + str.substring(1, str.length());
            } else if (str.length() >= 3 && str.length() < 8) {
                str = str.length() == 3 ? str : str.substring(0, 3) + " "
                        + str.substring(3, str.length());
            } else if (str.length() >= 8) {
                str = str.substring(0, 3) + " " + str.substring(3, 7) + " "
                        + str.substring(7, str.length());
            }
        } else {
            // not StartPhone
            if (str.length() <= 3) {
                str = str;
            } else if (str.length() > 3 && str.length() < 7) {
                str = str.substring(0, 3) + " " + str.substring(3, str.length());
            } else if (str.length() >= 7) {
                str = str.substring(0, 3) + " " + str.substring(3, 7) + " "
                        + str.substring(7, str.length());
            }
        }
        return str;
    }

    /**
     * 后台获取充值列表信息( amount: 50)
     * 
     * @Title: runHttpDataTask
     * @return void
     */
    private void runHttpDataTask() {
        // Starts the amount-list fetch only when none is running; stopPhoneListTask nulls the
        // field again.
        if (mPhoneListTask == null) {
            LoadingDialog.showProgressDialog(this, handler);
            mPhoneListTask = new GainTopUpPhoneListTask(this, handler);
            mPhoneListTask.execute();
        } else {
            LoadingDialog.dismissProgressDialog();
        }
    }

    /**
     * 进行充值(amount , phoneNumber)
     */
    private void onRecharge() {
        if (TextUtils.isEmpty(mSelectAmount)) {
            showToast("请选择充值金额！");
            return;
        }
        // Only one quote request runs at a time. While one runs, a new trigger just closes the
        // dialog and is dropped.
        if (mPhoneTask == null) {
            // Recorded before validation, so it always names the number of the latest attempt. The
            // quote is cleared so that onCommitRecharge refuses until a new response arrives.
            lastPhoneNumber = mPhoneEdit.getText().toString().trim().replaceAll("\\s*", "");
            topupDataJO = null;
            if (!ZteUtil.isPhoneValid(lastPhoneNumber)) {
                showToast("请输入正确电话号码！");
                return;
            }
            LoadingDialog.showProgressDialog(this, handler);
            mPhoneTask = new TopUpPhoneTask(this, handler);
            // Parameters are passed in the order amount, then number.
            String[] params = new String[] { String.valueOf(mSelectAmount), lastPhoneNumber };
            mPhoneTask.execute(params);
        } else {
            LoadingDialog.dismissProgressDialog();
        }
    }

    public void onCommitRecharge(View view) {
        // Confirming needs a number, a received quote, and current digits equal to the number that
        // quote was asked for. Editing the number after a quote therefore blocks payment until a
        // new quote arrives.
        if (TextUtils.isEmpty(mPhoneEdit.getText().toString().trim())) {
            showToast("请输入充值手机号码！");
        } else if (topupDataJO == null) {
            showToast("请选择充值金额！");
        } else if (!mPhoneEdit.getText().toString().trim().replaceAll("\\s*", "").equals(lastPhoneNumber)) {
            showToast("请输入正确电话号码！");
        } else {
            try {
                // A key missing from the quote throws JSONException, and nothing is opened.
                turnToActPayConfirmActivity();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Receives the results of both network tasks on the main thread; the loading dialog is closed
    // for every message before it is dispatched on its code.
    Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            LoadingDialog.dismissProgressDialog();
            switch (msg.what) {
                case 2275:// 可以选择的充值金额列表
                    onJsonProcessing(msg.obj);
                    break;
                case 2277: // 进行充值, 否则返回信息
                    onJsonTopUpPhone(msg.obj);
                    // Clearing the task lets the next amount or number change request a new quote.
                    stopTopupTask();
                    break;
                case 0: // 网络超时
                    showToast(getString(R.string.common_network_timeout));
                    // Both tasks are cancelled and nulled, so either one can be started again.
                    stopAllTask();
                    break;
                case 155: // 网络状态不可用
                    LoadingDialog.dismissProgressDialog();
                    stopAllTask();
                    break;
            }
        }

        private void stopAllTask() {
            stopPhoneListTask();
            stopTopupTask();
        }

        /**
         * 获取可以选择的充值金额列表
         * 
         * @Title: onJsonProcessing
         * @param obj
         * @return void
         */
        private void onJsonProcessing(Object obj) {
            Log.e("GainTopUpPhoneListTask", "str：   " + obj);
            // The list is parsed, and the task cleared, only when handleHttpResult2 returns true.
            if (handleHttpResult2(obj, true, true)) {
                try {
                    JSONObject jObj = new JSONObject(obj.toString());
                    // Each element of the Data array adds its Recharge_Pervalue to amounts in
                    // order, and the whole list is then given to the group.
                    JSONArray jsonArr = jObj.getJSONArray("Data");
                    int length = jsonArr.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArr.getJSONObject(i);
                        String amountsStr = jsonObject.getString("Recharge_Pervalue");
                        amounts.add(amountsStr);
                    }
                    mCallingGroup.addAll(amounts);
                    // Checks the item at index 3, then requests a quote for the current amount and
                    // number.
                    mCallingGroup.setItemChecked(3);
                    onRecharge();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after parsing, even when parsing throws.
                    stopPhoneListTask();
                }
            }
        }

        /**
         * 进行充值(amount , phoneNumber)
         * 
         * @Title: onJsonTopUpPhone
         */
        private void onJsonTopUpPhone(Object obj) {
            // 正式充值界面上方信息填充 Data数据获取
            Log.e("TopUpPhoneTask", "str：   " + obj);
            // On success the quote fills the area text and the summary, and the button is enabled.
            // Otherwise the button is greyed and disabled, and topupDataJO stays null from
            // onRecharge.
            if (handleHttpResult2(obj, true, true)) {
                int[] checkedItems = mCallingGroup.getCheckedItems();
                lastCheckedItem = checkedItems[0];
                updateAreaAndMoney(obj);
                bt_recharge.setBackgroundColor(getResources().getColor(R.color.btn_red));
                bt_recharge.setEnabled(true);
            } else {
                tv_area.setText("你的号码暂时不支持充值");
                bt_recharge.setBackgroundColor(getResources().getColor(R.color.text_color_gray));
                bt_recharge.setEnabled(false);
            }
        }
    };

    // Number the current quote was requested for, without spaces; set by onRecharge and compared
    // by the watcher, onCommitRecharge and getNameAndArea.
    private String lastPhoneNumber = "0";

    @Override
    public void onItemChecked(MultiLineRadioGroup group, int position, boolean checked) {
        // Uses the first checked value and drops its last character, so a label of "100" plus one
        // trailing character yields "100". The summary is updated and a new quote is requested.
        List<String> c = group.getCheckedValues();
        if (null != c && c.size() > 0) {
            String s = c.get(0);
            mSelectAmount = s.substring(0, s.length() - 1);
            mRechargeTxt.setText(getString(R.string.pay_summary) + ZteUtil.getUnitMoney(mSelectAmount));
            group.setFocusable(true);
            group.setFocusableInTouchMode(true);
            group.requestFocus();
            onRecharge();
        }
    }

    public void onShowAccount(View view) {
        String txt = mPhoneEdit.getText().toString().trim();
        int len = txt.length();
        // Empty or complete input opens the system contact picker with request code 0; partial
        // input is cleared instead, matching the icon chosen in changeContactPic.
        if (len == 0 || len == 13) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
        } else {
            mPhoneEdit.setText("");
            mPhoneEdit.setSelection(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing can be read without a returned Intent.
        if (data == null) {
            return;
        }
        // 判断是否是从查看联系人返回的
        if (requestCode == 0) {
            // 判断返回时的操作是否成功
            if (resultCode == Activity.RESULT_OK) {
                // 成功访问查看联系人
                ContentResolver reContentResolverol = getContentResolver();
                // 获取数据
                Uri contactData = data.getData();
                // 转化数据
                Cursor cursor = managedQuery(contactData, null, null, null, null);

                // 将指针移动到第一个
                cursor.moveToFirst();

                // The picked contact's name and id are read from its first row; the name is kept
                // for getNameAndArea.
                contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));

                // 获取电话信息
                Cursor phone = reContentResolverol.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
                        + " = " + contactId, null, null);

                // Collects every number of that contact, queried by its id, so the user can choose
                // one.
                List<String> phones = new ArrayList<String>();
                while (phone.moveToNext()) {
                    String usernumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                    phones.add(usernumber);
                }
                phone.close();

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActRecharge.this,
                        android.R.layout.simple_list_item_1, phones);
                // Choosing a number runs it through updatePhoneNumber, which validates and formats
                // it; cancel only closes the list.
                AlertDialog ad = new AlertDialog.Builder(ActRecharge.this).setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String item = adapter.getItem(which);
                                updatePhoneNumber(item);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                ad.show();
            }
        }
    }

    /**
     * 格式化电话号码
     * 
     * @param s
     * @return
     */
    private String format(String s) {
        // Removes the listed punctuation and space characters, then keeps the last 11 characters
        // if ZteUtil accepts them. E.g. "+86 138-1234-5678" becomes "8613812345678" and then
        // "13812345678"; shorter or rejected input gives null.
        String str = s.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
        String ret = null;
        if (str.length() >= 11) {
            String newString = str.substring(str.length() - 11, str.length());
            if (ZteUtil.isPhoneValid(newString)) {
                ret = newString;
            }
        }
        return ret;
    }

    private void turnToActPayConfirmActivity() throws JSONException {
        // Copies eight quote fields into a separate order object; getString throws if any field is
        // missing, and onCommitRecharge catches that.
        JSONObject orderData = new JSONObject();
        orderData.put("recharge_type", topupDataJO.getString("recharge_type"));
        orderData.put("recharge_pervalue", topupDataJO.getString("recharge_pervalue"));
        orderData.put("recharge_goodscode", topupDataJO.getString("recharge_goodscode"));
        orderData.put("recharge_phone", topupDataJO.getString("recharge_phone"));
        orderData.put("recharge_amount", topupDataJO.getString("recharge_amount"));
        orderData.put("isenough", topupDataJO.getString("isenough"));
        orderData.put("payment", topupDataJO.getString("payment"));
        orderData.put("deductible", topupDataJO.getString("deductible"));
        Intent intent = new Intent(this, ActPayConfirm.class);
        // Both the full quote and the order subset are passed as JSON strings.
        intent.putExtra("json", topupDataJO.toString());
        intent.putExtra("orderdata", orderData.toString());
        startActivity(intent);
    }

    /**
     * 正式充值界面上方信息填充 Data数据获取
     * 
     * @Title: updateAreaAndMoney
     */
    private void updateAreaAndMoney(Object obj) {
        try {
            JSONObject jObject = new JSONObject(obj.toString());
            // Stores the quote's Data object, which onCommitRecharge requires, before the labels
            // are set from it.
            topupDataJO = jObject.getJSONObject("Data");
            tv_area.setText(getNameAndArea());
            String recargeAmount = topupDataJO.getString("recharge_amount");
            // The summary now shows the amount from the quote, replacing the one set from the
            // selection.
            mRechargeTxt.setText(getString(R.string.pay_summary) + ZteUtil.getUnitMoney(recargeAmount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 联系人姓名及号码归属地
     * 
     * @return
     * @throws JSONException
     */
    private String getNameAndArea() throws JSONException {
        String belong_phone = topupDataJO.getString("belong_phone");
        // The region from belong_phone is appended in parentheses after the name.
        String area = " ( " + belong_phone + " )";
        String name;
        // 获取当前联系人姓名
        if (lastPhoneNumber.equals(selfNumber)) {
            name = getString(R.string.pay_curUser);
        } else {
            if (isContactName) {
                name = contactName;
                isContactName = false;
            } else {
                String alterpay_phone = getContactNameByPhoneNumber(this, lastPhoneNumber);
                if (TextUtils.isEmpty(alterpay_phone)) {
                    name = getString(R.string.pay_not_contact);
                } else {
                    name = alterpay_phone;
                }
            }
        }
        return name + area;
    }

    private void stopPhoneListTask() {
        if (mPhoneListTask != null) {
            // Cancel and null the task so that runHttpDataTask's guard allows a new fetch.
            mPhoneListTask.cancel(true);
            mPhoneListTask = null;
        }
    }

    private void stopTopupTask() {
        if (mPhoneTask != null) {
            // Cancel and null the task so that onRecharge can start a new quote.
            mPhoneTask.cancel(true);
            mPhoneTask = null;
        }
    }

    private void updatePhoneNumber(String item) {
        // format returns null for short or rejected input, which only shows a toast.
        String str = format(item);
        if (TextUtils.isEmpty(str)) {
            showToast("您选择的非有效电话号码！");
        } else {
            String phone = phoneFormat(str);
            // Kept so the check below can tell whether setText, through the watcher, started a new
            // quote.
            TopUpPhoneTask prevTask = mPhoneTask;
            mPhoneEdit.setText(phone);
            int leng = phone.length();
            if (leng <= 15) {
                mPhoneEdit.setSelection(leng);
                // Set only when this setText started a new query, and read when the response
                // reaches getNameAndArea, which clears it again. The contact's name is therefore
                // used once, for this number.
                isContactName = mPhoneTask != null && mPhoneTask != prevTask;
            } else {
                showToast("您选择的非有效电话号码！");
            }
        }
    }
}
