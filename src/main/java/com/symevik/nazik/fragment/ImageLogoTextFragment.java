/*
 * Shows one slide: an image with a caption, which opens a detail screen when tapped. newInstance
 * packs the id, image string, caption and type into the arguments, onCreate unpacks them, and
 * onCreateView binds them to the views. A type of "service" opens ServiceActivity after setting
 * SessionManager.LOCALE and replacing the calendar library's static default formatters, while any
 * other type opens PromoDetailActivity. Both screens receive the caption as their title extra.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.activity.PromoDetailActivity;
import com.symevik.nazik.activity.ServiceActivity;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.libCalendar.CalendarUtils;
import com.symevik.nazik.libCalendar.MaterialCalendarView;
import com.symevik.nazik.libCalendar.format.CalendarWeekDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatTitleFormatter;
import com.symevik.nazik.util.SessionManager;

public class ImageLogoTextFragment extends Fragment {
    /**
     * Argument keys that newInstance writes and onCreate reads, so both sides must use the same
     * constants.
     */
    public static final String KEY_IMAGE = "com.admin.gomall.fragment.KEY_IMAGE";
    public static final String KEY_TEXT = "com.admin.gomall.fragment.KEY_TEXT";
    public static final String KEY_TYPE = "com.admin.gomall.fragment.KEY_TYPE";
    public static final String KEY_ID = "com.admin.gomall.fragment.KEY_ID";

    private String backgroundDrawable;
    private String splashText;
    private String type;
    /**
     * The -1 start value is always overwritten in onCreate, because getInt returns 0 when the key
     * is absent.
     */
    private int id = -1;

    private ImageLoadingController imageLoadingController;

    private ImageView imgBackground;

    private TextView txtSplashText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the arguments here means the fragment must be created through newInstance, or
        // through something that sets the same keys.
        backgroundDrawable = getArguments().getString(KEY_IMAGE);
        splashText = getArguments().getString(KEY_TEXT);
        type = getArguments().getString(KEY_TYPE);
        id = getArguments().getInt(KEY_ID);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_logo_text, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        imgBackground = (ImageView) view.findViewById(R.id.imgBackground);

        imgBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("service")) {
                    // Calendar formatters are rebuilt so they pick up the current locale
                    if (SessionManager.get(getActivity()).isArabic())
                        SessionManager.LOCALE = "ar";
                    else
                        SessionManager.LOCALE = "en";
                    // The static defaults are replaced before the activity starts, so the service
                    // screen's calendar is built with the locale set just above.
                    DateFormatDayFormatter.DEFAULT = new DateFormatDayFormatter();
                    MaterialCalendarView.DEFAULT_TITLE_FORMATTER = new DateFormatTitleFormatter();
                    CalendarWeekDayFormatter.DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());

                    Intent serviceIntent = new Intent(getActivity(), ServiceActivity.class);
                    // The service screen receives the id under "id", while the promo screen below
                    // receives it under "promo_prod_id".
                    serviceIntent.putExtra("id", id);
                    serviceIntent.putExtra("com.symevik.gomall.SCREEN_TITLE", splashText);
                    startActivity(serviceIntent);
                } else {
                    Intent productintent = new Intent(getActivity(), PromoDetailActivity.class);
                    productintent.putExtra("promo_prod_id", id);
                    productintent.putExtra("com.symevik.gomall.SCREEN_TITLE", splashText);
                    startActivity(productintent);
                }

            }
        });
        txtSplashText = (TextView) view.findViewById(R.id.txtSplashText);

        imageLoadingController = new ImageLoadingController(getActivity());

        // A null or empty image string falls back to the bundled header drawable.
        if (backgroundDrawable != null && !backgroundDrawable.equals(""))
            imageLoadingController.loadImageCategory(imgBackground, backgroundDrawable);
        else
            imageLoadingController.loadImageCategory(imgBackground, R.drawable.header);

        txtSplashText.setText(splashText);

    }

    /**
     * The caption doubles as the title of the screen opened on tap, and the type picks which
     * screen that is.
     */
    public static Fragment newInstance(int id, String backgroundDrawable, String splashText, String type) {
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE, backgroundDrawable);
        args.putString(KEY_TEXT, splashText);
        args.putString(KEY_TYPE, type);
        args.putInt(KEY_ID, id);
        ImageLogoTextFragment fragment = new ImageLogoTextFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
