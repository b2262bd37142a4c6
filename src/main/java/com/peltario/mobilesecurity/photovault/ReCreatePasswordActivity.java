/*
 * Screen for setting a new password. On Proceed it checks that both fields, trimmed, hold at least
 * four characters and match, turning the instruction texts red where a rule fails. When all checks
 * pass, it stores the password through SharedPreference, opens EnterPasswordActivity and closes
 * itself.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.applock.SharedPreference;

public class ReCreatePasswordActivity extends AppCompatActivity implements View.OnClickListener {


    Context activityContext;
    private EditText et_password;
    private EditText et_cnfpass;
    private TextView tv_passinst2;
    private TextView tv_passinst4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_create_password);
        this.activityContext = this;
        init();
    }

    private void init() {
        et_password = (EditText) findViewById(R.id.et_password);
        et_cnfpass = (EditText) findViewById(R.id.et_cnfpass);
        tv_passinst2 = (TextView) findViewById(R.id.tv_passinst2);
        tv_passinst4 = (TextView) findViewById(R.id.tv_passinst4);
        findViewById(R.id.btn_proceed).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the Proceed button is registered in init, so it is the one case handled.
        switch (v.getId()) {
            case R.id.btn_proceed: {
                boolean state1 = false;
                boolean state2 = false;
                // Trimming means surrounding spaces neither count toward the four-character
                // minimum nor get stored, e.g. " abc " becomes "abc" and fails.
                String password = et_password.getText().toString().trim();
                String cnfpass = et_cnfpass.getText().toString().trim();

                // state1 records whether the password field passed; empty and short input get
                // different error texts.
                if (null == password || password.isEmpty()) {
                    et_password.setError("Please enter password field");
                    et_cnfpass.setFocusable(true);
                    state1 = false;
                } else if (null != password && password.length() < 4) {
                    et_password.setError("Invalid input");
                    et_cnfpass.setFocusable(true);
                    tv_passinst2.setTextColor(Color.RED);
                    state1 = false;
                } else {
                    state1 = true;
                }

                // A missing or short confirmation also clears state1, so the save step below needs
                // both fields to pass; state2 is set only when the confirmation is valid.
                if (null == cnfpass || cnfpass.isEmpty()) {
                    et_cnfpass.setError("Please enter confirm password field");
                    et_cnfpass.setFocusable(true);
                    state1 = false;
                } else if (null != cnfpass && cnfpass.length() < 4) {
                    et_cnfpass.setError("Invalid input");
                    et_cnfpass.setFocusable(true);
                    tv_passinst2.setTextColor(Color.RED);
                    state1 = false;
                } else {
                    state2 = true;
                }

                // The length hint returns to gray only when both fields pass.
                if (state1 && state2) {
                    tv_passinst2.setTextColor(getApplicationContext().getResources().getColor(R.color.color_dark_gray2));
                }

                if (state1) {
                    // A mismatch only turns the matching hint red; no error is set on either
                    // field.
                    if (!password.equals(cnfpass)) {
                        tv_passinst4.setTextColor(Color.RED);
                    } else {
                        tv_passinst4.setTextColor(getApplicationContext().getResources().getColor(R.color.color_dark_gray2));
                        // Once the password is stored and the next screen started, finish removes
                        // this screen, so Back does not return to it.
                        new SharedPreference().setPass(activityContext, password);
                        startActivity(new Intent(getApplicationContext(), EnterPasswordActivity.class));
                        this.finish();
                    }
                }

            }
            break;
        }
    }
}
