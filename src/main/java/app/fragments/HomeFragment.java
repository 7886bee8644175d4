/*
 * Builds the bingo app's home menu and routes each of its buttons. The two game-type buttons and
 * the recover button go through onClick, which stores the game type on the game manager and hands
 * control to the host activity's OnHomeListener. The rate, share, settings, email and help buttons
 * each start their own dialog or intent. onAttach must run before any click, because that is where
 * the listener is set. The rate flow and the rate button both use the two COUNT_TO_RATE settings,
 * and onResume shows or hides the recover button from the saved-game setting.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.ads.AdsManager;

import analytics.AnalyticsEvent;

import ui.BaseFragment;
import base.BaseGameActivity;
import base.ConfirmDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.dranorex.customapp.customviews.CmHeaderToolbar;
import com.dranorex.customapp.customviews.CmImageButton;
import com.dranorex.customapp.customviews.CmTextButton;

import app.bingo.events.BingoEvent;

import bingo.model.GameType;

import settings.GameSetting;

import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import settings.SettingsFragment;

import bingo.manager.BingoTheme;

import app.android.util.ArrayUtils;

/**
 * Serves as the click listener for the two game buttons and the recover button, and is registered
 * as the ads manager's interstitial listener in onViewCreated.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AdsManager.InterstitialListener {

    /**
     * Set from the host activity in onAttach and cleared in onDetach; onClick dereferences it, so
     * clicks are only expected while the fragment is attached.
     */
    private OnHomeListener listener;
    /**
     * Kept as a field because onCreateView finds the view but onResume sets its visibility, and
     * onResume runs again each time the fragment returns to the foreground.
     */
    private CmImageButton recoverButton;

    /**
     * Implemented by the host activity. From this fragment, requestCode is 0 for a new game or 303
     * for recovering the saved one, and args is always an empty bundle.
     */
    public interface OnHomeListener {
        void openNextScreen(Fragment fragment, int requestCode, Bundle args);
    }

    /**
     * Takes the complete native store URI and web URL built in onCreateView. A native URI starting
     * with amzn gets a confirm dialog that opens the store itself; any other value goes through
     * the Play In-App Review API, which shows its own sheet.
     */
    private void requestRating(String market_native, String market_url)
    {
        logEvent(AnalyticsEvent.APP_RATE);

        Log.d("HOME", "Solicitando calificación...");

        if (market_native.startsWith("amzn"))
        {
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(StringIds.RATE_MSG);
            dialog.setMessage(StringIds.TO_RATE_MSG);
            // On confirm, tries the store app first and falls back to the web page if no activity
            // handles the native URI. If neither opens, the exception is swallowed and the app is
            // still marked as rated.
            dialog.setPositiveButton(StringIds.OK_TEXT, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

                    Uri uri = Uri.parse(market_native);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    }
                    catch (ActivityNotFoundException e) {
                        Uri webUri = Uri.parse(market_url);
                        Intent goToWebPage = new Intent(Intent.ACTION_VIEW, webUri);
                        try {
                            startActivity(goToWebPage);
                        }
                        catch (ActivityNotFoundException e_inside) {
                        }
                    }

                    markAsRated();
                    logEvent(AnalyticsEvent.APP_RATE_YES);
                }
            });
            dialog.setNegativeButton(StringIds.NO_THANKS, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            // The target fragment links the dialog back to this fragment, and the dialog is shown
            // through the same manager that holds this fragment.
            dialog.setTargetFragment(this, 0);
            dialog.showDialog(getParentFragmentManager());
        }
        else
        {
            // Runs in two async steps: requestReviewFlow yields a ReviewInfo, then
            // launchReviewFlow shows the sheet. If the first task fails, nothing is shown, nothing
            // is stored, and the rate button stays eligible.
            final ReviewManager manager = ReviewManagerFactory.create(getContext());
            Task<ReviewInfo> request = manager.requestReviewFlow() ;
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task)
                {
                    if (task.isSuccessful()) {
                        Log.d("HOME", "Lanzando flujo para calificación...");
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task)
                            {
                                Log.d("HOME", "Termina el flujo.");
                                // Completion of the flow reports no outcome, so the app is marked
                                // as rated whether or not a review was left.
                                markAsRated();
                                logEvent(AnalyticsEvent.APP_RATE_YES);
                            }
                        });
                    }
                }
            });
        }
    }

    // 222 marks rating as done, which keeps the rate button hidden
    private void markAsRated()
    {
        getSettingsStore().putInt(GameSetting.COUNT_TO_RATE1, 222);
        getSettingsStore().putInt(GameSetting.COUNT_TO_RATE2, 222);
    }

    private void sendFeedbackEmail()
    {
        // Needs the fragment to be attached, since getActivity supplies both the package name and
        // the package manager.
        String packageName = getActivity().getPackageName();
        String versionName = "unknown";
        // If the package info for the app's own package cannot be found, the version stays the
        // literal unknown.
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            // ignore
        }

        String versionMsg = "\nGame Version: " + versionName;
        String deviceMsg = "Device: " + Build.BRAND + " " + Build.MODEL + " - Android " + Build.VERSION.RELEASE;

        // The body is a separator line, then the device line (for example Device: brand model -
        // Android release), then the Game Version line and a request for screenshots.
        String texto = "--\n" + deviceMsg + versionMsg + "\n*Please send screenshots of bugs if possible. Thank you very much. *";

        String chooserTitle = getResources().getString(StringIds.SEND_FEEDBACK_EMAIL_CHOOSER_TITLE);
        String emailTo = "feedback@mail.example";
        String subject = "Bingo Set Feedback / Bug";
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The address is given
        // both in the URI and in EXTRA_EMAIL.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
        selectorIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        selectorIntent.putExtra(Intent.EXTRA_TEXT, texto);
        selectorIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        Intent chooserIntent = Intent.createChooser(selectorIntent, chooserTitle);
        startActivity(chooserIntent);

        logEvent(AnalyticsEvent.EMAIL_SEND);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host lacks the callback, so the problem surfaces at once
        // rather than as a null listener on the first tap.
        if (context instanceof OnHomeListener) {
            listener = (OnHomeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to the activity after detaching.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The header and footer toolbars come from the base class and are reconfigured each time
        // the view is built. This screen clears the footer and hides the coin, navigation and
        // btnPridaZa header items.
        getFooterToolbar().clearItems();
        CmHeaderToolbar header = getHeaderToolbar();
        header.setTitle("Bingo Set");
        header.setMainTitle(true);
        header.setSubtitle(null);
        header.hideByTag("bsCoins");
        header.hideByTag("btnNavigation");
        header.hideByTag("btnPridaZa");

        final Context context = getActivity();
        // The installer package decides which store to link to. A null installer, as with a
        // sideloaded install, falls back to checking the device manufacturer.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        final String packageName = context.getPackageName();

        String market_native;
        String market_url;
        // Both branches choose between the same two prefix pairs. For example, a null installer
        // with any other manufacturer, or an installer outside the checked prefix, gets the market
        // scheme and the Play web page.
        if (installer == null)
        {
            if ("Amazon".equals(Build.MANUFACTURER)) {
                market_native = "amzn://apps/android?p=";
                market_url = "http://www.amazon.com/gp/mas/dl/android?p=";
            }
            else {
                market_native = "market://details?id=";
                market_url = "https://play.google.com/store/apps/details?id=";
            }
        }
        else
        {
            if (installer.startsWith("com.amazon")) {
                market_native = "amzn://apps/android?p=";
                market_url = "http://www.amazon.com/gp/mas/dl/android?p=";
            }
            else {
                market_native = "market://details?id=";
                market_url = "https://play.google.com/store/apps/details?id=";
            }
        }

        // The package name is appended to each store prefix, so both strings are complete before
        // the rate listener captures them as finals.
        final String native_str = market_native + packageName;
        final String url_str = market_url + packageName;

        View view = inflater.inflate(LayoutIds.L_MODAL_HOME, container, false);

        BingoTheme theme = getBingoTheme();
        // Sizes scale with the theme. A base size of 1000 gives text size 60, and a base unit of
        // 30 gives inner padding 10; integer division means 31 also gives 10.
        int textSize = (int)(theme.getBaseSize() * 0.06);
        int paddingSize = theme.getBaseUnit();
        int buttonsInternalPadding = paddingSize / 3;

        GradientDrawable verticalDiv = new GradientDrawable();
        verticalDiv.setColor(getResources().getColor(ColorIds.menuDivider));
        verticalDiv.setSize(paddingSize * 2, 0);
        LinearLayout buttonsPanel = view.findViewById(ViewIds.L_MODAL_HOME_VB);
        buttonsPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        buttonsPanel.setDividerDrawable(verticalDiv);

        View bingo75 = buttonsPanel.findViewById(ViewIds.BUTTON_BINGO_75);
        bingo75.setBackgroundDrawable(theme.createPressedButton());
        bingo75.setPadding(buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding);
        // Both game buttons send their clicks to this fragment's onClick, which tells them apart
        // by view id.
        bingo75.setOnClickListener(this);
        View bingo90 = buttonsPanel.findViewById(ViewIds.BUTTON_BINGO_90);
        bingo90.setBackgroundDrawable(theme.createPressedButton());
        bingo90.setPadding(buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding);
        bingo90.setOnClickListener(this);

        ImageView img = bingo75.findViewById(ViewIds.BUTTON_BINGO_75_IMG);
        img.setImageDrawable(getResources().getDrawable(DrawableIds.BINGO_75_ICON));
        img = bingo90.findViewById(ViewIds.BUTTON_BINGO_90_IMG);
        img.setImageDrawable(getResources().getDrawable(DrawableIds.BINGO_90_ICON));

        CmTextButton cmtxtbtn;
        cmtxtbtn = bingo75.findViewById(ViewIds.BUTTON_BINGO_75_TEXT);
        cmtxtbtn.setTextProperties(textSize);
        cmtxtbtn = bingo90.findViewById(ViewIds.BUTTON_BINGO_90_TEXT);
        cmtxtbtn.setTextProperties(textSize);

        GradientDrawable mainPanelDiv = new GradientDrawable();
        mainPanelDiv.setColor(getResources().getColor(ColorIds.menuDivider));
        mainPanelDiv.setSize(theme.getBaseUnit(), 0);

        GradientDrawable subPanelDiv = new GradientDrawable();
        subPanelDiv.setColor(getResources().getColor(ColorIds.menuDivider));
        subPanelDiv.setSize(0, theme.getBaseUnit());

        LinearLayout mainPanel = view.findViewById(ViewIds.L_MODAL_HOME_MAIN_V);
        mainPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mainPanel.setDividerDrawable(mainPanelDiv);
        mainPanel.setPadding(0, paddingSize, 0, 0);

        LinearLayout subPanel = view.findViewById(ViewIds.L_MODAL_HOME_SUBMAIN_VP);
        subPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        subPanel.setDividerDrawable(subPanelDiv);
        subPanel.setPadding(0, 0, paddingSize, paddingSize);

        // Visibility of the recover button is set in onResume, not here.
        recoverButton = mainPanel.findViewById(ViewIds.BUTTON_RECOVER);
        recoverButton.setContentDescription("btnRecover");
        recoverButton.setBackgroundDrawable(theme.createOrangeButton(false));
        // The side buttons' focus-up targets point at a game button for D-pad navigation.
        recoverButton.setNextFocusUpId(bingo75.getId());
        recoverButton.setOnClickListener(this);

        CmImageButton isb_rate = mainPanel.findViewById(ViewIds.BUTTON_RATE);
        isb_rate.setContentDescription("btnRate");
        isb_rate.setNextFocusUpId(bingo75.getId());
        // The store strings are resolved into intents only when the button is tapped.
        isb_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                requestRating(native_str, url_str);
            }
        });
        // The button shows once either counter reaches 9 and is still below 222, the value
        // markAsRated writes. For example, 5 and 12 show it, while 222 and 222 do not.
        // This code only ever makes the button visible and never hides it.
        int count1 = getSettingsStore().getInt(GameSetting.COUNT_TO_RATE1);
        int count2 = getSettingsStore().getInt(GameSetting.COUNT_TO_RATE2);
        if ((count1 >= 9 && count1 < 222) || (count2 >= 9 && count2 < 222)) {
            isb_rate.setVisibility(View.VISIBLE);
        }

        CmImageButton isb_share = mainPanel.findViewById(ViewIds.BUTTON_SHARE);
        isb_share.setContentDescription("btnShare");
        isb_share.setNextFocusUpId(bingo75.getId());
        // Shares plain text: the comment string, a blank line, then the share link, with the share
        // title as the subject.
        isb_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String shareLink = getResources().getString(StringIds.SHARE_LINK);

                String comment = getResources().getString(StringIds.SHARE_TEXT_COMMENT) + "\n\n" + shareLink;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringIds.SHARE_TEXT_TITLE));
                sendIntent.putExtra(Intent.EXTRA_TEXT, comment);
                Intent chooserIntent = Intent.createChooser(sendIntent, getResources().getString(StringIds.SEND_FEEDBACK_CHOOSER_TITLE));
                startActivity(chooserIntent);

                logEvent(AnalyticsEvent.APP_SHARE);
            }
        });

        CmImageButton isb_settings = mainPanel.findViewById(ViewIds.BUTTON_SETTINGS);
        isb_settings.setContentDescription("btnSettings");
        isb_settings.setNextFocusUpId(bingo90.getId());
        isb_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The host must be a BaseGameActivity or this cast throws. Settings open only
                // while the current fragment is this home screen; otherwise the click does nothing.
                BaseGameActivity parent = (BaseGameActivity) getActivity();
                Fragment fg = parent.getCurrentFragment();
                if (fg instanceof HomeFragment)
                {
                    SettingsFragment settings = new SettingsFragment();
                    settings.setTargetFragment(HomeFragment.this, 0);
                    settings.showDialog(getParentFragmentManager());

                    logEvent(AnalyticsEvent.APP_SETTINGS);
                }
            }
        });

        CmImageButton isb_email = subPanel.findViewById(ViewIds.BUTTON_EMAIL);
        isb_email.setContentDescription("btnEmail");
        isb_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });

        CmImageButton isb_help = subPanel.findViewById(ViewIds.BUTTON_UM);
        isb_help.setContentDescription("btnHelp");
        isb_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // If no activity handles the help URL, the tap is silently ignored, but the
                // user-manual event is still logged.
                String articleUrl = getResources().getString(StringIds.HELP_URL);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(articleUrl));
                try {
                    startActivity(browserIntent);
                }
                catch (ActivityNotFoundException e) {
                }

                logEvent(AnalyticsEvent.USER_MANUAL);
            }
        });

        // On a television, left focus leads back to the first game button from recover or from
        // rate. This check only asks whether the GAME_SAVED key exists, whereas onResume compares
        // its value with NONE. Initial focus is placed on the 75-ball button.
        if (ArrayUtils.isTelevision(context))
        {
            if (getSettingsStore().contains(GameSetting.GAME_SAVED))
                recoverButton.setNextFocusLeftId(bingo75.getId());
            else
                isb_rate.setNextFocusLeftId(bingo75.getId());
            bingo90.setNextFocusRightId(isb_email.getId());
            bingo75.requestFocus();
        }

        return view;
    }

    @Override
    public void onInterstitialNotShown() {

    }

    @Override
    public void onInterstitialFailed()
    {

    }

    @Override
    public void onInterstitialShown()
    {

    }

    @Override
    public void onInterstitialAdClosed()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hides recover only when the stored value is exactly NONE. The literal is on the left, so
        // a null value shows the button instead of throwing.
        if("NONE".equals(getSettingsStore().getString(GameSetting.GAME_SAVED))) recoverButton.setVisibility(View.GONE);
        else
            recoverButton.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getContext()
    {
        return super.getContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time a view is created, so the ads manager's listener points back at this
        // fragment again after every view rebuild.
        getAdsManager().setInterstitialListener(this);
    }

    @Override
    public void onClick(View v) {

        // The bundle stays empty, and the code stays 0 unless recover was tapped. For example,
        // tapping the 90 button sets BINGO_90, logs it, and opens the next screen with code 0.
        Bundle bundle = new Bundle();
        int callbackCode = 0;

        int id = v.getId();
        if (id == ViewIds.BUTTON_BINGO_75)
        {
            getGameManager().setBingoType(GameType.BINGO_75);
            logEvent(BingoEvent.BINGO_75_BALLS);
        }
        else if (id == ViewIds.BUTTON_BINGO_90)
        {
            getGameManager().setBingoType(GameType.BINGO_90);
            logEvent(BingoEvent.BINGO_90_BALLS);
        }
        else if (id == ViewIds.BUTTON_RECOVER)
        {
            // request code for recovering the saved game
            callbackCode = 303;
        }

        // Runs for every button routed here. The game type is set before this call, so the next
        // screen can read the chosen type.
        listener.openNextScreen(this, callbackCode, bundle);

    }
}
