package com.cyrimex.trustmile;

import com.cyrimex.trustmile.activities.Login;
import com.cyrimex.trustmile.activities.MyDeliveries;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTestBase {

    @Test
    public void logsInAndOpensMyDeliveries() throws Exception {
        loggedIn("ada@example.com");
        Login login = start(Login.class);
        type(login, R.id.et_email_login, "ada@example.com");
        type(login, R.id.et_pwd_login, "password1");
        click(login, R.id.btn_log_in);
        waitFor(() -> login.isFinishing());
        MyDeliveries deliveries = next(login, MyDeliveries.class);
        assertEquals("logIn", deliveries.getIntent().getStringExtra("flag"));
    }
}
