/*
 * Renders the topic bar from a fixed list and keeps the selected topics in selected, in the order
 * they were tapped. Each tap toggles its topic and redraws that row so its selected state follows.
 * It then reports either a copy of the whole selection with the tapped position, or a reset when
 * nothing is left selected.
 */
package app.editor.blur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import beautyroom.light.spiral.photo.editor2.R;

/**
 * The topic bar: a tap selects or unselects a topic; the listener hears the selected topics, or a reset when
 * the last one is unselected.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    public interface TopicAdapterListener {
        void onTopicsSelected(ArrayList<String> topics, int position);

        void onResetSelected();
    }

    private final Context context;
    private final ArrayList<String> topics;
    /**
     * Holds topic names, not positions, in tap order; a name is never held twice because the click
     * toggles it.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private final TopicAdapterListener listener;

    public TopicAdapter(Context context, ArrayList<String> topics, TopicAdapterListener listener) {
        this.context = context;
        this.topics = topics;
        this.listener = listener;
    }

    /**
     * Returns -1 when the topic is not in the bar.
     */
    public int getTopicPosition(String topic) {
        return topics.indexOf(topic);
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        String topic = topics.get(position);
        holder.name.setText(topic);
        // The selected state comes from the name, so a recycled row shows the right state for its
        // new topic.
        holder.itemView.setSelected(selected.contains(topic));
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // remove returns false when the topic was not selected, which turns the same call into
            // a toggle.
            if (!selected.remove(topic)) {
                selected.add(topic);
            }
            notifyItemChanged(pos);
            if (selected.isEmpty()) {
                listener.onResetSelected();
            } else {
                // A copy is passed, so the listener can keep it while later taps change selected.
                listener.onTopicsSelected(new ArrayList<>(selected), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public final View overlayView;
        final TextView name;

        TopicViewHolder(View itemView) {
            super(itemView);
            overlayView = itemView.findViewById(R.id.view_topic_overlay);
            name = itemView.findViewById(R.id.txt_topic_name);
        }
    }
}
