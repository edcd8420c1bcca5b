/*
 * Shows the provider's items as a list of small previews, each with its name below, in item views
 * built in code rather than from a layout. The array length is fixed from the provider's count at
 * construction, and each preview is made on its first bind and then kept. select() stores the
 * highlighted index and rebinds every item; a tap reports the item's position back to the
 * provider, which decides whether to call select().
 */
package app.editor.view.effect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The glitch effects as a row of previews with their names, made by the provider; the selected one
 * (-1 for none) is highlighted and a tap tells the provider.
 */
public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Provider provider;
    public final Bitmap[] previews;
    /**
     * -1 matches no position, so no item is highlighted until select() is called.
     */
    public int selected = -1;

    public EffectAdapter(Provider provider) {
        this.provider = provider;
        // getItemCount returns this length, so a later change in provider.getCount() is not
        // reflected.
        this.previews = new Bitmap[provider.getCount()];
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 64 dp in pixels; at density 2 an item is 128 px wide and its image 96 x 96 px.
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        item.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(size * 3 / 4, size * 3 / 4));
        TextView name = new TextView(parent.getContext());
        name.setTextColor(Color.WHITE);
        name.setTextSize(10);
        item.addView(name);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout item = (LinearLayout) holder.itemView;
        // Each preview is built once per position and reused on every later bind; the provider
        // receives the item's name, not its position.
        if (previews[position] == null) {
            previews[position] = provider.createPreview(provider.nameAt(position));
        }
        ((ImageView) item.getChildAt(0)).setImageBitmap(previews[position]);
        ((TextView) item.getChildAt(1)).setText(provider.nameAt(position));
        item.setBackgroundColor(position == selected ? Color.parseColor("#FF4081") : Color.TRANSPARENT);
        // The position is read when the tap happens, so it follows moves made after binding;
        // RecyclerView reports NO_POSITION (-1) for a holder that has been removed.
        item.setOnClickListener(v -> provider.onSelect(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return previews.length;
    }

    public interface Provider {
        int getCount();

        String nameAt(int position);

        Bitmap createPreview(String name);

        void onSelect(int position);
    }
}
