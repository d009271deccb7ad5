package com.jaldevik.symlan;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a web page, such as the privacy policy, in a WebView.
 * Use the {@link WebFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebFragment extends Fragment {

    /**
     * Set by the host before the fragment is attached, so it is kept in a field.
     */
    private String mLink;

    public WebFragment() {
    }

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    public void setLink(String link) {
        mLink = link;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.loadUrl(mLink);
        return webView;
    }

    public interface OnFragmentInteractionListener {
        void onWebFragmentInteraction(Uri uri);
    }
}
