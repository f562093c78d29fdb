/*
 * Stand-in for the NiceSpinner view library (not reachable from the registries here), with the
 * extras of the fork the app calls (getNiceSpinnerText, NoSelect). A text view that shows the
 * selected entry; a tap offers the attached list and the picked entry becomes the selection.
 */
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {

    private final List<String> entries = new ArrayList<String>();
    private int selectedIndex = -1;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setItems(entries.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSelectedIndex(which);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Replaces the entries and selects the first one.
     */
    public void attachDataSource(List<String> list) {
        entries.clear();
        entries.addAll(list);
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < entries.size()) {
            selectedIndex = index;
            setText(entries.get(index));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The shown entry, "" when nothing is selected.
     */
    public String getNiceSpinnerText() {
        return selectedIndex < 0 ? "" : entries.get(selectedIndex);
    }

    public void NoSelect() {
        selectedIndex = -1;
        setText("");
    }
}
