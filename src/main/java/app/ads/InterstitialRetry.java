/*
 * Calls loadInterstitial again, which reuses the unit id already mapped to the activity's class.
 */
package app.ads;

class InterstitialRetry implements Runnable{
    final InterstitialLoadCallback owner;

    InterstitialRetry(InterstitialLoadCallback owner) {
        this.owner = owner;
    }
    public void run() {
        owner.provider.loadInterstitial(owner.context);
    }
}
