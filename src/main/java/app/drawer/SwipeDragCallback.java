/*
 * ItemTouchHelper callback for AppListAdapter rows that permits vertical dragging only while
 * adapter.ordering is true and passes each move to adapter.onItemMove. While an item is dragged,
 * onChildDraw raises it above its siblings and saves its previous elevation in a view tag. When
 * the interaction ends, clearView restores that elevation and resets translation and alpha. A null
 * tag marks that no raise is in progress.
 */
package app.drawer;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.touch.R;

import app.ui.AppListAdapter;

public final class SwipeDragCallback extends ItemTouchHelper.Callback {
   public final AppListAdapter adapter;

   public SwipeDragCallback(AppListAdapter adapter) {
      this.adapter = adapter;
   }

   /**
    * Rows move up and down, and only while the list is being ordered; nothing is swiped.
    */
   public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
      return makeMovementFlags(this.adapter.ordering ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
   }

   public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
      // Returning true makes ItemTouchHelper treat the holder as now at the target's position, so
      // the next move is computed from there.
      this.adapter.onItemMove(holder.getAdapterPosition(), target.getAdapterPosition());
      return true;
   }

   public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
   }

   public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
      View itemView = holder.itemView;
      // The tag holds the elevation saved when the drag began; if it is missing, the elevation is
      // left as it is.
      Object tag = itemView.getTag(R.id.item_touch_helper_previous_elevation);
      if (tag instanceof Float) {
         float elevation = ((Float)tag).floatValue();
         ViewCompat.setElevation(itemView, elevation);
      }

      // Clearing the tag lets the next drag save a fresh elevation.
      itemView.setTag(R.id.item_touch_helper_previous_elevation, null);
      itemView.setTranslationX(0.0F);
      itemView.setTranslationY(0.0F);
      holder.itemView.setAlpha(1.0F);
   }

   public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
      if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
         // Swiping fades the item out as it moves away.
         float distance = Math.abs(dX);
         View itemView = holder.itemView;
         // Alpha falls linearly with distance, e.g. a width of 400 and dX of -100 give 0.75, and a
         // full width gives 0.
         itemView.setAlpha(1.0F - distance / (float)itemView.getWidth());
         itemView.setTranslationX(dX);
      } else {
         View itemView = holder.itemView;
         // The tag is null only on the first active frame, so the raise and the save happen once
         // per drag.
         if (isCurrentlyActive && itemView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
            // Raise the dragged item above all its siblings, remembering its own elevation.
            Float originalElevation = ViewCompat.getElevation(itemView);
            int childCount = recyclerView.getChildCount();
            // Starting at 0 gives an elevation of 1 when no sibling is raised; siblings at 2 and 4
            // give 5.
            float maxElevation = 0.0F;

            for(int i = 0; i < childCount; ++i) {
               View child = recyclerView.getChildAt(i);
               if (child != itemView) {
                  float childElevation = ViewCompat.getElevation(child);
                  if (childElevation > maxElevation) {
                     maxElevation = childElevation;
                  }
               }
            }

            ViewCompat.setElevation(itemView, maxElevation + 1.0F);
            itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
         }

         // Runs on every drag frame, including the settle animation after release.
         itemView.setTranslationX(dX);
         itemView.setTranslationY(dY);
      }
   }
}
