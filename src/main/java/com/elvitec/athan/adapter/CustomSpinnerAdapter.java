/*
 * Renders spinner rows from a list of strings, using the spinner_row layout both for the closed
 * spinner and for its drop-down list. Each row gets the toolbar color stored in Preference as its
 * background.
 */
package com.elvitec.athan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.util.Preference;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private ArrayList<String> data;
    public Resources res;
    LayoutInflater inflater;

    public CustomSpinnerAdapter(Context context, ArrayList<String> objects) {
        super(context, R.layout.spinner_row, objects);
        this.context = context;
        this.data= objects;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        // Delegates to getCustomView, like getView, so the open list and the closed spinner draw
        // their rows the same way.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so the toolbar color
        // is read again each time a row is drawn.
        View row = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView txtVal = (TextView) row.findViewById(R.id.tvCategory);

        RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.llContent);
        layout.setBackgroundColor(new Preference(getContext()).getToolbarColor());

        // position must be a valid index into data, the same list handed to the superclass.
        txtVal.setText(data.get(position).toString());

        return row;
    }


}
