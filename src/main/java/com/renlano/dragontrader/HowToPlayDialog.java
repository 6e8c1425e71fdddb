package com.renlano.dragontrader;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * HowToPlay dialog class.
 *
 */
public class HowToPlayDialog extends AppCompatDialogFragment implements android.view.View.OnClickListener {
    /** The current page. */
    int page;

    /**
     * Instantiates a new how to play dialog.
     */
    public HowToPlayDialog() {
        // Pages are numbered from 1, so a new dialog always opens on the first page.
        super();

        page = 1;
    }

    /**
     * Apply typeface to views and subviews.
     *
     * @param view
     *            the view
     */
    private void applyTypeface(View view) {
        // Walks the whole view tree, so every nested TextView gets the app typeface.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyTypeface(viewGroup.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
            }
        } catch (Exception e) {
            // A failure only prints its stack trace, so a page can still show with the default
            // font.
            e.printStackTrace();
        }
    }

    /**
     * Show page.
     *
     * @param view
     *            the view
     */
    private void showPage(View view) {
        // On the first call the view is the freshly inflated dialog layout, which is its own root.
        // On a click it is a button, and the layout comes from getDialog() instead.
        View viewMainLayout;
        if (view == view.getRootView()) {
            viewMainLayout = view.getRootView();
        } else {
            viewMainLayout = getDialog().findViewById(R.id.mainLayout);
        }

        LinearLayout layout = (LinearLayout) viewMainLayout.findViewById(R.id.container);

        // Only one page is in the container at a time.
        layout.removeAllViews();

        // Page N uses the layout "how_to_play_N" and the string "how_to_play_title_N". Adding a
        // page needs both resources and a change to the page-9 and page-10 bounds here and in
        // onClick.
        int id = getResources().getIdentifier("how_to_play_" + page, "layout", getActivity().getPackageName());
        View pageView = View.inflate(getActivity(), id, null);
        int idText = getResources().getIdentifier("how_to_play_title_" + page, "string", getActivity().getPackageName());
        ((TextView) viewMainLayout.findViewById(R.id.textTitle)).setText(getResources().getString(idText));

        if (pageView != null) {
            applyTypeface(pageView);
            layout.addView(pageView);
        }

        ((ScrollView) viewMainLayout.findViewById(R.id.howToScrollView)).fullScroll(ScrollView.FOCUS_UP);

        // Page 9 is the last page, so its forward button reads "close".
        if (page == 9) {
            ((Button) viewMainLayout.findViewById(R.id.buttonOK)).setText(getResources().getString(R.string.close));
        } else {
            ((Button) viewMainLayout.findViewById(R.id.buttonOK)).setText(getResources().getString(R.string.how_to_play_next));
        }
        // Page 1 has nothing before it, so its back button reads "close".
        if (page == 1) {
            ((Button) viewMainLayout.findViewById(R.id.buttonBack)).setText(getResources().getString(R.string.close));
        } else {
            ((Button) viewMainLayout.findViewById(R.id.buttonBack)).setText(getResources().getString(R.string.how_to_play_back));
        }
    }

    /* (non-Javadoc)
     * @see AppCompatDialogFragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current page is stored under "page" and read back in onCreateDialog().
        outState.putInt("page", page);
    }

    /* (non-Javadoc)
     * @see AppCompatDialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The dialog reopens on the stored page, and never below 1.
            page = savedInstanceState.getInt("page");
            if (page < 1) {
                page = 1;
            }
        }

        ((DragonTraderApp) getActivity().getApplication()).applyLanguagePreference(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = View.inflate(getActivity(), R.layout.how_to_play_main, null);
        builder.setView(view);

        ((Button) view.findViewById(R.id.buttonOK)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        ((Button) view.findViewById(R.id.buttonBack)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        ((TextView) view.findViewById(R.id.textTitle)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        view.findViewById(R.id.buttonOK).setOnClickListener(this);
        view.findViewById(R.id.buttonBack).setOnClickListener(this);

        // The page is filled before the dialog is built, using the view that is its own root.
        showPage(view);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // The dialog copies the host window's system UI visibility flags, so it matches that
        // screen's bar state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView()
                    .getSystemUiVisibility());
        }
        // The window is not focusable while it is being shown, so taking focus does not reset the
        // copied flags. DialogFlagClearListener removes the flag once the dialog is showing.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Dialog.OnShowListener sbDialogListener = new DialogFlagClearListener(this, dialog);
        dialog.setOnShowListener(sbDialogListener);

        return dialog;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        ((HomeScreenActivity) getActivity()).playSound(0);

        int id = view.getId();

        if (id == R.id.buttonOK) {
            // Moving past page 9 gives 10, which calls dismiss() instead of showing a page.
            page++;

            if (page == 10) {
                dismiss();
            } else {
                showPage(view);
            }
        } else if (id == R.id.buttonBack) {
            // Moving back from page 1 gives 0, which also calls dismiss().
            page--;

            if (page == 0) {
                dismiss();
            } else {
                showPage(view);
            }
        }
    }
}
