/*
 * Shows promotions as cards with a rotating decorative background, the promotion's image and its
 * name. A tap opens ServiceActivity for promotions of type "service", after setting the shared
 * calendar locale and formatters, and opens PromoDetailActivity for every other type; both are
 * keyed by getProductId(). getColorForBackground is a separate helper that picks one of five row
 * colours from a running counter.
 */
package com.symevik.nazik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.nazik.Interfaces.ItemClickListener;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.PromoDetailActivity;
import com.symevik.nazik.activity.ServiceActivity;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.libCalendar.CalendarUtils;
import com.symevik.nazik.libCalendar.MaterialCalendarView;
import com.symevik.nazik.libCalendar.format.CalendarWeekDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatTitleFormatter;
import com.symevik.nazik.rest.response.PromotionListResponse;
import com.symevik.nazik.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class PromotionListAdapter extends RecyclerView.Adapter<PromotionListAdapter.ViewHolder> {
    List<PromotionListResponse> mPromotionList;
    ImageLoadingController mImageLoadingController;
    Context mContext;
    Activity mActivity;
    /**
     * Five row colour resource ids, indexed by the counter in getColorForBackground.
     */
    ArrayList<Integer> colorArray = new ArrayList<Integer>();
    /**
     * Background drawables chosen by position modulo three, so positions 0, 3 and 6 share the
     * first one.
     */
    private int[] bgs = {R.drawable.promo_bg_01, R.drawable.promo_bg_02, R.drawable.promo_bg_03
    };
    /**
     * Last index returned by getColorForBackground, -1 before its first call. Because it carries
     * over between calls, a result depends on the order of calls and not only on the position.
     */
    int count = -1;

    public PromotionListAdapter(Context context, Activity activity, List<PromotionListResponse> promotions) {
        this.mContext = context;
        this.mActivity = activity;
        this.mPromotionList = promotions;
        mImageLoadingController = new ImageLoadingController(mContext);

        colorArray.add(R.color.row1);
        colorArray.add(R.color.row2);
        colorArray.add(R.color.row3);
        colorArray.add(R.color.row4);
        colorArray.add(R.color.row5);

    }

    @Override
    public int getItemCount() {
        return mPromotionList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotions, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // Cycle through the background images by position, wrapping around past the end, so a
        // card keeps its background however often it is bound
        mImageLoadingController.loadImageCategory(holder.backgroundImageView, bgs[position % bgs.length]);
        // The title and image are set on every bind, replacing whatever a recycled holder showed
        // before.
        holder.mPromoTitle.setText(mPromotionList.get(position).getName());

          mImageLoadingController.loadImageCategory(holder.imageView, mPromotionList.get(position).getAvatar());

        // Every type other than "service", including unknown ones, opens PromoDetailActivity. Both
        // branches start the activity from mContext rather than mActivity.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (mPromotionList.get(position).getType().equals("service")) {

                    // LOCALE is assigned before the static calendar formatters are rebuilt. These
                    // are process-wide, so every calendar created later uses them.
                    if (SessionManager.get(mContext).isArabic())
                        SessionManager.LOCALE = "ar";
                    else
                        SessionManager.LOCALE = "en";

                    DateFormatDayFormatter.DEFAULT = new DateFormatDayFormatter();
                    MaterialCalendarView.DEFAULT_TITLE_FORMATTER = new DateFormatTitleFormatter();
                    CalendarWeekDayFormatter.DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
                    Intent intent = new Intent(mContext, ServiceActivity.class);
                    intent.putExtra("id", mPromotionList.get(position).getProductId());
                    intent.putExtra("com.symevik.gomall.SCREEN_TITLE", mPromotionList.get(position).getName());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, PromoDetailActivity.class);
                    intent.putExtra("promo_prod_id", mPromotionList.get(position).getProductId());
                    intent.putExtra("com.symevik.gomall.SCREEN_TITLE", mPromotionList.get(position).getName());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * Positions 0 to 4 return their own colour and set count to that position. Position 5 resets
     * count to 0. Any later position advances count by one per call and wraps from 4 back to 0.
     * Called for positions 0 to 11 in order, this yields counts 0,1,2,3,4,0,1,2,3,4,0,1, cycling
     * through the five colours. Jumping back to a position below 5 resets count to that position.
     */
    public Integer getColorForBackground(int position) {
        if (position < 5) {
            count = position;
        } else if (position == 5 || count == 5) {
            count = 0;
        } else if (count == 4) {
            count = 0;
        } else {
            count++;
        }
        return colorArray.get(count);
    }

    /**
     * Holds the card's views and forwards whole-row taps, with the holder's current position, to
     * the listener set in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView, backgroundImageView;
        private TextView mPromoTitle;
        private ItemClickListener clickListener;
        private RelativeLayout backgroundview;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.promo_image_view);
            backgroundImageView = (ImageView) itemView.findViewById(R.id.promo_backgroundImage_view);
            backgroundview = (RelativeLayout) itemView.findViewById(R.id.background_view);
            mPromoTitle = (TextView) itemView.findViewById(R.id.promo_title);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }
    }
}
