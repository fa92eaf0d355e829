/*
 * Shows the user's profile, first from the copy CircleManager saved and then from a fresh fetch
 * through MineManager, and lets the user change their name in a dialog. Each successful fetch or
 * rename saves the profile back through CircleManager and redraws it. The result is set to 1 as
 * soon as the screen starts, so the caller refreshes however the user leaves. Raw values are
 * cleaned for display: missing or "null" strings become default text and gender codes become
 * words.
 */
package com.lm.robin.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.views.CircleImageView;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.PersonDetails;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.logics.MineManager;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.NavigationBar;
import com.squareup.picasso.Picasso;

/**
 * 类描述：个人信息（头像、姓名、性别、生日、手机号），姓名可修改；返回时结果为1（我的页面刷新）
 *
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBar bar;
    private CircleImageView civ_mine_head;
    private LinearLayout ll_update_name;
    private TextView update_name, update_gender, update_birthday, update_phone;

    private CustomDialog customDialog;
    private MineManager mineManager;
    private CircleManager circleManager;
    private String uid;
    /**
     * The name sent in the latest rename request, kept so nameListener can write it into the saved
     * profile when the reply arrives.
     */
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actitity_personinfo);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        bar = (NavigationBar) findViewById(R.id.navi);
        civ_mine_head = (CircleImageView) findViewById(R.id.civ_mine_head);
        ll_update_name = (LinearLayout) findViewById(R.id.ll_update_name);
        update_name = (TextView) findViewById(R.id.update_name);
        update_gender = (TextView) findViewById(R.id.update_gender);
        update_birthday = (TextView) findViewById(R.id.update_birthday);
        update_phone = (TextView) findViewById(R.id.update_phone);
    }

    @Override
    public void init() {
        bar.setTitle("个人信息");
        // 返回我的页面时刷新个人资料
        setResult(1);

        mineManager = new MineManager(mActivity);
        circleManager = new CircleManager(mActivity);
        uid = LoginManager.getInstance(mActivity).getUid();

        // 先显示保存的资料，再从服务器获取
        showPerson(circleManager.getSavedPerson());
        // The dialog covers the saved data until personListener dismisses it in one of its
        // callbacks.
        loadingDialog.show();
        mineManager.getPersonInfo(uid, personListener);
    }

    @Override
    public void addListeners() {
        bar.setOnBackListener(null);
        ll_update_name.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_update_name:
                showNameDialog();
                break;
            default:
                break;
        }
    }

    /** 修改姓名的弹出框 */
    private void showNameDialog() {
        // A new dialog is built on each tap; the field keeps the latest one, which the confirm
        // handler below reads.
        customDialog = new CustomDialog(mActivity);
        customDialog.show();
        customDialog.showTickAndEdit("修改姓名", "请输入姓名", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = customDialog.getTelText();
                // An empty name shows a toast and leaves the dialog open for another try.
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入姓名");
                    return;
                }
                customDialog.dismiss();
                // Compared with the name on screen, so entering the same name again closes the
                // dialog and sends no request.
                if (name.equals(update_name.getText().toString())) {
                    return;
                }
                // Saved before sending; a second rename started before the reply arrives replaces
                // it.
                newName = name;
                loadingDialog.show();
                mineManager.alterUserName(uid, name, nameListener);
            }
        });
    }

    /** 显示个人资料 */
    private void showPerson(PersonDetails person) {
        // A null profile, such as when nothing has been saved yet, leaves the fields as they are.
        if (person == null) {
            return;
        }
        update_name.setText(textOf(person.userName, ""));
        update_gender.setText(genderText(person.gender));
        update_birthday.setText(textOf(person.birthday, "未设置"));
        update_phone.setText(textOf(person.phone, ""));
        String head = textOf(person.touxiang_Url, "");
        // With no image URL the default icon is set directly; otherwise Picasso loads the image
        // resized to 50dp square, with the default icon shown while loading and on error.
        if (!TextUtils.isEmpty(head)) {
            Picasso.with(mActivity).load(head)
                    .resize(Tools.dip2px(mActivity, 50), Tools.dip2px(mActivity, 50))
                    .placeholder(R.drawable.headicon).error(R.drawable.headicon)
                    .into(civ_mine_head);
        } else {
            civ_mine_head.setImageResource(R.drawable.headicon);
        }
    }

    /** 性别：0 男，1 女 */
    private String genderText(String gender) {
        String g = textOf(gender, "");
        // Both codes and words are accepted: "0" or "男" gives 男, "1" or "女" gives 女, and null,
        // "null" or any other value gives 未设置.
        if ("0".equals(g) || "男".equals(g)) {
            return "男";
        } else if ("1".equals(g) || "女".equals(g)) {
            return "女";
        }
        return "未设置";
    }

    /** 空值（包括保存时的 "null"）显示为默认文字 */
    private String textOf(String value, String empty) {
        // textOf("null", "未设置") returns "未设置", and textOf("abc", "") returns "abc".
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            return empty;
        }
        return value;
    }

    /** 获取个人资料的监听 */
    BaseLogic.NListener<BaseData> personListener = new BaseLogic.NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if (data.status == 1) {
                // A success reply without PersonDetails saves nothing and leaves the saved data on
                // screen.
                if (data.data != null && data.data.PersonDetails != null) {
                    circleManager.savePersonInfo(data.data.PersonDetails);
                    showPerson(data.data.PersonDetails);
                }
            } else {
                // On failure the saved copy stays on screen beneath the server's message.
                showToast(data.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
            showToast(VolleyErrorHelper.getMessage(error, mActivity));
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {
            loadingDialog.dismiss();
        }
    };

    /** 修改姓名的监听 */
    BaseLogic.NListener<BaseData> nameListener = new BaseLogic.NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if (data.status == 1) {
                showToast("修改成功");
                // Starts from the saved profile with the new name written in, but uses the
                // server's profile if the reply carries one; either way that profile is saved and
                // shown.
                PersonDetails person = circleManager.getSavedPerson();
                person.userName = newName;
                if (data.data != null && data.data.PersonDetails != null) {
                    person = data.data.PersonDetails;
                }
                circleManager.savePersonInfo(person);
                showPerson(person);
            } else {
                showToast(data.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
            showToast(VolleyErrorHelper.getMessage(error, mActivity));
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {
            // Closes the dialog here too, so it does not stay up when this callback comes instead
            // of a response.
            loadingDialog.dismiss();
        }
    };
}
