/*
 * Repeats showBanner with the arguments the failed listener kept, which builds a new AdView for
 * the same container.
 */
package app.ads;

class BannerRetry implements Runnable{

    final BannerAdListener owner;

    BannerRetry(BannerAdListener owner) {
        this.owner = owner;
    }
    public void run() {
        owner.provider.showBanner(owner.group, owner.context, owner.unitId, owner.callback);
    }
}
