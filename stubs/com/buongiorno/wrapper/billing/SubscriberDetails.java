// Stand-in for the Buongiorno billing wrapper's subscriber record, filled by
// BillingHelper.doAuthActions. The stand-in store has no paying subscribers.
package com.buongiorno.wrapper.billing;

public class SubscriberDetails {

    /** Whether the user holds a paid subscription; the stand-in store always answers false. */
    public boolean subscribed;
}
