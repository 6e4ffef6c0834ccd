/*
 * Vertical layout that stacks full-size loading, error and main children and switches which of
 * them is visible. setupView adds the error and loading views with loading shown; the main view
 * arrives later through setMainView, and the three show methods then move visibility between the
 * children.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LazyLoadLayout extends LinearLayout {

    protected static LinearLayout.LayoutParams LAYOUT_PARAMS = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private Context context;
    private View loadingView;
    private View errorView;
    private View mainView;
    /**
     * Becomes true on the first setMainView and never resets.
     */
    private boolean isMainViewInited;

    public LazyLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupView();
    }

    public LazyLoadLayout(Context context) {
        super(context);
        this.context = context;
        setupView();
    }

    private void setupView() {
        this.setLayoutParams(LAYOUT_PARAMS);

        errorView = new EmptyView(context);
        addView(errorView, LAYOUT_PARAMS);
        errorView.setVisibility(View.GONE);

        loadingView = new LoadingView(context);
        addView(loadingView, LAYOUT_PARAMS);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first call takes effect and later views are ignored; the main view starts hidden
     * until showMainView.
     */
    public void setMainView(View view) {
        if (mainView == null) {
            mainView = view;
            addView(mainView, LAYOUT_PARAMS);
            mainView.setVisibility(View.GONE);
            isMainViewInited = true;
        }
    }

    public boolean isMainViewInited() {
        return isMainViewInited;
    }

    /**
     * Each show method does nothing until setMainView has supplied a main view.
     */
    public final void showMainLoading() {
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    public final void showMainError() {
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public final void showMainView() {
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

}
