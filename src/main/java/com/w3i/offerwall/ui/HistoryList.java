/*
 * Shows offer history entries as a scrollable grid of status-colored cards, where one card at a
 * time can expand to full width to show its description, click date and, for pending offers, a
 * button that opens the offer. loadHistory rebuilds the children from an item list and may append
 * a load-more view as the last child. onMeasure derives the column count and card size from the
 * width, measuring collapsed cards at that size and the expanded card at full width; onLayout then
 * places cards row by row, gives the expanded card its own row and sets the scroll range. The
 * click listener collapses and extends cards, records extendedItem and extendedItemRow, then sets
 * the inherited remeasure and scroll-check flags before requesting layout. ExpandAnimation grows
 * the expanded card from the cell size toward the size onMeasure stored in it, requesting a layout
 * on each frame so onLayout can read its rectangle.
 */
package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w3i.common.Log;
import com.w3i.offerwall.business.GetOfferHistoryResponseData;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.custom.views.ScrollingTextView;
import com.w3i.offerwall.enums.ConversionStatus;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.interfaces.IHistoryList;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.ItemManager;
import com.w3i.offerwall.manager.OfferClickManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;

/**
 * Uses members inherited from PullToLoadMoreView (remeasureChildren, remeasureLoadMore,
 * checkScrollPosition, loadMore, progress, scrollTop, scrollBottom) as flags and views shared
 * between onMeasure, onLayout and the click handler.
 */
public class HistoryList extends PullToLoadMoreView implements IHistoryList{

    /**
     * These sizes are passed through DensityManager.getDIP in init, and all layout math uses the
     * converted fields rather than these constants.
     */
    public static final int ENTRY_WIDTH = 250;
    public static final int ENTRY_HEIGHT = 55;
    public static final int ENTRY_MARGIN = 6;
    public static final int ENTRY_ICON_SIZE = 32;
    public static final int ENTRY_ICON_MARGIN = 5;
    public static final int ENTRY_EXPANDED_BOTTOM_MARGIN = 8;
    /**
     * View ids that the RelativeLayout rules inside each HistoryItem refer to; every card reuses
     * the same ids, since rules only resolve among the children of one card.
     */
    public static final int ID_ENTRY= 231;
    public static final int ID_ICON = 1312;
    public static final int ID_TITLE = 112;
    public static final int ID_REWARD = 123;
    public static final int ID_COMPLETE = 2124;
    public static final int ID_DESCRIPTION = 1123;
    public static final int ID_CLICK_DATE = 11232;
    public static final int ID_STATUS = 44234;
    /**
     * Passed to Animation.setDuration, so it is in milliseconds.
     */
    private static final long EXPAND_ANIMATION_LENGTH = 200;
    /**
     * Static, so the init of any HistoryList overwrites them for all instances; StatusTextView
     * reads them when it is built, so they must be set before any card exists.
     */
    private static float statusLabelTextSize;
    private static float statusTextSize;
    /**
     * Read only by calculateEntryDimention; when false, every row holds one entry.
     */
    private boolean gridView = true;
    private int entryMargin;
    private int entryMinWidth;
    private int entryMinHeight;
    /**
     * Last size onMeasure worked from; a change triggers a new entry size and pull threshold.
     */
    private int oldParentHeight;
    private int oldParentWidth;
    /**
     * Column count and per-card pixel size from calculateEntryDimention; ExpandAnimation also uses
     * the card size as its starting size.
     */
    private int entriesPerRow = 0;
    private int entryCalculatedWidth = 0;
    private int entryCalculatedHeight = 0;
    private int entryExpandedBottomMargin;
    private OnClickListener onLoadMore;
    private int iconMargin;
    private int iconSize;
    /**
     * The single expanded card, or null. extendedItemRow must be -1 whenever this is null, because
     * onLayout dereferences this card as soon as that row index is reached.
     */
    private HistoryItem extendedItem = null;
    /**
     * Set by HistoryItem.extend and cleared by the next onLayout once it has scrolled the expanded
     * card into view.
     */
    private boolean scrollToExtendedChild;
    private int extendedItemRow = -1;
    /**
     * While true, requestLayout is swallowed so that adding many cards causes a single layout.
     */
    private boolean loadingEntries = false;
    /**
     * Cache of collapsed backgrounds indexed by ConversionStatus status code, sized in init from
     * getStatusCount.
     */
    private Drawable[] backgrounds;
    /**
     * Normal, pressed and disabled complete-button backgrounds at indexes 0, 1 and 2; built on
     * first use and shared by all cards.
     */
    private Drawable[] completeButtonBackground;

    public HistoryList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HistoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryList(Context context) {
        super(context);
        init();
    }

    /**
     * One card. The icon, title, status and reward views always exist; the description, click date
     * and complete button are created on the first expansion and are afterwards only shown or
     * hidden. The collapsed flag decides whether extend or collapse does anything.
     */
    public class HistoryItem extends RelativeLayout {

        private CustomImageView icon;
        private TextView title;
        private TextView reward;
        private GetOfferHistoryResponseData entry;
        private boolean collapsed;
        private Button complete;
        private TextView description;
        private TextView clickDate;
        private StatusTextView status;
        /**
         * Tracks whether the pressed background is shown, so each touch swaps the background only
         * once.
         */
        private boolean completePressed = false;
        /**
         * The running expand animation, or null after clearAnimation; onLayout reads it to size
         * and place the card.
         */
        private ExpandAnimation animation;

        public HistoryItem(Context context, AttributeSet attrs, int defStyle){
            super(context, attrs, defStyle);
            init();
        }

        public HistoryItem(Context context, AttributeSet attrs){
            super(context, attrs);
            init();
        }

        public HistoryItem(Context context){
            super(context);
            init();
        }

        /**
         * setEntry runs after init so that the child views it fills already exist.
         */
        public HistoryItem(GetOfferHistoryResponseData entry){
            super(HistoryList.this.getContext());
            init();
            setEntry(entry);
        }

