/*
 * Runs the pattern designer screen: a grid of saved 75-ball patterns, with footer buttons to
 * delete the selected ones and to add a new one. Adding opens PatternDrawDialog, which calls back
 * into accepts. When ads are enabled, each saved pattern costs one coin, and with no coins left
 * the user is offered a rewarded video through WatchVideoDialog instead. Coin changes and
 * refreshes go to the PatternHost, which is set by setHost or taken from the attaching context.
 * The column count and list width are derived from the screen width before the list is built.
 */
package app.pridaza;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranorex.customapp.customviews.CmHeaderToolbar;
import com.dranorex.customapp.customviews.CmImageButton;

import app.ads.AdsManager;
import ui.BaseFragment;
import base.BaseGameActivity;
import app.bingo.cardlist.PatternCardAdapter;
import app.bingo.cardlist.PatternFilter;
import app.bingo.cardlist.SelectionListener;
import app.bingo.events.BingoEvent;
import app.card.CardEntry;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import settings.GameSetting;
import app.ui.CustomToast;
import app.ui.TopSpacingDecoration;
import bingo.manager.BingoTheme;
import bingo.model.GameType;

import java.util.ArrayList;
import java.util.List;

public class PridaZaFragment extends BaseFragment implements View.OnClickListener, AdsManager.InterstitialListener, SelectionListener, PatternFilter {
    /**
     * Receives coin balance changes and refresh requests. It must be set before onViewCreated,
     * which calls refresh.
     */
    private PatternHost host;
    private PatternCardAdapter patternAdapter;
    private CmImageButton deletePatternButton;
    private CmImageButton newPatternButton;
    private TextView hintText;
    /**
     * Layout measures set in onCreateView and read by computeColumnCount. gridWidth is written by
     * computeColumnCount and becomes the list width.
     */
    private int availableWidth;
    private int cellSpacing;
    private int cellPadding;
    private int gridWidth;
    /**
     * Time the rewarded video flow started, used to log the elapsed time when the reward arrives.
     */
    private long rewardStartTime;

    /**
     * Opens the drawing dialog only while the current fragment is this screen or
     * WatchVideoDialog; in any other state the call does nothing. The dialog reports saved
     * patterns back through accepts().
     */
    private void openDrawDialog() {
        Fragment currentFragment = ((BaseGameActivity) getActivity()).getCurrentFragment();
        if (currentFragment instanceof PridaZaFragment || currentFragment instanceof WatchVideoDialog) {
            PatternDrawDialog drawDialog = new PatternDrawDialog();
            drawDialog.setListener(this);
            // setListener serves this instance. The target fragment lets a recreated dialog find
            // this screen again.
            drawDialog.setTargetFragment(this, 0);
            drawDialog.showDialog(getParentFragmentManager());
        }
    }

