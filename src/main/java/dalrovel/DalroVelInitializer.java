/*
 * Sets up the app-wide singletons when an activity starts. On the splash screen, or whenever
 * GameManager reports it is uninitialized, it initializes the store, sound, fonts, theme, game
 * manager and ads in that order. The splash screen then removes the saved game when the patterns
 * setting reads "0". Otherwise, after a fresh initialization, game screens load the saved game and
 * other screens restore temporary setup state. Ads are then disabled or initialized according to
 * the stored flag.
 */
package dalrovel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dranorex.bingosetcore.SplashScreen;
import com.dranorex.bingosetcore.hostside.BingoBoardActivity;
import com.dranorex.bingosetcore.playerside.BingoPlayerActivity;

import app.ads.AdsManager;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import db.FontProvider;
import db.PurchaseStore;
import settings.GameSetting;
import sound.SoundManager;

public abstract class DalroVelInitializer {

    public static void initialize(Activity source) {
        Context appContext = source.getApplicationContext();

        boolean isSplash = source instanceof SplashScreen;
        boolean isInGame = source instanceof BingoBoardActivity || source instanceof BingoPlayerActivity;

        // Read before any initialization, so the later branches still see whether this call found
        // the game uninitialized.
        boolean isGameUninitialized = GameManager.isUninitialized();

        if(isSplash || isGameUninitialized) {
            PurchaseStore.init(appContext);
            SoundManager.init(appContext);
            FontProvider.init(appContext);
            // BingoTheme receives the activity itself; the other singletons get the application
            // context.
            BingoTheme.initInstance(source);
            GameManager.init(appContext);
            AdsManager.init(appContext);
        }

        PurchaseStore dataBase = PurchaseStore.getInstance();

        if(isSplash) {
            boolean gamePatternsAreNotInitialized = "0".equals(dataBase.getString(GameSetting.BINGO_PATTERNS));
            if(gamePatternsAreNotInitialized) {
                dataBase.remove(GameSetting.GAME_SAVED);
            }
        }
        else if(isGameUninitialized) {
            if(isInGame) {
                GameManager.getInstance().loadSavedGame(source);
                Log.d("GAME_TOOLS", "BingoSet se ha recuperado InGame.");
            } else {
                GameManager.getInstance().restoreTmpState(appContext);
                Log.d("GAME_TOOLS", "BingoSet se ha recuperado mientras se configuraba una partida.");
            }

            if(dataBase.getBoolean(GameSetting.ADS_WERE_REMOVED)) {
                AdsManager.getInstance().disableAds();
            } else {
                AdsManager.getInstance().initialize(appContext);
            }
        }

    }
}
