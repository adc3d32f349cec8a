/*
 * Collects one passenger's identity details for a ticket: Chinese and English names, document type
 * and number, nationality, birth date and sex. It receives an optional ProtocoPassengerInformation
 * under the extra "information" and fills the form from it. Text watchers then keep the form
 * consistent: typing a Chinese name rewrites the matching English field with its pinyin, and when
 * the document type reads "身份证", the document number fills in birth date and sex. A single
 * throttled click listener handles the pickers, the nationality screen (request code 21), delete
 * and confirm. Confirm validates the fields in a fixed order and returns the updated object under
 * "information" with result -1, while delete returns only its id under "state" with result -100.
 */
package com.ralrolio.lcgj.view.release.ticket;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocoPassengerInformation;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.IdCardUtil;
import com.ralrolio.lcgj.utils.PinyinConverter;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.user.NationalityActivity;
import com.ralrolio.lcgj.widget.ChooseDialog;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * （录入）填写乘机人身份信息界面
 *
 */
public class PassengerInformationActivity extends BaseActivity {
    private EditText lastNameCnField;// 姓(中文)
    private EditText firstNameCnField;// 名(中文)
    private EditText lastNameEnField;// 姓(英文)
    private EditText firstNameEnField;//名(英文)
    private EditText certificateTypeField;// 证件类型
    private EditText credentialsField;// 证件号码
    private EditText countryField;// 国籍
    private EditText birthField;// 出生年月
    private EditText sexField;// 性别
    private TextView deleteText;// 删除文字
    private Button confirmButton;// 确定按钮
    /**
     * Null when the screen is opened without extras, until confirm creates a new instance;
     * otherwise the incoming object is updated in place and sent back.
     */
    private ProtocoPassengerInformation passengerInformation;// 传递参数
    private PinyinConverter pinyinConverter;// 获取汉语拼音
    /**
     * Shared by the birth click handler and dateSetListener, which both overwrite the year, month
     * and day fields below.
     */
    private Calendar calendar;// 用于获取当前时间                                                                             
    private int year;// 年
    /**
     * Holds a 0-based month when the birth picker is opened, as DatePickerDialog expects, but a
     * 1-based month after onDateSet stores the picked date.
     */
    private int month;// 月
    private int dayOfMonth;// 天
    /**
     * Used to strip everything but ASCII letters from the pinyin output, so the English name
     * fields receive only a-z and A-Z characters.
     */
    private static String NON_LETTER_PATTERN = "[^a-zA-Z]";// 非字母字符
    /**
     * These nine snapshots are taken from the fields only when confirm is pressed, and the
     * validation chain reads them.
     */
    private String lastNameCnText = "";
    private String firstNameCnText = "";
    private String lastNameEnText = "";
    private String firstNameEnText = "";
    private String birthText = "";
    private String certificateTypeText = "";
    private String credentialsText = "";
    private String countryText = "";
    private String sexText = "";

