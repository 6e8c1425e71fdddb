/*
 * Builds a dialog that shows values from the game state and the list of pending rewards.
 * onCreateDialog inflates stats_dialog, applies the app typeface to the text views, then calls
 * fillStatsView. That method writes four labelled values and turns pendingRewards into rows
 * through addItemView. CARAVAN and CARAVAN_BIG entries are merged into one counted row each. The
 * window is created not focusable and copies the activity's system UI visibility.
 * ClearFlagOnShowListener3 clears the flag on show, and the OK button plays sound 10 and
 * dismisses.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class StatsDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Finds the first entry in items[] whose type matches and builds a read-only shop_item row
     * from it: the name with an optional count suffix, the description and the icon. The row is
     * appended to the given parent.
     */
    private void addItemView(GameState gameState, LinearLayout parent, GameState.ItemType item, int count) {
        int itemPos = 0;

        while (itemPos < gameState.items.length) {
            if (gameState.items[itemPos].type == item) {
                break;
            }
            itemPos++;
        }
        // Fall back to the first item if none matches
        if (itemPos >= gameState.items.length) {
            itemPos = 0;
        }

        // The calendar is kept apart from items[] and cleared once bought, so its row is made here
        GameState.Item shopItem = (item == GameState.ItemType.CALENDAR) ? gameState.new Item(item, R.drawable.item_calendar, 0, 1.f, R.string.CALENDAR, R.string.CALENDAR_desc, false, 1) : gameState.items[itemPos];

        View view = View.inflate(getActivity(), R.layout.shop_item, null);
        TextView itemNameText = (TextView) view.findViewById(R.id.itemNameText);
        // A count of 1 shows the bare name. A count of 3 gives "Name (3)".
        if (count == 1) {
            itemNameText.setText(getString(shopItem.nameRes));
        }
        else {
            itemNameText.setText(getString(shopItem.nameRes) + " (" + count + ")");
        }
        itemNameText.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        TextView itemDescText = (TextView) view.findViewById(R.id.itemDescText);
        itemDescText.setText(getString(shopItem.descRes));
        itemDescText.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        ImageView itemImage = (ImageView) view.findViewById(R.id.imageView);
        // The icon is pinned to the parent's right edge, and its ALIGN_LEFT rule is cleared by
        // passing 0.
        itemImage.setImageResource(shopItem.iconRes);
        ((RelativeLayout.LayoutParams) itemImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) itemImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_LEFT, 0);

        Button itemBuyButton = (Button) view.findViewById(R.id.itemBuyButton);
        // The buy button is hidden because these rows only list rewards and offer no purchase.
        itemBuyButton.setVisibility(View.GONE);

        parent.addView(view);
    }

    /**
     * Reads the current GameState from the application and fills an already inflated stats layout.
     * onCreateDialog calls this before the dialog is created.
     */
    private void fillStatsView(View v) {
        DragonTraderApp app = (DragonTraderApp)getActivity().getApplication();
        GameState gameState = app.getGameState();

        TextView textView = (TextView) v.findViewById(R.id.hpValueText);
        // The hp label is followed by heroRepMax and guildRepMax, formatted through the a_div_b
        // string resource.
        textView.setText(String.format(Locale.getDefault(), "%1$s %2$s", getString(R.string.hp),
                getString(R.string.a_div_b, gameState.heroRepMax, gameState.guildRepMax)));

        textView = (TextView) v.findViewById(R.id.strenghtValueText);
        // The str label shows travelDays.
        textView.setText(String.format(Locale.getDefault(), "%1$s %2$d", getString(R.string.str), gameState.travelDays));

        textView = (TextView) v.findViewById(R.id.xpValueText);
        textView.setText(String.format(Locale.getDefault(), "%1$s %2$d", getString(R.string.xp), gameState.xpGained));

        textView = (TextView) v.findViewById(R.id.levValueText);
        textView.setText(String.format(Locale.getDefault(), "%1$s %2$d", getString(R.string.level_abbreviated), gameState.difficultyLevel));

        v.findViewById(R.id.buttonOK).setOnClickListener(this);

        // With no pending rewards, both the items header and its container are hidden. Otherwise
        // both are shown.
        if (gameState.pendingRewards.size() == 0) {
            v.findViewById(R.id.itemsView).setVisibility(View.GONE);
            v.findViewById(R.id.itemsLayout).setVisibility(View.GONE);
        }
        else {
            v.findViewById(R.id.itemsView).setVisibility(View.VISIBLE);
            v.findViewById(R.id.itemsLayout).setVisibility(View.VISIBLE);
        }

        LinearLayout parent = (LinearLayout) v.findViewById(R.id.itemsLayout);
        // Existing rows are cleared first, so filling the same layout again does not duplicate
        // them.
        parent.removeAllViews();

        int caravanCount = 0;
        int caravanBigCount = 0;

        // Each non-caravan reward gets its own row, in list order. Caravans are only counted here
        // and are added after all other rows. For example, [CARAVAN, X, CARAVAN, CARAVAN_BIG]
        // gives rows X, CARAVAN (2), CARAVAN_BIG.
        for (int i=0; i<gameState.pendingRewards.size(); i++) {
            GameState.ItemType item = gameState.pendingRewards.get(i);

            if (item == GameState.ItemType.CARAVAN) {
                caravanCount++;
            }
            else if (item == GameState.ItemType.CARAVAN_BIG) {
                caravanBigCount++;
            }
            else {
                addItemView(gameState, parent, item, 1);
            }
        }

        if (caravanCount > 0) {
            addItemView(gameState, parent, GameState.ItemType.CARAVAN, caravanCount);
        }

        if (caravanBigCount > 0) {
            addItemView(gameState, parent, GameState.ItemType.CARAVAN_BIG, caravanBigCount);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ((DragonTraderApp)getActivity().getApplication()).applyLanguagePreference(getActivity());
        // The language preference is applied before any layout is inflated or string is read.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View layout = View.inflate(getActivity(), R.layout.stats_dialog, null);

        // One typeface instance is fetched and reused for every text view in the layout. Only
        // itemsView is set bold.
        Typeface typeface = ((DragonTraderApp)getActivity().getApplication()).getTypeface();

        Button buttonOk = (Button) layout.findViewById(R.id.buttonOK);
        buttonOk.setTypeface(typeface);

        TextView textTitle = (TextView) layout.findViewById(R.id.textTitle);
        textTitle.setTypeface(typeface);

        TextView hpValueText = (TextView) layout.findViewById(R.id.hpValueText);
        hpValueText.setTypeface(typeface);

        TextView strValueText = (TextView) layout.findViewById(R.id.strenghtValueText);
        strValueText.setTypeface(typeface);

        TextView itemsView = (TextView) layout.findViewById(R.id.itemsView);
        itemsView.setTypeface(typeface, Typeface.BOLD);

        TextView xpValueText = (TextView) layout.findViewById(R.id.xpValueText);
        xpValueText.setTypeface(typeface);

        TextView levValueText = (TextView) layout.findViewById(R.id.levValueText);
        levValueText.setTypeface(typeface);

        builder.setView(layout);
        // The values are written into the layout before create() is called, so the dialog is
        // complete when first shown.
        fillStatsView(layout);

        // Create the AlertDialog object and return it
        Dialog result = builder.create();

        // On KitKat and later, the dialog's decor view copies the activity's current system UI
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result.getWindow().getDecorView().setSystemUiVisibility(
                    getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
        // The window starts not focusable. The show listener removes the flag, so the window takes
        // focus only once it is visible.
        result.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        result.setOnShowListener(new ClearFlagOnShowListener3(this, result));

        return result;
    }

    @Override
    public void onClick(View view) {
        // Only buttonOK is handled. The host activity is cast to GameActivity, so this dialog must
        // be shown from one.
        if (view.getId() == R.id.buttonOK) {
            ((GameActivity)getActivity()).playSound(10);
            dismiss();
        }
    }
}
