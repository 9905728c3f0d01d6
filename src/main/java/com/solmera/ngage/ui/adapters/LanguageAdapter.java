/*
 * Backs a Spinner of Language items. getView draws the closed spinner and getDropDownView draws
 * each row of the open list, each with its own layout. Both reuse convertView when given and
 * otherwise inflate, and both label the row with the item's getName().
 */
package com.solmera.ngage.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solmera.ngage.R;
import com.solmera.ngage.model.modelHelper.Language;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<Language> {

    /**
     * Same list handed to the ArrayAdapter superclass, so positions from getCount line up with
     * data.get.
     */
    List<Language> data = null;
    private Activity activity;
    private int resource;

    public LanguageAdapter(Activity context, int resource,
                                List<Language> objects) {
        super(context, resource, objects);
        this.activity = context;
        this.data = objects;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters on the layout's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.custom_spinner_view, null);
        }
        Language item = data.get(position);
        TextView tvLabel = (TextView) convertView.findViewById(R.id.textView);
        tvLabel.setText(item.getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Separate layout from the closed view, so the open list can be styled differently.
            convertView = inflater.inflate(R.layout.custom_spinner_dropdown_view, null);
        }
        Language item = data.get(position);

        TextView tvLabel1 = (TextView) convertView.findViewById(R.id.textView1);
        tvLabel1.setText(item.getName());

        return convertView;
    }
}