    /**
     * Order matters: initFormFields attaches the ID-card watchers before fillFields, so loading a
     * stored ID number derives birth and sex, and fillFields then overwrites them with the stored
     * values. bindPinyinWatchers runs last, so loading stored Chinese names does not replace the
     * stored English names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passengers_information);
        // Without extras, passengerInformation stays null and fillFields leaves the form empty.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
            passengerInformation = (ProtocoPassengerInformation) bundle.getSerializable("information");
        // 初始化标题栏
        initTitleBar();
        // 初始化表单数据
        initFormFields();
        // 填充乘机人信息
        fillFields();
        // 汉字变化绑定事件
        bindPinyinWatchers();
    }

    /**
     * Only delegates: no form values are added to the bundle here, so passengerInformation is
     * recovered only from the launching intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Routes the back image and the delete label to the shared listener; the delete label's
     * visibility is not set here but in fillFields.
     */
    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        deleteText = (TextView) findViewById(R.id.btn_right_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.passenger_information));
        deleteText.setText(getResources().getString(R.string.delete));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);
    }

    /**
     * One throttle-wrapped listener serves the title bar, the pickers and the confirm button, and
     * dispatches on the clicked view's id.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;

                // Returns only the passenger id under "state" with result code -100; fillFields
                // makes this label visible only after passengerInformation has been loaded with a
                // non-empty document number.
                case R.id.btn_right_text:
                    Intent intent1 = new Intent();
                    intent1.putExtra("state",passengerInformation.getId());
                    setResult(-100, intent1);
                    exit();
                    break;
                // The chosen display text is stored in the field; confirm converts it to a code
                // with AirlineTables.getGenderCode.
                case R.id.sex:
                    final String[] sexList = getResources().getStringArray(R.array.sex);
                    ChooseDialog sexDialog = new ChooseDialog(PassengerInformationActivity.this, sexList, R.string.select_sex);
                    sexDialog.setListener(new ChooseDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int which) {
                            sexField.setText(sexList[which]);
                        }
                    });
                    sexDialog.show();
                    break;

                case R.id.country:
                    // Request code 21 is the one onActivityResult matches to read the chosen
                    // nationality.
                    showActivityForResult(PassengerInformationActivity.this, NationalityActivity.class, 21);
                    break;

                // Validation stops at the first failing rule, shows one toast and leaves the
                // screen open with no result set. The nine fields are first checked for emptiness
                // in form order, then both Chinese names must be Chinese with no illegal
                // characters and no spaces.
                case R.id.confirm:
                    lastNameCnText = lastNameCnField.getText().toString();
                    firstNameCnText = firstNameCnField.getText().toString();
                    lastNameEnText = lastNameEnField.getText().toString();
                    firstNameEnText = firstNameEnField.getText().toString();
                    certificateTypeText = certificateTypeField.getText().toString();
                    credentialsText = credentialsField.getText().toString();
                    countryText = countryField.getText().toString();
                    sexText = sexField.getText().toString();
                    birthText = birthField.getText().toString();
                    if (StringUtils.isEmpty(lastNameCnText)) {// 姓
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.input_lastName);
                    } else if (StringUtils.isEmpty(firstNameCnText)) {// 名
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.input_firstName);
                    } else if (StringUtils.isEmpty(lastNameEnText)) {// 姓（英文）
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.please_lastName);
                    } else if (StringUtils.isEmpty(firstNameEnText)) {// 名（英文）
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.please_firstName);
                    } else if (StringUtils.isEmpty(certificateTypeText)) {// 证件类型
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.select_the_type_of_document);
                    } else if (StringUtils.isEmpty(credentialsText)) {// 证件号
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.input_licenseNo);
                    } else if (StringUtils.isEmpty(countryText)) {// 国籍
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.select_nationality);
                    } else if (StringUtils.isEmpty(birthText)) { // 出生日期
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.select_date_of_birth);
                    } else if (StringUtils.isEmpty(sexText)) { // 性别
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.select_sex);
                    } else if (!(StringUtils.isChinese(lastNameCnText)
                            && !StringUtils.hasIllegalChar(lastNameCnText) && !StringUtils.containsSpace(lastNameCnText))) {
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.lastName_error);
                    } else if (!(StringUtils.isChinese(firstNameCnText)
                            && !StringUtils.hasIllegalChar(firstNameCnText) && !StringUtils.containsSpace(firstNameCnText))) {
                        ToastUtil.showToast(PassengerInformationActivity.this, R.string.firstName_error);
                    } else if (certificateTypeText.equals(getResources().getString(R.string.text_certificate_id_card))) {
                        // 身份证验证
                        IdCardUtil testId = new IdCardUtil();
                        // A 15-digit number is upgraded to 18 digits, with 19 passed as the first
                        // argument, before validation. An empty upgrade result keeps the original
                        // text.
                        if (credentialsText.length() == 15) {
                            String to18 = testId.upgradeTo18Digits(19,credentialsText);
                            if (!StringUtils.isEmpty(to18)){
                                credentialsText=to18;
                            }
                        }
                        // The upgraded number lives only in credentialsText and is used just for
                        // this check; the value saved below is read again from the field as typed.
                        if (!testId.isValid(credentialsText)) {
                            ToastUtil.showToast(PassengerInformationActivity.this, R.string.input_correct_idcard);
                        } else {
                            // Covers the case where the screen was opened without an incoming
                            // passenger.
                            if (passengerInformation == null)
                                passengerInformation = new ProtocoPassengerInformation();
                            passengerInformation.setPassengerLastName(lastNameCnField.getText().toString());
                            passengerInformation.setPassengerFirstName(firstNameCnField.getText().toString());
                            passengerInformation.setPassengerLastNameEn(lastNameEnField.getText().toString());
                            passengerInformation.setPassengerFirstNameEn(firstNameEnField.getText().toString());
                            // Stored as a code; fillFields turns it back into display text with
                            // getCertTypeName.
                            passengerInformation.setPassengerCertificateType(
                                    AirlineTables.getCertTypeCode(certificateTypeField.getText().toString()));
                            passengerInformation.setPassengerCredentials(credentialsField.getText().toString());
                            // Nationality comes from the snapshot, which holds the name returned
                            // by the nationality screen.
                            passengerInformation.setCountry(countryText);
                            passengerInformation.setBirth(birthField.getText().toString());
                            passengerInformation.setSex(
                                    AirlineTables.getGenderCode(sexText));
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("information", passengerInformation);
                            intent.putExtras(bundle);
                            // -1 is the value of RESULT_OK, and the key "information" is the same
                            // one onCreate reads, so the caller can pass the result back into this
                            // screen unchanged.
                            setResult(-1, intent);
                            exit();
                        }
                    } else {
                        // Non-ID documents skip number validation and are saved exactly like the
                        // ID-card branch.
                        if (passengerInformation == null)
                            passengerInformation = new ProtocoPassengerInformation();
                        passengerInformation.setPassengerLastName(lastNameCnField.getText().toString());
                        passengerInformation.setPassengerFirstName(firstNameCnField.getText().toString());
                        passengerInformation.setPassengerLastNameEn(lastNameEnField.getText().toString());
                        passengerInformation.setPassengerFirstNameEn(firstNameEnField.getText().toString());
                        passengerInformation.setPassengerCertificateType(
                                AirlineTables.getCertTypeCode(certificateTypeField.getText().toString()));
                        passengerInformation.setPassengerCredentials(credentialsField.getText().toString());
                        passengerInformation.setCountry(countryText);
                        passengerInformation.setBirth(birthField.getText().toString());
                        passengerInformation.setSex(
                                AirlineTables.getGenderCode(sexText));
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("information", passengerInformation);
                        intent.putExtras(bundle);
                        setResult(-1, intent);
                        exit();
                    }
                    break;

                // Opens the date picker at the current birth date if there is one. The text is
                // split on "/", so "1990/05/17" gives year 1990, month 4 (0-based) and day 17. An
                // empty field or a parse error opens the picker on today. Text with fewer than
                // three parts keeps whatever year, month and day were left from the last use.
                case R.id.birth:
                    String date = birthField.getText().toString();
                    if (StringUtils.isEmpty(date)) {
                        calendar = Calendar.getInstance();
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        try {
                            String[] sourceStrArray = date.split("/");
                            if (sourceStrArray.length >= 3) {
                                year = Integer.parseInt(sourceStrArray[0]);
                                month = Integer.parseInt(sourceStrArray[1]) - 1;
                                dayOfMonth = Integer.parseInt(sourceStrArray[2]);
                            }
                        } catch (Exception e) {
                            calendar = Calendar.getInstance();
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH);
                            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    DatePickerDialog dialog = new DatePickerDialog(PassengerInformationActivity.this, dateSetListener, year, month, dayOfMonth);
                    dialog.show();
                    break;

                // Setting the chosen text fires the certificate-type watcher, so choosing the
                // ID-card type with a number already entered fills birth date and sex.
                case R.id.certificate_type:
                    final String[] certificate = getResources().getStringArray(R.array.certificate);
                    final ChooseDialog alert = new ChooseDialog(PassengerInformationActivity.this, certificate, R.string.select_the_type_of_document);
                    alert.setListener(new ChooseDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int which) {
                            certificateTypeField.setText(certificate[which]);
                        }

                    });
                    alert.show();
                    break;
            }
        }
    };

    /**
     * Looks up the form views, sends their clicks to clickListener and attaches the two ID-card
     * watchers, which mirror each other so that the order of editing does not matter.
     */
    private void initFormFields() {
        lastNameCnField = (EditText) findViewById(R.id.last_name_cn);// 姓
        firstNameCnField = (EditText) findViewById(R.id.first_name_cn);// 名
        lastNameEnField = (EditText) findViewById(R.id.last_name_en);// 姓(英文)
        firstNameEnField = (EditText) findViewById(R.id.first_name_en);// 名(英文)
        certificateTypeField = (EditText) findViewById(R.id.certificate_type);// 证件类型
        credentialsField = (EditText) findViewById(R.id.credentials);// 证件号码
        countryField = (EditText) findViewById(R.id.country);// 国籍
        birthField = (EditText) findViewById(R.id.birth);//出生年月
        sexField = (EditText) findViewById(R.id.sex);// 性别
        confirmButton = (Button) findViewById(R.id.confirm);// 确认按钮
        confirmButton.setOnClickListener(clickListener);
        certificateTypeField.setOnClickListener(clickListener);
        countryField.setOnClickListener(clickListener);
        birthField.setOnClickListener(clickListener);
        sexField.setOnClickListener(clickListener);

        // 证件类型为身份证时，根据证件号码自动填写出生年月和性别
        certificateTypeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change of the type text, but only when the number is non-empty.
                // The derived birthday has its "-" replaced by "/", so "1990-05-17" becomes
                // "1990/05/17", the format the birth picker splits. An empty birthday or gender
                // leaves its field untouched.
                if (!StringUtils.isEmpty(s.toString()) && !StringUtils.isEmpty(credentialsField.getText().toString())
                        && s.toString().equals("身份证")) {
                        IdCardUtil testId = new IdCardUtil();
                        String birthday = testId.getBirthday(credentialsField.getText().toString());
                        String gender = testId.getGender(credentialsField.getText().toString());
                        if (!StringUtils.isEmpty(birthday)) {
                            birthday = birthday.replaceAll("-", "/");
                            birthField.setText(birthday);
                        }

                        if (!StringUtils.isEmpty(gender)) {
                            sexField.setText(gender);
                        }
                    }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Re-derives birth date and sex on every keystroke while the type is "身份证"; numbers from
        // which IdCardUtil returns empty values change nothing.
        credentialsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString()) &&
                        !StringUtils.isEmpty(certificateTypeField.getText().toString())
                        && certificateTypeField.getText().toString().equals("身份证")) {
                        IdCardUtil testId = new IdCardUtil();
                        String birthday = testId.getBirthday(s.toString());
                        String gender = testId.getGender(s.toString());
                        if (!StringUtils.isEmpty(birthday)) {
                            birthday = birthday.replaceAll("-", "/");
                            birthField.setText(birthday);
                        }

                        if (!StringUtils.isEmpty(gender)) {
                            sexField.setText(gender);
                        }

                    }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 初始化设置
    private void fillFields() {
        // Without an incoming passenger the form stays empty and the delete label is not shown.
        if (passengerInformation == null)
            return;
        lastNameCnField.setText(passengerInformation.getPassengerLastName());// 姓
        firstNameCnField.setText(passengerInformation.getPassengerFirstName());// 名
        lastNameEnField.setText(passengerInformation.getPassengerLastNameEn());// 姓（英文）
        firstNameEnField.setText(passengerInformation.getPassengerFirstNameEn());// 名（英文）
        // Converts the stored document-type code back to the display text that confirm compares
        // against.
        certificateTypeField.setText(
                AirlineTables.getCertTypeName(passengerInformation.getPassengerCertificateType()));
        credentialsField.setText(passengerInformation.getPassengerCredentials());// 证件号码
        countryField.setText(passengerInformation.getCountry());// 国籍
        // Birth date and sex are set after the document number, so they replace the values the
        // ID-card watcher derived from it.
        birthField.setText(passengerInformation.getBirth());// 出生年月
        sexField.setText(
                AirlineTables.getGenderName(passengerInformation.getSex()));// 性别
        /**
         * 证件号码为空的情况下 不显示删除标签
         */
        if (!StringUtils.isEmpty(passengerInformation.getPassengerCredentials())) {
            deleteText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every change to a Chinese name field rewrites the matching English field, so manual English
     * edits are lost as soon as the Chinese name changes. The pattern is compiled again on each
     * change.
     */
    private void bindPinyinWatchers() {
        pinyinConverter = new PinyinConverter();
        lastNameCnField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The converter's output is reduced to letters only; spaces, for example, are
                // removed, so a two-syllable given name becomes one run of letters.
                String pinYin = pinyinConverter.getPinyin(s.toString());
                Pattern p = Pattern.compile(NON_LETTER_PATTERN);
                String py = p.matcher(pinYin).replaceAll("").trim();
                lastNameEnField.setText(py);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        firstNameCnField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pinYin = pinyinConverter.getPinyin(s.toString());
                Pattern p = Pattern.compile(NON_LETTER_PATTERN);
                String py = p.matcher(pinYin).replaceAll("").trim();
                firstNameEnField.setText(py);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 点击国籍跳转的选择并返回的信息.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the nationality screen (request 21) updates the field,
        // using its "name" extra.
        if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                countryField.setText(data.getStringExtra("name"));
            }
        }
    }

    /**
     * 日期选择回调函数.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked date with a 1-based month and formats it through DateUtils.formatDate
        // into the birth field.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            PassengerInformationActivity.this.year = year;
            PassengerInformationActivity.this.month = monthOfYear + 1;
            PassengerInformationActivity.this.dayOfMonth = dayOfMonth;
            birthField.setText(DateUtils.formatDate(PassengerInformationActivity.this.year, PassengerInformationActivity.this.month, PassengerInformationActivity.this.dayOfMonth));
        }
    };

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
