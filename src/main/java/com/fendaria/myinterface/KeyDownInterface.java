/*
 * Key handling contract: onKeyDown gets a key event and answers with ISRETURN, ISNORETURN or
 * ISNONE.
 */
package com.fendaria.myinterface;

import android.view.KeyEvent;

/*按键接口定义 */
public interface KeyDownInterface {

    public static final int ISRETURN = 1;
    public static final int ISNORETURN = 2;
    public static final int ISNONE = 3;

    public int onKeyDown(int keyCode, KeyEvent event);
}
