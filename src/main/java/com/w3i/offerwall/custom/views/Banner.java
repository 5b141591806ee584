/*
 * Shows one offer as a tappable card: a fixed-size icon on the left, a bold scrolling name to its
 * right and a short description under the name, with colors and background taken from
 * ThemeManager. setOffer stores the offer and loadOffer copies its name, short conversion message
 * and small icon URL into the child views. A tap uses the stored offer to either open the offer's
 * description activity or record the click through ServerRequestManager. release drops the icon,
 * background, click listener and offer and removes the children, and the icon setters then do
 * nothing because they check for a null icon.
 */
package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;

public class Banner extends RelativeLayout {
    private ScrollingTextView offerName;
    private TextView offerDescription;
    private CustomImageView icon;
    private OfferBasic offer;
    
    /**
     * Given in dp; initBackground converts it to pixels for the current screen.
     */
    private static final int OFFER_BACKGROUND_ROUND_EDGE_RADIUS = 10;
    /**
     * The RIGHT_OF and BELOW rules in init refer to children by these ids.
     */
    public static final int ID_OFFER_ICON = 4500;
    public static final int ID_OFFER_DESCRIPTION = 4501;
    public static final int ID_OFFER_NAME = 4502;
    public static final int ID_BANNER = 4504;
    
    /**
     * Passed straight to LayoutParams, so it is in raw pixels, not dp.
     */
    public static final int DEFAULT_ICON_SIZE = 80;
    
    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Banner(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor calls this, so each Banner gets the same three children, rules and click
     * handling.
     */
    protected void init(Context context) {
        icon = new CustomImageView(getContext());
        offerName = new ScrollingTextView(getContext());
        offerDescription = new TextView(getContext());

        icon.setId(ID_OFFER_ICON);
        offerName.setId(ID_OFFER_NAME);
        offerDescription.setId(ID_OFFER_DESCRIPTION);
        setId(ID_BANNER);
        
        // TextView.setTextSize with one argument uses sp units.
        offerName.setTextSize(15);
        offerName.setTypeface(Typeface.DEFAULT_BOLD);
        offerName.setTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_BANNER_OFFER_TITLE_TEXT_COLOR));
        
