package com.cymevio.taida.ui.activity.login;

import android.os.Bundle;
import android.view.View;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.common.BaseFragmentActivity;

/**
 * Hosts the account fragments (login, register, password reset) in R.id.flLogin. The fragments set
 * the header title and what the back button does.
 */
public class LoginActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flLogin, LoginFragment.newInstance()).commit();
        }
    }

    public void setHeadTitle(String title) {
        common_title.setText(title);
    }

    public void setBackListener(View.OnClickListener listener) {
        findViewById(R.id.common_left_lLay).setOnClickListener(listener);
    }
}
