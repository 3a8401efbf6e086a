/*
 * Contract whose getBoardcast takes an intent string and a Bundle and answers with a boolean.
 */
package com.fendaria.myinterface;

import android.os.Bundle;

public interface BroadcastInterface {
	public boolean getBoardcast(String intent,Bundle bundle);
}
