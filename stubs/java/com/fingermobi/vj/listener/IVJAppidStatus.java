/*
 * Stand-in for an offer-wall SDK's callback that no registry serves (not the real SDK): status 1
 * means the app id was accepted.
 */
package com.fingermobi.vj.listener;

public interface IVJAppidStatus {

	void appidStatus(int statusCode);
}
