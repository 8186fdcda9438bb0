/*
 * Stand-in for an offer-wall SDK that no registry serves (not the real SDK). init reports status 1
 * (accepted) once an app id and a game (user) id are set, 0 otherwise; there is no server to ask.
 */
package com.fingermobi.vj.listener;

import android.content.Context;

public class IVJAPI {

	private String appid;
	private String gameid;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void init(Context context, IVJAppidStatus status) {
		boolean ready = appid != null && !appid.equals("") && gameid != null && !gameid.equals("");
		status.appidStatus(ready ? 1 : 0);
	}
}
