/*
 * Collects two emergency contacts for a loan application, each with a relationship, a name and a
 * phone number. Tapping a slot's name or phone field asks for READ_CONTACTS through PermissionGen
 * on Android 6.0 and later, then opens the system phone picker. The picked entry arrives in
 * onActivityResult, where it is stored in result and pendingSlot records its slot, and it is then
 * sent to interator for a check. The handler fills or clears that slot from the check reply. The
 * next step button validates both slots and posts them as one JSON array; when the submit reply
 * succeeds, JinErSelectActivity opens.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.Contact;
import com.zensalor.lianzhengdai.entity.LoginEntity;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.ContactsUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class ContactsActivity extends ToolBarActivity {


    @BindView(R.id.page_name)
    TextView tvTitle;
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.relationship1)
    TextView tvFirstLink;
    @BindView(R.id.name1)
    EditText etFirstName;
    @BindView(R.id.telephone1)
    EditText etFirstTelNumber;
    @BindView(R.id.relationship2)
    TextView tvSecondLink;
    @BindView(R.id.name2)
    EditText etSecondName;
    @BindView(R.id.telephone2)
    EditText etSecondTelNumber;
    @BindView(R.id.next_step)
    Button nextStep;
    /**
     * Holds the last picked contact as returned by ContactsUtils.getPhoneContacts: the name at
     * index 0 and the raw number at index 1. It outlives onActivityResult so that the reply
     * handled under message 32 can copy it into the fields.
     */
    private String[] result;
    /**
     * The same permission list is requested for both slots; only the request code differs.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    /**
     * Choices shown in both relationship dialogs. The chosen label text, not its index, is what
     * goes into the submitted Contact.
     */
    private final String[] mLink = new String[]{"爸爸", "妈妈", "亲戚", "朋友", "同事","配偶","兄弟"};
    /**
     * Each of these two codes serves as the PermissionGen request code and as the
     * startActivityForResult code. The annotated callbacks and onActivityResult can therefore tell
     * which slot was tapped.
     */
    private static final int REQ_CODE_CONTACTS_FIRST = 0;
    private static final int REQ_CODE_CONTACTS_SECOND = 1;
    /**
     * Stays 0 until a pick returns, then becomes 1 or 2 for the slot of the last pick. A second
     * pick made before the first reply arrives overwrites both this and result, so the reply fills
     * the newer slot.
     */
    private int pendingSlot = 0;
    /**
     * Reused on every submit and cleared first, so tapping next step twice still sends exactly two
     * contacts.
     */
    List<Contact> contactList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.i_need_borrow_money);
        // interator is given this activity's handler, which handles the reply codes listed in the
        // handler below.
        interator = new InteratorIml(handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to PermissionGen, which then calls the @PermissionSuccess or
        // @PermissionFail method whose requestCode matches.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any result other than RESULT_OK, leaves the fields, result and
        // pendingSlot untouched.
        if (resultCode == RESULT_OK) {
            /**第一个联系人*/
            switch (requestCode) {
                case REQ_CODE_CONTACTS_FIRST:
                    if (data != null) {
                        try {
                            // pendingSlot is set before the lookup. If getPhoneContacts throws,
                            // the slot stays marked while result is left null, and the handler's
                            // null check then skips filling.
                            pendingSlot = 1;
                            Uri uri = data.getData();
                            if (result != null)
                                result = null;
                            // If the returned array has fewer than two entries, result[1] throws
                            // below and the catch drops the pick without any request.
                            result = ContactsUtils.getPhoneContacts(uri);
                            if (interator != null) {
                                Map<String, String> map = new HashMap<>();
                                // The raw number is sent without stripping; getReplaceNumber is
                                // applied only later, when the field is filled from the reply.
                                map.put("mobilePhone", result[1]);
                                map.put("name", result[0]);
                                map.put("relationship", "1");
                                // The fields are not filled here; they wait for the server's reply
                                // to this check.
                                interator.get_contacts_result(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQ_CODE_CONTACTS_SECOND:
                    /**第二个联系人*/
                    if (data != null) {
                        try {
                            // Same flow as the first slot, but slot 2 is marked so the reply fills
                            // the second pair of fields.
                            pendingSlot = 2;
                            Uri uri = data.getData();
                            if (result != null)
                                result = null;
                            result = ContactsUtils.getPhoneContacts(uri);
                            if (interator != null) {
                                Map<String, String> map = new HashMap<>();
                                map.put("mobilePhone", result[1]);
                                map.put("name", result[0]);
                                map.put("relationship", "1");
                                interator.get_contacts_result(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }


    /**
     * Strips dashes, then spaces, then every "+86". For example, "+86 138-1234-5678" becomes "+86
     * 13812345678", then "+8613812345678", and finally "13812345678". A null input would throw.
     */
    private String getReplaceNumber(String rawNumber) {

        String withoutDashes = rawNumber.replace("-", "");
        String withoutSpaces = withoutDashes.replace(" ", "");
        return withoutSpaces.replace("+86", "");
    }

    /**
     * A slot's name and phone fields share one branch, so a tap on either one starts the same
     * permission request and pick.
     */
    @OnClick({R.id.name1, R.id.telephone1, R.id.next_step,R.id.relationship1,R.id.relationship2,R.id.name2, R.id.telephone2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.relationship1:
                /**第一个联系人关系*/
                new AlertDialog.Builder(this).setTitle("选择与你的关系")//设置对话框标题

                        .setItems(mLink, new DialogInterface.OnClickListener() {//设置显示的内容

                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's index into mLink, so the shown label
                                // always comes from that array.
                                tvFirstLink.setText(mLink[which]);
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.relationship2:
                /**第二个联系人关系*/
                new AlertDialog.Builder(this).setTitle("选择与你的关系")//设置对话框标题

                        .setItems(mLink, new DialogInterface.OnClickListener() {//设置显示的内容

                            public void onClick(DialogInterface dialog, int which) {
                                tvSecondLink.setText(mLink[which]);
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.name1:
            case R.id.telephone1:
                // Below Android 6.0, permissions are granted at install, so the picker opens at
                // once. From 6.0 on, PermissionGen asks at runtime and later calls
                // requestOneSuccess or requestOneFailed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this)
                            .addRequestCode(REQ_CODE_CONTACTS_FIRST)
                            .permissions(PERMISSIONS)
                            .request();
                } else {
                    readContacts(REQ_CODE_CONTACTS_FIRST);
                }
                break;
            case R.id.name2:
            case R.id.telephone2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this)
                            .addRequestCode(REQ_CODE_CONTACTS_SECOND)
                            .permissions(PERMISSIONS)
                            .request();
                } else {
                    readContacts(REQ_CODE_CONTACTS_SECOND);
                }
                break;
            case R.id.next_step:
                // Each slot needs a relationship, a name and a phone of at least 7 characters; a
                // 6-digit number is rejected. The duplicate check runs only after this and
                // compares exact text, so "138 1234" and "1381234" count as different.
                if (TextUtils.isEmpty(tvFirstLink.getText())|| TextUtils.isEmpty(tvSecondLink.getText())
                        || TextUtils.isEmpty(etFirstName.getText()) || TextUtils.isEmpty(etSecondName.getText())
                        || etFirstTelNumber.getText().toString().length() < 7 || etSecondTelNumber.getText().toString().length() < 7) {
                    ToastUtils.showToast(getApplicationContext(), "请正确填写信息");
                    return;
                } else if (TextUtils.equals(etFirstName.getText().toString(), etSecondName.getText().toString()) ||
                        TextUtils.equals(etFirstTelNumber.getText().toString(), etSecondTelNumber.getText().toString())) {
                    ToastUtils.showToast(getApplicationContext(), "联系人不能重复");
                    return;
                }
                // Contacts are built from the current field text, so a value typed by hand is sent
                // just like one filled from the picker.
                Contact contact1 = new Contact();
                contact1.setName(etFirstName.getText().toString());
                contact1.setMobilePhone(etFirstTelNumber.getText().toString());
                contact1.setRelationship(tvFirstLink.getText().toString());

                Contact contact2 = new Contact();
                contact2.setName(etSecondName.getText().toString());
                contact2.setMobilePhone(etSecondTelNumber.getText().toString());
                contact2.setRelationship(tvSecondLink.getText().toString());
                if (contactList != null)
                    contactList.clear();
                contactList.add(contact1);
                contactList.add(contact2);
                // Gson serializes the list as a JSON array of two Contact objects and sends it as
                // one string.
                String json = new Gson().toJson(contactList);
                if (interator != null) {
                    interator.emergency_contanct_post(json);
                }
                break;
            default:
                break;
        }
    }

    /**
     * PermissionGen calls this once READ_CONTACTS is granted for the first slot.
     */
    @PermissionSuccess(requestCode = REQ_CODE_CONTACTS_FIRST)
    public void requestOneSuccess() {
        readContacts(REQ_CODE_CONTACTS_FIRST);
    }

    /**
     * On refusal only a toast shows; the picker does not open, and fields and pendingSlot stay
     * unchanged.
     */
    @PermissionFail(requestCode = REQ_CODE_CONTACTS_FIRST)
    public void requestOneFailed() {
        ToastUtils.showToast(this, "请开启权限~");
    }

    @PermissionSuccess(requestCode = REQ_CODE_CONTACTS_SECOND)
    public void requestTwoSuccess() {
        readContacts(REQ_CODE_CONTACTS_SECOND);
    }

    @PermissionFail(requestCode = REQ_CODE_CONTACTS_SECOND)
    public void requestTwoFailed() {
        ToastUtils.showToast(this, "请开启权限~");
    }


    /**
     * Starts a pick from the system contacts provider for phone entries. The code passed here
     * comes back as requestCode in onActivityResult and selects the slot.
     */
    private void readContacts(int code) {
        Intent intent = new Intent();
        Uri uri = Uri.parse("content://com.android.contacts");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(uri);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, code);
    }

    /**
     * It is created with no Looper argument while the activity is constructed, so it uses that
     * thread's looper and can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // request failed
                case 25:
                    // Reported whether or not the device is online.
                    ToastUtils.showToast(getApplicationContext(), "网络异常");
                    break;
                // emergency contacts submitted
                case 19:
                    try {
                        // A reply that is not valid JSON is caught below, and the user stays on
                        // this page with no message.
                        LoginEntity loginEntity = new Gson().fromJson(msg.obj.toString(), LoginEntity.class);
                        if (loginEntity != null) {
                            if (loginEntity.getCode() == 200) {
                                // On success this page is finished after starting the next one, so
                                // pressing back does not return here.
                                Intent intent = new Intent(ContactsActivity.this, JinErSelectActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.showToast(getApplicationContext(), loginEntity.getMessage());
                            }

                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;

                // picked contact checked by the server
                case 32:

                    try {

                        LoginEntity loginEntity = new Gson().fromJson(msg.obj.toString(), LoginEntity.class);
                        // The number passes through getReplaceNumber on its way into the field,
                        // while the name is copied as it was read.
                        if (loginEntity.getCode() == 200) {/**
                         *  code== 200 根据pendingSlot判断填写第一或第二个联系人
                         * */
                            if (pendingSlot == 1) {
                                if (result != null && result.length > 0) {

                                    if (etFirstTelNumber != null && etFirstName != null) {
                                        etFirstName.setText(result[0]);
                                        etFirstTelNumber.setText(getReplaceNumber(result[1]));
                                    }
                                }
                            } else if (pendingSlot == 2) {
                                if (result != null && result.length > 0) {

                                    if (etSecondName != null && etSecondTelNumber != null) {
                                        etSecondName.setText(result[0]);
                                        etSecondTelNumber.setText(getReplaceNumber(result[1]));
                                    }
                                }
                            }
                        } else if (loginEntity.getCode() == 500) {
                            ToastUtils.showToast(getApplicationContext(), loginEntity.getMessage());
                            if (pendingSlot == 1) {
                                if (etFirstTelNumber != null && etFirstName != null) {
                                    etFirstName.setText("");
                                    etFirstTelNumber.setText("");
                                }
                            } else if (pendingSlot == 2) {

                                if (etSecondName != null && etSecondTelNumber != null) {
                                    etSecondName.setText("");
                                    etSecondTelNumber.setText("");
                                }
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), loginEntity.getMessage());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };


}
