/*
 * Draws a page indicator as a horizontal row of plain views, one per page, each given a fresh
 * shape on every bind. setCount resets the selection to the first dot and setSelectedPosition
 * moves it. setStyle picks the selected colour and applyTheme picks the shape. Every one of these
 * redraws all the dots.
 */
package app.banner;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;

/**
 * A row of dots, one a page, the selected page's dot in the theme colour. Dot style 2 draws bars
 * instead of dots; on a coloured bar (layout mode 1) the selected dot takes the base colour.
 */
public class DotIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SIZE = 16;
    private int count;
    private int selected;
    private int dotStyle;
    /**
     * Parsed at construction, so AppConfig.themeColor must already hold a valid colour string when
     * the adapter is created; setStyle can replace the colour later.
     */
    private int selectedColor = Color.parseColor(AppConfig.themeColor);

    public DotIndicatorAdapter(int count) {
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
        selected = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setStyle(int layoutMode, int columnCount) {
        // Layout mode 1 gives the selected dot AppConfig.baseColor; any other mode gives it the
        // theme colour.
        selectedColor = Color.parseColor(layoutMode == 1 ? AppConfig.baseColor : AppConfig.themeColor);
        notifyDataSetChanged();
    }

    public void applyTheme(int themeStyle, int dotStyle) {
        this.dotStyle = dotStyle;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Sizes are raw pixels: dots are 16 by 16, and style 2 makes each one 32 wide and
        // rectangular. An 8-pixel margin on each side puts 16 pixels between neighbours.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(dotStyle == 2 ? SIZE * 2 : SIZE, SIZE);
        params.setMargins(SIZE / 2, 0, SIZE / 2, 0);
        holder.itemView.setLayoutParams(params);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(dotStyle == 2 ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        // Only the selected dot takes selectedColor and all the others are light grey. A selected
        // value at or past count leaves every dot grey.
        shape.setColor(position == selected ? selectedColor : Color.LTGRAY);
        holder.itemView.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
