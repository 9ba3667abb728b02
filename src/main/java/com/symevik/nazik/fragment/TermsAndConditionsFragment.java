/*
 * Shows the terms and conditions as a local HTML page: the view holds a WebView, and
 * initializeViews loads either the Arabic or the English asset file, chosen by the session's
 * language flag.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.symevik.nazik.R;
import com.symevik.nazik.util.SessionManager;

public class TermsAndConditionsFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        // The language is read once, when the view is built, so a language change shows here only
        // after the view is created again.
        if (SessionManager.get(getActivity()).isArabic()) {
            webView.loadUrl("file:///android_asset/nazik_ar.htm");
        } else {
            webView.loadUrl("file:///android_asset/nazik_en.htm");
        }
    }
}
