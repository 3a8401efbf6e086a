/*
 * Callback contract that hands over an activity result's request code, result code and Intent.
 */
package com.fendaria.myinterface;

import android.content.Intent;

public interface ActivityResultCallBack {
	void onActivityResult(int requestCode,int resultCode, Intent data);
}
