package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symevik.nazik.R;

/**
 * A full-screen web page: the address is the data of the host activity's intent. Links open in
 * the same view.
 */
public class WebViewFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client of its own, a tapped link would open in another app; the plain
        // WebViewClient keeps it in this view.
        webView.setWebViewClient(new WebViewClient());
        String url = getActivity().getIntent().getDataString();
        // With no intent data the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }
}
