/*
 * Shows the coin balance by reading and writing PurchaseStore under BINGO_COINS. The shown text is
 * refreshed from the store on construction, on setBingoCoins and on setUseAds. PurchaseStore.init
 * must run before any instance is made.
 */
package common;

import android.content.Context;
import android.view.Gravity;

import com.dranorex.customapp.customviews.CmTextView;

import db.PurchaseStore;
import resources.ColorRes;
import settings.GameSetting;
import theme.BaseTheme;

/**
 * The pattern designer's coin balance, kept in the settings store. It is shown only while ads are
 * on, because without ads designing patterns costs nothing.
 */
public class CoinsView extends CmTextView {

    public CoinsView(Context context) {
        super(context);
        BaseTheme theme = BaseTheme.getInstance();
        // Padding is one unit across and a third of a unit down; a 30 px unit gives 30 and 10 px.
        int unit = theme.getBaseUnit();
        setBackgroundDrawable(theme.createRoundedGradient());
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(ColorRes.textColor));
        setPadding(unit, unit / 3, unit, unit / 3);
        setText(String.valueOf(getBingoCoins()));
    }

    public int getBingoCoins() {
        return PurchaseStore.getInstance().getInt(GameSetting.BINGO_COINS);
    }

    public void setBingoCoins(int coins) {
        // The store is written first, so the balance survives even if the view is gone afterwards.
        PurchaseStore.getInstance().putInt(GameSetting.BINGO_COINS, coins);
        setText(String.valueOf(coins));
    }

    public void setUseAds(boolean useAds) {
        // The text is reread because the balance may have changed while the view was hidden.
        setText(String.valueOf(getBingoCoins()));
        setVisibility(useAds ? VISIBLE : GONE);
    }
}
