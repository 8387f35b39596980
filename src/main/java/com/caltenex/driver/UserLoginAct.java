package com.caltenex.driver;

import android.app.Activity;

/*
 * The login screen, opened when the account is blocked or logged out elsewhere.
 */
public class UserLoginAct extends Activity {
}
