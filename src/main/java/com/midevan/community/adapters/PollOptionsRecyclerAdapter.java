/*
 * Lists the options of one poll inside the poll card. Every row uses the single mode fixed at
 * construction. Vote rows show the option text with a selectable button, tagged with
 * ACTION_SWITCH_POLL_OPTION and the option text, for the shared listener. Result rows show a
 * percentage, a progress bar and a vote count, read from poll.getResults() keyed by option text.
 * To change mode, a new adapter is built with the other flag.
 */
package com.midevan.community.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.midevan.community.R;
import com.midevan.community.activity.PollDetailsActivity;
import com.midevan.community.model.Poll;
import com.midevan.community.widget.TTFTextView;

import java.util.List;
import java.util.Map;

public class PollOptionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tag value the shared listener receives when an option button is tapped.
     */
    public static final String ACTION_SWITCH_POLL_OPTION = "switch_poll_option";

    private static final int VIEW_TYPE_VOTE = 0;
    private static final int VIEW_TYPE_RESULT = 1;

    private Poll poll;
    private PollDetailsActivity activity;
    private View.OnClickListener onClickListener;
    /**
     * Set only in the constructor, so all rows of one adapter share the same mode.
     */
    private boolean isShowingResults;

    public PollOptionsRecyclerAdapter(Poll poll, PollDetailsActivity activity, View.OnClickListener onClickListener,
                                      boolean isShowingResults) {
        this.poll = poll;
        this.activity = activity;
        this.onClickListener = onClickListener;
        this.isShowingResults = isShowingResults;

        // In voting mode and in results mode ids hash the option text.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_VOTE:
                // Create a new view
                View pollView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.poll_option_view, parent, false);
                // Holders keep the poll given at creation and read its selected option and results
                // while binding.
                holder = new VoteViewHolder(pollView, poll, onClickListener);
                break;
            case VIEW_TYPE_RESULT:
                // Create a new view
                View resultView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.poll_option_result_view, parent, false);
                holder = new ResultViewHolder(resultView, poll);
                break;
            default:
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoteViewHolder voteHolder;
        ResultViewHolder resultHolder;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_VOTE:
                voteHolder = (VoteViewHolder) holder;
                // Option text at the same index as the row position.
                String voteOption = poll.getOptions().get(position);
                voteHolder.bindTo(voteOption, activity);
                break;
            case VIEW_TYPE_RESULT:
                resultHolder = (ResultViewHolder) holder;
                String resultOption = poll.getOptions().get(position);
                resultHolder.bindTo(resultOption, activity);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null poll gives zero rows; otherwise there is one row per option.
        return poll != null ? poll.getOptions().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The mode does not depend on position, so every row has the same type.
        return isShowingResults ? VIEW_TYPE_RESULT : VIEW_TYPE_VOTE;
    }

    @Override
    public long getItemId(int position) {
        long hash;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_VOTE:
                String option = poll.getOptions().get(position);
                // The id is the option text's hashCode, so two options with identical text would
                // share an id.
                hash = option.hashCode();
                break;
            case VIEW_TYPE_RESULT:
                String key = poll.getOptions().get(position);
                Map<String, List<Double>> resultList = poll.getResults();
                // The option text identifies the row whatever its results are, including none.
                hash = key.hashCode();
                break;
            default:
                hash = 0;
                break;
        }
        return hash;
    }


    public static class VoteViewHolder extends RecyclerView.ViewHolder {
        TTFTextView option;
        Button optionButton;
        Poll poll;
        protected View.OnClickListener onClickListener;

        public VoteViewHolder(View itemView, Poll poll, View.OnClickListener onClickListener) {
            super(itemView);

            this.poll = poll;
            this.onClickListener = onClickListener;

            // Poll option
            option = (TTFTextView) itemView.findViewById(R.id.option);

            // Poll option button
            optionButton = (Button) itemView.findViewById(R.id.option_button);
        }

        /**
         * Removing the line limit lets long option text wrap fully, including in recycled rows.
         */
        public void bindTo(String value, PollDetailsActivity activity) {
            option.setText(value);
            option.setMaxLines(Integer.MAX_VALUE);

            optionButton.setTag(R.id.tag_action, ACTION_SWITCH_POLL_OPTION);
            optionButton.setTag(R.id.tag_option, value);
            // The button is selected only when its text equals the poll's selected option; a null
            // selection selects none.
            optionButton.setSelected(poll.getSelectedOption() != null &&
                    poll.getSelectedOption().equals(value));
            optionButton.setOnClickListener(onClickListener);

            if (poll.getSelectedOption() != null && poll.getSelectedOption().equals(value)) {
                // Hands the button of the currently chosen option to the activity during binding.
                activity.setSelectedOptionButton(optionButton);
            }
        }
    }

        /**
         * Shows one option's share of the votes, read from the poll's results.
         */
        public static class ResultViewHolder extends RecyclerView.ViewHolder {
        TTFTextView option;
        TTFTextView percentage;
        TTFTextView votesCount;
        ProgressBar progressBar;
        Poll poll;

        public ResultViewHolder(View itemView, Poll poll) {
            super(itemView);

            this.poll = poll;
            // Poll option
            option = (TTFTextView) itemView.findViewById(R.id.option);

            // Poll percentage
            percentage = (TTFTextView) itemView.findViewById(R.id.percentage);

            // Poll number of votes
            votesCount = (TTFTextView) itemView.findViewById(R.id.votes_count);

            // Poll progress bar
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }

        public void bindTo(String value, Context context) {
            option.setText(value);

            // Each option maps to a list where element 0 is the percentage and element 1 is the
            // vote count. For example, [62.5, 5] gives 62 after intValue truncation. A missing
            // key, a null map or an empty list is caught and gives 0.
            Map<String, List<Double>> resultList = poll.getResults();
            int percentValue;
            try {
                percentValue = resultList.get(value).get(0).intValue();
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                percentValue = 0;
            }
            // The percentage is formatted into the poll_percent string resource.
            percentage.setText(String.format(context.getString(R.string.poll_percent), percentValue));

            // At zero percent the bar and the count are hidden. Otherwise they are made visible
            // again, which matters for recycled rows.
            if (percentValue > 0) {
                progressBar.setVisibility(View.VISIBLE);
                votesCount.setVisibility(View.VISIBLE);
                progressBar.setProgress(percentValue);
                int numVotes;
                try {
                    numVotes = resultList.get(value).get(1).intValue();
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    numVotes = 0;
                }
                // Shows the count followed by the upper-cased votes label, such as "5 VOTES".
                votesCount.setText(numVotes + " " + context.getString(R.string.votes).toUpperCase());
            } else {
                progressBar.setVisibility(View.GONE);
                votesCount.setVisibility(View.GONE);
            }
        }
    }


}