    /**
     * Logs the request, then either credits 10 coins at once on TV or registers a rewarded-video
     * listener with the ads manager. On a reward, the host balance grows by the reward amount and
     * the time since rewardStartTime is logged. If no video can be shown, the user gets a toast.
     */
    private void showRewardedVideo() {
        rewardStartTime = System.currentTimeMillis();
        logEvent(BingoEvent.PAT_DESIGNER_REW_VIDEO);
        if (getBingoTheme().isTv()) {
            host.adjustBalance(10);
            Log.e("B75Patterns", "El dispositivo es Android TV.");
        } else {
            getAdsManager().setRewardedListener(new AdsManager.RewardedListener() {
                @Override
                public Context getContext() {
                    return PridaZaFragment.this.getContext();
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.d("B75Pattern", "onRewardedVideoAdClosed");

                }

                @Override
                public void onRewarded(int reward, String currency) {

                    Bundle bundle = new Bundle();
                    bundle.putLong("time_elapsed", System.currentTimeMillis() - rewardStartTime);
                    logEvent(BingoEvent.PAT_DESIGNER_REW_VIDEO_COMPLETED, bundle);
                    host.adjustBalance(reward);
                    Log.d("B75Pattern", "onRewarded");
                }

                @Override
                public void onRewardedUnavailable() {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "cant_show_rewarded_video");
                    logEvent(BingoEvent.PAT_DESIGNER_REW_VIDEO_NOT_SHOW, bundle);
                    CustomToast.makeTextFromResource(1, getContext(), StringIds.rewardedVideoUnavailable, 1).show();
                }

                @Override
                public void onRewardedShown() {
                    Log.d("B75Pattern", "onShowRewardVideoAd");
                }
            });
        }
    }

    /**
     * Reads the coin balance. With ads enabled and a balance of zero or less, it offers a rewarded
     * video instead of the drawing dialog; otherwise it opens the dialog. Both paths log
     * PAT_DESIGN_NEW, with has_ads set to y or n.
     */
    private void createPattern() {
        AdsManager adsManager = getAdsManager();
        Bundle bundle = new Bundle();
        int userBalance = getSettingsStore().getInt(GameSetting.BINGO_COINS);
        if (adsManager.isEnabled() && userBalance <= 0) {
            bundle.putChar("has_ads", 'y');
            // The video offer is only shown over this screen; elsewhere nothing opens, but
            // the event below is still logged.
            Fragment currentFragment = ((BaseGameActivity) getActivity()).getCurrentFragment();
            if (currentFragment instanceof PridaZaFragment) {
                final WatchVideoDialog dialog = new WatchVideoDialog();
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showRewardedVideo();
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // At this point the current fragment is this screen.
                dialog.setTargetFragment(currentFragment, 0);
                dialog.showDialog(getParentFragmentManager());
            }
        } else {
            bundle.putChar("has_ads", 'n');
            openDrawDialog();
        }

        logEvent(BingoEvent.PAT_DESIGN_NEW, bundle);
    }

    // Finds the largest number of columns whose total width fits the screen, and sizes the grid to it.
    private int computeColumnCount() {
        // Each item is a five-column board plus two cell sizes and two line spacings. Column
        // counts are tried from the quotient downward until the full width, with outer padding and
        // gaps, fits. Example: screen 1000, cellSpacing 25, shadow 5 (cellPadding 30), itemWidth
        // 300 gives target 940 and quotient 3. Three columns need 60 + 900 + 50 = 1010, which is
        // too wide. Two need 60 + 600 + 25 = 685, so 2 is returned, gridWidth is 685 and the hint
        // is 625 wide.
        BingoTheme theme = getBingoTheme();
        int cardSize = theme.getTitleSize();
        int cellSize = theme.getLargeTextSize(cardSize);
        int lineSpacing = (int) theme.getLineSpacing(cardSize);
        int boardWidth = theme.getRowWidth(cardSize, 5);
        int itemWidth = boardWidth + 2 * cellSize + 2 * lineSpacing;
        int targetWidth = availableWidth - 2 * cellPadding;
        int columns = targetWidth / itemWidth;
        // If the quotient is 0, the loop is skipped, gridWidth is left unchanged and 0 is
        // returned. If no count fits, gridWidth keeps the one-column width and the quotient is
        // returned.
        for (int i = columns; i > 0; i--) {
            int totalWidth = 2 * cellPadding + i * itemWidth + (i - 1) * cellSpacing;
            gridWidth = totalWidth;
            if (targetWidth >= totalWidth) {
                hintText.setWidth(totalWidth - 2 * cellPadding);
                return i;
            }
        }
        return columns;
    }

    /**
     * Returns the selected entries from the adapter's current list, in list order. The result is
     * empty when nothing is selected.
     */
    private List getMarkedPatterns() {
        List patterns = patternAdapter.getPatterns();
        List markedPatterns = new ArrayList();
        int size = patterns.size();
        for (int i = 0; i < size; i++)
            if (((CardEntry) patterns.get(i)).isSelected())
                markedPatterns.add(patterns.get(i));
        return markedPatterns;
    }

    @Override
    public void onInterstitialNotShown() {

    }

    @Override
    public void onInterstitialFailed() {

    }

    public void setHost(PatternHost host) {
        this.host = host;
    }

    /**
     * Resets the footer and shows this screen's header, then sizes and builds the list.
     * cellSpacing is 2.09% of the screen width, e.g. 22 px on a 1080 px screen, and cellPadding
     * adds the shadow size to it. Both values, and hintText, must be set before computeColumnCount
     * runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getFooterToolbar().clearItems();
        BingoTheme theme = getBingoTheme();
        int padding = theme.getBaseUnit();
        int shadowSize = theme.getShadowSize();
        CmHeaderToolbar headerToolbar = getHeaderToolbar();
        headerToolbar.setTitle(StringIds.patternDesignerTitle);
        headerToolbar.setSubtitle(StringIds.patternDesignerSubtitle);
        headerToolbar.showByTag("btnNavigation");
        headerToolbar.hideByTag("btnPridaZa");
        headerToolbar.showByTag("bsCoins");
        View rootView = inflater.inflate(LayoutIds.pridaZaFragment, container, false);
        rootView.setPadding(padding, padding / 2, padding, 0);
        availableWidth = theme.getScreenWidth();
        cellSpacing = (int)(0.0209f * availableWidth);
        cellPadding = cellSpacing + shadowSize;
        deletePatternButton = new CmImageButton(getContext());
        deletePatternButton.setContentDescription("btnDeletePattern");
        // Stays disabled until onSelectionChanged sees a selected pattern.
        deletePatternButton.setEnabled(false);
        deletePatternButton.setImageResource(DrawableIds.deletePatternIcon);
        deletePatternButton.setOnClickListener(this);
        newPatternButton = new CmImageButton(getContext());
        newPatternButton.setContentDescription("btnNewPattern");
        newPatternButton.setImageResource(DrawableIds.newPatternIcon);
        newPatternButton.setOnClickListener(this);
        // The hint text size is 1/32 of the theme base size, with a shadow of 0.105 × that size.
        float hintFontSize = theme.getBaseSize() * 0.03125f;
        hintText = rootView.findViewById(ViewIds.patternHint);
        hintText.setTypeface(theme.getAveriaTypeface());
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintFontSize);
        hintText.setShadowLayer(hintFontSize * 0.105f, 0.0f, 0.0f, getResources().getColor(ColorIds.textShadow));
        hintText.setTextColor(getResources().getColor(ColorIds.textColor));
        getFooterToolbar().putView(deletePatternButton);
        getFooterToolbar().putView(newPatternButton);
        int columns = computeColumnCount();
        patternAdapter = new PatternCardAdapter(getContext(), this, GameType.BINGO_75, true);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.patternList);
        recyclerView.setBackgroundDrawable(theme.createBoardBackground(getContext()));
        recyclerView.addItemDecoration(new TopSpacingDecoration(cellSpacing, columns));
        // The right side is padded only by the shadow size, while the other sides use cellPadding.
        recyclerView.setPadding(cellPadding, cellPadding, shadowSize, cellPadding);
        recyclerView.setHasFixedSize(true);
        // The width comes from computeColumnCount so the chosen columns fit with their gaps.
        recyclerView.getLayoutParams().width = gridWidth;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        recyclerView.setAdapter(patternAdapter);
        // On TV, focus starts on the list when it has patterns, and otherwise on the new-pattern
        // button.
        if (theme.isTv()) {
            if (patternAdapter.getItemCount() > 0) {
                recyclerView.requestFocus();
            } else {
                newPatternButton.requestFocus();
            }
        }
        return rootView;
    }

    @Override
    public void onInterstitialShown() {

    }

    @Override
    public void onSelectionChanged() {
        // Keeps the delete button enabled exactly when at least one pattern is selected.
        if (getMarkedPatterns().isEmpty()) {
            deletePatternButton.setEnabled(false);
        } else {
            deletePatternButton.setEnabled(true);
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Called by the drawing dialog on save. The entry is added through the adapter. Only when that
     * succeeds is the save logged and, if ads are enabled, one coin deducted. The result tells the
     * dialog whether to close.
     */
    @Override
    public boolean accepts(CardEntry entry) {
        boolean result = patternAdapter.addPattern(entry);
        if (result) {
            if (getAdsManager().isEnabled()) {
                host.adjustBalance(-1);
            }
            Bundle bundle = new Bundle();
            bundle.putString("pattern_name", entry.getName());
            bundle.putString("pattern_code", entry.getCodes());
            logEvent(BingoEvent.PAT_DESIGN_SAVED, bundle);
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A designer restored after a configuration change gets its host from the activity.
        host = (PatternHost) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // host is set through setHost or onAttach at this point.
        host.refresh();
        registerInterstitialListener(this);
    }

    @Override
    public void onCountChanged(int count) {
        // The hint is shown only while the list is empty.
        if (count == 0) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The new button starts createPattern. Delete logs how many patterns are selected, then
        // walks the adapter by index and removes each row whose id matches a selected entry. The
        // button is disabled again once no selection remains.
        if (view.equals(newPatternButton)) {
            createPattern();
        } else if (view.equals(deletePatternButton)) {
            List markedPatterns = getMarkedPatterns();
            Bundle bundle = new Bundle();
            bundle.putInt("deleted_patterns", markedPatterns.size());
            logEvent(BingoEvent.PAT_DESIGN_DEL, bundle);
            for (int i = 0; i < patternAdapter.getItemCount(); i++) {
                for (CardEntry markedPattern : (List<CardEntry>) markedPatterns) {
                    if (patternAdapter.getItemId(i) == markedPattern.getId()) {
                        patternAdapter.removePattern(i);
                        // The next row has moved into i: look at i again.
                        i--;
                        break;
                    }
                }
            }
            if (getMarkedPatterns().isEmpty()) {
                deletePatternButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onInterstitialAdClosed() {

    }

    /**
     * Implemented by the activity hosting the designer. adjustBalance takes a signed coin change:
     * -1 per saved pattern when ads are enabled, or +reward or +10 from videos. refresh is called
     * once the view is created.
     */
    public interface PatternHost {
        void adjustBalance(int amount);

        void refresh();
    }
}
