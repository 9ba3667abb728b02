/*
 * Lists products and services as cards showing name, image, converted price and an optional COD
 * label. The status string given at construction switches the mode. With "confirm", names are
 * drawn in white and taps do nothing. Otherwise, a tap opens PromoDetailActivity for items of type
 * "product", or, for type "service", sets the shared calendar locale and formatters and opens
 * ServiceActivity. Items of any other type ignore taps.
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
import com.symevik.nazik.rest.response.Product;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.Utils;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    List<Product> mCategoryProducts;
    ImageLoadingController mImageLoadingController;
    Context mContext;
    Activity mActivity;
    /**
     * Mode flag compared with "confirm"; the constructor always replaces this initial value.
     */
    String mStatus = "";

    /**
     * status must not be null, because equals is called on it during binding and on taps.
     */
    public ProductListAdapter(Context context, Activity activity, List<Product> products, String status) {
        this.mContext = context;
        this.mActivity = activity;
        mImageLoadingController = new ImageLoadingController(mContext);
        this.mCategoryProducts = products;
        this.mStatus = status;
    }

    @Override
    public int getItemCount() {
        return mCategoryProducts.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm_orders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        mImageLoadingController.loadImageCategory(holder.imageView, mCategoryProducts.get(position).getAvatar());
        holder.productName.setText(mCategoryProducts.get(position).getName());
        // Same conversion as the other lists: the price is multiplied by the session's current
        // exchange rate, so 20 at rate 0.5 is shown as 10.0 after the currency code.
        double price=mCategoryProducts.get(position).getPrice() *SessionManager.get(mContext).getCurrentExchangeRate();
        Utils util=new Utils(mContext);
        holder.productPrice.setText(SessionManager.get(mContext).getCurrencyCode() +" "+util.formatDouble(price));

        // Only the confirm mode sets a name colour. Because mStatus is fixed for the adapter's
        // lifetime, every row in one adapter gets the same treatment.
        if (mStatus.equals("confirm")) {
            holder.productName.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // getCod() may be null; null and false both hide the label, and every path sets visibility
        // so that recycled holders are reset.
        if (mCategoryProducts.get(position).getCod() != null) {

            if (mCategoryProducts.get(position).getCod()) {
                holder.txtCOD.setVisibility(View.VISIBLE);
            } else {
                holder.txtCOD.setVisibility(View.GONE);
            }
        } else {

            holder.txtCOD.setVisibility(View.GONE);
        }

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (!mStatus.equals("confirm")) {
                    if (mCategoryProducts.get(position).getType().equals("product")) {
                        // Product taps pass the name under the shared screen-title key and the id
                        // under promo_prod_id; service taps below pass the id under the key id
                        // instead.
                        Intent intent = new Intent(mContext, PromoDetailActivity.class);
                        intent.putExtra("com.symevik.gomall.SCREEN_TITLE", mCategoryProducts.get(position).getName());
                        intent.putExtra("promo_prod_id", mCategoryProducts.get(position).getId());
                        mActivity.startActivity(intent);
                    } else if (mCategoryProducts.get(position).getType().equals("service")) {

                        // LOCALE is assigned before the static default formatters are rebuilt. All
                        // of these are process-wide statics, so the change reaches every calendar
                        // created afterwards, not just the one in ServiceActivity.
                        if (SessionManager.get(mContext).isArabic())
                            SessionManager.LOCALE = "ar";
                        else
                            SessionManager.LOCALE = "en";

                        DateFormatDayFormatter.DEFAULT = new DateFormatDayFormatter();
                        MaterialCalendarView.DEFAULT_TITLE_FORMATTER = new DateFormatTitleFormatter();
                        CalendarWeekDayFormatter.DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
                        Intent intent = new Intent(mContext, ServiceActivity.class);
                        intent.putExtra("id", mCategoryProducts.get(position).getId());
                        intent.putExtra("com.symevik.gomall.SCREEN_TITLE", mCategoryProducts.get(position).getName());
                        mActivity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Holds the card's views and forwards whole-row taps, with the holder's current position, to
     * the listener set during binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView productPrice, productName, txtCOD;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.product_image);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            productPrice = (TextView) itemView.findViewById(R.id.product_price);
            txtCOD=(TextView) itemView.findViewById(R.id.txtCOD);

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
