/*
 * Lets a newly signed-in user link an invitation code or skip straight to MainActivity. A
 * non-empty code is sent through CircleManager and routed by its first letter. Either reply
 * listener then opens MainActivity with the returned communityId and icode 1, and finishes this
 * screen. A result code of 123 from any started activity also leads to MainActivity.
 */
package com.lm.robin.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.LoginManager;

/**邀请码关联*/
public class RegistrationCodeActivity extends BaseActivity implements View.OnClickListener{
    private Button skip;
    private EditText edt_regist_code;
    private Button btn_associated;
    private CircleManager circleManager;
    /**
     * Result code that onActivityResult treats as a signal to go on to MainActivity.
     */
    private static final int  FLAG_VALUE= 123;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrationcode);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        skip= (Button) findViewById(R.id.skip);
        edt_regist_code= (EditText) findViewById(R.id.edt_regist_code);
        btn_associated= (Button) findViewById(R.id.btn_associated);
    }

    @Override
    public void init() {
        circleManager=new CircleManager(mActivity);
    }

    @Override
    public void addListeners() {
        skip.setOnClickListener(this);
        btn_associated.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Skip opens MainActivity with flag "1", the same extra the password login sends
                // after success.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
                finish();
                break;

            case R.id.btn_associated:
                String uid  =   LoginManager.getInstance(mActivity).getUid();
                String code = edt_regist_code.getText().toString().trim();
                // An empty or all-space code does nothing here: no request is sent and no message
                // is shown.
                if(!TextUtils.isEmpty(code)){
                    loadingDialog.show();
                    // The trimmed code is non-empty at this point, so substring(0,1) always has a
                    // character to take. E.g. "z1234" and "P88" go to sendInviteCodeCircle with
                    // JoinCircleListener, while "A99" goes to sendJoinCircle with
                    // inviteCodeListener.
                    String codePrefix   =   code.substring(0,1);
                    if(codePrefix.equalsIgnoreCase("Z")||codePrefix.equalsIgnoreCase("P")){
                        circleManager.sendInviteCodeCircle(uid,code,JoinCircleListener);
                    }else{
                        circleManager.sendJoinCircle(uid, code, inviteCodeListener);
                    }

                }
                break;
        }
    }
  /**
   * Reply for sendJoinCircle; reads InviCode.communityId. communityId is sent as a String through
   * concatenation, while icode is sent as the int 1.
   */
  BaseLogic.NListener<BaseData> inviteCodeListener=new BaseLogic.NListener<BaseData>() {
      @Override
      public void onResponse(BaseData data) {
          loadingDialog.dismiss();
          if(data.status==1){
              if(data.data!=null){

                  Intent intent = new Intent(RegistrationCodeActivity.this, MainActivity.class);
                  String value = data.data.InviCode.communityId+"";

                  intent.putExtra("communityId",value);
                  intent.putExtra("icode",1);
                  System.out.println("communityId:" + value);
                  startActivity(intent);
                  finish();
              }
          }else{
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
    /**
     * Reply for sendInviteCodeCircle; it behaves like inviteCodeListener but reads
     * Register.communityId.
     */
    BaseLogic.NListener<BaseData> JoinCircleListener=new BaseLogic.NListener<BaseData>() {
        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if(data.status==1){
                if(data.data!=null){

                        System.out.println("Register.communityId:"+data.data.Register.communityId);
                        Intent intent = new Intent(RegistrationCodeActivity.this, MainActivity.class);
                        intent.putExtra("communityId", data.data.Register.communityId+"");
                        intent.putExtra("icode",1);
                        startActivity(intent);
                        finish();

                }
            }else{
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

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only resultCode is checked and requestCode is ignored, so any activity that returns 123
        // leads here.
        if(resultCode==FLAG_VALUE){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("flag", "1");
            startActivity(intent);
            finish();
        }
    }
}
