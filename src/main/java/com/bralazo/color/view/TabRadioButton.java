package com.bralazo.color.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * One category tab in the main tab's radio group. MainFragment styles it in code (text, padding,
 * selector background, colour state list); the checked state drives both selectors.
 */
public class TabRadioButton extends AppCompatRadioButton {

    public TabRadioButton(Context context) {
        super(context);
    }
}