        /**
         * Uses the outer list's iconMargin and onEntryClicked, both of which are set while the
         * list is being constructed, before any card is built.
         */
        private void init(){
            icon = new CustomImageView(getContext());
            title = new ScrollingTextView(getContext());
            reward = new  TextView(getContext());
            status = new StatusTextView(getContext());
            icon.setId(ID_ICON);
            title.setId(ID_TITLE);
            reward.setId(ID_REWARD);
            this.setId(ID_ENTRY);
            status.setId(ID_STATUS);
            // Clicks go to the list-level handler, which decides which card expands.
            this.setOnClickListener(onEntryClicked);
            this.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
            addView(icon);
            addView(title);
            addView(reward);
            addView(status);
        }

        /**
         * Fills the always-present views and the status colors, then lays the card out collapsed.
         */
        public void setEntry(GetOfferHistoryResponseData entry){
            this.entry = entry;

            status.setText(entry.getDisplayStatus());
            icon.setImageFromInternet(entry.getsmallIconURL());
            title.setText(entry.getDisplayName());
            // Built as the prefix, the amount, a space and the currency display name; for example,
            // amount 50 with name Coins gives "Reward: 50 Coins".
            reward.setText("Reward: " + entry.getDevicePayoutCurrency().getAmount() + " " + entry.getDevicePayoutCurrency().getDisplayName());

            //update colors
            switch(entry.getStatus()){
                case EXPIRED:
                    status.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_STATUS_TEXT_COLOR));
                    title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_TITLE_TEXT_COLOR));
                    reward.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_REWARD_TEXT_COLOR));
                    break;
                case VERIFIED:
                    status.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_STATUS_TEXT_COLOR));
                    title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_TITLE_TEXT_COLOR));
                    reward.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_REWARD_TEXT_COLOR));
                    break;
                case PENDING:
                    status.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_STATUS_TEXT_COLOR));
                    title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_TITLE_TEXT_COLOR));
                    reward.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_REWARD_TEXT_COLOR));
                    break;
                // Any status other than the three named ones uses the unknown-status colors.
                default:
                    status.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_STATUS_TEXT_COLOR));
                    title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_TITLE_TEXT_COLOR));
                    reward.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_REWARD_TEXT_COLOR));
                    break;
            }

            // collapse only acts when collapsed is false, so clearing it first makes collapse
            // apply the collapsed layout params and background even on a card that is already
            // collapsed.
            collapsed = false;//force to collapse
            collapse(false);//this will also updates locations
        }

        /**
         * Drops the backgrounds, the entry and the child views; clear calls this for every card
         * before it removes the cards from the list.
         */
        public void release(){
            icon.setBackgroundDrawable(null);
            entry = null;
            if (complete != null){
                complete.setBackgroundDrawable(null);
            }
            removeAllViews();
        }

        @Override
        public void clearAnimation(){
            // Dropping the reference makes onLayout treat the card as static and use its measured
            // size.
            animation = null;
            super.clearAnimation();
        }

        /**
         * Only a collapsed card with an entry expands. The method starts an ExpandAnimation from
         * the card's current center, swaps in a new expanded background, shows the extra rows and
         * rewires the layout params. onEntryClicked then records the card's row, and the list
         * remeasures it at full width.
         */
        public void extend(){
            if (collapsed){
                collapsed = false;

                if (entry != null){
                    this.clearAnimation();
                    // The animation starts at the collapsed card size; onMeasure fills in its
                    // target size and the first onLayout after this sets its end center.
                    animation = new ExpandAnimation();
                    this.setAnimation(animation);
                    // The start center is in the list's coordinates, taken from the card's current
                    // grid position.
                    animation.setStartCenter(this.getLeft() + this.getWidth() / 2, this.getTop() + this.getHeight() / 2);
                    animation.start();
                    // A fresh drawable from createEntryBackground, unlike collapse, which uses the
                    // per-status cache from getEntryBackground.
                    setBackgroundDrawable(createEntryBackground(entry.getStatus()));

                    //description
                    if (description == null){
                        //description view
                        description = new TextView(this.getContext());
                        description.setId(ID_DESCRIPTION);
                        description.setTextSize(10);
                        // Falls back to the short message when the full one is null or blank; the
                        // text is set only when the view is first built.
                        String descriptionText = entry.getFullConversionActionMessage();
                        if (descriptionText == null || descriptionText.trim().equals(""))
                            descriptionText = entry.getShortConversionActionMessage();
                        description.setText(descriptionText);
                        addView(description);
                    }

                    if (clickDate == null){
                        //click date
                        clickDate = new TextView(this.getContext());
                        clickDate.setId(ID_CLICK_DATE);
                        clickDate.setTextSize(8);
                        // Formatted by HistoryManager.calculateDate and set once, when the view is
                        // first created.
                        clickDate.setText("Click Date: " + HistoryManager.calculateDate(entry.getClickDate()));
                        addView(clickDate);
                    }

                    switch(entry.getStatus()){
                        case EXPIRED:
                            clickDate.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_CLICKDATE_TEXT_COLOR));
                            description.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_DESCRIPTION_TEXT_COLOR));
                            break;
                        case VERIFIED:
                            clickDate.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_CLICKDATE_TEXT_COLOR));
                            description.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_DESCRIPTION_TEXT_COLOR));
                            break;
                        case PENDING:
                            clickDate.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_CLICKDATE_TEXT_COLOR));
                            description.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_DESCRIPTION_TEXT_COLOR));
                            break;
                        default:
                            clickDate.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_CLICKDATE_TEXT_COLOR));
                            description.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_DESCRIPTION_TEXT_COLOR));
                            break;
                    }

                    description.setVisibility(View.VISIBLE);
                    clickDate.setVisibility(View.VISIBLE);

                    //update params
                    LayoutParams params = new LayoutParams(iconSize, iconSize);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(0,0,iconMargin,0);
                    icon.setLayoutParams(params);

                    params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(iconMargin, 0, 0, iconMargin);
                    title.setLayoutParams(params);

                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                    params.addRule(RelativeLayout.BELOW, ID_TITLE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(0,0,iconMargin,iconMargin);
                    description.setLayoutParams(params);

                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                    params.addRule(RelativeLayout.BELOW, ID_DESCRIPTION);
                    params.setMargins(iconMargin,0,0,0);
                    status.setLayoutParams(params);

                    // Pending offers stack the status, click date and reward under the
                    // description, with the complete button on the right. Other statuses put the
                    // click date under the status and the reward on the right, on the click date's
                    // bottom line.
                    if (entry.getStatus() == ConversionStatus.PENDING){

                        // Built once per card and kept; later expansions only make it visible
                        // again.
                        if (complete == null){
                            createCompleteButton();
                        }

                        complete.setVisibility(View.VISIBLE);

                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                        params.addRule(RelativeLayout.BELOW, ID_STATUS);
                        params.setMargins(iconMargin,0,0,0);
                        clickDate.setLayoutParams(params);

                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                        params.addRule(RelativeLayout.BELOW, ID_CLICK_DATE);
                        // The reward is the last row here, so it carries the expanded card's
                        // bottom margin.
                        params.setMargins(iconMargin,0,0,entryExpandedBottomMargin);
                        reward.setLayoutParams(params);
                        reward.setTextSize(10);
                        reward.setGravity(Gravity.RIGHT);


                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_TOP, ID_STATUS);
                        // ALIGN_TOP and ALIGN_BOTTOM together stretch the button across the
                        // status, click date and reward rows.
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, ID_REWARD);
                        params.setMargins(0, 0, iconMargin, 0);
                        complete.setLayoutParams(params);
                    } else {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                        params.addRule(RelativeLayout.BELOW, ID_STATUS);
                        params.setMargins(iconMargin,0,0,0);
                        clickDate.setLayoutParams(params);

                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, ID_CLICK_DATE);
                        params.setMargins(0, 0, iconMargin, 0);
                        reward.setLayoutParams(params);
                        reward.setTextSize(12);
                        reward.setGravity(Gravity.RIGHT);
                    }

                    // Consumed by the next onLayout, which scrolls so that the expanded card is
                    // visible.
                    scrollToExtendedChild = true;

                }
            }
        }

        /**
         * Needs entry to be set, because it reads hasRedirectUrl now and the click handler reads
         * the entry's URLs at click time.
         */
        private void createCompleteButton() {
            complete = new Button(this.getContext()){
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // Disabled buttons keep the disabled background. ACTION_DOWN shows the pressed
                    // background and every other action restores the normal one, with
                    // completePressed limiting each swap to once.
                    if (isEnabled()){
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (!completePressed){
                                    setBackgroundDrawable(completeButtonBackground[1]);
                                    completePressed = true;
                                }
                                break;
                            default:
                                if (completePressed){
                                    setBackgroundDrawable(completeButtonBackground[0]);
                                    completePressed = false;
                                }
                                break;
                        }
                    }
                    return super.onTouchEvent(event);
                }
            };
            complete.setId(ID_COMPLETE);
            complete.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BUTTON_TEXT_COLOR));

            // The array is an outer field, so the first card that needs a button builds all three
            // backgrounds for every card.
            if (completeButtonBackground == null){
                completeButtonBackground = new Drawable[3];
                completeButtonBackground[0] = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_NORMAL);
                if (completeButtonBackground[0] == null){
                    // Theme fallback: a gradient drawable with a black outline of width 1. Pressed
                    // uses a white outline of width 2, and disabled a light gray outline of width
                    // 1.
                    completeButtonBackground[0] = new CustomShapeDrawable(
                                                    Color.BLACK,
                                                    ThemeManager
                                                        .getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_NORMAL),
                                                        1);
                }

                completeButtonBackground[1] = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_PRESSED);
                if (completeButtonBackground[1] == null){
                    completeButtonBackground[1] = new CustomShapeDrawable(
                                                        Color.WHITE,
                                                        ThemeManager
                                                            .getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_PRESSED),
                                                            2);
                }
                completeButtonBackground[2] = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_DISABLED);
                if (completeButtonBackground[2] == null){
                    completeButtonBackground[2] = new CustomShapeDrawable(
                                                    Color.LTGRAY,
                                                    ThemeManager
                                                        .getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_DISABLED),
                                                        1);
                }
            }

            complete.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
            // Only entries with a redirect URL get an enabled button, although the click may open
            // a video offer or an app before reaching the redirect.
            if (entry.hasRedirectUrl()){
                complete.setBackgroundDrawable(completeButtonBackground[0]);
                complete.setText("Click to Proceed");
                complete.setOnClickListener(new OnClickListener(){

                    public void onClick(View v) {
                        OfferClickManager.disableClick();

                        String redirectUrl = entry.getRedirectUrl();
    				    String videoUrl = entry.getVideoUrl();
    				    String actionUrl = entry.getActionUrl();
    				    String packageName = entry.getPackageName();
    				    long offerId = 0;
    				    try {
                            offerId = Long.parseLong(entry.getId());
                        } catch (Exception e) {
                            //offerId stays 0 when the id is not numeric
                        }
    				    // A video offer needs a positive id, a video URL longer than one character
    				    // and an action URL longer than one character. Without a usable id or
    				    // video URL, an installed package is launched if launchApp reports
    				    // success. Anything that has not returned falls through to the market
    				    // redirect when that URL is non-blank. For example, id "42" with a video
    				    // URL and an empty action URL skips both launches and goes to the
    				    // redirect.
    				    if(offerId > 0 && videoUrl != null && videoUrl.length() > 1){
                            if(actionUrl != null && actionUrl.length() > 1){
                                new ActivityManager().startComplexVideoOfferActivity(getContext(), videoUrl, actionUrl, entry.getDevicePayoutCurrency().getId(), offerId, W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
                                return;
                            }
                        }else{
                            if(packageName != null && !packageName.trim().equals(""))
                                if(new ActivityManager().launchApp(getContext(), packageName))
                                    return;
                        }
    				    // The redirect is opened with PublisherSharedDataManager's context rather
    				    // than the view's.
    				    if(redirectUrl != null && !redirectUrl.trim().equals(""))
                            new ActivityManager().moveToMarket(PublisherSharedDataManager.getContext(), redirectUrl, W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
                    }
                });
            } else {
                // Without a redirect URL the button stays disabled and has no click listener.
                complete.setEnabled(false);
                complete.setBackgroundDrawable(completeButtonBackground[2]);
                complete.setText("Offer is Unavailalbe");
            }
            addView(complete);
        }

        /**
         * Does nothing on a card that is already collapsed. Otherwise it restores the cached
         * status background, hides the extra rows, drops the animation and sets the one-row
         * layout: icon on the left, bold title at the top, status below it on the bottom edge, and
         * the reward beside the status.
         */
        public void collapse(boolean playAnimation) {
            if (!collapsed){
                if (entry != null)
                    setBackgroundDrawable(getEntryBackground(entry.getStatus()));

                //hide complete button
                if (complete != null){
                    complete.setVisibility(View.GONE);
                }

                //hide description
                if (description != null){
                    description.setVisibility(View.GONE);
                }

                //hide click date
                if (clickDate != null){
                    clickDate.setVisibility(View.GONE);
                }

                // Clearing the animation before relayout makes onLayout use the measured size
                // rather than an unfinished animation rectangle.
                clearAnimation();
                collapsed = true;//mark as collapsed

                LayoutParams params = new LayoutParams(iconSize, iconSize);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(0,0,iconMargin,0);
                icon.setLayoutParams(params);

                params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(iconMargin, 0, 0, iconMargin);
                title.setLayoutParams(params);

                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.BELOW, ID_TITLE);
                params.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                params.setMargins(iconMargin, 0, 0, entryExpandedBottomMargin);
                status.setLayoutParams(params);



                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, ID_STATUS);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Bottom-aligned with the status so that both texts share a bottom edge.
                params.addRule(RelativeLayout.ALIGN_BOTTOM, ID_STATUS);
                params.setMargins(iconMargin, 0, iconMargin, 0);
                reward.setLayoutParams(params);
                reward.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                reward.setTextSize(10);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setTextSize(12);
            }
        }

        /**
         * Shows a fixed "Status: " label followed by the bold status value. Inside this class,
         * status refers to its own value TextView, not to HistoryItem.status.
         */
        class StatusTextView extends LinearLayout {

            private static final float BETWEEN_TEXT_SPACE = 0f;
            private int betweenTextSpaceDip;
            private TextView label;
            private TextView status;

            public StatusTextView(Context context, AttributeSet attrs) {
                super(context, attrs);
                init();
            }

            public StatusTextView(Context context) {
                super(context);
                init();
            }

            private void init() {
                setWillNotDraw(false);

                // BETWEEN_TEXT_SPACE is 0, so the converted gap, and with it the label's right
                // margin, is 0 pixels.
                betweenTextSpaceDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        BETWEEN_TEXT_SPACE,
                        getContext().getResources().getDisplayMetrics());

                label = new TextView(getContext());
                status = new TextView(getContext());

                setOrientation(HORIZONTAL);
                // Bottom gravity lines up the differently sized label and value on their bottom
                // edges.
                setGravity(Gravity.BOTTOM);

                LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, betweenTextSpaceDip, 0);
                label.setLayoutParams(params);

                params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                status.setLayoutParams(params);

                label.setText("Status: ");

                label.setTextSize(statusLabelTextSize);
                status.setTextSize(statusTextSize);
                status.setTypeface(Typeface.DEFAULT_BOLD);

                addView(label);
                addView(status);
            }

            /**
             * Colors both parts, so HistoryItem can treat this view like a single TextView.
             */
            public void setTextColor(int color) {
                label.setTextColor(color);
                status.setTextColor(color);
            }

            public void setText(String text) {
                status.setText(text);
            }
        }
    }


    /**
     * Keeps at most one card expanded. Tapping the expanded card collapses it and clears the
     * selection; tapping another card collapses the old one and expands the new one; with nothing
     * expanded, the tapped card expands.
     */
    View.OnClickListener onEntryClicked = new OnClickListener() {
        public void onClick(View v) {
            if (v != null && v instanceof HistoryItem){
                HistoryItem item = (HistoryItem) v;
                if (extendedItem != null){
                    extendedItem.collapse(true);
                    if (extendedItem != item){
                        item.extend();
                        setExtendedItemRow(item);
                        extendedItem = item;
                    } else {
                        extendedItem = null;
                        extendedItemRow = -1;
                    }
                } else {
                    item.extend();
                    setExtendedItemRow(item);
                    extendedItem = item;
                }

                // The new expanded card must be measured at full width and the scroll clamped to
                // the new content height, so both flags are set before requestLayout.
                remeasureChildren = true;
                checkScrollPosition = true;

                requestLayout();
                invalidate();
            }
        }
    };

    /**
     * For example, with 3 entries per row, child index 7 gives row 2. A card that is not among the
     * children gives -1.
     */
    private void setExtendedItemRow(HistoryItem newExtended) {
        for(int i = 0; i < this.getChildCount(); i++){
            if (newExtended == this.getChildAt(i)){
                if (entriesPerRow == 1){
                    extendedItemRow = i;
                } else {
                    // The row of the item in the collapsed grid. Its top from the previous layout
                    // would count a row extended above it.
                    extendedItemRow = i / entriesPerRow;
                }
                return;
            }
        }
        extendedItemRow = -1;
    }

    /**
     * Converts the size constants to pixels and sets the flags, so the first onMeasure measures
     * every child and the load-more view.
     */
    private void init(){
        entryMargin = DensityManager.getDIP(this.getContext(), ENTRY_MARGIN);
        entryMinWidth = DensityManager.getDIP(this.getContext(), ENTRY_WIDTH);
        entryMinHeight = DensityManager.getDIP(this.getContext(), ENTRY_HEIGHT);
        // One cached background slot per status code; getEntryBackground indexes it with
        // getStatusCode.
        backgrounds = new Drawable[ConversionStatus.getStatusCount()];
        remeasureChildren = true;
        remeasureLoadMore = true;
        iconMargin = DensityManager.getDIP(this.getContext(), ENTRY_ICON_MARGIN);
        iconSize =DensityManager.getDIP(this.getContext(), ENTRY_ICON_SIZE);
        entryExpandedBottomMargin = DensityManager.getDIP(this.getContext(), ENTRY_EXPANDED_BOTTOM_MARGIN);
        // The list itself draws nothing; its children draw themselves.
        setWillNotDraw(true);

        // Prompt texts for the inherited pull-to-load-more view.
        setMessages("Pull to load more history", "Release to load more history", "Loading");
        statusLabelTextSize = 8;
        statusTextSize = 10;
    }

    /**
     * While the progress view is shown, only that view is laid out, centered. Otherwise cards are
     * placed left to right in rows of entriesPerRow, the expanded card gets its own full-width row
     * where its grid row starts, and the scroll range and load-more position are then derived from
     * the final bottom.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (progressShown){
            if (progress != null){
                // For example, a 480 by 800 view with a 96-pixel progress view gives left 192, top
                // 352, right 288 and bottom 448.
                int centerX = this.getMeasuredWidth() / 2;
                int centerY = this.getMeasuredHeight() / 2;
                int sizeX = progress.getMeasuredWidth() / 2;
                int sizeY = progress.getMeasuredHeight() / 2;

                progress.layout(centerX - sizeX, centerY - sizeY, centerX + sizeX, centerY + sizeY);
            }
        } else {
            boolean loadMoreAttached = false;
            // Half a margin pads the outer edges; full margins separate the cards.
            int currentX = entryMargin / 2, currentY = entryMargin / 2;
            // rowBottom holds the absolute bottom Y of the lowest entry placed so far. The next
            // row starts one margin below it.
            int childRight = 0, childBottom = 0, rowBottom = 0, firstInRow = 0, row = 0;
            View child;

            for (int i = 0; i < this.getChildCount(); i++){
                child = this.getChildAt(i);

                if (child instanceof HistoryItem){
                    // A new row starts once entriesPerRow cards have been placed. The expanded
                    // card is not counted, so its grid neighbours close the gap it leaves.
                    if (firstInRow >= entriesPerRow){
                        firstInRow = 0;//reset first on row
                        currentX = entryMargin / 2;
                        currentY = rowBottom + entryMargin;
                        row ++;

                    }

                    // When the row that held the expanded card is reached, that card is placed
                    // first, across the full width, and the rest of the row moves below it. For
                    // example, with 2 per row and expanded child 3 (row 1), children 0 and 1 fill
                    // row 0, the expanded card comes next, and children 2 and 4 then share the
                    // following row.
                    if (row == extendedItemRow){
                        if (extendedItem.animation != null && !extendedItem.animation.finished){
                            rowBottom = currentY + extendedItem.animation.getCalculatedHeight();

                            Rect rect = extendedItem.animation.getLayoutRect();

                            // A null rect marks the first layout since the animation started. The
                            // end center is set to the middle of the list width at the card's
                            // final half height, and the rect starts from the start center.
                            if (rect == null){
                                extendedItem.animation.setEndCenter((r-l) / 2, currentY + (extendedItem.getMeasuredHeight() / 2));
                                rect = extendedItem.animation.calculateLayoutRect(0.0f);
                            }

                            rowBottom = currentY + rect.height();
                            // Only the rect's left, right and height are used. The top is always
                            // currentY, so the card grows downward from its row while moving
                            // sideways.
                            extendedItem.layout(rect.left, currentY, rect.right, rowBottom);
                        } else {
                            rowBottom = currentY + extendedItem.getMeasuredHeight();
                            // Without a running animation, the card spans the list minus half a
                            // margin on each side, which matches the width it was measured at.
                            extendedItem.layout(l + entryMargin / 2, currentY, r - entryMargin / 2, rowBottom);
                        }

                        currentY = rowBottom + entryMargin;
                        row ++;
                    }

                    // The expanded card is skipped here because it has already been placed above
                    // its row.
                    if(child != extendedItem){
                        childRight = currentX + entryCalculatedWidth;
                        childBottom = currentY + child.getMeasuredHeight();
                        child.layout(currentX, currentY, childRight, childBottom);
                        currentX = childRight + entryMargin;
                        firstInRow++;
                        rowBottom = Math.max(rowBottom, childBottom);
                    }

                } else if (child == loadMore){
                    //position load more at the bottom after correcting the scroll positions
                    loadMoreAttached = true;
                }
            }

            // Reached when the loop ended before the expanded card's row, so the card is placed
            // below all the others. This relies on extendedItem being set whenever extendedItemRow
            // is 0 or more.
            if (row <= extendedItemRow){
                currentY = rowBottom + entryMargin;

                if (extendedItem.animation != null && !extendedItem.animation.finished){
                    rowBottom = currentY + extendedItem.animation.getCalculatedHeight();

                    Rect rect = extendedItem.animation.getLayoutRect();

                    if (rect == null){
                        extendedItem.animation.setEndCenter((r-l) / 2, currentY + (extendedItem.getMeasuredHeight() / 2));
                        rect = extendedItem.animation.calculateLayoutRect(0.0f);
                    }

                    rowBottom = currentY + rect.height();
                    extendedItem.layout(rect.left, currentY, rect.right, rowBottom);
                } else {
                    rowBottom = currentY + extendedItem.getMeasuredHeight();
                    extendedItem.layout(l + entryMargin / 2, currentY, r - entryMargin / 2, rowBottom);
                }

                currentY = rowBottom + entryMargin;
                row ++;
            }

            // Scrolls down just enough to show the card's bottom, or up to show its top. For
            // example, with a 400-pixel view, margin 12 and a card at top 500 with height 150:
            // topY is 494 and bottom is 494 + 150 + 12 - 400 = 256, so a scroll of 100 moves to
            // 256.
            if(scrollToExtendedChild && extendedItem != null){
                int topY = extendedItem.getTop() - entryMargin / 2;
                int bottom = topY + extendedItem.getMeasuredHeight() + entryMargin - this.getMeasuredHeight();

                if (bottom > getScrollY()){
                    scrollTo(this.getScrollX(), bottom);
                } else if (topY < getScrollY()){
                    scrollTo(this.getScrollX(), topY);
                }

                scrollToExtendedChild = false;
            }

            // Half a margin of bottom padding below the last row.
            rowBottom += entryMargin / 2;
            if (loadMoreAttached && loadMore != null){
                loadMore.setVisibility(View.VISIBLE);
                int loadMoreHeight = loadMore.visiblePart.getMeasuredHeight();
                rowBottom += loadMoreHeight;
                // The content ends at least one pixel below the view, so scrollBottom is at least
                // 1 while load more is shown. For example, in an 800-pixel view with rowBottom 600
                // and a 60-pixel visible part: 660, raised to 800, plus 1 gives 801, and load
                // more's top is 741.
                rowBottom = Math.max(rowBottom, this.getMeasuredHeight()) + 1;
                int top = rowBottom - loadMoreHeight;
                // Extends two view heights past its visible part, matching the minimum height of
                // the arrow container set in onMeasure.
                loadMore.layout(0, top, this.getMeasuredWidth(), top + this.getMeasuredHeight() * 2 + loadMoreHeight);
            }

            scrollTop = 0;
            // For example, a content bottom of 1000 in a 400-pixel view allows scrolling from 0 to
            // 600; content shorter than the view gives 0.
            scrollBottom = Math.max(rowBottom - this.getMeasuredHeight(), 0);

            // Clamps the current scroll into the new range after a width change or a card toggle.
            if (checkScrollPosition){
                if (getScrollY() > scrollBottom){
                    scrollTo(0, scrollBottom);
                } else if (getScrollY() < scrollTop){
                    scrollTo(0, scrollTop);
                }

                checkScrollPosition = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Entry sizes and the pull threshold are recomputed only when the available size changes.
        // Only a width change forces children to be remeasured and the scroll to be clamped, since
        // entry width depends on it. Every pass must set the measured dimension.
        this.setMeasuredDimension(measuredWidth, measuredHeight);
        if (oldParentHeight != measuredHeight || oldParentWidth != measuredWidth){
            calculateEntryDimention(measuredWidth, measuredHeight);
            pullToRefreshTreshold = measuredHeight / 2;//the half of the view is enough to load more

            if (measuredWidth != oldParentWidth){
                checkScrollPosition = true;//on width change reset the scroll position
                remeasureChildren = true;
            }

            oldParentHeight = measuredHeight;
            oldParentWidth = measuredWidth;
        }

        if (progressShown){
            if (progress != null){
                // For example, a 480 by 800 view gives 96, unless progressMaxSize is smaller.
                int size = Math.min(measuredHeight, measuredWidth) / 5;//size is always 1/5 of the smallest
                size = Math.min(size, progressMaxSize);//never go larger than the max size
                measureChild(progress, MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            }
        } else {
            View child;
            final int children;
            boolean loadMoreAttached = false;

            // Load more is measured first so the child count below can leave it out. It gets an
            // unbounded height after its arrow container has been made at least twice the view
            // height.
            if ((remeasureLoadMore || remeasureChildren) && loadMore != null && loadMore.getVisibility() == View.VISIBLE){
                loadMore.arrowContainer.setMinimumHeight(2 * measuredHeight);//two times the height
                measureChild(loadMore, widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
                loadMoreAttached = true;
            }

            if (remeasureChildren && this.getChildCount() > 0){
                // Assumes load more is the last child, which holds because loadHistory adds it
                // after all the cards.
                children = this.getChildCount() - (loadMoreAttached ? 1 : 0);
                this.remeasureChildren = false;

                for(int i = 0; i < children; i++){
                    child = this.getChildAt(i);
                    // The expanded card gets the full width minus one margin and any height it
                    // needs; its measured size becomes the animation's target size.
                    if (extendedItem == child){
                        measureChild(extendedItem,
                                MeasureSpec.makeMeasureSpec(measuredWidth - entryMargin, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));

                        if (extendedItem.animation != null){
                            extendedItem.animation.setExpandedHeight(extendedItem.getMeasuredHeight());
                            extendedItem.animation.setExpandedWidth(extendedItem.getMeasuredWidth());
                        }
                    } else {
                        // Collapsed cards get exactly the computed entry size, so all grid cells
                        // match.
                        measureChild(child,
                                MeasureSpec.makeMeasureSpec(entryCalculatedWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(entryCalculatedHeight, MeasureSpec.EXACTLY));
                    }
                }
            }
        }
    }

    /**
     * For example, with a minimum width of 250, a margin of 6, a minimum height of 55 and an
     * 800-pixel width: 800 / 256 gives 3 per row, (800 - 18) / 3 gives a width of 260, and 260 /
     * 250 is 1 in integer division, so the height stays 55. The height grows only in whole
     * multiples of the minimum height.
     */
    public void calculateEntryDimention(int parentWidth, int parentHeight){
        //calculate how many entries we could put on row
        entriesPerRow = parentWidth / (entryMinWidth + entryMargin);

        if(entriesPerRow <= 0 || !gridView){
            entriesPerRow = 1;
        }

        entryCalculatedWidth = (parentWidth - entryMargin * entriesPerRow) / entriesPerRow;
        entryCalculatedHeight = entryMinHeight * (entryCalculatedWidth / entryMinWidth);
    }

    /**
     * Entries per row times the number of full rows that fit in the height; it also updates the
     * stored entry dimensions. For example, 800 by 480 with 55-pixel entries and a margin of 6
     * gives 3 × (480 / 61 = 7) = 21.
     */
    public int calcualteEntriesPerScreen(int parentWidth, int parentHeight){
        calculateEntryDimention(parentWidth, parentHeight);
        return entriesPerRow * (parentHeight / (entryCalculatedHeight + entryMargin));
    }

    /**
     * When the list takes over a gesture, the expanded card's enabled complete button stops
     * getting that gesture's events, so its normal background is restored here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        if(result)
            if (extendedItem != null && extendedItem.complete != null && extendedItem.complete.isEnabled())
                extendedItem.complete.setBackgroundDrawable(completeButtonBackground[0]);
        return result;
    }

    /**
     * Returns a new drawable on each call. This is the theme drawable for the status when one
     * exists, or else a gradient with a dark gray outline in that status's theme color; statuses
     * other than the three named ones use the unknown-status entries.
     */
    private Drawable createEntryBackground(ConversionStatus entryStatus) {
        Drawable result;

        switch (entryStatus){
            case EXPIRED:
                result = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_BACKGROUND);
                if (result == null){
                    result = new CustomShapeDrawable(Color.DKGRAY,
                               ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_BACKGROUND));
                }
                break;
            case VERIFIED:
                result = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_BACKGROUND);
                if (result == null){
                    result = new CustomShapeDrawable(Color.DKGRAY,
                               ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_BACKGROUND));
                }
                break;
            case PENDING:
                result = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_BACKGROUND);
                if (result == null){
                    result = new CustomShapeDrawable(Color.DKGRAY,
                                ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_BACKGROUND));
                }
                break;
            default:
                result = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_BACKGROUND);
                if (result == null){
                    result = new CustomShapeDrawable(Color.DKGRAY,
                               ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_BACKGROUND));
                }
                break;
        }

        return result;
    }

    /**
     * Caches one drawable per status code, so all collapsed cards with the same status share one
     * instance. Status codes must run from 0 to getStatusCount() - 1.
     */
    public Drawable getEntryBackground(ConversionStatus entryStatus) {
        int statusCode = entryStatus.getStatusCode();
        if (backgrounds[statusCode] == null){
            backgrounds[statusCode] = createEntryBackground(entryStatus);
        }

        return backgrounds[statusCode];
    }

    /**
     * Rounded rectangle with 10 dp corners. RoundRectShape reads the array as x and y radius pairs
     * for the four corners, so each corner is one pixel narrower than it is tall; at density 2,
     * for example, 20 gives x 19 and y 20. With no inner rectangle, the shape is filled.
     */
    private Shape createShape(){
        final int BOX_RADIUS = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10,
                getContext().getResources().getDisplayMetrics());

        float[] outerR = new float[] { BOX_RADIUS - 1, BOX_RADIUS,
                BOX_RADIUS - 1, BOX_RADIUS,
                BOX_RADIUS - 1, BOX_RADIUS,
                BOX_RADIUS - 1, BOX_RADIUS };
        return new RoundRectShape(outerR, null, null);
    }

    /**
     * Fills the rounded shape with a vertical gradient from white to the fill color, then draws an
     * antialiased outline on top.
     */
    @SuppressWarnings("deprecation")
    public class CustomShapeDrawable extends ShapeDrawable {

        private final Paint strokePaint;

        /**
         * Used for the complete-button backgrounds to override the default stroke width of 1.
         */
        private CustomShapeDrawable(final int strokeColor, final int fillColor, final float strokeWidth){
            this(strokeColor, fillColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }

        public CustomShapeDrawable(final int strokeColor, final int fillColor){
            super(createShape());
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);

            this.setShaderFactory(new ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // The gradient runs down from white at the top to the fill color at two thirds
                    // of the width, and MIRROR reflects it beyond that. For example, 300 wide
                    // gives the full fill color at y 200 and white again at y 400.
                    int fillHeightRate = 2 * width / 3;
                    return new LinearGradient(
                            0,
                            0,
                            0,
                            fillHeightRate,
                            Color.WHITE,
                            fillColor,
                            Shader.TileMode.MIRROR);
                }
            });
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            // The fill is drawn first and the outline second, so the stroke stays visible over the
            // edge of the gradient.
            super.onDraw(shape, canvas, paint);
            shape.draw(canvas, strokePaint);
        }
    }

    /**
     * Stored and handed to addLoadMore on the next loadHistory that has more items, so it must be
     * set before loading.
     */
    public void setOnLoadMore(OnClickListener listener){
        onLoadMore = listener;
    }

    /**
     * Fills the view with the given history entries.
     * @param list - The data to fill the view with
     */
    public void loadHistory(ItemManager<GetOfferHistoryResponseData> list){

        /*
         * Prevent requestLayout() to be called during our entry adding loop
         */
        loadingEntries = true;
        try {
            // Releases the old cards and hides load more before the new cards are added.
            clear();
            HistoryManager.sortByStatus();
            for(GetOfferHistoryResponseData entry : list.getItems()){
                this.addView(new HistoryItem(entry));
            }

            // Load more is added after all the cards; onMeasure relies on it being the last child.
            if(list.hasMore()){
                addLoadMore(onLoadMore);//add load more if we have more history available
            }
        } catch (Exception e) {
            // A failure stops adding cards but keeps those already added. The flag below is still
            // reset because it sits after the try block.
            Log.d("HistoryList: Exception caught while loading history list", e);
        }

        remeasureChildren = true;//when bound elements are changed we need to remeasure all children
        loadingEntries = false;
        // One layout request for the whole batch, now that loadingEntries is off.
        requestLayout();
        invalidate();
    }

    /**
     * While loadingEntries is set, requests from this view and those raised by addView are
     * dropped. ExpandAnimation also calls this on every frame.
     */
    @Override
    public void requestLayout() {
        if (!loadingEntries){
            super.requestLayout();
        }
    }

    /**
     * Does nothing on an empty list. Otherwise it collapses the expanded card without animation,
     * releases every card, removes all children including load more, and hides load more.
     */
    public void clear(){
        if (this.getChildCount() > 0){
            remeasureChildren = true;
            if (extendedItem != null){
                // The row is reset together with the card, so onLayout never sees a row index
                // without a card.
                extendedItemRow = -1;
                extendedItem.collapse(false);//no animation
                extendedItem = null;
            }

            for(int i = 0; i < this.getChildCount(); i++){
                View child = this.getChildAt(i);
                if (child instanceof HistoryItem){
                    ((HistoryItem)child).release();
                }
            }
            this.removeAllViews();

            if (loadMore != null){
                loadMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cards are released before the inherited release runs.
     */
    @Override
    public void release() {
        clear();
        super.release();
    }

    @Override
    public void onPullToRefreshBottom() {
        super.onPullToRefreshBottom();
    }

    /**
     * Interpolates the expanded card's size from the cell size to the target that onMeasure sets,
     * and its center from the start center to the end center. Each frame calls the list's
     * requestLayout, so onLayout places the card using the new rectangle.
     */
    public class ExpandAnimation extends Animation {

        private int targetHeight;
        private int targetWidth;
        private int calculatedHeight;
        private int calculatedWidth;
        /**
         * Set by the listener when the animation ends; onLayout reads it directly to switch to the
         * measured size.
         */
        private boolean finished;
        /**
         * True grows toward the target; false, after setCollapse, shrinks from it.
         */
        private boolean expand;
        private int centerXStart;
        private int centerXEnd;
        private int centerYStart;
        private int centerYEnd;
        /**
         * Null until setEndCenter runs; onLayout uses null to detect its first pass.
         */
        private Rect layoutRect;


        AnimationListener listener = new AnimationListener(){
            public void onAnimationEnd(Animation animation) {
                finished = true;
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }

        };

        public ExpandAnimation(){
            // Starts at the collapsed card size, so the first frames match the card's grid cell.
            calculatedHeight = entryCalculatedHeight;
            calculatedWidth = entryCalculatedWidth;
            finished = false;
            expand = true;
            layoutRect = null;

            this.setDuration(EXPAND_ANIMATION_LENGTH);
            this.setAnimationListener(listener);
        }

        public void setCollapse(){
            this.expand = false;
        }

        /**
         * In shrink mode, the current size jumps to the target at once.
         */
        public void setExpandedHeight(int height){
            this.targetHeight = height;
            if(!expand){
                calculatedHeight = height;
            }
        }

        public void setExpandedWidth(int width){
            this.targetWidth = width;
            if(!expand){
                calculatedWidth = width;
            }
        }

        public boolean isFinished(){
            return finished;
        }

        public void setStartCenter(int xCenter, int yCenter){
            centerXStart = xCenter;
            centerYStart = yCenter;
        }

        public void setEndCenter(int xCenter, int yCenter){
            centerXEnd = xCenter;
            centerYEnd = yCenter;
            // Creating the rect here lets applyTransformation start updating it.
            layoutRect = new Rect();
        }

        public Rect getLayoutRect(){
            return layoutRect;
        }

        public int getCalculatedWidth(){
            // A negative size falls back to the collapsed card size.
            if(calculatedWidth  < 0){
                return entryCalculatedWidth;
            }
            return calculatedWidth;
        }

        public int getCalculatedHeight(){
            if(calculatedHeight  < 0){
                return entryCalculatedHeight;
            }
            return calculatedHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            if(expand){
                // Rounded linear interpolation. For example, card height 55, target 155 and time
                // 0.5 give 55 + (int)(50.5) = 105. Shrinking uses 1 - time, so it runs the same
                // path backwards.
                calculatedHeight = entryCalculatedHeight + ((int) (interpolatedTime * (targetHeight - entryCalculatedHeight) + 0.5f));
                calculatedWidth = entryCalculatedWidth + ((int) (interpolatedTime * (targetWidth - entryCalculatedWidth)+ 0.5f));
            }else{
                calculatedHeight = entryCalculatedHeight + ((int) ((1.0f - interpolatedTime) * (targetHeight - entryCalculatedHeight) + 0.5f));
                calculatedWidth = entryCalculatedWidth + ((int) ((1.0f - interpolatedTime) * (targetWidth - entryCalculatedWidth)+ 0.5f));
            }

            // Skipped until the first onLayout has set the end center.
            if (layoutRect != null)
                calculateLayoutRect(interpolatedTime);

            // This is the outer HistoryList.requestLayout, since Animation has none, so it is
            // dropped while loadingEntries is set.
            requestLayout();
        }

        public Rect calculateLayoutRect(float interpolatedTime) {
            // For example, start (130, 300), end (400, 120) and time 0.5 give x = 400 +
            // (int)(-134.5) = 266 and y = 120 + (int)(90.5) = 210. At time 0 the center is the
            // start, and at time 1 it is the end.
            int centerX = centerXEnd + ((int) ((1.0f - interpolatedTime) * (centerXStart - centerXEnd)+ 0.5f));
            int centerY = centerYEnd + ((int) ((1.0f - interpolatedTime) * (centerYStart - centerYEnd)+ 0.5f));

            int xSize = getCalculatedWidth();
            int ySize = getCalculatedHeight();

            // Needs layoutRect to have been created by setEndCenter first.
            layoutRect.left = centerX - xSize / 2;
            layoutRect.right = layoutRect.left + xSize;
            layoutRect.top = centerY - ySize / 2;
            layoutRect.bottom = layoutRect.top + ySize;
            return layoutRect;
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that this animation changes the view's bounds.
            return true;
        }

    }

    @Override
    public void loadMoreFailed() {
        // A failed load puts the pull-to-load-more state back through the inherited resetLoadMode.
        resetLoadMode();
    }
}
