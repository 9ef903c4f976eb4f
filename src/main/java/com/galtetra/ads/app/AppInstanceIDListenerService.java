/*
 * Overrides getSenderId to give the IcmInstanceIDListenerService base a fixed sender ID string.
 */
package com.galtetra.ads.app;

import com.src.icm.IcmInstanceIDListenerService;

public class AppInstanceIDListenerService extends IcmInstanceIDListenerService {
	
	@Override
	public String getSenderId() {
		return "YOUR_SENDER_ID";
	}
}
