/*
 * Backs a RecyclerView listing the answer options of one generic question, as radio buttons or
 * checkboxes. The questionType given to the constructor decides, for every row, which layout is
 * inflated, which holder field is filled and which one is bound; a type equal to
 * "radio_button_generic", ignoring case, gives radio buttons, anything else checkboxes.
 */
package com.solmera.ngage.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.solmera.ngage.R;
import com.solmera.ngage.model.inboxModel.GenericAnswerMapping;
import com.solmera.ngage.util.Constants;

import java.util.List;

public class GenericQuestionAdapter extends RecyclerView.Adapter<GenericQuestionAdapter.ViewHolder> implements Constants{
    private Context mContext;
    private List<GenericAnswerMapping> genericAnswerMappings;
    private String questionType;
    /**
     * Inner, not static, so it can read the adapter's questionType; only the field matching that
     * type is set, and the other stays null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        // Items
        RadioButton radioButton;
        CheckBox checkBox;

        public ViewHolder(View itemView){
            super(itemView);
            if (questionType.equalsIgnoreCase("radio_button_generic")){
                radioButton = (RadioButton) itemView.findViewById(R.id.radio_button_generic);
            }else{
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_generic_question);
            }
        }

    }

    public GenericQuestionAdapter(List<GenericAnswerMapping> genericAnswerMappingList, Context context, String questionType){
        this.genericAnswerMappings = genericAnswerMappingList;
        this.mContext = context;
        this.questionType = questionType;
    }



    @Override
    public GenericQuestionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View child = inflater.inflate(R.layout.inbox_single_item, parent, false);
        // The same case-insensitive test as in the holder and onBindViewHolder, so the inflated
        // layout has the id the holder looks up.
        if (questionType.equalsIgnoreCase("radio_button_generic")){
            child = inflater.inflate(R.layout.rl_generic_radio_question_layout,parent,false);
        }else{
            child = inflater.inflate(R.layout.ll_generic_checkbox_layout,parent,false);
        }

        ViewHolder viewHolder = new GenericQuestionAdapter.ViewHolder(child);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (questionType.equalsIgnoreCase("radio_button_generic")){
            // Each row's text is the value of the GenericAnswerMapping at that position.
            holder.radioButton.setText(genericAnswerMappings.get(position).getValue());
        }else {
            holder.checkBox.setText(genericAnswerMappings.get(position).getValue());
        }
    }

    @Override
    public int getItemCount() {
        return genericAnswerMappings.size();
    }
}
