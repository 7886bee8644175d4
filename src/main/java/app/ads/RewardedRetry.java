/*
 * Calls loadRewarded again, which takes the next id from the rewarded queue, so a retry may use a
 * different unit.
 */
package app.ads;

class RewardedRetry implements Runnable{
    final RewardedLoadCallback owner;
    RewardedRetry(RewardedLoadCallback owner) {
        this.owner = owner;
    }
    public void run() {
        owner.provider.loadRewarded(owner.context);
    }
}
