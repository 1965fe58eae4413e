/*
 * Builds its whole screen in code: a white 48dp bar above a FrameLayout, which AgentWeb fills with
 * a web view loading the URL from the arguments. The WebChromeClient copies each page title into
 * the bar. The back button and onFragmentKeyDown both go through AgentWeb's history. The more
 * button opens WebSharePopup with the URL, the current title and the AgentWeb itself. mAgentWeb
 * lives from onCreateView to onDestroyView, and the resume, pause and destroy callbacks pass on to
 * its web lifecycle, so the page pauses and is torn down with the view.
 */
package com.obmerel.wootap.ui.WebView;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.just.agentweb.AgentWeb;
import com.lxj.xpopup.XPopup;
import com.obmerel.wootap.ui.dialog.WebSharePopup;

/**
 * Shows the page of "url_key" through AgentWeb under a bar with back, the page title and "more"
 * (WebSharePopup: copy the link, open it outside, reload). The host hands its keys to
 * onFragmentKeyDown, so back goes through the page history first.
 */
public class AgentWebFragment extends Fragment {
    public static final String URL_KEY = "url_key";

    private AgentWeb mAgentWeb;
    private TextView mTitle;

    public static AgentWebFragment getInstance(Bundle bundle) {
        AgentWebFragment fragment = new AgentWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // 48dp in pixels, e.g. 144 at density 3. It is the bar's height and the side of the square
        // back and more buttons.
        int barHeight = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        TextView back = barText(context, "‹", 26);
        back.setOnClickListener(v -> {
            // Back through the page history; at its start the screen closes.
            if (!mAgentWeb.back()) requireActivity().finish();
        });
        mTitle = barText(context, "", 16);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        TextView more = barText(context, "···", 20);
        more.setOnClickListener(v -> showMore());
        bar.addView(back, new LinearLayout.LayoutParams(barHeight, barHeight));
        // Width 0 with weight 1 gives the title all the space between the two square buttons, cut
        // off with an ellipsis at the end.
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, barHeight, 1));
        bar.addView(more, new LinearLayout.LayoutParams(barHeight, barHeight));
        root.addView(bar);

        FrameLayout webParent = new FrameLayout(context);
        // Height 0 with weight 1 gives the web area all the height below the bar.
        root.addView(webParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webParent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // Runs each time a page reports its title, so the bar follows navigation
                        // inside the page.
                        mTitle.setText(title);
                    }
                })
                .createAgentWeb()
                .go(getUrl());
        return root;
    }

    private static TextView barText(Context context, String text, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private String getUrl() {
        // Null when no arguments were set or URL_KEY is absent.
        return getArguments() == null ? null : getArguments().getString(URL_KEY);
    }

    private void showMore() {
        // The title is read from the web view at the moment of the tap, so it belongs to the page
        // now shown rather than the first one loaded.
        new XPopup.Builder(requireContext())
                .asCustom(new WebSharePopup(requireContext(), requireActivity(), getUrl(),
                        mAgentWeb.getWebCreator().getWebView().getTitle(), mAgentWeb))
                .show();
    }

    /** True when the key was used by the page (back through its history). */
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // False before onCreateView or after onDestroyView, while mAgentWeb is null, so the host
        // then handles the key itself.
        return mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode, event);
    }

    @Override
    public void onResume() {
        // These lifecycle calls use mAgentWeb, which is set in onCreateView.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        // Clearing the field makes onFragmentKeyDown return false once the view is gone.
        mAgentWeb = null;
        super.onDestroyView();
    }
}