        offerDescription.setTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_BANNER_OFFER_DESCRIPTION_TEXT_COLOR));
        offerDescription.setTextSize(12);
        
        // The icon is a fixed 80 by 80 pixel square with 5 pixel margins, pinned to the left and
        // centered vertically.
        LayoutParams params = new LayoutParams(DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE);
        params.setMargins(5, 5, 5, 5);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(params);
        
        // The name sits at the top edge, just right of the icon.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 5, 5);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.RIGHT_OF, ID_OFFER_ICON);
        offerName.setLayoutParams(params);
        
        // The description goes under the name and also right of the icon, so both text lines share
        // one left edge.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 5, 5);
        params.addRule(RelativeLayout.BELOW, ID_OFFER_NAME);
        params.addRule(RelativeLayout.RIGHT_OF, ID_OFFER_ICON);
        offerDescription.setLayoutParams(params);
        
        addView(icon);

        addView(offerName);
        addView(offerDescription);
        setPadding(10, 10, 10, 10);
        setOnClickListener(onBannerClicked);
        initBackground();
    }
    
    private void initBackground() {
        // A drawable from the theme wins, and the built shape is used only when the theme has
        // none.
        Drawable drawable = ThemeManager.getDrawable(ThemeElementTypes.FEATURED_BANNER_BACKGROUND);
        if(drawable == null) {
            // Fall back to a rounded, gray-stroked radial gradient in the theme's banner color
            int roundEdges = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFER_BACKGROUND_ROUND_EDGE_RADIUS, getContext().getResources().getDisplayMetrics());
            // The eight values are x and y radius pairs for the four corners, so with 20 pixels
            // each corner is 19 wide and 20 tall.
            float[] outerRadii = new float[]{roundEdges - 1, roundEdges, roundEdges - 1, roundEdges, roundEdges - 1, roundEdges, roundEdges - 1, roundEdges};
            
            RoundRectShape rect = new RoundRectShape(outerRadii, null, null);
            CustomShapeDrawable background = new CustomShapeDrawable(rect, Color.GRAY);
            background.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                
                @Override
                public Shader resize(int iWidth, int iHeight) {
                    return new RadialGradient(iWidth / 2, iHeight / 2, iWidth, ThemeManager.getColor(ThemeElementTypes.FEATURED_BANNER_BACKGROUND), Color.GRAY, Shader.TileMode.MIRROR);
                }
            });
            
            drawable = background;
        }
        setBackgroundDrawable(drawable);
    }
    
    /**
     * A ShapeDrawable that adds a 1 pixel anti-aliased outline, in the color given to the
     * constructor, around its normal fill.
     */
    public class CustomShapeDrawable extends ShapeDrawable {
        private final Paint strokePaint = new Paint();

        public CustomShapeDrawable(Shape s, int color) {

           super(s);

           strokePaint.setStyle(Paint.Style.STROKE);

           strokePaint.setStrokeWidth(1f);

           strokePaint.setColor(color);
           strokePaint.setAntiAlias(true);
        }

        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {

           // The fill is drawn first so the stroke lands on top of it.
           super.onDraw(shape, canvas, paint);

           shape.draw(canvas, strokePaint);

        };   
     };
    
    private OnClickListener onBannerClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap before setOffer gives an offer does nothing. release clears this listener so
			// clicks stop after the offer is dropped.
			if (offer == null) {
				return;
			}
			// Offers with a full conversion message open the description screen, and the rest
			// record the click at once; both paths tag the source as TYPE_INCENTED_BANNER.
			if (offer.hasFullConvertionActionMessage()) {
				new ActivityManager().startOfferDescriptionActivity(getContext(), offer, W3iSDKResult.TYPE_INCENTED_BANNER);
			} else {
				ServerRequestManager.getInstance().saveOfferClick(getContext(), offer, W3iSDKResult.TYPE_INCENTED_BANNER);
			}
		}
	};
	
	/**
	 * With a null offer, loadOffer skips the update, so the old text and icon stay on screen while
	 * taps are ignored.
	 */
	public void setOffer(OfferBasic offer) {
	    this.offer = offer;
	    loadOffer();
	}
	protected void loadOffer() {
		if (offer!=null) {
			setOfferName(offer.getDisplayName());
			setOfferDescription(offer.getShortConversionActionMessage());
			// CustomImageView loads the image from the URL.
			setOfferIcon(offer.getSmallIconUrl());			
		}		
	}
    
    @Override
    public void setAnimation(Animation animation) {
        animation.setDuration(500);
        if (icon != null) {
            icon.setAnimation(animation);
        }
        if (offerName != null) {
            offerName.setAnimation(animation);
        }
        if (offerDescription != null) {
            offerDescription.setAnimation(animation);
        }
    }
    
    public OfferBasic getOffer() {
        return offer;
    }
    
    public void release() {
        if (icon != null) {
            icon.setImageBitmap(null);
            icon = null;
        }
        setBackgroundDrawable(null);
        setOnClickListener(null);
        offer = null;
        removeAllViews();
    }
    
    public void setOfferIcon(String iconUrl) {
        if (icon != null) {
            icon.setImageFromInternet(iconUrl);
        }
    }
    
    public void setOfferIcon(Drawable iconDrawable) {
        if (icon != null) {
            icon.setImageDrawable(iconDrawable);
        }
    }
    
    public void setOfferName(String name) {
        if (offerName != null) {
            offerName.setText(name);
        }
    }
    
    public void setOfferDescription(String description) {
        if (offerDescription != null) {
            offerDescription.setText(description);
        }
    }
}
