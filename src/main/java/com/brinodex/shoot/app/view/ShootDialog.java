/*
 * Builds a modal dialog from the shoot_dialog layout with an optional title, a message and a row
 * of caller-supplied buttons. Callers queue buttons with addButton, and onCreate later attaches
 * every queued button to the container. Buttons only reach the layout in onCreate, so they must be
 * added before the dialog is first shown.
 */
package com.brinodex.shoot.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.shoot.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShootDialog extends Dialog {

    private String title;
    private String message;
    private List<TextView> buttons;
    /**
     * Kept so addButton can inflate button views and read the margin dimension.
     */
    private final Context context;

    public ShootDialog(Context context, String title, String message) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.buttons = new ArrayList<TextView>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With both outside touches and Back disabled, the dialog closes only when code such as a
        // button listener dismisses it.
        setCancelable(false);
        setContentView(R.layout.shoot_dialog);
        TextView title = (TextView) findViewById(R.id.title);
        // A null title throws here; an empty title hides the view with GONE, so it takes no space.
        if (!this.title.isEmpty()) {
            title.setText(this.title);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(this.message);
        LinearLayout buttonsContainers = (LinearLayout) findViewById(R.id.buttons_containers);
        // Buttons are attached in the order addButton was called.
        for (TextView button : this.buttons) {
            buttonsContainers.addView(button);
        }
    }

    public void addButton(String label, View.OnClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the first button carries no params of its own and gets the
        // container's defaults when addView runs.
        final TextView button = (TextView) inflater.inflate(R.layout.shoot_dialog_button, null, false);

        // Every button after the first gets a left margin to separate it from its neighbour
        if (buttons.size() > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // getDimension returns pixels as a float and the cast truncates, e.g. 12.75 becomes a
            // 12 px margin.
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.shoot_dialog_button_left_margin), 0, 0, 0);
            button.setLayoutParams(layoutParams);
        }

        // Applied in code after inflation, so it overrides the matching text attributes set in the
        // button layout.
        button.setTextAppearance(context, R.style.shoot_dialog_buttons_text);

        button.setText(label);
        button.setOnClickListener(onClickListener);
        // Only stored here; onCreate puts it into the layout.
        buttons.add(button);
    }
}
