/*
 * Shows scheduled survey questions as inbox rows, and when a row is tapped it packs that row's
 * question into a Response, serializes it with Gson and starts MasterPulseActivity with it. The
 * adapter keeps the caller's list by reference. onBindViewHolder reads that list for row text, the
 * click listener reads it at tap time, and swapItems empties and refills it in place before
 * sending DiffUtil updates. Changes made through swapItems are therefore visible to whoever passed
 * the list in, and the list must be mutable.
 */
package com.solmera.ngage.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solmera.ngage.R;
import com.solmera.ngage.model.inboxModel.AnswerMapping;
import com.solmera.ngage.model.inboxModel.Response;
import com.solmera.ngage.model.inboxModel.ScheduleDataList;
import com.solmera.ngage.ui.activity.MasterPulseActivity;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;
import com.solmera.ngage.util.InboxDataDiffCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> implements Constants {

    /**
     * Same object the constructor received; swapItems calls clear and addAll on it, so an
     * unmodifiable list would throw UnsupportedOperationException there.
     */
    private List<ScheduleDataList> mScheduleDataLists;
    private Context mContext;
    private onItemClickListener mlistener;

    public InboxAdapter(List<ScheduleDataList> mScheduleDataLists, Context mContext) {
        this.mScheduleDataLists = mScheduleDataLists;
        this.mContext = mContext;
    }

    /**
     * Inner, non-static class, so each holder reads the adapter's current list and context when
     * clicked rather than copies taken at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mQuestionCategoryType;
        TextView mQuestion;
        TextView mQuestionCategory;
        TextView mQuestionScheduleDate;

        public ViewHolder(View itemView) {
            super(itemView);

            mQuestionCategoryType = (ImageView) itemView.findViewById(R.id.img_question_type);
            mQuestion = (TextView) itemView.findViewById(R.id.tv_question_type);
            mQuestionCategory = (TextView) itemView.findViewById(R.id.tv_question_category);
            mQuestionScheduleDate = (TextView) itemView.findViewById(R.id.tv_schedule_date);


            // Attached once per holder when it is created, not on every bind, so one listener
            // serves whatever item the holder later shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() reads the row's position at click time, not at bind
                    // time, so the entry taken matches the list after swapItems has moved rows.
                    // A row whose item has just left the list has no position and opens nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ScheduleDataList scheduleDataList = mScheduleDataLists.get(getAdapterPosition());
                    // Client and host names come from shared preferences and fall back to "" when
                    // missing; the question type name fills both the question type and the generic
                    // question type.
                    Response response = Response.Builder.newInstance()
                            .setClientName(Helper.pref(mContext).getString("clientName", ""))
                            .setHostName(Helper.pref(mContext).getString("mobile", ""))
                            .setQuestionType(scheduleDataList.getSurveyQuestion().getQuestionType().getName())
                            .setQuestionCategoryName(scheduleDataList.getSurveyQuestion().getSurveyQuestionCategory().getName())
                            .setQuestionText(scheduleDataList.getSurveyQuestion().getValue())
                            .setScheduleId(scheduleDataList.getScheduleId())
                            .setGenericQuestionType(scheduleDataList.getSurveyQuestion().getQuestionType().getName())
                            .setGenericOrRating(scheduleDataList.getSurveyQuestion().getGenericOrRating())
                            .setQuestionCategoryId(scheduleDataList.getSurveyQuestion().getSurveyQuestionCategory().getId())
                            .setQuestionId(scheduleDataList.getSurveyQuestion().getId())
                            .setHasFollowUp(scheduleDataList.getHasFollowUpQuestion())
                            .setIsFollowUp(scheduleDataList.getFollowUpQuestion())
                            .build();

                    // Only scale-type questions get the five answer texts, always in the order
                    // happy, fine, neutral, sad, frustrated, plus their label map; other types
                    // leave both unset.
                    if (Helper.isScaleType(scheduleDataList.getSurveyQuestion().getQuestionType().getName())) {
                        ArrayList<String> answerTexts = new ArrayList<>();
                        answerTexts.add(scheduleDataList.getAnswerMapping().getHappy());
                        answerTexts.add(scheduleDataList.getAnswerMapping().getFine());
                        answerTexts.add(scheduleDataList.getAnswerMapping().getNeutral());
                        answerTexts.add(scheduleDataList.getAnswerMapping().getSad());
                        answerTexts.add(scheduleDataList.getAnswerMapping().getFrustrated());
                        response.setAggrementText(answerTexts);

                        //setting answer mappings
                        HashMap<String, String> answerMapping = new HashMap<>();
                        // Keys are answer texts and values are fixed labels, with neutral labelled
                        // "Bored". Equal texts collapse: if happy and fine were both "Good", the
                        // map holds "Good" → "Fine", because the later put wins.
                        answerMapping.put(scheduleDataList.getAnswerMapping().getHappy(), "Happy");
                        answerMapping.put(scheduleDataList.getAnswerMapping().getFine(), "Fine");
                        answerMapping.put(scheduleDataList.getAnswerMapping().getNeutral(), "Bored");
                        answerMapping.put(scheduleDataList.getAnswerMapping().getSad(), "Sad");
                        answerMapping.put(scheduleDataList.getAnswerMapping().getFrustrated(), "Frustrated");

                        response.setAnswerMappings(answerMapping);
                    }

                    // Follow-up data and generic mappings are copied for every question type,
                    // scale or not.
                    response.setFollowUpQuestionsData(scheduleDataList.getFollowUpQuestionsData());
                    response.setGenericAnswerMappings(scheduleDataList.getGenericAnswerMappings());

                    Intent intent = new Intent(mContext, MasterPulseActivity.class);
                    // The receiving activity gets the whole Response as one JSON string under
                    // "pulse_data" and must parse the same shape back.
                    intent.putExtra("pulse_data", new Gson().toJson(response));
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public InboxAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.inbox_single_item, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(InboxAdapter.ViewHolder holder, int position) {
        // A regional text wins only when it is non-null and non-empty. Null or "" falls back to
        // the survey question's value, while a text of just " " still counts as present.
        if(!(mScheduleDataLists.get(position).getValueRegional() == null) && !mScheduleDataLists.get(position).getValueRegional().equalsIgnoreCase("")){
            holder.mQuestion.setText(mScheduleDataLists.get(position).getValueRegional());
        }else{
            holder.mQuestion.setText(mScheduleDataLists.get(position).getSurveyQuestion().getValue());
        }

        // toUpperCase() with no argument uses the device's default locale, so the casing of the
        // category can differ between locales.
        holder.mQuestionCategory.setText(mScheduleDataLists.get(position).getSurveyQuestion().getSurveyQuestionCategory().getName().toUpperCase());
        holder.mQuestionScheduleDate.setText(mScheduleDataLists.get(position).getScheduleDate());

    }


    @Override
    public int getItemCount() {
        return mScheduleDataLists.size();
    }

    public void setOnClickListener(onItemClickListener listener) {
        mlistener = listener;
    }

    public interface onItemClickListener {
        public void onItemClick(View v, int pos);
    }

    /**
     * The diff is computed while this.mScheduleDataLists still holds the old rows, because the
     * callback is given that same list object and clear would otherwise feed it an empty old side.
     * Updates are dispatched only after the new rows are in place, so rebinding sees the new data.
     * Passing in the adapter's own list empties it: clear removes everything and addAll then adds
     * nothing.
     */
    public void swapItems(List<ScheduleDataList> mScheduleDataLists) {
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new InboxDataDiffCallback(this.mScheduleDataLists, mScheduleDataLists));
        this.mScheduleDataLists.clear();
        this.mScheduleDataLists.addAll(mScheduleDataLists);
        result.dispatchUpdatesTo(this);
    }

    /**
     * Builds the same text-to-label map as the scale branch of the click listener, with the same
     * overwrite on duplicate answer texts.
     */
    private HashMap getMappings(AnswerMapping aMapping) {
        HashMap<String, String> answerMapping = new HashMap<>();

        answerMapping.put(aMapping.getHappy(), "Happy");
        answerMapping.put(aMapping.getFine(), "Fine");
        answerMapping.put(aMapping.getNeutral(), "Bored");
        answerMapping.put(aMapping.getSad(), "Sad");
        answerMapping.put(aMapping.getFrustrated(), "Frustrated");

        return answerMapping;
    }
}
