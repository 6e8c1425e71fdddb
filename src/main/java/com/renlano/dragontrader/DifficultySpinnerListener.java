package com.renlano.dragontrader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A difficulty spinner listener.
 *
 */
class DifficultySpinnerListener implements AdapterView.OnItemSelectedListener {

    /** The screen. */
    final NewGameDialog screen;

    /** The spinner. */
    final Spinner spinner;

    /**  The position to restore when a locked item is selected. */
    final int position;

    /**
     * Instantiates a new difficulty spinner listener.
     *
     * @param screen
     *            the dialog
     * @param spinner
     *            the spinner
     * @param position
     *            the position
     */
    DifficultySpinnerListener(NewGameDialog screen, Spinner spinner, int position) {
        this.screen = screen;
        this.spinner = spinner;
        this.position = position;
    }

    /**
     * (non-Javadoc).
     *
     * @param parent the parent
     * @param view the view
     * @param pos the pos
     * @param id the id
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Item index 3 is the nightmare entry. It stays locked unless extendGame is set.
        if (!screen.extendGame && pos == 3) {
            // Position is 1-based, so position - 1 gives the spinner index. For example, position
            // 2 selects index 1.
            spinner.setSelection(position - 1);

            MessageDialog dialog = new MessageDialog();

            dialog.configure(true, screen.getString(R.string.warning), screen.getString(R.string.nightmare_locked), R.string.close, MessageDialog.DialogAction.DISMISS_HOMESCREEN, 0, MessageDialog.DialogAction.DISMISS_HOMESCREEN, R.drawable.icon_dragon, 0);
            // The dialog is passed the nightmare_locked string as well as its text.
            dialog.show(screen.getActivity().getFragmentManager().beginTransaction(), screen.getResources().getString(R.string.nightmare_locked));
        }

        ((HomeScreenActivity) screen.getActivity()).playSound(0);
    }

    /**
     * (non-Javadoc).
     *
     * @param parent the parent
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
